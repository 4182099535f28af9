/*
 * Backs the overview page: it lists running crawl tasks from the two in-memory registries in
 * CommonProperty, pages waiting temp tasks and finished task logs from the database through
 * MyBatis-Plus wrappers, fetches task details, and cancels or exits tasks. The paged endpoints
 * turn start/length offsets into page numbers and answer with draw, recordsTotal, recordsFiltered
 * and data. The spiderType value "source" selects source tasks, and "commonweb" selects common web
 * tasks. Cancel changes both the registry and database rows, while exit only writes a status to
 * the task record.
 */
package com.zalnenor.webspider.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.mapper.Wrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.zalnenor.webspider.core.common.CommonProperty;
import com.zalnenor.webspider.domain.SpiderSourceInfo;
import com.zalnenor.webspider.domain.SpiderTaskInfo;
import com.zalnenor.webspider.domain.SpiderTaskLog;
import com.zalnenor.webspider.domain.SpiderTaskStatus;
import com.zalnenor.webspider.domain.SpiderTaskTemp;
import com.zalnenor.webspider.service.ISpiderSourceInfoService;
import com.zalnenor.webspider.service.ISpiderTaskInfoService;
import com.zalnenor.webspider.service.ISpiderTaskLogService;
import com.zalnenor.webspider.service.ISpiderTaskStatusService;
import com.zalnenor.webspider.service.ISpiderTaskTempService;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 概况相关
 */
@Controller
@RequestMapping("/overview")
public class OverviewController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    // 日期时间格式化器
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // 系统默认的时区
    private static final ZoneId ZONE_ID = ZoneId.systemDefault();

    @Autowired
    private ISpiderTaskLogService taskLogService;

    @Autowired
    private ISpiderSourceInfoService spiderSourceInfoService;

    @Autowired
    private ISpiderTaskInfoService spiderTaskInfoService;

    @Autowired
    private ISpiderTaskTempService taskTempService;

    @Autowired
    private ISpiderTaskStatusService taskStatusService;


    /**
     * Returns a view name for the view resolver, not a response body.
     */
    @RequestMapping
    public String index() {
        return "main/overview/index";
    }

    @RequestMapping(value = "/crawling")
    @ResponseBody
    public JSONObject crawling() {
        JSONArray ja = new JSONArray();
        // Walks a copy of the registry, so entries removed by cancel during the loop do not change
        // the map being iterated.
        Map<String, JSONObject> map = new HashMap<>(CommonProperty.COMMON_TASK_REGISTER_MAP);
        map.forEach((taskID, task) -> {
            String status = task.getString("status");
            if ("RUNNING".equals(status)) {
                JSONObject row = new JSONObject();
                row.put("id", task.get("id"));
                row.put("taskName", task.get("taskName"));
                row.put("urlCountNum", task.get("urlCountNum"));
                row.put("errUrlNum", task.get("errUrlNum"));
                row.put("failUrlNum", task.get("failUrlNum"));
                row.put("warnUrlHtmlNum", task.get("warnUrlHtmlNum"));
                row.put("retryTimes", task.get("retryTimes"));
                row.put("noContentHtmlNum", task.get("noContentHtmlNum"));
                row.put("mainHtmlCode", task.get("mainHtmlCode"));
                row.put("spiderType", "commonweb");
                int totalUrlNum = task.getInteger("totalUrlNum");
                row.put("totalUrlNum", totalUrlNum);
                int doneUrlNum = task.getInteger("doneUrlNum");
                // Divides in float, then truncates to a whole percent: 37 done of 120 total gives
                // 30.83, stored as 30, with waitUrlNum 83.
                int schedule = (int) ((float) doneUrlNum / totalUrlNum * 100);
                row.put("waitUrlNum", totalUrlNum - doneUrlNum);
                row.put("schedule", schedule);
                // Overwrites the id copied from the task object with the registry key.
                row.put("id", taskID);
                long inTime = task.getLongValue("inTime");
                long lastModify = task.getLongValue("lastModify");
                row.put("lastModify", DateFormatUtils.format(lastModify, "yyyy-MM-dd HH:mm:ss"));
                row.put("inTime", DateFormatUtils.format(inTime, "yyyy-MM-dd HH:mm:ss"));
                // Duration is whole hours, truncated; 150 minutes (9,000,000 ms) gives 2.
                // getLongValue returns 0 for a missing time.
                row.put("duration", (lastModify - inTime) / (60 * 60 * 1000));
                ja.add(row);
            }
        });

        Map<String, JSONObject> sourceMap = new HashMap<>(CommonProperty.SOURCE_TASK_REGISTER_MAP);
        sourceMap.forEach((taskID, task) -> {
            String status = task.getString("status");
            if ("RUNNING".equals(status)) {
                JSONObject row = new JSONObject();
                row.put("id", task.get("id"));
                row.put("taskName", task.get("taskName"));
                row.put("urlCountNum", task.get("urlCountNum"));
                row.put("errUrlNum", task.get("errUrlNum"));
                row.put("failUrlNum", task.get("failUrlNum"));
                row.put("warnUrlHtmlNum", task.get("warnUrlHtmlNum"));
                row.put("retryTimes", task.get("retryTimes"));
                row.put("noContentHtmlNum", task.get("noContentHtmlNum"));
                row.put("mainHtmlCode", task.get("mainHtmlCode"));
                // The rows match the commonweb loop except for spiderType. Rows from both
                // registries share one array, in HashMap iteration order rather than by time.
                row.put("spiderType", "source");
                int totalUrlNum = task.getInteger("totalUrlNum");
                row.put("totalUrlNum", totalUrlNum);
                int doneUrlNum = task.getInteger("doneUrlNum");
                int schedule = (int) ((float) doneUrlNum / totalUrlNum * 100);
                row.put("waitUrlNum", totalUrlNum - doneUrlNum);
                row.put("schedule", schedule);
                row.put("id", taskID);
                long inTime = task.getLongValue("inTime");
                long lastModify = task.getLongValue("lastModify");
                row.put("lastModify", DateFormatUtils.format(lastModify, "yyyy-MM-dd HH:mm:ss"));
                row.put("inTime", DateFormatUtils.format(inTime, "yyyy-MM-dd HH:mm:ss"));
                row.put("duration", (lastModify - inTime) / (60 * 60 * 1000));
                ja.add(row);
            }
        });
        JSONObject jo = new JSONObject();
        jo.put("data", ja);
        return jo;
    }

    /**
     * 等待采集
     */
    @RequestMapping(value = "/crawlwait")
    @ResponseBody
    public JSONObject crawlwait(@RequestParam(defaultValue = "0") Integer start,
                                @RequestParam(defaultValue = "10") Integer length,
                                @RequestParam(defaultValue = "") String taskName,@RequestParam(defaultValue = "99") Integer initStatus) {
        JSONObject jo = new JSONObject();
        // Only temp tasks with status '0' are listed; initStatus 99, the default, means no
        // initStatus filter.
        EntityWrapper<SpiderTaskTemp> ew = new EntityWrapper<>();
        // wrapper and ew are the same object, so the and/like/orderBy calls made on ew after this
        // line also shape what selectPage receives.
        Wrapper<SpiderTaskTemp> wrapper = ew
                .where("status='0'");
        if(initStatus != 99){
            ew.and().where("initStatus='"+initStatus+"'");
        }
        ew.like("taskName", taskName)
                .orderBy("initTime", false);
        // Offset becomes a 1-based page number: start 20 and length 10 give page 3.
        Page<SpiderTaskTemp> page = taskTempService.selectPage(new Page<SpiderTaskTemp>(start / length + 1, length), wrapper);
        // draw is always 0, and recordsFiltered repeats the total because the filtered count is
        // the only count queried.
        jo.put("draw", 0);
        jo.put("recordsTotal", page.getTotal());
        jo.put("recordsFiltered", page.getTotal());
        jo.put("data", page.getRecords());
        return jo;
    }

    /**
     * 已采集
     */
    @RequestMapping(value = "/crawled")
    @ResponseBody
    public JSONObject crawled(@RequestParam(defaultValue = "0") Integer start,
                              @RequestParam(defaultValue = "10") Integer length,
                              @RequestParam(defaultValue = "") String taskName, @RequestParam(defaultValue = "") String statusval,
                              @RequestParam(defaultValue = "") String type, @RequestParam(defaultValue = "") String startTime,
                              @RequestParam(defaultValue = "") String endTime, @RequestParam(defaultValue = "") String timeType) {
        JSONObject jo = new JSONObject();
        EntityWrapper<SpiderTaskLog> ew = new EntityWrapper<>();
        String query = "";
        if (!StringUtils.isEmpty(statusval)) {
            // statusval may be split by an ASCII or a full-width comma; a token is kept only when
            // it is numeric after its first '-' is removed. Example: "200,-1，abc" keeps 200 and
            // -1.
            String[] status = statusval.split("[,，]");
            for (String sta : status) {
                if (StringUtils.isNotEmpty(sta) && StringUtils.isNumeric(sta.replaceFirst("-", ""))) {
                    query += "or mainHtmlCode = '" + sta + "' ";
                }
            }
        }
        // Removes the leading "or": "or mainHtmlCode = '200' or mainHtmlCode = '-1' " becomes one
        // OR group, wrapped in parentheses so it binds before the later conditions.
        query = query.replaceFirst("or", "");
        if (StringUtils.isNotEmpty(query)) {
            ew.where("(" + query + ")");
        }
        // Same object as ew, so the type and time filters added below still apply.
        Wrapper<SpiderTaskLog> wrapper = ew.like("taskName", taskName).orderBy("endTime", false);
        if (!StringUtils.isEmpty(type)) {
            ew.eq("type", type);
        }
        // The time filter applies only when at least one bound is given. A missing start becomes
        // 1970-01-01 00:00:00 in the default zone, and a missing end becomes now.
        if (StringUtils.isNotEmpty(startTime) || StringUtils.isNotEmpty(endTime)) {
            Date sTime = null;
            Date eTime = null;
            if ("".equals(startTime)) {
                sTime = Date.from(LocalDateTime.parse("1970-01-01 00:00:00", DATE_FORMATTER).atZone(ZONE_ID).toInstant());
            } else {
                sTime = Date.from(LocalDateTime.parse(startTime, DATE_FORMATTER).atZone(ZONE_ID).toInstant());
            }
            if ("".equals(endTime)) {
                eTime = new Date();
            } else {
                eTime = Date.from(LocalDateTime.parse(endTime, DATE_FORMATTER).atZone(ZONE_ID).toInstant());
            }

            // timeType "0" filters on startTime and "1" on endTime; with any other value the
            // bounds are parsed but no time filter is added.
            if ("0".equals(timeType)) {
                ew.between("startTime", sTime, eTime);
            } else if ("1".equals(timeType)) {
                ew.between("endTime", sTime, eTime);
            }
        }
        Page<SpiderTaskLog> page = taskLogService.selectPage(new Page<SpiderTaskLog>(start / length + 1, length),
                wrapper);
        jo.put("draw", 0);
        jo.put("recordsTotal", page.getTotal());
        jo.put("recordsFiltered", page.getTotal());
        jo.put("data", page.getRecords());
        return jo;
    }

    /**
     * 任务日志
     */
    @RequestMapping(value = "/taskLog")
    @ResponseBody
    public JSONObject taskLog(@RequestParam(defaultValue = "0") Integer start,
                              @RequestParam(defaultValue = "10") Integer length, String taskId) {
        JSONObject jo = new JSONObject();
        EntityWrapper<SpiderTaskLog> ew = new EntityWrapper<>();
        // Logs for one task, matched exactly on taskId, with the newest endTime first.
        Wrapper<SpiderTaskLog> wrapper = ew.eq("taskId", taskId).orderBy("endTime", false);
        Page<SpiderTaskLog> page = taskLogService.selectPage(new Page<SpiderTaskLog>(start / length + 1, length),
                wrapper);
        jo.put("draw", 0);
        jo.put("recordsTotal", page.getTotal());
        jo.put("recordsFiltered", page.getTotal());
        jo.put("data", page.getRecords());
        return jo;
    }

    @RequestMapping(value = "/taskInfo")
    @ResponseBody
    public Object taskInfo(@RequestParam(defaultValue = "") String id,
                                        @RequestParam(defaultValue = "") String spiderType) {

        // Only "source" (after trim) reads the source table; any other value, the empty default
        // included, reads the task info table.
        if ("source".equals(spiderType.trim())) {
            return spiderSourceInfoService.selectById(id);
        }else{
            return spiderTaskInfoService.selectById(id);
        }

    }

    /**
     * 取消采集
     */
    @RequestMapping(value = "/cancel")
    @ResponseBody
    public JSONObject destroy(@RequestParam(defaultValue = "") String id,
                              @RequestParam(defaultValue = "") String spiderType) {
        // Cancel removes the task from its registry, so crawling stops listing it, then records
        // the cancel in the database.
        logger.info("取消采集中的任务--->id=" + id + "--->spiderType=" + spiderType);
        JSONObject jo = new JSONObject();
        if ("source".equals(spiderType.trim())) {
            CommonProperty.SOURCE_TASK_REGISTER_MAP.remove(id);
            SpiderSourceInfo spiderSourceInfo = spiderSourceInfoService.selectOne(new EntityWrapper<SpiderSourceInfo>().eq("id", id));
            if (spiderSourceInfo != null) {
                // Source tasks get taskStatus 2.
                spiderSourceInfo.setTaskStatus(2);
                spiderSourceInfoService.updateById(spiderSourceInfo);
            }
        } else if ("commonweb".equals(spiderType)) {
            CommonProperty.COMMON_TASK_REGISTER_MAP.remove(id);
            SpiderTaskTemp taskTemp = taskTempService.selectOne(new EntityWrapper<SpiderTaskTemp>().eq("taskId", id));
            if (taskTemp != null) {
                // The status row is found by the same id used as the temp row's taskId.
                SpiderTaskStatus taskStatus = taskStatusService.selectOne(new EntityWrapper<SpiderTaskStatus>().eq("spiderTaskInfo_id", id));
                if (taskStatus != null) {
                    // initStatus 0 puts the task back to status 0 and clears the init times.
                    // Otherwise status becomes 2 when updateNum is 0 and 4 when it is not, and the
                    // last-update times are cleared.
                    if (taskTemp.getInitStatus() == 0) {
                        taskStatus.setTaskStatus(0);
                        taskStatus.setInitStartTime(null);
                        taskStatus.setInitEndTime(null);
                    } else {
                        if (taskStatus.getUpdateNum() == 0) {
                            taskStatus.setTaskStatus(2);
                        } else {
                            taskStatus.setTaskStatus(4);
                        }
                        taskStatus.setLastUpdateStartTime(null);
                        taskStatus.setLastUpdateEndTime(null);
                    }
                    // updateAllColumnById writes every column, so the nulls set above reach the
                    // database; updateById would skip null fields.
                    taskStatusService.updateAllColumnById(taskStatus);
                }
                // The temp row is closed with status 2 and a done time.
                taskTemp.setStatus(2);
                taskTemp.setDoneTime(new Date());
                taskTempService.updateById(taskTemp);
            }
        }

        // success is true even when no matching row was found.
        jo.put("success", true);
        return jo;
    }

    /**
     * 退出采集
     */
    @RequestMapping(value = "/exit")
    @ResponseBody
    public JSONObject exit(@RequestParam(defaultValue = "") String id,
                           @RequestParam(defaultValue = "") String spiderType) {
        // Exit changes only the stored task status and leaves the in-memory registries alone;
        // source tasks get 9 and commonweb tasks get -1.
        JSONObject jo = new JSONObject();
        boolean bol = false;
        if ("source".equals(spiderType.trim())) {
            SpiderSourceInfo spiderSourceInfo = spiderSourceInfoService.selectById(id);
            if (spiderSourceInfo != null) {
                spiderSourceInfo.setTaskStatus(9);
                bol = spiderSourceInfoService.updateById(spiderSourceInfo);
            }
        } else if ("commonweb".equals(spiderType)) {
            SpiderTaskInfo spiderTaskInfo = spiderTaskInfoService.selectById(id);
            if (spiderTaskInfo != null) {
                spiderTaskInfo.setStatus(-1);
                bol = spiderTaskInfoService.updateById(spiderTaskInfo);
            }
        }

        // success is the result of updateById, and false when no row matched or spiderType was
        // neither value.
        jo.put("success", bol);
        return jo;
    }
}
