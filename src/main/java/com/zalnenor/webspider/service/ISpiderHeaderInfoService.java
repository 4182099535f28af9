package com.zalnenor.webspider.service;

import com.baomidou.mybatisplus.service.IService;
import com.zalnenor.webspider.domain.SpiderHeaderInfo;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface ISpiderHeaderInfoService extends IService<SpiderHeaderInfo> {

}
