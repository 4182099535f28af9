package com.zalnenor.webspider.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zalnenor.webspider.domain.RegexpConf;

/**
 * <p>
 * 正则通用配置表 Mapper 接口
 * </p>
 */
public interface RegexpConfMapper extends BaseMapper<RegexpConf> {

}
