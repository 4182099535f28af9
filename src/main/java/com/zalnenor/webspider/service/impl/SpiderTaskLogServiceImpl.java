/*
 * Spring service for SpiderTaskLog records that adds one statistics query to the MyBatis-Plus CRUD
 * methods: countNumGroupByTime passes its time range and interval straight to SpiderTaskLogMapper
 * and returns its list of maps.
 */
package com.zalnenor.webspider.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zalnenor.webspider.domain.SpiderTaskLog;
import com.zalnenor.webspider.mapper.SpiderTaskLogMapper;
import com.zalnenor.webspider.service.ISpiderTaskLogService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class SpiderTaskLogServiceImpl extends ServiceImpl<SpiderTaskLogMapper, SpiderTaskLog> implements ISpiderTaskLogService {

	@Autowired
	private SpiderTaskLogMapper mapper;
	@Override
	public List<Map<String, Object>> countNumGroupByTime(Date startTime, Date endTime, Integer interval) {
		// Null dates or a null interval are not checked here, so their handling and the meaning of
		// interval are left to the mapper query.
		return mapper.countNumGroupByTime(startTime, endTime, interval);
	}

}
