package com.zalnenor.webspider.service;

import com.baomidou.mybatisplus.service.IService;
import com.zalnenor.webspider.domain.TemplateRegexp;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface ITemplateRegexpService extends IService<TemplateRegexp> {

}
