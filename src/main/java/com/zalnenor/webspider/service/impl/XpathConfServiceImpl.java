package com.zalnenor.webspider.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zalnenor.webspider.domain.XpathConf;
import com.zalnenor.webspider.mapper.XpathConfMapper;
import com.zalnenor.webspider.service.IXpathConfService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class XpathConfServiceImpl extends ServiceImpl<XpathConfMapper, XpathConf> implements IXpathConfService {

}
