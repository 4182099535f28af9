/*
 * Spring service for SpiderTaskInfo records: generic CRUD comes from MyBatis-Plus ServiceImpl, and
 * its two extra queries are handed unchanged to SpiderTaskInfoMapper, with no checks or caching in
 * this class.
 */
package com.zalnenor.webspider.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zalnenor.webspider.domain.SpiderTaskInfo;
import com.zalnenor.webspider.mapper.SpiderTaskInfoMapper;
import com.zalnenor.webspider.service.ISpiderTaskInfoService;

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
public class SpiderTaskInfoServiceImpl extends ServiceImpl<SpiderTaskInfoMapper, SpiderTaskInfo> implements ISpiderTaskInfoService {

	/**
	 * Field-injected by Spring; both query methods below rely on it.
	 */
	@Autowired
	private SpiderTaskInfoMapper spiderTaskInfoMapper;
	
	@Override
	public Map<String, String> queryTaskNameMap() {
		return spiderTaskInfoMapper.queryTaskNameMap();
	}

	@Override
	public String findByMainUrl(String url) {
		// A null url is not checked here, and the mapper's result is returned with no default.
		return spiderTaskInfoMapper.findByMainUrl(url);
	}

}
