package com.zalnenor.webspider.core.tools;

import java.util.Map;

public class PlusMethod {
	/**
	 * 二次开发方法，由子类实现
	 * @param String html, 网页内容
	 * @param String url, 网页实际Url
	 * @param Map<String, String> mapData, 同一配置规则下已抽取的字段key-value值
	 * @return Map<String, String> 
	 */
	public Map<String, String> plus(String html, String url, Map<String, String> mapData) {
		// The default returns mapData itself unchanged; subclasses override this to add or change
		// fields.
		return mapData;
	}
}
