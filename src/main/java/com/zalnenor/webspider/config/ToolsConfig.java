/*
 * A static initializer fills shared keyword, date-pattern, link-title and domain lookup tables
 * before any code reads this class. It reads four JSON files under config/, decrypts each with the
 * shared KEY through SecurityUtils.aesDecode, parses the result with fastjson, and replaces the
 * matching static field. A file whose text is empty is skipped, so its field stays the empty
 * collection it was declared with. All four reads share one try block, so an IOException on any
 * file stops the files after it, and the class still finishes initializing.
 */
package com.zalnenor.webspider.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalnenor.webspider.util.SecurityUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolsConfig {

    private static Logger logger = LoggerFactory.getLogger(ToolsConfig.class);
    
	/**
	 * The one AES key passed to SecurityUtils.aesDecode for all four config files.
	 */
	private static final String KEY = "<AES_KEY_PLACEHOLDER>";

	/**
	 * 可自动化提取的政策业务关键词汇
	 */
	public static Set<String> business = new HashSet<String>();

	/*
	 * 可自动格式化内容的政策关键词
	 */
	public static Set<String> policys = new HashSet<String>();

	/**
	 * 可以提取的时间日期格式
	 */
	public static Map<String, String> dateTimeRegexpMap = new HashMap<String, String>();

	/**
	 * 可以过滤的时间日期格式
	 */
	public static List<String> filterDateTimeRegexps = new ArrayList<String>();

	/**
	 * link a 标签title过滤关键字
	 */
	public static List<String> linkTitles = new ArrayList<String>();

	/**
	 * 域名与站点名称的对应关系
	 */
	public static Map<String, String> domainSiteNameMap = new HashMap<String, String>();


	static {
		// 读取并解密配置文件
		String autoformat = null;
		try {
			// The relative path resolves against the process working directory, so the app must
			// start from the folder that holds config/.
			autoformat = FileUtils.readFileToString(new File("config/autoformat.json"), "utf-8");
			if (StringUtils.isNotEmpty(autoformat)) {
				autoformat = SecurityUtils.aesDecode(KEY, autoformat);
				JSONObject jsonObject = JSON.parseObject(autoformat);
				// The JSON key "business" fills business and the key "policy" fills policys;
				// copying into a HashSet drops duplicate words and loses their order.
				business = new HashSet<>((Collection) jsonObject.getObject("business", List.class));
				policys = new HashSet<>((Collection) jsonObject.getObject("policy", List.class));
			}

			String datetime = FileUtils.readFileToString(new File("config/datetime.json"), "utf-8");
			if (StringUtils.isNotEmpty(datetime)) {
				datetime = SecurityUtils.aesDecode(KEY, datetime);
				JSONObject jsonObject = JSON.parseObject(datetime);
				JSONObject dateTimeObject = jsonObject.getJSONObject("dateTimeRegexpMap");
				dateTimeRegexpMap = new LinkedHashMap<>((Map) JSONObject.toJavaObject(dateTimeObject, Map.class));
				// The LinkedList keeps the array order of "filterDateTimeRegexps", so a caller
				// walking the list sees the patterns in file order.
				filterDateTimeRegexps = new LinkedList<>(
						(Collection) jsonObject.getObject("filterDateTimeRegexps", List.class));
			}

			String keyword = FileUtils.readFileToString(new File("config/keyword.json"), "utf-8");
			if (StringUtils.isNotEmpty(keyword)) {
				keyword = SecurityUtils.aesDecode(KEY, keyword);
				JSONObject keywordJson = JSON.parseObject(keyword);
				JSONArray linktitles = keywordJson.getJSONArray("linktitle");
				// Only the "linktitle" array of keyword.json is read.
				linkTitles = new ArrayList<>((Collection) linktitles.toJavaObject(List.class));
			}

			String domain = FileUtils.readFileToString(new File("config/domain.json"), "utf-8");
			if (StringUtils.isNotEmpty(domain)) {
				domain = SecurityUtils.aesDecode(KEY, domain);
				JSONObject jsonObject = JSONObject.parseObject(domain);
				if (jsonObject != null) {
					// domain.json has two levels: the outer keys are dropped and every inner
					// domain-to-name pair goes into one flat map, so a domain listed under two
					// outer keys keeps the value put last. Example: {"g":{"a.com":"Site
					// A","b.com":["x"]}} gives a.com -> Site A and b.com -> b.com.
					jsonObject.keySet().forEach(key1 -> {
						JSONObject object = jsonObject.getJSONObject(key1);
						object.keySet().forEach(key2 -> {
							String value = object.getString(key2);
							Object o = object.get(key2);
							// 值为数组时视为问题数据，以域名本身作为站点名
							if (o instanceof JSONArray) {
								value = key2;
								logger.info("domainJson问题数据，" + key2 + "--->" + object.getString(key2));
							}
							ToolsConfig.domainSiteNameMap.put(key2, value);
						});
					});

					logger.info("domainSiteNameMap size:" + domainSiteNameMap.size());
				}
			}
		} catch (IOException e) {
			// Fields not yet replaced when the exception is thrown keep their empty defaults.
			e.printStackTrace();
		}
	}

}
