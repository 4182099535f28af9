package com.zalnenor.webspider.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zalnenor.webspider.domain.SpiderSourceConfig;

/**
 * <p>
 * 文件源采集多源配置表 Mapper 接口
 * </p>
 */
public interface SpiderSourceConfigMapper extends BaseMapper<SpiderSourceConfig> {

}
