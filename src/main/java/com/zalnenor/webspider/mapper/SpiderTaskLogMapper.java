package com.zalnenor.webspider.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zalnenor.webspider.domain.SpiderTaskLog;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 爬虫活动记录表 Mapper 接口
 * </p>
 */
public interface SpiderTaskLogMapper extends BaseMapper<SpiderTaskLog> {
    /**
     * 时间区间内以interval频率 不同状态的记录数量
     *
     * @param startTime 起始时间
     * @param endTime 终止时间
     * @param interval 频率（间隔）
     */
    List<Map<String, Object>> countNumGroupByTime(@Param("startTime") Date startTime, @Param("endTime") Date endTime, @Param("interval") Integer interval);
}
