package com.zalnenor.webspider.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zalnenor.webspider.domain.TemplateRegexp;

/**
 * <p>
 * 正则模板表 Mapper 接口
 * </p>
 */
public interface TemplateRegexpMapper extends BaseMapper<TemplateRegexp> {

}
