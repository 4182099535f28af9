package com.zalnenor.webspider.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zalnenor.webspider.domain.SpiderTaskClass;
import com.zalnenor.webspider.mapper.SpiderTaskClassMapper;
import com.zalnenor.webspider.service.ISpiderTaskClassService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class SpiderTaskClassServiceImpl extends ServiceImpl<SpiderTaskClassMapper, SpiderTaskClass> implements ISpiderTaskClassService {

}
