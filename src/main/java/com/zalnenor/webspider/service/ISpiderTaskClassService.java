package com.zalnenor.webspider.service;

import com.baomidou.mybatisplus.service.IService;
import com.zalnenor.webspider.domain.SpiderTaskClass;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface ISpiderTaskClassService extends IService<SpiderTaskClass> {

}
