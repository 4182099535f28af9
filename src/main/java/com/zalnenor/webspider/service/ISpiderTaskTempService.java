package com.zalnenor.webspider.service;

import com.baomidou.mybatisplus.service.IService;
import com.zalnenor.webspider.domain.SpiderTaskTemp;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface ISpiderTaskTempService extends IService<SpiderTaskTemp> {

}
