package com.zalnenor.webspider.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zalnenor.webspider.domain.SpiderHeaderInfo;
import com.zalnenor.webspider.mapper.SpiderHeaderInfoMapper;
import com.zalnenor.webspider.service.ISpiderHeaderInfoService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class SpiderHeaderInfoServiceImpl extends ServiceImpl<SpiderHeaderInfoMapper, SpiderHeaderInfo>
		implements ISpiderHeaderInfoService {

}
