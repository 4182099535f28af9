package com.zalnenor.webspider.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zalnenor.webspider.domain.SpiderTaskTemp;
import com.zalnenor.webspider.mapper.SpiderTaskTempMapper;
import com.zalnenor.webspider.service.ISpiderTaskTempService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class SpiderTaskTempServiceImpl extends ServiceImpl<SpiderTaskTempMapper, SpiderTaskTemp>
		implements ISpiderTaskTempService {

}
