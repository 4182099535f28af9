package com.zalnenor.webspider.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zalnenor.webspider.domain.SpiderTaskInfo;

import java.util.Map;

import org.apache.ibatis.annotations.MapKey;

/**
 * <p>
 * 任务信息表 Mapper 接口
 * </p>
 */
public interface SpiderTaskInfoMapper extends BaseMapper<SpiderTaskInfo> {
    /**
     * Key:id Value:任务名称(任务名称-站点code)
     */
    @MapKey("id")
    Map<String, String> queryTaskNameMap();

    /**
     * 根据 任务主URL 查询 任务ID
     *
     * @param mainUrl 任务主URL
     */
    String findByMainUrl(String mainUrl);
}
