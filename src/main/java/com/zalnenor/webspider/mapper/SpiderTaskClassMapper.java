package com.zalnenor.webspider.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zalnenor.webspider.domain.SpiderTaskClass;

/**
 * <p>
 * 爬虫任务分类表 Mapper 接口
 * </p>
 */
public interface SpiderTaskClassMapper extends BaseMapper<SpiderTaskClass> {

}
