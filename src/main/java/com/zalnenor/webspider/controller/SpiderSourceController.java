/*
 * Serves the pages and JSON endpoints that manage crawl tasks (SpiderSourceInfo rows, one per
 * keyword and type) and the source configurations they point at (SpiderSourceConfig rows). A
 * task's type value is matched against a configuration's keyType column. The list view, the
 * duplicate messages in save and the spreadsheet import each resolve that link with one
 * configuration query per task. Page handlers return view names, with the full configuration list
 * put in the model where needed. Data handlers either return JSON carrying success and msg or
 * message fields, or stream an xlsx workbook straight into the response.
 */
package com.zalnenor.webspider.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.zalnenor.webspider.domain.SpiderSourceConfig;
import com.zalnenor.webspider.domain.SpiderSourceInfo;
import com.zalnenor.webspider.entity.MetaConf;
import com.zalnenor.webspider.service.ISpiderSourceConfigService;
import com.zalnenor.webspider.service.ISpiderSourceInfoService;
import com.zalnenor.webspider.util.ExcelUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("spiderSource")
@Transactional
public class SpiderSourceController {

	/**
	 * Task service, used for paging, duplicate lookups and deletes; inserts and updates of tasks
	 * go through the entity's own insert and updateById methods.
	 */
	@Autowired
	ISpiderSourceInfoService spiderSourceInfoService;

	/**
	 * Configuration service, also used to turn a task's type into a display name and to check that
	 * an imported type exists.
	 */
	@Autowired
	ISpiderSourceConfigService spiderSourceConfigService;

	/**
	 * 主站入口
	 * 
	 * @param map
	 * @return
	 */
	@RequestMapping
	public String index(ModelMap map) {
		// A wrapper with no conditions selects every configuration for the view.
		EntityWrapper<SpiderSourceConfig> ew = new EntityWrapper<>();
		List<SpiderSourceConfig> spiderSourceConfigList = spiderSourceConfigService.selectList(ew);
		map.put("spiderSourceConfigList", spiderSourceConfigList);
		return "main/spider/spidersource/index";
	}

	/**
	 * 主站列表
	 * 
	 * @param request
	 * @param start
	 * @param length
	 * @return
	 */
	@RequestMapping("/list")
	@ResponseBody
	public JSONObject list(HttpServletRequest request, @RequestParam(required = false) Integer start,
			@RequestParam(required = false) Integer length) {
		// These defaults give the first page of 10 rows when the grid sends no offset or length.
		int pageCurrent = 1, pageSize = 10;
		if (start != null && length != null) {
			pageSize = length;
			// Turns the grid's row offset into a 1-based page number: start 20 with length 10
			// gives page 3, and an offset of 25 also rounds down to page 3.
			pageCurrent = start / length + 1;
		}
		EntityWrapper<SpiderSourceInfo> ew = new EntityWrapper<>();
		String qt = request.getParameter("searchQt");
		// Each filter is added only for a non-empty parameter, so an omitted field widens the
		// search instead of matching an empty value.
		if (!StringUtils.isEmpty(qt)) {
			ew.like("keyword", "%" + qt + "%");
		}
		String type = request.getParameter("searchType");
		if (!StringUtils.isEmpty(type)) {
			ew.eq("type", type);
		}
		String taskStatus = request.getParameter("searchTaskStatus");
		if (!StringUtils.isEmpty(taskStatus)) {
			// NumberUtils.toInt returns 0 for text that is not a number, so a malformed status
			// filter matches status 0 instead of being ignored.
			ew.eq("taskStatus", NumberUtils.toInt(taskStatus));
		}
		String spiderRole = request.getParameter("searchSpiderRole");
		if (!StringUtils.isEmpty(spiderRole)) {
			ew.eq("spiderRole", NumberUtils.toInt(spiderRole));
		}

		// A single count backs both recordsTotal and recordsFiltered, and both are the count after
		// filtering.
		Page<SpiderSourceInfo> page = spiderSourceInfoService.selectPage(new Page<>(pageCurrent, pageSize), ew);
		JSONObject jo = new JSONObject();
		jo.put("recordsTotal", page.getTotal());
		jo.put("recordsFiltered", page.getTotal());
		if (page.getTotal() > 0) {
			// The records are serialized to JSON and parsed back into a JSONArray so that each row
			// can carry an extra typeName field that the entity does not have.
			JSONArray jsonArray = JSONArray.parseArray(JSON.toJSONString(page.getRecords()));
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				// This runs one configuration query per row on the page; a type with no matching
				// keyType gets an empty typeName.
				SpiderSourceConfig spiderSourceConfig = spiderSourceConfigService
						.selectOne(new EntityWrapper<SpiderSourceConfig>().eq("keyType", jsonObject.getString("type")));
				if (spiderSourceConfig != null) {
					jsonObject.put("typeName", spiderSourceConfig.getName());
				} else {
					jsonObject.put("typeName", "");
				}
			}
			jo.put("data", jsonArray);
		} else {
			// An empty array rather than no data key, so the client always receives a data array.
			jo.put("data", new JSONArray());
		}
		return jo;
	}

	/**
	 * 主站配置列表
	 * 
	 * @param start
	 * @param length
	 * @return JSONObject
	 */
	@RequestMapping("/configlist")
	@ResponseBody
	public JSONObject configlist(@RequestParam(defaultValue = "0") Integer start,
			@RequestParam(defaultValue = "10") Integer length) {
		JSONObject jo = new JSONObject();
		EntityWrapper<SpiderSourceConfig> ew = new EntityWrapper<>();
		// Uses the same offset-to-page arithmetic as list; the defaults start 0 and length 10 give
		// page 1.
		Page<SpiderSourceConfig> page = spiderSourceConfigService
				.selectPage(new Page<>(start / length + 1, length), ew);
		// draw is always 0, because no draw value is read from the request.
		jo.put("draw", 0);
		jo.put("recordsTotal", page.getTotal());
		jo.put("recordsFiltered", page.getTotal());
		jo.put("data", page.getRecords());
		return jo;
	}

	/**
	 * 添加主站页面
	 * 
	 * @param map
	 * @return
	 */
	@RequestMapping("/add")
	public String add(ModelMap map) {
		EntityWrapper<SpiderSourceConfig> ew = new EntityWrapper<>();
		List<SpiderSourceConfig> spiderSourceConfigList = spiderSourceConfigService.selectList(ew);
		map.put("spiderSourceConfigList", spiderSourceConfigList);
		return "main/spider/spidersource/add";
	}

	/**
	 * 添加主站配置页面
	 * 
	 * @param map
	 * @return
	 */
	@RequestMapping("/addconfig")
	public String addconfig(ModelMap map) {
		return "main/spider/spidersource/add-config";
	}

	/**
	 * 保存主站
	 * 
	 * @param req
	 * @param spiderSourceInfo
	 * @return
	 */
	@RequestMapping("save")
	@ResponseBody
	public String save(HttpServletRequest req, SpiderSourceInfo spiderSourceInfo) {
		String json = "{\"success\": false, \"msg\": \"添加失败\"}";
		// typeCheckbox holds entries separated by @@@@@, each a type key and a classification
		// number joined by @###@; keywordArr holds one keyword per CRLF-separated line.
		String typeCheckbox = req.getParameter("typeCheckbox");
		String keywordArr = req.getParameter("keywordArr");
		String msg = "";
		// Removing the CRLFs before the emptiness check rejects input that consists only of line
		// breaks.
		if (!StringUtils.isEmpty(keywordArr.replaceAll("\r\n", "")) && !StringUtils.isEmpty(typeCheckbox)) {
			String[] typeArr = typeCheckbox.split("@@@@@");
			String[] keywords = keywordArr.split("\r\n");
			if (keywords.length > 0 && typeArr.length > 0) {
				// The set drops repeated keywords, so "a\r\na\r\nb" yields two keywords. Its
				// iteration order, not input order, decides the order of rows and messages.
				Set<String> keywordSet = new HashSet<String>();// 去重
				for (String keyword : keywords) {
					if (!StringUtils.isEmpty(keyword)) {
						keywordSet.add(keyword);
					}
				}
				// One timestamp is shared by every row created in this request.
				Date date = new Date();
				for (String word : keywordSet) {
					if (!StringUtils.isEmpty(word)) {
						for (String typeEntry : typeArr) {
							String[] typeParts = typeEntry.split("@###@");
							// Entries that do not split into exactly two parts are skipped without
							// a message; "news@###@3" gives type news and classification 3.
							if (typeParts.length == 2) {
								EntityWrapper<SpiderSourceInfo> ew = new EntityWrapper<SpiderSourceInfo>();
								ew.eq("keyword", word);
								ew.eq("type", typeParts[0]);
								SpiderSourceInfo oldSourceInfo = spiderSourceInfoService.selectOne(ew);
								// When the keyword and type pair already exists, no row is
								// inserted and a note is appended to msg instead.
								if (oldSourceInfo != null) {// 判断搜索词和类型字段是否存在
									SpiderSourceConfig spiderSourceConfig = spiderSourceConfigService
											.selectOne(new EntityWrapper<SpiderSourceConfig>()
													.eq("keyType", oldSourceInfo.getType()));
									if (spiderSourceConfig != null) {
										msg += "搜索词\"" + word + "\",类别\"" + spiderSourceConfig.getName() + "\"的任务已存在;";
									} else {
										msg += "搜索词\"" + word + "\",类别相同的任务已存在;";
									}

								} else {
									// A fresh entity is built for each keyword and type pair.
									// Keyword, type and classification come from the parsed
									// strings, and the remaining fields are copied from the bound
									// form object.
									SpiderSourceInfo sourceInfo = new SpiderSourceInfo();
									sourceInfo.setKeyword(word);
									sourceInfo.setType(typeParts[0]);
									sourceInfo.setSpiderRole(spiderSourceInfo.getSpiderRole());
									sourceInfo.setTaskStatus(spiderSourceInfo.getTaskStatus());
									sourceInfo.setInTime(date);
									// A classification that is not numeric is stored as 0.
									sourceInfo.setClassification(NumberUtils.toInt(typeParts[1]));
									sourceInfo.setC1(spiderSourceInfo.getC1());
									sourceInfo.setC2(spiderSourceInfo.getC2());
									sourceInfo.setC3(spiderSourceInfo.getC3());
									sourceInfo.setC4(spiderSourceInfo.getC4());
									sourceInfo.setC5(spiderSourceInfo.getC5());
									sourceInfo.setC6(spiderSourceInfo.getC6());
									sourceInfo.setC7(spiderSourceInfo.getC7());
									sourceInfo.setC8(spiderSourceInfo.getC8());
									sourceInfo.setC9(spiderSourceInfo.getC9());
									sourceInfo.setPageNumber(spiderSourceInfo.getPageNumber());
									sourceInfo.setSleepTime(spiderSourceInfo.getSleepTime());
									sourceInfo.setThreadNum(spiderSourceInfo.getThreadNum());
									sourceInfo.insert();
								}
							}
						}
					}
				}
				// Success is reported even when every pair was a duplicate or was skipped.
				json = "{\"success\": true, \"msg\": \"添加成功\"}";
			}

		} else {
			json = "{\"success\": false, \"msg\": \"添加失败，数据错误\"}";
		}
		JSONObject jo = JSON.parseObject(json);
		// Any duplicate notes replace the fixed message, so the reply can say success true while
		// listing the pairs that already existed.
		if (!StringUtils.isEmpty(msg)) {
			jo.put("msg", msg);
		}
		return jo.toJSONString();
	}

	/**
	 * 保存主站配置
	 * 
	 * @param spiderSourceConfig
	 * @return
	 */
	@RequestMapping("saveConfig")
	@ResponseBody
	public String saveConfig(SpiderSourceConfig spiderSourceConfig) {

		/* 不允许名称或类别相同的配置 */
		EntityWrapper<SpiderSourceConfig> ew = new EntityWrapper<SpiderSourceConfig>();
		// The condition reads name = ? OR keyType = ?, so a clash on either field rejects the new
		// configuration.
		ew.eq("name", spiderSourceConfig.getName());
		ew.or().eq("keyType", spiderSourceConfig.getKeyType());

		SpiderSourceConfig oldSourceConfig = spiderSourceConfigService.selectOne(ew);
		if (oldSourceConfig != null) {
			return "{\"success\": false, \"msg\": \"相同名称或类别的配置已存在\"}";
		}
		String url = spiderSourceConfig.getUrl();
		// The URL must be non-empty, start with http and contain the ${KEYWORD} placeholder. A
		// value starting with https passes the prefix test, while one without the placeholder gets
		// the URL error.
		if (!StringUtils.isEmpty(url) && url.startsWith("http") && url.contains("${KEYWORD}")) {
			try {
				String template = spiderSourceConfig.getTemplate();
				// The template is parsed into MetaConf only to validate it and the result is
				// discarded; any exception thrown here returns the template error.
				JSON.parseObject(template, MetaConf.class);
			} catch (Exception e) {
				return "{\"success\": false, \"msg\": \"模板规则不合法请检查\"}";
			}
			// The insert happens only after both the uniqueness check and the URL and template
			// checks pass.
			spiderSourceConfigService.insert(spiderSourceConfig);
			return "{\"success\": true, \"msg\": \"添加成功\"}";
		}
		return "{\"success\": false, \"msg\": \"URL不合法\"}";
	}

	/**
	 * 编辑页面
	 * 
	 * @param id
	 * @param map
	 * @return
	 */
	@RequestMapping("/edit")
	public String edit(String id, ModelMap map) {
		// Without an id the edit view renders with nothing added to the model.
		if (!StringUtils.isEmpty(id)) {
			SpiderSourceInfo spiderSourceInfo = spiderSourceInfoService.selectById(id);
			// The task goes to the view as a JSON string, not as an object.
			map.put("spiderSourceInfo", JSON.toJSONString(spiderSourceInfo));
			List<SpiderSourceConfig> spiderSourceConfigList = spiderSourceConfigService
					.selectList(new EntityWrapper<SpiderSourceConfig>());
			map.put("spiderSourceConfigList", spiderSourceConfigList);
		}
		return "main/spider/spidersource/edit";
	}

	/**
	 * 编辑配置页面
	 * 
	 * @param id
	 * @param map
	 * @return
	 */
	@RequestMapping("/editCofig")
	public String editCofig(String id, ModelMap map) {
		if (!StringUtils.isEmpty(id)) {
			SpiderSourceConfig spiderSourceConfig = spiderSourceConfigService.selectById(id);
			map.put("spiderSourceConfig", JSON.toJSONString(spiderSourceConfig));
		}
		return "main/spider/spidersource/edit-config";
	}

	/**
	 * 编辑更新
	 * 
	 * @param req
	 * @param spiderSourceInfo
	 * @return
	 */
	@RequestMapping("update")
	@ResponseBody
	public String update(HttpServletRequest req, SpiderSourceInfo spiderSourceInfo) {
		String json = "{\"success\": false, \"msg\": \"保存失败\"}";
		// Without an id no update is attempted, and the failure message is returned.
		if (spiderSourceInfo != null && !StringUtils.isEmpty(spiderSourceInfo.getId())) {
			// updateById returns false when no row was changed, which keeps the failure message.
			boolean bo = spiderSourceInfo.updateById();
			if (bo) {
				json = "{\"success\": true, \"msg\": \"保存成功\"}";
			}
		}
		return json;
	}

	/**
	 * 编辑配置更新
	 * 
	 * @param spiderSourceConfig
	 * @return
	 */
	@RequestMapping("updateConfig")
	@ResponseBody
	public String updateConfig(SpiderSourceConfig spiderSourceConfig) {
		String json = "{\"success\": false, \"msg\": \"保存失败\"}";
		if (spiderSourceConfig != null && StringUtils.isNotEmpty(spiderSourceConfig.getId())) {
			boolean bo = spiderSourceConfig.updateById();
			if (bo) {
				json = "{\"success\": true, \"msg\": \"保存成功\"}";
			}
		}
		return json;
	}

	/**
	 * 删除主站
	 * 
	 * @param id
	 * @return
	 */
	@RequestMapping("/del")
	@ResponseBody
	public String del(String id) {
		String json = "{\"success\": false, \"msg\": \"删除失败\"}";
		if (!StringUtils.isEmpty(id)) {
			// deleteById reports false when no row matched the id, so an unknown id yields the
			// failure message.
			boolean bo = spiderSourceInfoService.deleteById(id);
			if (bo) {
				json = "{\"success\": true, \"msg\": \"删除成功\"}";
			}
		}
		return json;
	}

	/**
	 * 批量删除主站
	 * 
	 * @param sourceIdList
	 * @return
	 */
	@RequestMapping("/delBatch")
	@ResponseBody
	public String delBatch(@RequestParam(required = true, value = "sourceIdList[]") List<String> sourceIdList) {
		String json = "{\"success\": false, \"msg\": \"删除失败\"}";
		if (sourceIdList != null && sourceIdList.size() > 0) {
			boolean bo = spiderSourceInfoService.deleteBatchIds(sourceIdList);
			if (bo) {
				json = "{\"success\": true, \"msg\": \"删除成功\"}";
			}
		}
		return json;
	}

	/**
	 * 批量删除主站配置
	 * 
	 * @param configIdList
	 * @return
	 */
	@RequestMapping("/delBatchConfig")
	@ResponseBody
	public String delBatchConfig(@RequestParam(required = true, value = "configIdList[]") List<String> configIdList) {
		String json = "{\"success\": false, \"msg\": \"删除失败\"}";
		if (configIdList != null && configIdList.size() > 0) {
			// Only the configuration rows are deleted. Tasks whose type pointed at them remain,
			// and list then shows an empty typeName for those tasks.
			boolean bo = spiderSourceConfigService.deleteBatchIds(configIdList);
			if (bo) {
				json = "{\"success\": true, \"msg\": \"删除成功\"}";
			}
		}
		return json;
	}

	@RequestMapping("/openTaskInfoSetting")
	public String openTaskInfo(ModelMap resuleMap) {
		return "main/spider/spidersource/importTaskInfo";
	}

	@RequestMapping("/downTaskTemplate")
	public void downTaskTemplate(HttpServletResponse response) {
		// A path with no prefix is resolved through the default resource loader, which looks for
		// doc/ on the classpath.
		ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		Resource resource;
		InputStream stream = null;
		try {
			resource = resolver.getResource("doc/批量导入元搜索任务模板.xlsx");
			// When the template is absent, no headers or body are written, and the client receives
			// an empty response.
			if (resource.exists()) {
				response.setHeader("content-type", "application/octet-stream");
				response.setContentType("application/octet-stream");
				response.setHeader("Content-Disposition", "attachment;filename=TaskTemplate.xlsx");
				stream = resource.getInputStream();

				// The template is parsed into an XSSFWorkbook and written back out, so the client
				// receives POI's rewrite of the file, not its raw bytes.
				XSSFWorkbook xssfWorkbook = new XSSFWorkbook(stream);
				xssfWorkbook.write(response.getOutputStream());
			}

		} catch (Exception e) {
			// Failures are only printed, so the client may receive a partial or empty body.
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(stream);
		}

	}

	@RequestMapping("/uploadTaskExcle")
	@ResponseBody
	public JSONObject uploadTaskExcle(@RequestParam("file") MultipartFile file,
			@RequestParam(defaultValue = "0") Integer cover) {
		JSONObject jo = new JSONObject();
		// These counters feed the summary message and track rows skipped for a missing
		// configuration and for already-existing pairs.
		int noconfigNum = 0;
		int sameconfigNum = 0;
		// Each parsed spreadsheet row arrives as a task entity carrying at least a keyword and a
		// type.
		List<SpiderSourceInfo> list = ExcelUtils.readMetaXlsx(file);
		for (SpiderSourceInfo sourceInfo : list) {
			// 校验类别是否存在
			SpiderSourceConfig spiderSourceConfig = spiderSourceConfigService
					.selectOne(new EntityWrapper<SpiderSourceConfig>().eq("keyType", sourceInfo.getType()));
			// A row whose type matches no configuration keyType is counted and skipped.
			if (spiderSourceConfig == null) {
				noconfigNum++;
				continue;
			}
			// 判断是否重复
			EntityWrapper<SpiderSourceInfo> ew = new EntityWrapper<SpiderSourceInfo>();
			ew.eq("keyword", sourceInfo.getKeyword());
			ew.eq("type", sourceInfo.getType());
			SpiderSourceInfo oldSourceInfo = spiderSourceInfoService.selectOne(ew);
			if (oldSourceInfo != null) {
				// With cover equal to 1, the existing row's time, classification, c-fields and
				// page number are overwritten. Any other value counts the row as a duplicate and
				// leaves the stored row unchanged.
				if (cover == 1) {// 覆盖
					oldSourceInfo.setInTime(new Date());
					// Classification is taken from the matched configuration's type, not from the
					// spreadsheet.
					oldSourceInfo.setClassification(spiderSourceConfig.getType());
					oldSourceInfo.setC1(sourceInfo.getC1());
					oldSourceInfo.setC2(sourceInfo.getC2());
					oldSourceInfo.setC3(sourceInfo.getC3());
					oldSourceInfo.setC4(sourceInfo.getC4());
					oldSourceInfo.setC5(sourceInfo.getC5());
					oldSourceInfo.setC6(sourceInfo.getC6());
					oldSourceInfo.setC7(sourceInfo.getC7());
					oldSourceInfo.setC8(sourceInfo.getC8());
					oldSourceInfo.setC9(sourceInfo.getC9());
					oldSourceInfo.setPageNumber(sourceInfo.getPageNumber());
					oldSourceInfo.updateById();
				} else {
					sameconfigNum++;
					continue;
				}

			} else {
				sourceInfo.setInTime(new Date());
				// New rows also take their classification from the configuration and are stamped
				// with the current time.
				sourceInfo.setClassification(spiderSourceConfig.getType());
				sourceInfo.insert();
			}
		}
		jo.put("success", true);
		// The imported count is the total minus duplicates minus rows without a configuration, so
		// overwritten rows count as imported. For example, 10 rows, 2 without a configuration and
		// 3 duplicates with cover 0 give 5.
		jo.put("message", "导入成功" + (list.size() - sameconfigNum - noconfigNum) + "条,无配置" + noconfigNum + "条,已存在"
				+ sameconfigNum + "条");
		return jo;
	}

	@PostMapping("/exportTask")
	public void exportTask(HttpServletResponse response, @RequestParam(defaultValue = "") String searchType,
			@RequestParam(defaultValue = "") String searchQt, @RequestParam(defaultValue = "9") Integer searchTaskStatus,
			@RequestParam(defaultValue = "9") Integer searchSpiderRole) {
		// Headers are set before the query runs, so the response is marked as an xlsx download
		// even if the export later fails.
		response.setHeader("content-type", "application/octet-stream");
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Disposition", "attachment;filename=元搜索采集任务表.xlsx");
		EntityWrapper<SpiderSourceInfo> ew = new EntityWrapper<SpiderSourceInfo>();
		if (StringUtils.isNotEmpty(searchQt)) {
			ew.like("keyword", "%" + searchQt + "%");
		}
		if (StringUtils.isNotEmpty(searchType)) {
			ew.eq("type", searchType);
		}
		// A value of 9, the default, means no filter on that field; any other value, including 0,
		// filters by equality.
		if (searchTaskStatus != 9) {
			ew.eq("taskStatus", searchTaskStatus);
		}
		if (searchSpiderRole != 9) {
			ew.eq("spiderRole", searchSpiderRole);
		}

		XSSFWorkbook xssfWorkbook = new XSSFWorkbook();
		XSSFSheet xssfSheet = xssfWorkbook.createSheet();
		// The header is written before any task rows, so the rows are written after it.
		ExcelUtils.writeMetaHeadXlsx(xssfSheet);
		List<SpiderSourceInfo> spiderSourceInfos = spiderSourceInfoService.selectList(ew);
		// The loop starts at 1 and writes list element i-1 with index i, so each index is one past
		// the element's list position.
		for (int i = 1; i <= spiderSourceInfos.size(); i++) {
			SpiderSourceInfo sourceInfo = spiderSourceInfos.get(i - 1);
			ExcelUtils.writeMetaRowXlsx(i, xssfSheet, sourceInfo);
		}

		try {
			// A write failure is only printed; the headers have already been sent, and the body
			// may be incomplete.
			xssfWorkbook.write(response.getOutputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
