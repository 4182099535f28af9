package com.zalnenor.webspider.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zalnenor.webspider.domain.ExportInfo;

/**
 * <p>
 * 导出信息管理表 Mapper 接口
 * </p>
 */
public interface ExportInfoMapper extends BaseMapper<ExportInfo> {

}
