package com.zalnenor.webspider.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zalnenor.webspider.domain.RegexpConf;
import com.zalnenor.webspider.mapper.RegexpConfMapper;
import com.zalnenor.webspider.service.IRegexpConfService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class RegexpConfServiceImpl extends ServiceImpl<RegexpConfMapper, RegexpConf> implements IRegexpConfService {

}
