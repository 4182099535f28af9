package com.zalnenor.webspider.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zalnenor.webspider.domain.SpiderSourceInfo;

/**
 * <p>
 * 元搜索 采集源信息表 Mapper 接口
 * </p>
 */
public interface SpiderSourceInfoMapper extends BaseMapper<SpiderSourceInfo> {

}
