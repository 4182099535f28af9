package com.zalnenor.webspider.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zalnenor.webspider.domain.SpiderTaskStatus;

/**
 * <p>
 * 爬虫任务状态表 Mapper 接口
 * </p>
 */
public interface SpiderTaskStatusMapper extends BaseMapper<SpiderTaskStatus> {

}
