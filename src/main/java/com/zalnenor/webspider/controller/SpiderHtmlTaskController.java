/*
 * Serves the crawl-task admin pages and their AJAX calls: task groups, tasks with their extraction
 * settings, batch Excel import and export, rule testing and page preview. Tasks are created with
 * one common-config row and one status row, both found by spiderTaskInfo_id. The header, regexp,
 * xpath and export rows hang off the config by taskConfig_id, so create, replace and delete paths
 * touch these tables together and in a fixed order. Handlers that change data answer with
 * hand-built JSON strings carrying success and msg, while the grid handlers answer
 * DataTables-style objects with recordsTotal, recordsFiltered and data. Pages are fetched through
 * agentMethod and parsed with templateParser or jsoup, and Mongo is touched when a task is reset
 * or deleted.
 */
package com.zalnenor.webspider.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.mapper.Wrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.zalnenor.webspider.core.agent.AgentMethod;
import com.zalnenor.webspider.core.analyze.MongoMethod;
import com.zalnenor.webspider.core.datahandling.DataHandlingMethod;
import com.zalnenor.webspider.core.tools.TemplateParser;
import com.zalnenor.webspider.domain.ExportInfo;
import com.zalnenor.webspider.domain.RegexpConf;
import com.zalnenor.webspider.domain.SpiderHeaderInfo;
import com.zalnenor.webspider.domain.SpiderTaskClass;
import com.zalnenor.webspider.domain.SpiderTaskCommonConfig;
import com.zalnenor.webspider.domain.SpiderTaskInfo;
import com.zalnenor.webspider.domain.SpiderTaskLog;
import com.zalnenor.webspider.domain.SpiderTaskStatus;
import com.zalnenor.webspider.domain.SpiderTaskTemp;
import com.zalnenor.webspider.domain.TemplateRegexp;
import com.zalnenor.webspider.domain.XpathConf;
import com.zalnenor.webspider.entity.AgentPara;
import com.zalnenor.webspider.entity.AgentResponse;
import com.zalnenor.webspider.entity.DictInfo;
import com.zalnenor.webspider.entity.ProjectImportExcel;
import com.zalnenor.webspider.service.IExportInfoService;
import com.zalnenor.webspider.service.IRegexpConfService;
import com.zalnenor.webspider.service.ISpiderHeaderInfoService;
import com.zalnenor.webspider.service.ISpiderTaskClassService;
import com.zalnenor.webspider.service.ISpiderTaskCommonConfigService;
import com.zalnenor.webspider.service.ISpiderTaskInfoService;
import com.zalnenor.webspider.service.ISpiderTaskLogService;
import com.zalnenor.webspider.service.ISpiderTaskStatusService;
import com.zalnenor.webspider.service.ISpiderTaskTempService;
import com.zalnenor.webspider.service.ITemplateRegexpService;
import com.zalnenor.webspider.service.IXpathConfService;
import com.zalnenor.webspider.util.DomainUtils;
import com.zalnenor.webspider.util.ExcelUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping({ "/spiderHtmlTask", "/" })
@Transactional
public class SpiderHtmlTaskController {
	private Logger logger = LoggerFactory.getLogger(SpiderHtmlTaskController.class);
	
	// Read from system.intoindex.type. When it equals 1, save, update and Excel import need
	// dataHandlingMethod.isExists to confirm the task's indexdb before writing. Any other value
	// skips that check.
	@Value("${system.intoindex.type}")
	private int indexType; 
	
	@Autowired
	ISpiderTaskInfoService spiderTaskInfoService;

	@Autowired
	ISpiderTaskStatusService spiderTaskStatusService;

	@Autowired
	ISpiderTaskCommonConfigService spiderTaskCommonConfigService;

	@Autowired
	ISpiderTaskTempService spiderTaskTempService;

	@Autowired
	ISpiderTaskLogService spiderTaskLogService;

	@Autowired
	ISpiderHeaderInfoService spiderHeaderInfoService;

	@Autowired
	IRegexpConfService regexpConfService;

	@Autowired
	IXpathConfService xpathConfService;

	@Autowired
	IExportInfoService exportInfoService;

	@Autowired
	ISpiderTaskClassService taskClassService;

	@Autowired
	ITemplateRegexpService templateRegexpService;

	// Used only by initTask, to mark a site's documents in the URLS collection.
	@Autowired
	private MongoTemplate mongoTemplate;

	// Removes a task's Mongo data after its relational rows are deleted, in del and delBatch.
	@Autowired
	private MongoMethod mongoMethod;
	
	// Fetches pages for getHtml and extract; the response carries raw bytes and the charset used
	// to decode them.
	@Autowired
	private AgentMethod agentMethod;
	
	@Autowired
	private DataHandlingMethod dataHandlingMethod;
	
	// Applies link and body regexp rules to fetched HTML in getModel.
	@Autowired
	private TemplateParser templateParser;

	// Every DictInfo bean in the context; handlers keep only those of type classificationName to
	// fill the classification dropdowns.
	@Autowired
	private List<DictInfo> dictInfos;

	// Renders the task list page. The search text and type from the query string are put back into
	// the model so the page opens showing the search it was called with; the filtering itself
	// happens in list.
	@RequestMapping
	public String index(ModelMap resuleMap, HttpServletRequest request) {

		List<DictInfo> classificationList = dictInfos.stream().filter(dictInfo->"classificationName".equals(dictInfo.getType())).collect(Collectors.toList());

		resuleMap.put("classificationList", classificationList);

		String searchQt = request.getParameter("searchQt");
		String searchType = request.getParameter("searchType");

		resuleMap.put("searchQt", searchQt);
		resuleMap.put("searchType", searchType);
		return "main/spider/htmltask/index";
	}

	// Builds the group tree data. A synthetic node with id "root" and sort 0 comes first, then
	// every stored group ordered by sort ascending. The "root" id is never stored: list and
	// exportTask read it as "no group filter", and delclass refuses to delete it.
	@RequestMapping("/classlist")
	@ResponseBody
	public List<SpiderTaskClass> classlist() {
		List<SpiderTaskClass> taskClassList = new ArrayList<SpiderTaskClass>();
		SpiderTaskClass taskClass = new SpiderTaskClass();
		taskClass.setId("root");
		taskClass.setSort(0);
		taskClass.setText("全部");
		taskClassList.add(taskClass);

		EntityWrapper<SpiderTaskClass> ew = new EntityWrapper<SpiderTaskClass>();
		ew.orderBy("sort", true);
		List<SpiderTaskClass> list = taskClassService.selectList(ew);
		taskClassList.addAll(list);

		return taskClassList;
	}

	// Creates a group only when no stored group has exactly the same text. The insert goes through
	// the entity's own ActiveRecord insert, not the service.
	@RequestMapping("/saveclass")
	@ResponseBody
	public String saveclass(SpiderTaskClass taskClass) {
		EntityWrapper<SpiderTaskClass> ew = new EntityWrapper<SpiderTaskClass>();
		ew.eq("text", taskClass.getText());
		SpiderTaskClass spiderTaskClass = taskClassService.selectOne(ew);

		if (spiderTaskClass != null) {
			return "{\"success\":false,\"msg\":\"该分组已存在\"}";
		} else {
			taskClass.insert();
			return "{\"success\":true}";
		}

	}
	
	@RequestMapping("/editclass")
	@ResponseBody
	public SpiderTaskClass edit(String id) {
		return taskClassService.selectById(id);
	}
	
	// Updates by id. An empty id and an updateById that returns false both fall through to the
	// same failure message.
	@RequestMapping("/updateclass")
	@ResponseBody
	public String updateclass(SpiderTaskClass spiderTaskClass) {
		
		if (StringUtils.isNotEmpty(spiderTaskClass.getId())) {
			boolean bo = taskClassService.updateById(spiderTaskClass);
			if(bo) {
				return "{\"success\":true}";
			}
		} 
		return "{\"success\":false,\"msg\":\"更新失败\"}";
		
		
	}
	// Deletion is refused for the synthetic root node and for any group that still has at least
	// one task with that classId. Tasks are never moved or deleted here.
	@RequestMapping("/delclass")
	@ResponseBody
	public String delclass(String id) {
		String json="{\"success\":false,\"msg\":\"删除失败！\"}";
		
		if("root".equals(id)) return "{\"success\":false,\"msg\":\"不能删除！\"}";
		
		EntityWrapper<SpiderTaskInfo> ew = new EntityWrapper<>();
		ew.eq("classId", id);
		if(spiderTaskInfoService.selectOne(ew)!=null) {
			return "{\"success\":false,\"msg\":\"该分组下还有任务不能删除！\"}";
		}
		
		boolean bo=taskClassService.deleteById(id);
		if(bo) {
			json="{\"success\":true,\"msg\":\"删除成功！\"}";
		}
		
		return json;
	}

	// Answers the DataTables server-side request for the task grid. Without start and length it
	// serves page 1 of 10 rows; otherwise the page number is start / length + 1, so start 20 with
	// length 10 gives page 3. Every non-empty search parameter adds one condition to the same
	// wrapper, and rows come back with the newest lastmodify first.
	@RequestMapping("/list")
	@ResponseBody
	public JSONObject list(HttpServletRequest request, @RequestParam(required = false) Integer start,
			@RequestParam(required = false) Integer length, @RequestParam String treeClassId) {
		int pageCurrent = 1;
		int pageSize = 10;
		if (start != null && length != null) {
			pageSize = length;
			pageCurrent = start / length + 1;
		}

		EntityWrapper<SpiderTaskInfo> ew = new EntityWrapper<SpiderTaskInfo>();

		// The "root" node from classlist means all groups, so no classId condition is added.
		if (!"root".equals(treeClassId)) {
			ew.eq("classId", treeClassId);
		}
		String status = request.getParameter("searchStatus");
		if (!StringUtils.isEmpty(status)) {
			// NumberUtils.toInt returns 0 for non-numeric text, so a garbled status value filters
			// on 0.
			ew.eq("status", NumberUtils.toInt(status));
		}
		String qt = request.getParameter("searchQt");
		String type = request.getParameter("searchType");
		// The search text applies only when a type is given too. Type 0 matches taskName, 1
		// matches mainUrl and 2 matches siteCode; any other type adds nothing. The value is
		// wrapped in % for a contains match.
		if (!StringUtils.isEmpty(qt) && !StringUtils.isEmpty(type)) {
			if ("0".equals(type)) {
				ew.like("taskName", "%" + qt + "%");
			} else if ("1".equals(type)) {
				ew.like("mainUrl", "%" + qt + "%");
			} else if ("2".equals(type)) {
				ew.like("siteCode", "%" + qt + "%");
			}

		}
		String taskStatus = request.getParameter("searchTaskStatus");
		if (!StringUtils.isEmpty(taskStatus)) {
			// Task status lives in the status table, so the matching task ids are gathered first
			// and turned into an IN condition on id.
			List<SpiderTaskStatus> spiderTaskStatusList = spiderTaskStatusService
					.selectList(new EntityWrapper<SpiderTaskStatus>().eq("taskStatus", taskStatus));
			if (spiderTaskStatusList != null && spiderTaskStatusList.size() > 0) {
				Object[] objects = new Object[spiderTaskStatusList.size()];
				int count = 0;
				for (SpiderTaskStatus spiderTaskStatus : spiderTaskStatusList) {
					objects[count] = spiderTaskStatus.getSpiderTaskInfoId();
					count++;
				}
				ew.in("id", objects);
			} else {
				// No status row matches, so an empty grid is returned at once instead of running
				// an IN with no values.
				return JSON.parseObject("{\"recordsTotal\": 0, \"recordsFiltered\": 0, \"data\": []}");
			}

		}
		String render = request.getParameter("searchRender");
		if (!StringUtils.isEmpty(render)) {
			ew.eq("render", NumberUtils.toInt(render));
		}

		String classificationName = request.getParameter("searchClassificationName");

		if (!StringUtils.isEmpty(classificationName)) {
			// A comma-separated value such as "a,b" becomes an IN on classificationName with "a"
			// and "b".
			String[] classificationNames = classificationName.split(",");
			ew.in("classificationName", classificationNames);
		}
        
		
		String initStatus = request.getParameter("searchInitStatus");
		if (!StringUtils.isEmpty(initStatus)) {
			ew.eq("initStatus", NumberUtils.toInt(initStatus));
		}
		
		String updateTimeType = request.getParameter("searchUpdateTimeType");

		if (!StringUtils.isEmpty(updateTimeType)) {

			// The UI value is mapped onto two columns. "1" selects updateTimeType 0, while "5",
			// "15" or "30" select updateTimeType 1 with that many minutes in updateMinute. Any
			// other value adds no condition.
			if ("1".equals(updateTimeType)) {
				ew.eq("updateTimeType", 0);
			} else if ("5".equals(updateTimeType) || "15".equals(updateTimeType) || "30".equals(updateTimeType)) {
				ew.eq("updateTimeType", 1);
				ew.eq("updateMinute", NumberUtils.toInt(updateTimeType));
			}
		}

		Page<SpiderTaskInfo> page = spiderTaskInfoService.selectPage(new Page<>(pageCurrent, pageSize),
				ew.orderBy("lastmodify", false));
		
		JSONObject jo = new JSONObject();
		jo.put("recordsTotal", page.getTotal());
		jo.put("recordsFiltered", page.getTotal());
		if (page.getTotal() > 0) {
			// Records are turned into JSON and parsed back so each row can gain an extra key.
			// Every row then costs one more status query keyed by spiderTaskInfo_id, and gets null
			// under spiderTaskStatus when it has no status row.
			JSONArray jsonArray = JSONArray.parseArray(JSON.toJSONString(page.getRecords()));
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				jsonObject.put("spiderTaskStatus", spiderTaskStatusService
						.selectOne(new EntityWrapper<SpiderTaskStatus>().eq("spiderTaskInfo_id", jsonObject.getString("id"))));
			}
			jo.put("data", jsonArray);
		} else {
			jo.put("data", new JSONArray());
		}

		return jo;
	}

	// Form for a new task: classification options from the dictionary beans and every stored
	// group.
	@RequestMapping("/add")
	public String openAddPage(ModelMap resuleMap) {

		List<DictInfo> classificationList = dictInfos.stream().filter(dictInfo->"classificationName".equals(dictInfo.getType())).collect(Collectors.toList());
		resuleMap.put("classificationList", classificationList);
 
		List<SpiderTaskClass> classList = taskClassService.selectList(new EntityWrapper<>());
		resuleMap.put("classList", classList);

		return "main/spider/htmltask/add";
	}

	// Shows the common-config form with every stored regexp template to choose from.
	@RequestMapping("/commonConfig")
	public String openConfigPage(ModelMap resuleMap) {

		List<TemplateRegexp> templateRegexpList = templateRegexpService.selectList(new EntityWrapper<TemplateRegexp>());
		resuleMap.put("templateRegexpList", templateRegexpList);
		return "main/spider/htmltask/commonconfig";
	}

	// Returns true when the name is still free, meaning no task has exactly this taskName, and
	// false when at least one does.
	@RequestMapping("/isTaskName")
	@ResponseBody
	public Boolean isTaskName(String taskName) {
		EntityWrapper<SpiderTaskInfo> ew = new EntityWrapper<>();
		ew.eq("taskName", taskName);
		int num = spiderTaskInfoService.selectCount(ew);
		if (num > 0) {
			return false;
		} else {
			return true;
		}

	}

	// Creates a task from the bound form objects. Checks run in this order, and the first failure
	// decides the message: taskName, mainUrl and siteCode must be non-empty; findByMainUrl must
	// find no task for this mainUrl; and when indexType is 1 the indexdb must exist. On success
	// the task, one common-config row and one status row are written, in that order.
	@RequestMapping("save")
	@ResponseBody
	public String save(HttpServletRequest req, SpiderTaskInfo spiderTaskInfo, SpiderTaskCommonConfig taskConfig) {
		String json = "{\"success\": false, \"msg\": \"添加失败\"}";
		if (StringUtils.isEmpty(spiderTaskInfo.getTaskName()) || StringUtils.isEmpty(spiderTaskInfo.getMainUrl())
				|| StringUtils.isEmpty(spiderTaskInfo.getSiteCode())) {
			json = "{\"success\": false, \"msg\": \"添加失败,必填项不能为空!\"}";
		} else {
			String spiderTaskInfoId = spiderTaskInfoService.findByMainUrl(spiderTaskInfo.getMainUrl());
			if (StringUtils.isNotEmpty(spiderTaskInfoId)) {
				json = "{\"success\": false, \"msg\": \"添加失败, 任务url已存在\"}";
			} else if(indexType ==1 && !dataHandlingMethod.isExists(spiderTaskInfo.getIndexdb())) {
				json = "{\"success\": false, \"msg\": \"添加失败, 索引库不存在\"}";
			} else {
				// 添加采集类型
				spiderTaskInfo.setSpiderTaskTypeId("WEB");
				Date date = new Date();
				// md5Url is the hex MD5 of mainUrl exactly as submitted, and inTime and lastmodify
				// share one timestamp.
				spiderTaskInfo.setMd5Url(DigestUtils.md5Hex(spiderTaskInfo.getMainUrl()));
				spiderTaskInfo.setInTime(date);
				spiderTaskInfo.setLastmodify(date);
				
				//政府自动分支
				if("政府".equals(spiderTaskInfo.getClassificationName())) {
					// autotypeStatus is set only for the classification name tested above; for any
					// other classification the bound value is kept as submitted.
					spiderTaskInfo.setAutotypeStatus(1);
				}
				spiderTaskInfo.setShowContentStatus(1);
				spiderTaskInfo.insert();
				// The id read back here is the one the insert assigned. It links the config and
				// status rows, and it is also left on the request under "id".
				spiderTaskInfoId = spiderTaskInfo.getId();
				req.setAttribute("id", spiderTaskInfoId);

				// A crawlType above 0 keeps the config fields bound from the form and then saves
				// the submitted header, regexp, xpath and export rows. Otherwise a blank config is
				// stored, and the form's config fields and rule arrays are ignored.
				if (spiderTaskInfo.getCrawlType() > 0) {

					taskConfig.setSpiderTaskInfoId(spiderTaskInfoId);
					taskConfig.insert();
					String taskConfigId = taskConfig.getId();
					if (!StringUtils.isEmpty(taskConfigId)) {
						// Child rows are saved only once the config has an id for them to point
						// at.
						commonConfigTab(req, taskConfigId);
					}

				} else {
					taskConfig = new SpiderTaskCommonConfig();
					taskConfig.setSpiderTaskInfoId(spiderTaskInfoId);
					taskConfig.insert();
					String taskConfigId = taskConfig.getId();
					if (!StringUtils.isEmpty(taskConfigId)) {
					}
				}

				// The status row is created with whatever defaults SpiderTaskStatus carries, for
				// either crawl type.
				SpiderTaskStatus spiderTaskStatus = new SpiderTaskStatus();
				spiderTaskStatus.setSpiderTaskInfoId(spiderTaskInfoId);
				spiderTaskStatus.insert();
				json = "{\"success\": true, \"msg\": \"添加成功\"}";
			}

		}

		return json;
	}

	// Replaces the four kinds of child rows of one config from the JSON arrays headerArr,
	// regexpArr, xpathArr and outConfigArr in the request. For each kind the old rows are deleted
	// first, so an absent, empty or "[]" parameter clears that kind instead of keeping it. Names
	// are stored upper-cased, so a regexp tempName "title" is saved as "TITLE", and an empty regex
	// or xpath is stored as "ROOT".
	private void commonConfigTab(HttpServletRequest req, String taskConfigId) {
		// 页面配置，提取规则保存

		// 请求头
		spiderHeaderInfoService.delete(new EntityWrapper<SpiderHeaderInfo>().eq("taskConfig_id", taskConfigId));
		String headerArr = req.getParameter("headerArr");
		if (!StringUtils.isEmpty(headerArr) && !"[]".equals(headerArr)) {
			List<SpiderHeaderInfo> spiderHeaderInfoList = JSON.parseArray(headerArr, SpiderHeaderInfo.class);

			for (SpiderHeaderInfo spiderHeaderInfo : spiderHeaderInfoList) {
				spiderHeaderInfo.setTaskConfigId(taskConfigId);
				spiderHeaderInfo.insert();
			}
		}

		regexpConfService.delete(new EntityWrapper<RegexpConf>().eq("taskConfig_id", taskConfigId));
		String regexpArr = req.getParameter("regexpArr");
		if (!StringUtils.isEmpty(regexpArr) && !"[]".equals(regexpArr)) {
			List<RegexpConf> regexpConfList = JSON.parseArray(regexpArr, RegexpConf.class);

			for (RegexpConf regexpConf : regexpConfList) {
				// tempName here and doValue in the export rows are both upper-cased, so a rule
				// named "title" and an export reference "[@title@]" end up as "TITLE" and
				// "[@TITLE@]".
				regexpConf.setTempName(regexpConf.getTempName().toUpperCase());
				if (StringUtils.isEmpty(regexpConf.getRegex())) {
					regexpConf.setRegex("ROOT");
				}
				regexpConf.setTaskConfigId(taskConfigId);
				regexpConf.insert();
			}
		}

		xpathConfService.delete(new EntityWrapper<XpathConf>().eq("taskConfig_id", taskConfigId));
		String xpathArr = req.getParameter("xpathArr");
		if (!StringUtils.isEmpty(xpathArr) && !"[]".equals(xpathArr)) {
			List<XpathConf> xpathConfList = JSON.parseArray(xpathArr, XpathConf.class);

			for (XpathConf xpathConf : xpathConfList) {
				xpathConf.setTempName(xpathConf.getTempName().toUpperCase());
				if (StringUtils.isEmpty(xpathConf.getXpath())) {
					xpathConf.setXpath("ROOT");
				}
				xpathConf.setTaskConfigId(taskConfigId);
				xpathConf.insert();
			}
		}

		exportInfoService.delete(new EntityWrapper<ExportInfo>().eq("taskConfig_id", taskConfigId));
		String outConfigArr = req.getParameter("outConfigArr");
		if (!StringUtils.isEmpty(outConfigArr) && !"[]".equals(outConfigArr)) {
			List<ExportInfo> exportInfoList = JSON.parseArray(outConfigArr, ExportInfo.class);

			for (ExportInfo exportInfo : exportInfoList) {
				exportInfo.setIndexName(exportInfo.getIndexName().toUpperCase());
				exportInfo.setDoValue(exportInfo.getDoValue().toUpperCase());
				exportInfo.setTaskConfigId(taskConfigId);
				exportInfo.insert();
			}
		}
	}

	// Edit form. The dropdown data is always loaded. When an id is given, the task, its config and
	// every child list are put into the model as JSON strings for the page script, and a task with
	// no config row gets only the task and the template list.
	@RequestMapping("/edit")
	public String openEditPage(ModelMap resuleMap, String id) {

		List<DictInfo> classificationList = dictInfos.stream().filter(dictInfo->"classificationName".equals(dictInfo.getType())).collect(Collectors.toList());
		resuleMap.put("classificationList", classificationList);
		List<SpiderTaskClass> classList = taskClassService.selectList(new EntityWrapper<SpiderTaskClass>());
		resuleMap.put("classList", classList);
		if (!StringUtils.isEmpty(id)) {

			SpiderTaskInfo spiderTaskInfo = spiderTaskInfoService.selectById(id);
			resuleMap.put("spiderTaskInfo", JSON.toJSONString(spiderTaskInfo));

			List<TemplateRegexp> templateRegexpList = templateRegexpService
					.selectList(new EntityWrapper<TemplateRegexp>());
			resuleMap.put("templateRegexpList", templateRegexpList);

			SpiderTaskCommonConfig spiderTaskCommonConfig = spiderTaskCommonConfigService
					.selectOne(new EntityWrapper<SpiderTaskCommonConfig>().eq("spiderTaskInfo_id", spiderTaskInfo.getId()));
			if (spiderTaskCommonConfig != null && !StringUtils.isEmpty(spiderTaskCommonConfig.getId())) {
				resuleMap.put("spiderTaskCommonConfig", JSON.toJSONString(spiderTaskCommonConfig));
				List<SpiderHeaderInfo> spiderHeaderInfoList = spiderHeaderInfoService.selectList(new EntityWrapper<SpiderHeaderInfo>()
						.eq("taskConfig_id", spiderTaskCommonConfig.getId()));
				resuleMap.put("spiderHeaderInfoList", JSON.toJSONString(spiderHeaderInfoList));
				List<RegexpConf> regexpConfList = regexpConfService
						.selectList(new EntityWrapper<RegexpConf>().eq("taskConfig_id", spiderTaskCommonConfig.getId()));
				resuleMap.put("regexpConfList", JSON.toJSONString(regexpConfList));

				List<XpathConf> xpathConfList = xpathConfService
						.selectList(new EntityWrapper<XpathConf>().eq("taskConfig_id", spiderTaskCommonConfig.getId()));
				resuleMap.put("xpathConfList", JSON.toJSONString(xpathConfList));

				List<ExportInfo> exportInfoList = exportInfoService
						.selectList(new EntityWrapper<ExportInfo>().eq("taskConfig_id", spiderTaskCommonConfig.getId()));
				resuleMap.put("exportInfoList", JSON.toJSONString(exportInfoList));
			}
		}
		return "main/spider/htmltask/edit";
	}

	// Saves an edited task by copying the submitted fields onto the stored row instead of writing
	// the bound object. Columns not copied here, such as inTime, crawlType, initStatus,
	// showContentStatus and spiderTaskTypeId, therefore keep their stored values. The stored row
	// is found by the id bound into spiderTaskInfo, and if there is none the failure message
	// returns before anything is written.
	@RequestMapping("update")
	@ResponseBody
	public String update(HttpServletRequest req, SpiderTaskInfo spiderTaskInfo, SpiderTaskCommonConfig taskConfig) {
		String json = "{\"success\": false, \"msg\": \"保存失败\"}";
		SpiderTaskInfo oldTaskInfo = spiderTaskInfo.selectById();
		if(oldTaskInfo == null) {
			return json;
		}
		if(!StringUtils.isEmpty(oldTaskInfo.getId())) {
		
			oldTaskInfo.setLastmodify(new Date());
			// autotypeStatus follows the classification on every save: 1 for the name tested here
			// and 0 for any other. By contrast, save only ever sets it to 1.
			if (spiderTaskInfo.getClassificationName().equals("政府")) {
				oldTaskInfo.setAutotypeStatus(1);
			} else {
				oldTaskInfo.setAutotypeStatus(0);
			}
			// The duplicate check and the index check run only when a mainUrl is sent, and md5Url
			// is recomputed from it first. A match counts as a conflict only when it belongs to
			// another task, so resaving a task with its own URL passes.
			if(!StringUtils.isEmpty(spiderTaskInfo.getMainUrl())) {
				oldTaskInfo.setMainUrl(spiderTaskInfo.getMainUrl());
				oldTaskInfo.setMd5Url(DigestUtils.md5Hex(spiderTaskInfo.getMainUrl()));
				String spiderTaskInfoId = spiderTaskInfoService.findByMainUrl(oldTaskInfo.getMainUrl());
				
				if (StringUtils.isNotEmpty(spiderTaskInfoId) && !spiderTaskInfoId.equals(oldTaskInfo.getId()) ) {
					json ="{\"success\": false, \"msg\": \"添加失败, 任务url和siteCode 相同的任务已存在\"}";
					return json;
				} else if(indexType ==1 && !dataHandlingMethod.isExists(spiderTaskInfo.getIndexdb())) {
					json = "{\"success\": false, \"msg\": \"添加失败, 索引库不存在\"}";
					return json;
				}
			} 
			
			if(!StringUtils.isEmpty(spiderTaskInfo.getMainUrl())) {
				oldTaskInfo.setMainUrl(spiderTaskInfo.getMainUrl());
			}
			// The fields below are copied from the submitted object without any checks.
			oldTaskInfo.setSiteCode(spiderTaskInfo.getSiteCode());
			oldTaskInfo.setTaskName(spiderTaskInfo.getTaskName());
			oldTaskInfo.setStatus(spiderTaskInfo.getStatus());
			oldTaskInfo.setCrules(spiderTaskInfo.getCrules());		
			oldTaskInfo.setRender(spiderTaskInfo.getRender());
			oldTaskInfo.setDupliction(spiderTaskInfo.getDupliction());
			oldTaskInfo.setWeighting(spiderTaskInfo.getWeighting());			
			oldTaskInfo.setSheng(spiderTaskInfo.getSheng());
			oldTaskInfo.setShi(spiderTaskInfo.getShi());
			oldTaskInfo.setXian(spiderTaskInfo.getXian());
			oldTaskInfo.setClassificationName(spiderTaskInfo.getClassificationName());
			oldTaskInfo.setIndexdb(spiderTaskInfo.getIndexdb());
			oldTaskInfo.setInitDepth(spiderTaskInfo.getInitDepth());
			oldTaskInfo.setUpdateDepth(spiderTaskInfo.getUpdateDepth());
			oldTaskInfo.setUpdateTimeType(spiderTaskInfo.getUpdateTimeType());
			oldTaskInfo.setUpdateMinute(spiderTaskInfo.getUpdateMinute());
			oldTaskInfo.setC1(spiderTaskInfo.getC1());
			oldTaskInfo.setC2(spiderTaskInfo.getC2());
			oldTaskInfo.setC3(spiderTaskInfo.getC3());
			oldTaskInfo.setC4(spiderTaskInfo.getC4());
			oldTaskInfo.setC5(spiderTaskInfo.getC5());
			oldTaskInfo.setC6(spiderTaskInfo.getC6());
			oldTaskInfo.setC7(spiderTaskInfo.getC7());
			oldTaskInfo.setC8(spiderTaskInfo.getC8());
			oldTaskInfo.setC9(spiderTaskInfo.getC9());
			
			oldTaskInfo.setU0(spiderTaskInfo.getU0());
			oldTaskInfo.setU1(spiderTaskInfo.getU1());
			oldTaskInfo.setU2(spiderTaskInfo.getU2());
			oldTaskInfo.setU3(spiderTaskInfo.getU3());
			oldTaskInfo.setU4(spiderTaskInfo.getU4());
			oldTaskInfo.setU5(spiderTaskInfo.getU5());
			oldTaskInfo.setU6(spiderTaskInfo.getU6());
			oldTaskInfo.setU7(spiderTaskInfo.getU7());
			oldTaskInfo.setU8(spiderTaskInfo.getU8());
			oldTaskInfo.setU9(spiderTaskInfo.getU9());
			oldTaskInfo.setU10(spiderTaskInfo.getU10());
			oldTaskInfo.setU11(spiderTaskInfo.getU11());
			oldTaskInfo.setU12(spiderTaskInfo.getU12());
			oldTaskInfo.setU13(spiderTaskInfo.getU13());
			oldTaskInfo.setU14(spiderTaskInfo.getU14());
			oldTaskInfo.setU15(spiderTaskInfo.getU15());
			oldTaskInfo.setU16(spiderTaskInfo.getU16());
			oldTaskInfo.setU17(spiderTaskInfo.getU17());
			oldTaskInfo.setU18(spiderTaskInfo.getU18());
			oldTaskInfo.setU19(spiderTaskInfo.getU19());
			oldTaskInfo.setU20(spiderTaskInfo.getU20());
			oldTaskInfo.setU21(spiderTaskInfo.getU21());
			oldTaskInfo.setU22(spiderTaskInfo.getU22());
			oldTaskInfo.setU23(spiderTaskInfo.getU23());
			
			oldTaskInfo.setClassId(spiderTaskInfo.getClassId());
			oldTaskInfo.setPluginsPath(spiderTaskInfo.getPluginsPath());
			
			// The result of updateById decides the success message, and it covers the task row
			// only.
			boolean bo = oldTaskInfo.updateById();
			if (bo) {
				json = "{\"success\": true, \"msg\": \"保存成功\"}";
			}
		}
 
		// The config step runs after the task step whatever that step's outcome. The bound config
		// takes over the id of the stored config found by task id, is written with updateById, and
		// its child rows are then replaced from the request by commonConfigTab.
		String spiderTaskInfoId = spiderTaskInfo.getId();
		SpiderTaskCommonConfig oldCommonConfig = spiderTaskCommonConfigService
				.selectOne(new EntityWrapper<SpiderTaskCommonConfig>().eq("spiderTaskInfo_id", spiderTaskInfoId));
		taskConfig.setId(oldCommonConfig.getId());
		taskConfig.setSpiderTaskInfoId(spiderTaskInfoId);
		taskConfig.updateById();
		 
		commonConfigTab(req, oldCommonConfig.getId());

		return json;
	}

	// Deletes one task and everything hung off it, unless its temp row has status 1, in which case
	// nothing is deleted. Rows go in this order: the task, its status, the config's header,
	// regexp, xpath and export rows, the config, the temp and log rows, then the task's Mongo
	// data. The reported success reflects only the first delete.
	@RequestMapping("/del")
	@ResponseBody
	public String del(String id) {
		String json = "{\"success\": false, \"msg\": \"删除失败\"}";
		if (StringUtils.isEmpty(id)) {
			return json;
		}
		SpiderTaskInfo spiderTaskInfo =  spiderTaskInfoService.selectById(id);
		if(spiderTaskInfo != null && StringUtils.isNotEmpty(spiderTaskInfo.getId())) {
			
			SpiderTaskTemp spiderTaskTemp = spiderTaskTempService.selectOne(new EntityWrapper<SpiderTaskTemp>().eq("taskId", spiderTaskInfo.getId()));
			if(spiderTaskTemp != null && spiderTaskTemp.getStatus() == 1) {
				json = "{\"success\": false, \"msg\": \"删除失败,任务运行中!\"}";
			} else {
				boolean bo = spiderTaskInfoService.deleteById(spiderTaskInfo);
				spiderTaskStatusService.delete(new EntityWrapper<SpiderTaskStatus>().eq("spiderTaskInfo_id", id));

				SpiderTaskCommonConfig spiderTaskCommonConfig = spiderTaskCommonConfigService
						.selectOne(new EntityWrapper<SpiderTaskCommonConfig>().eq("spiderTaskInfo_id", id));

				// The config id must be read before the config row is deleted, since the child
				// rows are found by it.
				String taskConfigId = spiderTaskCommonConfig.getId();
				spiderHeaderInfoService.delete(new EntityWrapper<SpiderHeaderInfo>().eq("taskConfig_id", taskConfigId));
				regexpConfService.delete(new EntityWrapper<RegexpConf>().eq("taskConfig_id", taskConfigId));

				xpathConfService.delete(new EntityWrapper<XpathConf>().eq("taskConfig_id", taskConfigId));

				exportInfoService.delete(new EntityWrapper<ExportInfo>().eq("taskConfig_id", taskConfigId));

				spiderTaskCommonConfigService.delete(new EntityWrapper<SpiderTaskCommonConfig>().eq("spiderTaskInfo_id", id));

				spiderTaskTempService.delete(new EntityWrapper<SpiderTaskTemp>().eq("taskId", id));

				spiderTaskLogService.delete(new EntityWrapper<SpiderTaskLog>().eq("taskId", id));

				mongoMethod.deleteByTaskID(spiderTaskInfo.getId());
				if (bo) {
					json = "{\"success\": true, \"msg\": \"删除成功\"}";
				}
			}
			
		} else {
			json = "{\"success\": false, \"msg\": \"删除失败,找不到任务数据!\"}";
		}
		
		
		return json;
	}
	
	// Runs the same cascade as del for each id. Ids with no task are skipped without being
	// counted, and running tasks are counted separately. With five ids of which one is missing,
	// one is running and three delete, the message reports total 5, success 3 and running 1. An
	// empty list gives the failure message.
	@RequestMapping("/delBatch")
	@ResponseBody
	public String delBatch(@RequestParam("taskIdList[]") List<String> taskIdList) {
		int successNum = 0;
		int running=0;
		String json ;
		if (taskIdList != null && taskIdList.size() > 0) {
			 
			
			for(String id : taskIdList) {
				
				SpiderTaskInfo spiderTaskInfo =  spiderTaskInfoService.selectById(id);
				if(spiderTaskInfo != null && StringUtils.isNotEmpty(spiderTaskInfo.getId())) {
					SpiderTaskTemp spiderTaskTemp = spiderTaskTempService.selectOne(new EntityWrapper<SpiderTaskTemp>().eq("taskId", spiderTaskInfo.getId()));
					if(spiderTaskTemp != null && spiderTaskTemp.getStatus() == 1) {
						running++;
					} else {
						boolean bo = spiderTaskInfoService.deleteById(spiderTaskInfo);
						spiderTaskStatusService.delete(new EntityWrapper<SpiderTaskStatus>().eq("spiderTaskInfo_id", id));

						SpiderTaskCommonConfig spiderTaskCommonConfig = spiderTaskCommonConfigService
								.selectOne(new EntityWrapper<SpiderTaskCommonConfig>().eq("spiderTaskInfo_id", id));

						String taskConfigId = spiderTaskCommonConfig.getId();
						spiderHeaderInfoService.delete(new EntityWrapper<SpiderHeaderInfo>().eq("taskConfig_id", taskConfigId));
						regexpConfService.delete(new EntityWrapper<RegexpConf>().eq("taskConfig_id", taskConfigId));

						xpathConfService.delete(new EntityWrapper<XpathConf>().eq("taskConfig_id", taskConfigId));

						exportInfoService.delete(new EntityWrapper<ExportInfo>().eq("taskConfig_id", taskConfigId));

						spiderTaskCommonConfigService.delete(new EntityWrapper<SpiderTaskCommonConfig>().eq("spiderTaskInfo_id", id));

						spiderTaskTempService.delete(new EntityWrapper<SpiderTaskTemp>().eq("taskId", id));

						spiderTaskLogService.delete(new EntityWrapper<SpiderTaskLog>().eq("taskId", id));

						mongoMethod.deleteByTaskID(spiderTaskInfo.getId());
						if (bo) {
							successNum++;
						}
					}
				}
				 
			}
			
			// The total is the size of the submitted list, not the sum of the other two counts.
			json = "{\"success\": true, \"msg\": \"删除任务总数"+taskIdList.size()+",成功数"+successNum+",任务运行中数"+running+"!\"}";
		} else {
			json = "{\"success\": false, \"msg\": \"删除失败,任务id为空!\"}";
		}
		

		return json;
	}

	// Puts a task back to its uncrawled state. initStatus becomes 0 and lastmodify is refreshed.
	// Only if that update succeeds is the status row reset and the task's temp and log rows
	// deleted.
	@RequestMapping("/initTask")
	@ResponseBody
	public String initTask(String id) {
		String json = "{\"success\": false, \"msg\": \"初始化失败！\"}";
		if (StringUtils.isEmpty(id)) {
			return json;
		}

		SpiderTaskInfo spiderTaskInfo = spiderTaskInfoService.selectById(id);
		if (spiderTaskInfo != null) {
			spiderTaskInfo.setInitStatus(0);
			spiderTaskInfo.setLastmodify(new Date());
			boolean flag = spiderTaskInfoService.updateById(spiderTaskInfo);
			if (flag) { 
				// 重置任务状态
				SpiderTaskStatus spiderTaskStatus = spiderTaskStatusService
						.selectOne(new EntityWrapper<SpiderTaskStatus>().eq("spiderTaskInfo_id", id));
				boolean flagStatus  = false;
				if(spiderTaskStatus!=null){
					spiderTaskStatus.setTaskStatus(0);
					spiderTaskStatus.setInitStartTime(null);
					spiderTaskStatus.setInitEndTime(null);
					spiderTaskStatus.setLastUpdateStartTime(null);
					spiderTaskStatus.setLastUpdateEndTime(null);
					spiderTaskStatus.setUpdateNum(0);
					// updateAllColumnById writes every column, so the nulled start and end times
					// reach the database. An update that skips null fields would leave the old
					// times in place.
					flagStatus =  spiderTaskStatusService.updateAllColumnById(spiderTaskStatus);
				}

				spiderTaskTempService.delete(new EntityWrapper<SpiderTaskTemp>().eq("taskId", id));
				spiderTaskLogService.delete(new EntityWrapper<SpiderTaskLog>().eq("taskId", id));
				
				String siteCode = spiderTaskInfo.getSiteCode();
				
				
				// Mongo documents in URLS whose sitecode equals the task's siteCode get status -1.
				// This happens only when the task has a siteCode and its status row existed and
				// was updated.
				if (!StringUtils.isEmpty(siteCode)&&flagStatus) {
					Query query = new Query();
					Criteria criteria = Criteria.where("sitecode").is(siteCode);
					query.addCriteria(criteria);
					Update update = new Update();
					update.set("status", -1);
					mongoTemplate.updateMulti(query, update, "URLS");
				}
				json = "{\"success\": true, \"msg\": \"初始化成功!\"}";
			}
		} else {
			json = "{\"success\": false, \"msg\": \"初始化失败,找不到任务数据!\"}";
		}

		return json;
	}

	@RequestMapping("/openTaskInfoSetting")
	public String openTaskInfo(ModelMap resuleMap) {
		return "main/spider/htmltask/importTaskInfo";
	}

	// Dry run of an Excel import that writes nothing. Only rows whose status is 1 are looked at,
	// and each is classed as new or existing by getTaskId, which ignores one trailing slash.
	// taskNum counts every row read, successTaskNum counts the status-1 rows whether new or
	// existing, and errData names the sheet row of each existing URL.
	@RequestMapping("/pretreatment")
	@ResponseBody
	public String pretreatment(@RequestParam("file") MultipartFile file, HttpServletRequest request, String crawlType) {
		String json = "";
		List<SpiderTaskInfo> spiderTaskInfoList = new ArrayList<SpiderTaskInfo>();
		List<SpiderTaskInfo> existSpiderTaskInfo = new ArrayList<SpiderTaskInfo>();
		List<SpiderTaskCommonConfig> spiderTaskCommonConfigList = new ArrayList<SpiderTaskCommonConfig>();
		
		List<ProjectImportExcel> projectImportExcelList = ExcelUtils.readXlsx(file);
		if (projectImportExcelList != null && projectImportExcelList.size() > 0) {
			for (ProjectImportExcel projectImportExcel : projectImportExcelList) {
				if (projectImportExcel.getStatus() == 1) {
					SpiderTaskInfo spiderTaskInfo = new SpiderTaskInfo();

					spiderTaskInfo.setMainUrl(projectImportExcel.getUrl());
					spiderTaskInfo.setClassificationName(projectImportExcel.getType());
					spiderTaskInfo.setIndexdb(projectImportExcel.getIndexDb());
					spiderTaskInfo.setTaskName(projectImportExcel.getName());

					// 判断是否存在
					String taskId = getTaskId(spiderTaskInfo.getMainUrl());
					
					if (StringUtils.isEmpty(taskId)) {
						spiderTaskInfoList.add(spiderTaskInfo);
					} else {
						existSpiderTaskInfo.add(spiderTaskInfo);
					}
				}
			} 
			int taskInfoCount = spiderTaskInfoList.size() + existSpiderTaskInfo.size();
			JSONArray errData = new JSONArray();
			
			// For each existing task, every sheet row with the same URL is reported. A URL that
			// appears on two status-1 rows and already exists yields two entries here, each
			// matching both rows, so four messages in all.
			for (int i = 0; i < existSpiderTaskInfo.size(); i++) {
				String existTaskUrl = existSpiderTaskInfo.get(i).getMainUrl();
				for (int j = 0; j < projectImportExcelList.size(); j++) {
					if(projectImportExcelList.get(j).getUrl().equals(existTaskUrl)) {
						errData.add("第 "+projectImportExcelList.get(j).getRowIndex()+" 行任务已存在，存在的任务url是："+existTaskUrl);
					}
				}
			}
			json = "{\"success\": true,\"taskNum\": " + projectImportExcelList.size() + ",\"successTaskNum\": "
					+ taskInfoCount + ",\"msg\":\"总共任务数:" + projectImportExcelList.size() + ", 已存在任务数:"
					+ existSpiderTaskInfo.size() + "\", \"errData\": " + errData.toJSONString() + "}";

		} else {
			json = "{\"success\":false,\"msg\":\"导入失败,没有读取到文件数据\", \"errData\": []}";
		}
		
		return json;
	}
	
	// Streams every task matching the grid's filters as an xlsx download. The integer filters use
	// 9 as "not set". The mapping differs from list in two places: an unknown searchType still
	// searches taskName, and an unknown searchUpdateTimeType filters on updateTimeType 0.
	@PostMapping("/exportTask")
	public void exportTask(HttpServletResponse response, HttpServletRequest request,
			@RequestParam(defaultValue = "9") Integer searchStatus, 
			@RequestParam(defaultValue = "0") Integer searchType,
			@RequestParam(defaultValue = "") String searchQt, 
			@RequestParam(defaultValue = "9") Integer searchTaskStatus,
			@RequestParam(defaultValue = "9") Integer searchRender,
			@RequestParam(defaultValue = "") String searchClassificationName,
			@RequestParam(defaultValue = "9") Integer searchInitStatus,
			@RequestParam(defaultValue = "9") Integer searchUpdateTimeType,
			@RequestParam String treeClassId) {
		 
		// Download headers are set before querying, so the early return below still sends these
		// headers, with an empty body.
		response.setHeader("content-type","application/octet-stream");
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", "attachment;filename=采集任务表.xlsx");

		EntityWrapper<SpiderTaskInfo> ew = new EntityWrapper<SpiderTaskInfo>();

		if (!"root".equals(treeClassId)) {
			ew.eq("classId", treeClassId);
		}
	 
		if(searchStatus != 9)ew.eq("status", searchStatus);

		if(StringUtils.isNotEmpty(searchQt)) {
			switch(searchType) {
			case 0:ew.like("taskName", "%" + searchQt + "%");break;
			case 1:ew.like("mainUrl", "%" + searchQt + "%");break;
			case 2:ew.like("siteCode", "%" + searchQt + "%");break;
			default:ew.like("taskName", "%" + searchQt + "%");
			}
		}
		
	    if(searchTaskStatus != 9) {
			List<SpiderTaskStatus> spiderTaskStatusList = spiderTaskStatusService
					.selectList(new EntityWrapper<SpiderTaskStatus>().eq("taskStatus", searchTaskStatus));
			if (spiderTaskStatusList != null && spiderTaskStatusList.size() > 0) {
				Object[] objects = new Object[spiderTaskStatusList.size()];
				int count = 0;
				for (SpiderTaskStatus spiderTaskStatus : spiderTaskStatusList) {
					objects[count] = spiderTaskStatus.getSpiderTaskInfoId();
					count++;
				}
				ew.in("id", objects);
			} else {
				// No task has the requested status, so no workbook is written.
				return ;
			}

		}
	    
	    if(searchRender != 9) {
	    	ew.eq("render", searchRender);
	    }
	    
	    if(StringUtils.isNotEmpty(searchClassificationName)) {
	    	String[] classificationNames = searchClassificationName.split(",");
			ew.in("classificationName", classificationNames);
	    }
	    
	    if(searchInitStatus != 9) {
	    	ew.eq("initStatus", searchInitStatus);
	    }
	    
	    if(searchUpdateTimeType != 9) {
	    	switch(searchUpdateTimeType) {
	    	case 1:ew.eq("updateTimeType", 0);break;
	    	case 5:
	    	case 15:
	    	case 30:ew.eq("updateTimeType", 1);ew.eq("updateMinute", searchUpdateTimeType);break;
	    	default:ew.eq("updateTimeType", 0);
	    	}
	    }
	     
		ew.orderBy("lastmodify", false);

		 
		// ExcelUtils writes the header first. Task i is then passed as row i starting from 1, and
		// the list is read at i - 1.
		XSSFWorkbook xssfWorkbook = new XSSFWorkbook();
		XSSFSheet xssfSheet = xssfWorkbook.createSheet();
		ExcelUtils.writeHeadXlsx(xssfSheet);

		List<SpiderTaskInfo> spiderTaskInfos = spiderTaskInfoService.selectList(ew);

		for (int i = 1; i <= spiderTaskInfos.size(); i++) {
			SpiderTaskInfo taskinfo = spiderTaskInfos.get(i-1);
			Wrapper<SpiderTaskCommonConfig> configWrapper = new EntityWrapper<SpiderTaskCommonConfig>();
			configWrapper.eq("spiderTaskInfo_id", taskinfo.getId());
			SpiderTaskCommonConfig commonConfig = spiderTaskCommonConfigService.selectOne(configWrapper);
			// Tasks without a config row are left out. The config's method selects the rule
			// columns: 0 exports no rules, 1 the regexp rows, 2 the xpath rows. Any non-zero
			// method also exports the export rows, and each list is serialized as a JSON array.
			if (commonConfig != null) {

				int type = commonConfig.getMethod();
				String regex = "";
				String xpath = "";
				String export = "";
				if (type != 0) {
					Wrapper<ExportInfo> wre = new EntityWrapper<ExportInfo>();
					wre.eq("taskConfig_id", commonConfig.getId());
					List<ExportInfo> exportInfos = exportInfoService.selectList(wre);
					export = JSON.toJSONString(exportInfos);
					if (type == 1) {
						Wrapper<RegexpConf> wrr = new EntityWrapper<RegexpConf>();
						wrr.eq("taskConfig_id", commonConfig.getId());
						List<RegexpConf> regexpConfs = regexpConfService.selectList(wrr);
						regex = JSON.toJSONString(regexpConfs);
					} else if (type == 2) {
						Wrapper<XpathConf> wrx = new EntityWrapper<XpathConf>();
						wrx.eq("taskConfig_id", commonConfig.getId());
						List<XpathConf> xpathConfs = xpathConfService.selectList(wrx);
						xpath = JSON.toJSONString(xpathConfs);
					}
				}
				// The group column carries the group's text, or an empty string when the classId
				// matches no group.
				SpiderTaskClass taskClass = taskClassService.selectById(taskinfo.getClassId());
				
				ExcelUtils.writeRowXlsx(i, xssfSheet, taskinfo, commonConfig, regex, xpath, export,taskClass == null ? "" : taskClass.getText());
			}
		}
		
		// An IOException while writing is only printed.
		try {
			xssfWorkbook.write(response.getOutputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 任务导入
	 * 
	 * @param file        上传文件
	 * @param crawlType   配置信息
	 * @param cover       是否覆盖
	 * @return
	 */
	@RequestMapping("/uploadTaskExcle")
	@ResponseBody
	public String uploadTaskExcle(@RequestParam("file") MultipartFile file, 
			String crawlType,
			@RequestParam(defaultValue = "0") Integer cover) {
		// Imports tasks from the uploaded sheet in two passes. The first pass builds unsaved
		// objects and sorts each status-1 row into accepted or rejected. The second pass saves the
		// accepted rows, but only if every row read was sorted that way.
		String json = "";
		// These lists are indexed together. The taskInfo, config and rowIndex lists gain an entry
		// for every accepted row, and in crawlType 1 the regexp, xpath, export and template lists
		// do too, so entry i of each belongs to the same sheet row.
		List<SpiderTaskInfo> spiderTaskInfoList = new ArrayList<SpiderTaskInfo>();
		List<SpiderTaskCommonConfig> spiderTaskCommonConfigList = new ArrayList<SpiderTaskCommonConfig>();
		List<List<RegexpConf>> regexpConfList = new ArrayList<List<RegexpConf>>();
		List<List<XpathConf>> xpathConfList = new ArrayList<List<XpathConf>>();
		List<List<ExportInfo>> exportList = new ArrayList<List<ExportInfo>>();
		List<String> templateList = new ArrayList<String>(); 
		List<Integer> rowIndexList = new ArrayList<Integer>();

		// Collects rejected rows: a URL already present without cover, a missing index, or unknown
		// group text.
		List<SpiderTaskInfo> existSpiderTaskInfo = new ArrayList<SpiderTaskInfo>();
		List<ProjectImportExcel> projectImportExcelList = ExcelUtils.readXlsx(file);
		
		if (projectImportExcelList != null && projectImportExcelList.size() > 0) {
			for (ProjectImportExcel projectImportExcel : projectImportExcelList) {
				if (projectImportExcel.getStatus() == 1) {
					SpiderTaskInfo spiderTaskInfo = new SpiderTaskInfo();
					SpiderTaskCommonConfig spiderTaskCommonConfig = new SpiderTaskCommonConfig();

					spiderTaskInfo.setMainUrl(projectImportExcel.getUrl());
					spiderTaskInfo.setClassificationName(projectImportExcel.getType());
					spiderTaskInfo.setIndexdb(projectImportExcel.getIndexDb());
					spiderTaskInfo.setTaskName(projectImportExcel.getName());

					// 判断是否存在
					String taskId = getTaskId(spiderTaskInfo.getMainUrl());
					
					
					// 判断索引库是否存在
					boolean isExists = indexType != 1 || dataHandlingMethod.isExists(spiderTaskInfo.getIndexdb());
					// 查询分组ID是否存在
					EntityWrapper<SpiderTaskClass> ew = new EntityWrapper<SpiderTaskClass>();
					// The group is looked up by its text as written in the sheet; no match rejects
					// the row.
					ew.eq("text", projectImportExcel.getTaskClass());
					SpiderTaskClass taskClass = taskClassService.selectOne(ew);
	 
					// A row goes ahead when its URL is new or cover is 1. With cover 1 an existing
					// task keeps its id, so the save step deletes and reinserts it and replaces
					// the old task.
					if(StringUtils.isEmpty(taskId) || cover == 1) {
						 
						// The index and group checks reject a row even in cover mode.
						if(!isExists || taskClass == null) {
							existSpiderTaskInfo.add(spiderTaskInfo);
							continue;
						}
						if(cover == 1 && StringUtils.isNotEmpty(taskId)) {
							spiderTaskInfo.setId(taskId);//覆盖导入 赋值ID
						}
						 
						spiderTaskInfo.setClassId(taskClass.getId());
						spiderTaskInfo.setSpiderTaskTypeId("WEB");
						
						Date date = new Date();
						spiderTaskInfo.setMd5Url(DigestUtils.md5Hex(spiderTaskInfo.getMainUrl()));
						spiderTaskInfo.setInTime(date);
						spiderTaskInfo.setLastmodify(date);
						// 政府自动分支
						if ("政府".equals(spiderTaskInfo.getClassificationName())) {
							spiderTaskInfo.setAutotypeStatus(1);
						}
						spiderTaskInfo.setSiteCode(projectImportExcel.getSiteCode());
						spiderTaskInfo.setCrules(projectImportExcel.getCrules());
						spiderTaskInfo.setRender(projectImportExcel.getRender());
						spiderTaskInfo.setDupliction(projectImportExcel.getDupliction());
						// weighting, status and initStatus are fixed at 0 for imported tasks
						// rather than read from the sheet.
						spiderTaskInfo.setWeighting(0);
						spiderTaskInfo.setStatus(0);
						spiderTaskInfo.setInitDepth(projectImportExcel.getInitDepth());
						spiderTaskInfo.setInitStatus(0);
						spiderTaskInfo.setUpdateDepth(projectImportExcel.getUpdateDepth());
						spiderTaskInfo.setPluginsPath(projectImportExcel.getPluginsPath());
						spiderTaskInfo.setSheng(projectImportExcel.getSheng());
						spiderTaskInfo.setShi(projectImportExcel.getShi());
						spiderTaskInfo.setXian(projectImportExcel.getXian());
						
						spiderTaskInfo.setC1(projectImportExcel.getC1());
						spiderTaskInfo.setC2(projectImportExcel.getC2());
						spiderTaskInfo.setC3(projectImportExcel.getC3());
						spiderTaskInfo.setC4(projectImportExcel.getC4());
						spiderTaskInfo.setC5(projectImportExcel.getC5());
						spiderTaskInfo.setC6(projectImportExcel.getC6());
						spiderTaskInfo.setC7(projectImportExcel.getC7());
						spiderTaskInfo.setC8(projectImportExcel.getC8());
						spiderTaskInfo.setC9(projectImportExcel.getC9());
						spiderTaskInfo.setUpdateTimeType(projectImportExcel.getUpdateTimeType());
						spiderTaskInfo.setUpdateMinute(projectImportExcel.getUpdateMinute());
						
						spiderTaskInfo.setU0(projectImportExcel.getU0());
						spiderTaskInfo.setU1(projectImportExcel.getU1());
						spiderTaskInfo.setU2(projectImportExcel.getU2());
						spiderTaskInfo.setU3(projectImportExcel.getU3());
						spiderTaskInfo.setU4(projectImportExcel.getU4());
						spiderTaskInfo.setU5(projectImportExcel.getU5());
						spiderTaskInfo.setU6(projectImportExcel.getU6());
						spiderTaskInfo.setU7(projectImportExcel.getU7());
						spiderTaskInfo.setU8(projectImportExcel.getU8());
						spiderTaskInfo.setU9(projectImportExcel.getU9());
						spiderTaskInfo.setU10(projectImportExcel.getU10());
						spiderTaskInfo.setU11(projectImportExcel.getU11());
						spiderTaskInfo.setU12(projectImportExcel.getU12());
						spiderTaskInfo.setU13(projectImportExcel.getU13());
						spiderTaskInfo.setU14(projectImportExcel.getU14());
						spiderTaskInfo.setU15(projectImportExcel.getU15());
						spiderTaskInfo.setU16(projectImportExcel.getU16());
						spiderTaskInfo.setU17(projectImportExcel.getU17());
						spiderTaskInfo.setU18(projectImportExcel.getU18());
						spiderTaskInfo.setU19(projectImportExcel.getU19());
						spiderTaskInfo.setU20(projectImportExcel.getU20());
						spiderTaskInfo.setU21(projectImportExcel.getU21());
						spiderTaskInfo.setU22(projectImportExcel.getU22());
						spiderTaskInfo.setU23(projectImportExcel.getU23());
						
						// Only the proxy and page-parameter fields of the config come from the
						// sheet; the other config fields are left unset on the new object.
						spiderTaskCommonConfig.setProxy(projectImportExcel.getProxy());
						spiderTaskCommonConfig.setProxyUrl(projectImportExcel.getProxyUrl());
						spiderTaskCommonConfig.setProxyPort(projectImportExcel.getProxyPort());
						spiderTaskCommonConfig.setPageParam(projectImportExcel.getPageParam());
						
						// crawlType 1 reads the regex, xpath and export cells as JSON arrays and
						// keeps the template name, while 0 keeps only the basic fields. With any
						// other value the row is accepted, but neither save method runs later, so
						// the row ends up in errData.
						if (NumberUtils.toInt(crawlType) == 1) {
							
							spiderTaskInfo.setCrawlType(1);
							List<RegexpConf> regexpConfs = JSON.parseArray(projectImportExcel.getRegex(), RegexpConf.class);
							List<XpathConf> xpathConfs = JSON.parseArray(projectImportExcel.getXpath(), XpathConf.class);
							List<ExportInfo> exportInfos = JSON.parseArray(projectImportExcel.getExport(), ExportInfo.class);
							
							regexpConfList.add(regexpConfs);
							xpathConfList.add(xpathConfs);
							exportList.add(exportInfos);
							templateList.add(projectImportExcel.getTemplate());
						} else if (NumberUtils.toInt(crawlType) == 0) {
							spiderTaskInfo.setCrawlType(0);
						}
						spiderTaskInfoList.add(spiderTaskInfo);
						spiderTaskCommonConfigList.add(spiderTaskCommonConfig);
						rowIndexList.add(projectImportExcel.getRowIndex());
					} else {
						existSpiderTaskInfo.add(spiderTaskInfo);
					}
				}
			} 
			int taskInfoCount = spiderTaskInfoList.size() + existSpiderTaskInfo.size();
			// The import goes ahead only when every row read is accounted for, which needs every
			// row to have status 1. With 10 rows of which one has another status, 9 does not equal
			// 10, nothing is saved, and the raw rows come back in errData.
			if (taskInfoCount == projectImportExcelList.size()) {
				String taskId;
				JSONArray errData = new JSONArray();
				int count = 0;
				for (int i = 0; i < spiderTaskInfoList.size(); i++) {
					taskId = "";
					// crawlType picks the same save path that decided how the first pass filled
					// the lists.
					if (NumberUtils.toInt(crawlType) == 1) {
						taskId = saveDetailsTaskInfo(spiderTaskInfoList.get(i), spiderTaskCommonConfigList.get(i), regexpConfList.get(i), xpathConfList.get(i), exportList.get(i), templateList.get(i));
					} else if (NumberUtils.toInt(crawlType) == 0) {
						taskId = saveTaskInfo(spiderTaskInfoList.get(i), spiderTaskCommonConfigList.get(i));
					}
					// A save that returns an empty id is reported by the sheet row it came from.
					if(StringUtils.isNotEmpty(taskId)) {
						count ++;
					} else {
						errData.add("第" + rowIndexList.get(i)+"行,服务添加任务失败!");
					}
				}
				// taskNum is the number of accepted rows, successTaskNum is those saved with an
				// id, and the last figure is the rejected count.
				json = "{\"success\": true,\"taskNum\": " + spiderTaskInfoList.size() + ",\"successTaskNum\": " + count
						+ ",\"msg\":\"总共导入任务数:" + taskInfoCount + ", 新导入成功数:" + count
						+ ", 失败任务数(已存在|ES索引库不存在|所选分组不存在):"
						+ existSpiderTaskInfo.size() + "\", \"errData\": " + errData.toJSONString() + "}";
			} else {
				json = "{\"success\":false,\"msg\":\"导入失败,数据不符合规范\", \"errData\": "
						+ JSON.toJSONString(projectImportExcelList) + "}";
			}
		} else {
			json = "{\"success\":false,\"msg\":\"导入失败,没有读取到文件数据\", \"errData\": []}";
		}
		return json;
	}

	// Test page for regexp rules. The rule fields arrive as parallel strings split on "@@@@@", and
	// index i in each describes one rule, so all five must split into at least as many parts as
	// zdmc. One category literal makes a type 0 rule applied to the list page, the other a type 1
	// rule applied to each linked page, and any other category is skipped.
	@RequestMapping("/modeltest")
	public String getModel(ModelMap map, String url, String zdmc, String lb, String fjd, String zzpz, String memo) {
		String html = getHtml(url);
		String[] zdmcs = zdmc.split("@@@@@");
		String[] lbs = lb.split("@@@@@");
		String[] fjds = fjd.split("@@@@@");
		String[] zzpzs = zzpz.split("@@@@@");
		String[] memos = memo.split("@@@@@");
		List<com.zalnenor.webspider.entity.RegexpConf> regexpConfs = new ArrayList<com.zalnenor.webspider.entity.RegexpConf>();
		List<com.zalnenor.webspider.entity.RegexpConf> rootRegexs = new ArrayList<com.zalnenor.webspider.entity.RegexpConf>();
		for (int i = 0; i < zdmcs.length; i++) {
			RegexpConf regexpConf = new RegexpConf();
			RegexpConf rootRegex = new RegexpConf(); 
			if ("链接模版".equals(lbs[i])) {
				regexpConf.setType(0);
				regexpConf.setTempName(zdmcs[i]);
				// The regex and parent values are HTML-unescaped, so "&lt;a" reaches the parser as
				// "<a". Names and memos are kept as sent.
				regexpConf.setRegex(StringEscapeUtils.unescapeHtml4(zzpzs[i]));
				regexpConf.setPid(StringEscapeUtils.unescapeHtml4(fjds[i]));
				regexpConf.setMemo(memos[i]);
				
				com.zalnenor.webspider.entity.RegexpConf newRegexpConf  = new com.zalnenor.webspider.entity.RegexpConf();
				// The parser takes the entity RegexpConf, a separate class, so each rule is copied
				// across by matching property names.
				BeanUtils.copyProperties(regexpConf, newRegexpConf);
				regexpConfs.add(newRegexpConf);
			}
			if ("正文模版".equals(lbs[i])) {
				rootRegex.setType(1);
				rootRegex.setTempName(zdmcs[i]);
				rootRegex.setRegex(StringEscapeUtils.unescapeHtml4(zzpzs[i]));
				rootRegex.setPid(StringEscapeUtils.unescapeHtml4(fjds[i]));
				rootRegex.setMemo(memos[i]);
				com.zalnenor.webspider.entity.RegexpConf newRegexpConf  = new com.zalnenor.webspider.entity.RegexpConf();
				BeanUtils.copyProperties(rootRegex, newRegexpConf);
				rootRegexs.add(newRegexpConf);
			}

		}

		List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
		List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
		List<String> headList = new ArrayList<String>();
		if (!StringUtils.isEmpty(html)) {
			// The link rules run over the list page and yield one map per item; an empty page
			// leaves the list empty.
			resultList = templateParser.regexpExtract(html, url, regexpConfs);
		}
		// For each item its URL is fetched and the body rules applied. Only the first body result
		// is merged in, and its keys overwrite the item's. DREDATE values hold epoch milliseconds
		// as text and are turned into formatted times.
		for (Map<String, String> rootMap : resultList) {
			String rootUrl = rootMap.get("URL");
			String date = rootMap.get("DREDATE");
			if (!StringUtils.isEmpty(date)) {
				String parentDate = parseStringToDate(date, "yyyy-MM-dd HH:mm:ss");
				rootMap.put("DREDATE", parentDate);
			}
			String rootHtml = getHtml(rootUrl);
			List<Map<String, String>> rootList = templateParser.regexpExtract(rootHtml, rootUrl, rootRegexs);
			if (rootList != null && rootList.size() > 0) {
				Map<String, String> detailMap = rootList.get(0);
				if (!StringUtils.isEmpty(rootList.get(0).get("DREDATE"))) {
					String dredate = parseStringToDate(rootList.get(0).get("DREDATE"), "yyyy-MM-dd HH:mm:ss");
					detailMap.put("DREDATE", dredate);
				}
				for (String str : detailMap.keySet()) {
					String value = detailMap.get(str);
					rootMap.put(str, value);
				}

			}
			// The maps are changed in place, so list and rootList hold the same objects. The
			// header set taken from the first item therefore already includes the merged body
			// keys.
			lists.add(rootMap);
		}

		if (resultList.size() > 0) {
			headList.addAll(resultList.get(0).keySet());
		}
		// Without a url, only mainUrl reaches the model.
		if (!StringUtils.isEmpty(url)) {
			map.put("domainName", DomainUtils.getDomainSite(url));
			map.put("list", resultList);
			map.put("rootList", lists);
			map.put("rootset", headList);
		}

		map.put("mainUrl", url);

		return "main/spider/htmltask/modeltest";
	}

	private String getTaskId(String mainUrl) {
		EntityWrapper<SpiderTaskInfo> ew = new EntityWrapper<SpiderTaskInfo>();
		String url = "";
		if (mainUrl.endsWith("/")) {
			url = mainUrl.substring(0, mainUrl.length() - 1);
		} else {
			url = mainUrl + "/";
		}
		ew.and("(mainUrl={0} or mainUrl={1})", mainUrl, url);
		ew.orderBy("lastmodify", false);
		List<SpiderTaskInfo> spiderTaskInfoList = spiderTaskInfoService.selectList(ew);
		if (spiderTaskInfoList != null && spiderTaskInfoList.size() > 0) {
			return spiderTaskInfoList.get(0).getId();
		}
		return "";
	}

	/**
	 * 保存 SpiderTaskInfo、SpiderTaskCommonConfig 及任务状态到数据库
	 *
	 * @param spiderTaskInfo         SpiderTaskInfo对象
	 * @param spiderTaskCommonConfig SpiderTaskCommonConfig对象
	 * @return 任务ID
	 */
	public String saveTaskInfo(SpiderTaskInfo spiderTaskInfo, SpiderTaskCommonConfig spiderTaskCommonConfig) {
		// A task that already has an id is deleted and inserted again instead of updated, so every
		// column is replaced by the imported object. Without an id, a random UUID is assigned
		// before the insert.
		String spiderTaskInfoId = spiderTaskInfo.getId();
		if (StringUtils.isEmpty(spiderTaskInfoId)) {
			spiderTaskInfoId = UUID.randomUUID().toString().trim();
			spiderTaskInfo.setId(spiderTaskInfoId);
			spiderTaskInfoService.insert(spiderTaskInfo);
		} else {
			spiderTaskInfoService.deleteById(spiderTaskInfoId);
			spiderTaskInfoService.insert(spiderTaskInfo);
		}

		// The config and status rows are replaced the same way: old rows found by task id are
		// deleted, then fresh ones are inserted, with taskStatus 0.
		EntityWrapper<SpiderTaskCommonConfig> ew = new EntityWrapper<SpiderTaskCommonConfig>();
		ew.eq("spiderTaskInfo_id", spiderTaskInfoId);
		spiderTaskCommonConfigService.delete(ew);

		spiderTaskCommonConfig.setSpiderTaskInfoId(spiderTaskInfoId);
		spiderTaskCommonConfigService.insert(spiderTaskCommonConfig);

		EntityWrapper<SpiderTaskStatus> statusWrapper = new EntityWrapper<SpiderTaskStatus>();
		statusWrapper.eq("spiderTaskInfo_id", spiderTaskInfoId);
		spiderTaskStatusService.delete(statusWrapper);
		SpiderTaskStatus spiderTaskStatus = new SpiderTaskStatus();
		spiderTaskStatus.setTaskStatus(0);
		spiderTaskStatus.setSpiderTaskInfoId(spiderTaskInfoId);
		spiderTaskStatusService.insert(spiderTaskStatus);

		return spiderTaskInfoId;
	}

	/**
	 * 保存 SpiderTaskInfo、SpiderTaskCommonConfig、提取规则、导出配置及任务状态到数据库
	 *
	 * @param spiderTaskInfo         SpiderTaskInfo对象
	 * @param spiderTaskCommonConfig SpiderTaskCommonConfig对象
	 * @return 任务ID
	 */
	private String saveDetailsTaskInfo(SpiderTaskInfo spiderTaskInfo, SpiderTaskCommonConfig spiderTaskCommonConfig,
			List<RegexpConf> regexpConfList, List<XpathConf> xpathConfList, List<ExportInfo> exportInfoList,
			String templateName) {
		// Replaces the task row the same way as saveTaskInfo. It then deletes the old config's
		// export, regexp and xpath rows before the config itself, since they are found through its
		// id.
		String spiderTaskInfoId = spiderTaskInfo.getId();
		if (StringUtils.isEmpty(spiderTaskInfoId)) {
			spiderTaskInfoId = UUID.randomUUID().toString().trim();
			spiderTaskInfo.setId(spiderTaskInfoId);
			spiderTaskInfoService.insert(spiderTaskInfo);
		} else {
			spiderTaskInfoService.deleteById(spiderTaskInfoId);
			spiderTaskInfoService.insert(spiderTaskInfo);
		}

		EntityWrapper<SpiderTaskCommonConfig> ew = new EntityWrapper<SpiderTaskCommonConfig>();
		ew.eq("spiderTaskInfo_id", spiderTaskInfoId);
		SpiderTaskCommonConfig oldTaskCommonConfig = spiderTaskCommonConfigService.selectOne(ew);
		if (oldTaskCommonConfig != null) {
			exportInfoService.delete(new EntityWrapper<ExportInfo>().eq("taskConfig_id", oldTaskCommonConfig.getId()));
			regexpConfService.delete(new EntityWrapper<RegexpConf>().eq("taskConfig_id", oldTaskCommonConfig.getId()));
			xpathConfService.delete(new EntityWrapper<XpathConf>().eq("taskConfig_id", oldTaskCommonConfig.getId()));
		}

		spiderTaskCommonConfigService.delete(ew);

		spiderTaskCommonConfig.setSpiderTaskInfoId(spiderTaskInfoId);
		// The new config id is made up front so rule and export rows can point at it before the
		// config row is written, last of all.
		String taskConfigId = UUID.randomUUID().toString().trim();
		spiderTaskCommonConfig.setId(taskConfigId);

		EntityWrapper<SpiderTaskStatus> entityWrapper = new EntityWrapper<SpiderTaskStatus>();
		entityWrapper.eq("spiderTaskInfo_id", spiderTaskInfoId);
		spiderTaskStatusService.delete(entityWrapper);
		SpiderTaskStatus spiderTaskStatus = new SpiderTaskStatus();
		spiderTaskStatus.setTaskStatus(0);
		spiderTaskStatus.setSpiderTaskInfoId(spiderTaskInfoId);
		spiderTaskStatusService.insert(spiderTaskStatus);

		// Rule sources are tried in order, and only the first present one is used. An imported
		// regexp list gives method 1; otherwise a named stored template, whose JSON becomes the
		// regexp rows, gives method 1; otherwise an xpath list gives method 2. hasExtractRules is
		// also true for a template name that has no stored template, and then nothing sets the
		// method.
		boolean hasExtractRules = regexpConfList != null || StringUtils.isNotEmpty(templateName) || xpathConfList != null;
		if (regexpConfList != null) {
			spiderTaskCommonConfig.setMethod(1);
			for (RegexpConf regexpConf : regexpConfList) {
				regexpConf.setTempName(regexpConf.getTempName().toUpperCase());
				regexpConf.setTaskConfigId(taskConfigId);
				regexpConf.insert();
				// With no export list, one export row is generated per rule: a rule named "title"
				// becomes indexName "TITLE" and doValue "[@TITLE@]", with type 0.
				if (exportInfoList == null) {
					ExportInfo exportInfo = new ExportInfo();
					exportInfo.setIndexName(regexpConf.getTempName());
					exportInfo.setDoValue("[@" + regexpConf.getTempName() + "@]");
					exportInfo.setTaskConfigId(taskConfigId);
					exportInfo.setType(0);
					exportInfoService.insert(exportInfo);
				}
			}
		} else if (StringUtils.isNotEmpty(templateName)) {
			EntityWrapper<TemplateRegexp> templateWrapper = new EntityWrapper<TemplateRegexp>();
			templateWrapper.eq("name", templateName);
			TemplateRegexp templateRegexp = templateRegexpService.selectOne(templateWrapper);
			if (templateRegexp != null) {
				spiderTaskCommonConfig.setMethod(1);
				regexpConfList = JSON.parseArray(templateRegexp.getTemplate(), RegexpConf.class);

				for (RegexpConf regexpConf : regexpConfList) {
					regexpConf.setTempName(regexpConf.getTempName().toUpperCase());
					regexpConf.setTaskConfigId(taskConfigId);
					regexpConf.insert();
					if (exportInfoList == null) {
						ExportInfo exportInfo = new ExportInfo();
						exportInfo.setDoValue("[@" + regexpConf.getTempName() + "@]");
						exportInfo.setIndexName(regexpConf.getTempName());
						exportInfo.setType(0);
						exportInfo.setTaskConfigId(taskConfigId);
						exportInfoService.insert(exportInfo);
					}
				}
			}
		} else if (xpathConfList != null) {
			spiderTaskCommonConfig.setMethod(2);
			for (XpathConf xpathConf : xpathConfList) {
				xpathConf.setTempName(xpathConf.getTempName().toUpperCase());
				xpathConf.setTaskConfigId(taskConfigId);
				xpathConf.insert();
				if (exportInfoList == null) {
					ExportInfo exportInfo = new ExportInfo();
					exportInfo.setDoValue("[@" + xpathConf.getTempName() + "@]");
					exportInfo.setIndexName(xpathConf.getTempName());
					exportInfo.setTaskConfigId(taskConfigId);
					exportInfo.setType(0);
					exportInfoService.insert(exportInfo);
				}
			}
		}
		// A supplied export list is stored, upper-cased, only when some rule source was present;
		// with none, it is dropped.
		if (hasExtractRules && exportInfoList != null) {
			for (ExportInfo exportInfo : exportInfoList) {
				exportInfo.setDoValue(exportInfo.getDoValue().toUpperCase());
				exportInfo.setIndexName(exportInfo.getIndexName().toUpperCase());
				exportInfo.setTaskConfigId(taskConfigId);
				exportInfo.insert();
			}
		}
		// The config is written last so it carries the method chosen above. When no branch set it,
		// the method stays as the imported object held it.
		spiderTaskCommonConfigService.insert(spiderTaskCommonConfig);
		return spiderTaskInfoId;
	}

	// Sets status 1 on each listed task that exists and counts those whose write succeeds. Unknown
	// ids are skipped, and the total shown is the list size. updateAllColumnById writes every
	// column of the freshly read row.
	@RequestMapping("/examineBatch")
	@ResponseBody
	public String examineBatch(@RequestParam(required = true, value = "taskIdList[]") List<String> taskIdList) {
		String json = "";
		int successNum = 0;
		if (taskIdList != null && taskIdList.size() > 0) {
			for (String id : taskIdList) {
				SpiderTaskInfo spiderTaskInfo = spiderTaskInfoService.selectById(id);
				if (spiderTaskInfo == null) {
					continue;
				}
				spiderTaskInfo.setStatus(1);
				boolean bo = spiderTaskInfo.updateAllColumnById();
				if (bo) {
					successNum++;
				}
			}
			json = "{\"success\": true, \"msg\": \"审核任务总数" + taskIdList.size() + ",成功数" + successNum + "!\"}";
		} else {
			json = "{\"success\": false, \"msg\": \"审核失败,任务id为空!\"}";
		}

		return json;
	}

	// Sends the bundled import template. The path has no prefix, so the resolver loads it from the
	// classpath. The file is parsed into a workbook and written out again. When it is missing,
	// nothing is written and no download headers are set. The stream is closed quietly in every
	// case.
	@RequestMapping("/downTaskTemplate")
	public void downTaskTemplate(HttpServletResponse response) {

		ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		InputStream stream = null;
		try {
			Resource resource = resolver.getResource("doc/批量导入任务模板.xlsx");
			if (resource.exists()) {
				response.setHeader("content-type", "application/octet-stream");
				response.setContentType("application/octet-stream");
				response.setHeader("Content-Disposition", "attachment;filename=TaskTemplate.xlsx");

				stream = resource.getInputStream();
				XSSFWorkbook xssfWorkbook = new XSSFWorkbook(stream);
				xssfWorkbook.write(response.getOutputStream());

			}
		} catch (Exception e) {
            e.printStackTrace();

        } finally {
			IOUtils.closeQuietly(stream);
		}

	}

	// Fetches a page through agentMethod and decodes its bytes with the charset the response
	// reports. No content or an unsupported charset gives an empty string, which getModel's first
	// check treats as nothing to extract.
	private String getHtml(String url) {
		String html = "";
		AgentPara ap = new AgentPara();
		ap.setUrl(url);
		AgentResponse response = agentMethod.getAgentResponse(ap, true);
		byte[] bytes = response.getContent();
		if (bytes != null) {
			try {
				html = new String(response.getContent(), response.getCharset());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return html;
	}

	// Formats epoch milliseconds with the given pattern in the JVM's default time zone.
	private static String parseLongToDate(long longdate, String pattern) {
		Date d = new Date(longdate);
		return DateFormatUtils.format(d, pattern);
	}

	// The text must be a base-10 long, or Long.parseLong throws NumberFormatException. "0" with
	// pattern "yyyy-MM-dd HH:mm:ss" gives "1970-01-01 00:00:00" under UTC.
	private static String parseStringToDate(String date, String pattern) {

		long longdate = Long.parseLong(date);
		return parseLongToDate(longdate, pattern);
	}
	
	// Only the task id reaches the log page's model.
	@RequestMapping("/getTaskLog")
	public String getTaskLog(String taskId,ModelMap map) {
		map.put("taskId", taskId);
		return "main/spider/htmltask/tasklog";
	}
	
	// Returns paged log rows for one task, newest endTime first, using the same start/length
	// arithmetic as list.
	@RequestMapping("taskList")
	@ResponseBody
	public JSONObject taskLogList(String taskId,
			@RequestParam(required = false) Integer start,
			@RequestParam(required = false) Integer length) {
		int pageCurrent = 1;
		int pageSize = 10;
		if (start != null && length != null) {
			pageSize = length;
			pageCurrent = start / length + 1;
		}
		
		Page<SpiderTaskLog> page = spiderTaskLogService.selectPage(new Page<>(pageCurrent, pageSize),new EntityWrapper<SpiderTaskLog>().eq("taskId", taskId).orderBy("endTime", false));
		JSONObject jo = new JSONObject();
		jo.put("recordsTotal", page.getTotal());
		jo.put("recordsFiltered", page.getTotal());
		if (page.getTotal() > 0) {
			JSONArray jsonArray = JSONArray.parseArray(JSON.toJSONString(page.getRecords()));
			jo.put("data", jsonArray);
		} else {
			jo.put("data", new JSONArray());
		}
		return jo;
	}
	
	
	// Prepares a page preview for choosing extraction rules. The model value named json is not
	// JSON but a "$$$"-separated string: a successXpath flag, then either the rewritten HTML or a
	// message. If the fetch returns no bytes or the charset is unsupported, the default failure
	// text stays.
	@RequestMapping("/extract")
	public String extract(ModelMap modelMap, String mainUrl) {
		String json = "$$$successXpath: false,$$$提取失败";
		if (!StringUtils.isEmpty(mainUrl)) {
			String html = "";
			AgentPara ap = new AgentPara();
			ap.setUrl(mainUrl);
			AgentResponse response = agentMethod.getAgentResponse(ap, true);
			byte[] bytes = response.getContent();
			if (bytes != null) {
				try {
					String result = new String(response.getContent(), response.getCharset());
					json = "$$$successXpath: true,$$$" + cleanHtml(result, mainUrl);
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}

			}

		} else {
			json = "$$$successXpath: false,$$$URL不能为空";
		}

		modelMap.put("json", json);

		return "main/spider/htmltask/extract";
	}

	private String cleanHtml(String content, String url) {
		Document doc = Jsoup.parse(content, url);
		Elements csss = doc.select("link[href]");
		for (Element css : csss) {
			String href = css.attr("abs:href");
			css.attr("href", href);
		}
		Elements jss = doc.select("script[src]");
		for (Element js : jss) {
			String src = js.attr("abs:src");
			js.attr("src", src);
		}
		Elements imgs = doc.select("img[src]");
		for (Element img : imgs) {
			String src = img.attr("abs:src");
			img.attr("src", src);
		}
		Element head = doc.head();
		head.append("<link href=\"csc/css/highlight.css\" rel=\"stylesheet\" type=\"text/css\" />");
		return doc.html();
	}

}
