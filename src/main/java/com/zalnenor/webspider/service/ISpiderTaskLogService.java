package com.zalnenor.webspider.service;

import com.baomidou.mybatisplus.service.IService;
import com.zalnenor.webspider.domain.SpiderTaskLog;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface ISpiderTaskLogService extends IService<SpiderTaskLog> {

	/**
	 * 根据时间分组统计数目
	 */
	public List<Map<String,Object>> countNumGroupByTime(Date startTime,Date endTime,Integer interval);
}
