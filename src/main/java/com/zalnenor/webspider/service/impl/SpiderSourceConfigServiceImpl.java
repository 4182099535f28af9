package com.zalnenor.webspider.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zalnenor.webspider.domain.SpiderSourceConfig;
import com.zalnenor.webspider.mapper.SpiderSourceConfigMapper;
import com.zalnenor.webspider.service.ISpiderSourceConfigService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class SpiderSourceConfigServiceImpl extends ServiceImpl<SpiderSourceConfigMapper, SpiderSourceConfig>
		implements ISpiderSourceConfigService {

}
