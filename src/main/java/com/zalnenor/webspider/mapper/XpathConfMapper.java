package com.zalnenor.webspider.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zalnenor.webspider.domain.XpathConf;

/**
 * <p>
 * xpath通用配置表 Mapper 接口
 * </p>
 */
public interface XpathConfMapper extends BaseMapper<XpathConf> {

}
