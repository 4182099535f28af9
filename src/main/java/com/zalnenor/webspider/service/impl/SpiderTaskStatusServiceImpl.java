package com.zalnenor.webspider.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zalnenor.webspider.domain.SpiderTaskStatus;
import com.zalnenor.webspider.mapper.SpiderTaskStatusMapper;
import com.zalnenor.webspider.service.ISpiderTaskStatusService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class SpiderTaskStatusServiceImpl extends ServiceImpl<SpiderTaskStatusMapper, SpiderTaskStatus> implements ISpiderTaskStatusService {

}
