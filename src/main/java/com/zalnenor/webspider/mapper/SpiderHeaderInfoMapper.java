package com.zalnenor.webspider.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zalnenor.webspider.domain.SpiderHeaderInfo;

/**
 * <p>
 * 爬虫头部信息表 Mapper 接口
 * </p>
 */
public interface SpiderHeaderInfoMapper extends BaseMapper<SpiderHeaderInfo> {

}
