package com.zalnenor.webspider.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zalnenor.webspider.domain.SpiderTaskTemp;

/**
 * <p>
 * 任务执行表 Mapper 接口
 * </p>
 */
public interface SpiderTaskTempMapper extends BaseMapper<SpiderTaskTemp> {

}
