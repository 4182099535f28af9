package com.zalnenor.webspider.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zalnenor.webspider.domain.SpiderSourceInfo;
import com.zalnenor.webspider.mapper.SpiderSourceInfoMapper;
import com.zalnenor.webspider.service.ISpiderSourceInfoService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class SpiderSourceInfoServiceImpl extends ServiceImpl<SpiderSourceInfoMapper, SpiderSourceInfo>
		implements ISpiderSourceInfoService {

}
