package com.zalnenor.webspider.service;

import com.baomidou.mybatisplus.service.IService;
import com.zalnenor.webspider.domain.SpiderTaskCommonConfig;

/**
 * <p>
 * 爬虫任务通用配置 服务类
 * </p>
 *
 */
public interface ISpiderTaskCommonConfigService extends IService<SpiderTaskCommonConfig> {

}
