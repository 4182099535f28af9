package com.zalnenor.webspider.service;

import com.baomidou.mybatisplus.service.IService;
import com.zalnenor.webspider.domain.SpiderTaskInfo;

import java.util.Map;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface ISpiderTaskInfoService extends IService<SpiderTaskInfo> {

	/**
	 * 任务名称映射
	 */
	public Map<String,String> queryTaskNameMap();
	
	/**
	 * The url goes straight to the mapper query.
	 */
	public String findByMainUrl(String url) ;
}
