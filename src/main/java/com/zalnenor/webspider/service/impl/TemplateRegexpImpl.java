package com.zalnenor.webspider.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zalnenor.webspider.domain.TemplateRegexp;
import com.zalnenor.webspider.mapper.TemplateRegexpMapper;
import com.zalnenor.webspider.service.ITemplateRegexpService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class TemplateRegexpImpl extends ServiceImpl<TemplateRegexpMapper, TemplateRegexp>
		implements ITemplateRegexpService {

}
