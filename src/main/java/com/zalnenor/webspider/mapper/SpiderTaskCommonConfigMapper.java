package com.zalnenor.webspider.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zalnenor.webspider.domain.SpiderTaskCommonConfig;

/**
 * <p>
 * 普通任务公共配置表 Mapper 接口
 * </p>
 */
public interface SpiderTaskCommonConfigMapper extends BaseMapper<SpiderTaskCommonConfig> {

}
