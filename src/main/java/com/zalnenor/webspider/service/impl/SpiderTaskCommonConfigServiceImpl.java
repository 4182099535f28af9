package com.zalnenor.webspider.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zalnenor.webspider.domain.SpiderTaskCommonConfig;
import com.zalnenor.webspider.mapper.SpiderTaskCommonConfigMapper;
import com.zalnenor.webspider.service.ISpiderTaskCommonConfigService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 爬虫任务通用配置 服务实现类
 * </p>
 *
 */
@Service
public class SpiderTaskCommonConfigServiceImpl extends ServiceImpl<SpiderTaskCommonConfigMapper, SpiderTaskCommonConfig> implements ISpiderTaskCommonConfigService {

}
