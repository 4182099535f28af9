package com.zalnenor.webspider.service;

import com.baomidou.mybatisplus.service.IService;
import com.zalnenor.webspider.domain.SpiderSourceConfig;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface ISpiderSourceConfigService extends IService<SpiderSourceConfig> {

}
