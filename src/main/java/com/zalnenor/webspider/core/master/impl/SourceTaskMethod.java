/*
 * Supplies metadata-search tasks to the master scheduler from database tables through
 * JdbcTemplate. getNewTasks joins eligible task rows with per-type configuration rows to build
 * Task objects carrying a URL, headers, storage names and page URLs; scheduleTask takes a task out
 * of the shared source-task register map and hands it to the analyzer. updateTasks writes status
 * and time back to the task row and logs finished or failed runs, while getTasksList reads the
 * register map and turns timed-out or failed tasks back to READY or marks them ERROR after too
 * many retries.
 */
package com.zalnenor.webspider.core.master.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalnenor.webspider.core.analyze.SourceTaskAnalyzeMethod;
import com.zalnenor.webspider.core.common.CommonProperty;
import com.zalnenor.webspider.core.master.MasterMethodFace;
import com.zalnenor.webspider.entity.SpiderSourceTaskInfo;
import com.zalnenor.webspider.entity.SpiderTaskLog;
import com.zalnenor.webspider.entity.Task;
import com.zalnenor.webspider.util.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class SourceTaskMethod implements MasterMethodFace {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private SourceTaskAnalyzeMethod taskAnalyzeMethod;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    //表名称
    private String taskTable = "DISSPIDER_SPIDER_SOURCE_INFO";
    private String spiderSourceConfigTable = "DISSPIDER_SPIDER_SOURCE_CONFIG";
    private String spiderTaskLogTable = "DISSPIDER_SPIDER_TASK_LOG";

    @Override
    public List<Task> getNewTasks(int num, List<String> taskIdList) {
        List<Task> tasks = new LinkedList<>();
        if (num <= 0) {
            return tasks;
        }
        try {
            //排除已有的任务ID
            String taskIdFilterStr = "";
            List<String> taskIdArgs = new ArrayList<>();
            if(taskIdList!=null && taskIdList.size()>0){
                // Ids already held by the caller are de-duplicated and given one placeholder each,
                // e.g. [a, b, a] becomes " and id not in (?,?)" with arguments a and b, so the
                // excluded ids are bound as parameters.
                taskIdArgs = taskIdList.stream().distinct().map(String::valueOf).collect(Collectors.toList());
                taskIdFilterStr = taskIdArgs.stream().map(taskId -> "?").collect(Collectors.joining(",", "(", ")"));
                if(!StringUtils.isEmpty(taskIdFilterStr)){
                    taskIdFilterStr = " and id not in "+taskIdFilterStr;
                }
            }
            //初始化配置
            String sql = "SELECT * FROM "+ spiderSourceConfigTable;
            // Configuration rows are indexed by keyType, which task rows reference through their
            // type column; a later row with the same keyType replaces an earlier one, and a null
            // keyType throws and aborts the whole fetch.
            List<Map<String,Object>> sourceConfList = jdbcTemplate.queryForList(sql);
            Map<String,Map<String,Object>> sourceConfMap = new HashMap<>();
            sourceConfList.forEach(map -> {
                sourceConfMap.put(map.get("keyType").toString(),map);
            });
            //查询可用任务列表
            String now = DateFormatUtils.format(new Date(),"yyyy-MM-dd HH:mm:ss");
            // A row is eligible when its status is neither 1 nor 9 and it was never modified or
            // was last modified at least spiderRole hours before now; e.g. with spiderRole 6 at
            // 12:00, a row touched at 05:30 qualifies and one touched at 07:00 does not. Rows with
            // lower spiderRole come first, then the least recently modified.
            sql = "SELECT * FROM "+ taskTable +" WHERE taskStatus NOT IN (1,9) AND (lastmodify IS NULL OR lastmodify <= TIMESTAMP '"+ now +"' - INTERVAL spiderRole HOUR)"+taskIdFilterStr+" ORDER BY spiderRole ASC,lastmodify ASC limit "+ num;
            logger.info("查询元搜索任务："+sql);
            List<Map<String,Object>> taskRows = jdbcTemplate.queryForList(sql, taskIdArgs.toArray());
            if(taskRows==null){
                taskRows = new ArrayList<>();
            }
            if(taskRows!=null && taskRows.size()>0){
                taskRows.forEach(map -> {
                    try{
                        Task t = new Task();
                        // getOrDefault only covers a missing column; a column present with SQL
                        // NULL makes toString throw, so that row is skipped by the per-row catch.
                        t.setId(map.getOrDefault("id","").toString());
                        // A new random zkId is generated on every fetch, so the same database row
                        // gets a different zkId each time it is handed out.
                        t.setZkId(UUID.randomUUID().toString());
                        t.setTaskName(map.getOrDefault("type","").toString()+"---"+map.getOrDefault("keyword",""));
                        //keyword加入
                        String keyword = map.getOrDefault("keyword","").toString();
                        //mainUrl加入
                        String mainUrl = sourceConfMap.getOrDefault(map.getOrDefault("type","").toString(),new HashMap<>()).getOrDefault("url","").toString();
                        if(!StringUtils.isEmpty(mainUrl)){
                            mainUrl = mainUrl.replace("${KEYWORD}",keyword);
                        }
                        //添加存储名称数据dbNames
                        String dbName = sourceConfMap.getOrDefault(map.getOrDefault("type","").toString(),new HashMap<>()).getOrDefault("dbName","").toString();
                        // Storage names are separated by @@@@@, so "a@@@@@b" gives [a, b] and an
                        // empty dbName gives a single empty name.
                        String [] dbNames = dbName.split("@@@@@");
                        //classification添加
                        int classification = NumberUtils.toInt(sourceConfMap.getOrDefault(map.getOrDefault("type","").toString(),new HashMap<>()).getOrDefault("type","0").toString());
                        //headerMap
                        HashMap<String,String> headerMap = new HashMap<>();
                        // Classification 1 asks for a proxy with an empty host and port 0, 2 sets
                        // a User-Agent header, and any other value leaves the header map empty.
                        if(classification==1){
                            headerMap.put("useProxy","true");
                            headerMap.put("proxyHost","");
                            headerMap.put("proxyPort","0");
                        }else if(classification==2){
                            headerMap.put("User-Agent","baiduSpider");
                        }
                        //preinstallMap
                        LinkedHashMap<String,String> preinstallMap = new LinkedHashMap<>();
                        preinstallMap.put("C1",map.getOrDefault("c1","").toString());
                        preinstallMap.put("C2",map.getOrDefault("c2","").toString());
                        preinstallMap.put("C3",map.getOrDefault("c3","").toString());
                        preinstallMap.put("C4",map.getOrDefault("c4","").toString());
                        preinstallMap.put("C5",map.getOrDefault("c5","").toString());
                        preinstallMap.put("C6",map.getOrDefault("c6","").toString());
                        preinstallMap.put("C7",map.getOrDefault("c7","0").toString());
                        preinstallMap.put("C8",map.getOrDefault("c8","0").toString());
                        preinstallMap.put("C9",map.getOrDefault("c9","0").toString());
                        //PageParam，以及pageUrlList
                        String pageParam = sourceConfMap.getOrDefault(map.getOrDefault("type","").toString(),new HashMap<>()).getOrDefault("pageParam","").toString();
                        String pageNumber = map.getOrDefault("pageNumber","").toString();
                        List<String> pageUrlList = getPageUrlList(pageParam,pageNumber,keyword);

                        //Bean属性设置
                        SpiderSourceTaskInfo spiderSourceTaskInfo = new SpiderSourceTaskInfo();
                        spiderSourceTaskInfo.setId(map.getOrDefault("id","").toString());
                        spiderSourceTaskInfo.setType(map.getOrDefault("type","").toString());
                        spiderSourceTaskInfo.setKeyword(keyword);
                        spiderSourceTaskInfo.setMainUrl(mainUrl);
                        spiderSourceTaskInfo.setDupliction(true);
                        spiderSourceTaskInfo.setSourceTemplate(sourceConfMap.getOrDefault(spiderSourceTaskInfo.getType(),new HashMap<>()).getOrDefault("template","").toString());

                        spiderSourceTaskInfo.setDbNames(dbNames);
                        spiderSourceTaskInfo.setClassification(classification);
                        spiderSourceTaskInfo.setHeaderMap(headerMap);
                        spiderSourceTaskInfo.setPreinstallMap(preinstallMap);

                        spiderSourceTaskInfo.setPageUrlList(pageUrlList);

                        t.setSpiderSourceTaskInfo(spiderSourceTaskInfo);
                        tasks.add(t);
                    }catch (Exception e1){
                        logger.error(e1.getMessage(),e1);
                    }
                });
            }
            logger.info("取到"+tasks.size()+"个新任务");
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }
        return tasks;
    }

    @Override
    public List<Task> getNewTasks(int num) {
        return getNewTasks(num,new ArrayList());
    }

    @Override
    public boolean updateTasks(Task task) {
        try {
            String id = task.getSpiderSourceTaskInfo().getId();
            String sql = "SELECT COUNT(*) FROM "+taskTable+" WHERE id = ?";
            int count = jdbcTemplate.queryForObject(sql,Integer.class,id);
            if(count>0){
                sql = "SELECT * FROM "+taskTable+" WHERE id = ?";
                Map<String,Object> map = jdbcTemplate.queryForMap(sql,id);
                int taskStatus = NumberUtils.toInt(map.getOrDefault("taskStatus",0).toString());
                // A stored status of 9 is never overwritten; otherwise RUNNING maps to 1, DONE to
                // 2, ERROR to -1, and any other task status keeps the stored value.
                if(taskStatus!=9){
                    if (task.getStatus() == Task.TASK_STATU.RUNNING) {
                        taskStatus = 1;
                    }else if (task.getStatus() == Task.TASK_STATU.DONE) {
                        taskStatus = 2;
                    }else if (task.getStatus() == Task.TASK_STATU.ERROR) {
                        taskStatus = -1;
                    }
                }
                // lastmodify is refreshed on every update, which restarts the spiderRole-hour wait
                // that getNewTasks applies before the row can be picked again.
                String lastmodify = DateFormatUtils.format(new Date(),"yyyy-MM-dd HH:mm:ss");
                sql = "UPDATE "+taskTable+" SET taskStatus=?,lastmodify=? WHERE id=?";
                jdbcTemplate.update(sql,String.valueOf(taskStatus),lastmodify,id);
            }else{
                logger.error("任务不存在，id="+id);
            }

            //更新完成任务，或错误任务
            if (task.getStatus() == Task.TASK_STATU.DONE || task.getStatus() == Task.TASK_STATU.ERROR) {
                SpiderTaskLog taskLog = new SpiderTaskLog();
                taskLog.setId(UUID.randomUUID().toString());
                taskLog.setTaskId(task.getSpiderSourceTaskInfo().getId());
                taskLog.setTaskName(task.getTaskName());
                taskLog.setType(2);
                taskLog.setStartTime(new Date(task.getInTime()));
                taskLog.setEndTime(new Date(task.getLastModify()));

                taskLog.setMainHtmlCode(task.getMainHtmlCode());
                taskLog.setUrlCountNum(task.getUrlCountNum());
                taskLog.setUrlNum(task.getUrlNum());
                taskLog.setErrUrlNum(task.getErrUrlNum());
                taskLog.setNoContentHtmlNum(task.getNoContentHtmlNum());
                taskLog.setWarnUrlHtmlNum(task.getWarnUrlHtmlNum());

                taskLog.setMemo("");
                if (task.getStatus() == Task.TASK_STATU.ERROR) {
                    taskLog.setMemo("任务出错!");
                }
                taskLog.setInTime(new Date());
                sql = "insert into "+ spiderTaskLogTable +"(id,taskId,taskName,type,startTime,endTime,mainHtmlCode," +
                        "urlCountNum,urlNum,errUrlNum,noContentHtmlNum,warnUrlHtmlNum,memo,inTime) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                jdbcTemplate.update(sql,
                        taskLog.getId(),
                        taskLog.getTaskId(),
                        taskLog.getTaskName(),
                        taskLog.getType(),
                        DateFormatUtils.format(taskLog.getStartTime(),"yyyy-MM-dd HH:mm:ss"),
                        DateFormatUtils.format(taskLog.getEndTime(),"yyyy-MM-dd HH:mm:ss"),
                        taskLog.getMainHtmlCode(),
                        taskLog.getUrlCountNum(),
                        taskLog.getUrlNum(),
                        taskLog.getErrUrlNum(),
                        taskLog.getNoContentHtmlNum(),
                        taskLog.getWarnUrlHtmlNum(),
                        taskLog.getMemo(),
                        DateFormatUtils.format(taskLog.getInTime(),"yyyy-MM-dd HH:mm:ss"));
            }
            return true;
        }catch (Exception e){
            logger.error(e.getMessage(),e);
            return false;
        }
    }

    @Override
    public boolean scheduleTask(Task task) {
        try{
            //任务接受了之后，需要删除map中的数据，移除数据
            removeTask(task, CommonProperty.SOURCE_TASK_REGISTER_MAP);
            return taskAnalyzeMethod.acceptTask(task);
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }
        return false;
    }

    @Override
    public List<Task> getTasksList() {
        List<Task> tasks = new LinkedList<>();
        try {
            CommonProperty.SOURCE_TASK_REGISTER_MAP.forEach(((taskId,jo) -> {
                // Each entry is parsed into a new Task, so the status changes below alter only the
                // returned copy, never the JSON held in the map.
                Task tri = JSONObject.parseObject(jo.toString(),Task.class);
                if (Task.TASK_STATU.DONE != tri.getStatus()) {
                    //任务执行超过 10分钟 则需要 修改任务状态
                    if (tri.getStatus() == Task.TASK_STATU.RUNNING && System.currentTimeMillis() - tri.getLastModify() >= CommonProperty.TASK_UPADTE_MAX_WAIT_TIME) {
                        tri.setStatus(Task.TASK_STATU.READY);
                        tri.getSpiderSourceTaskInfo().setDupliction(false);
                        logger.info("任务异常，需要重新下发，临时修改任务属性，关闭排重器，taskId:"+tri.getSpiderSourceTaskInfo().getId());
                    }
                    //如果任务失败，那么修改为准备状态下发
                    if (tri.getStatus() == Task.TASK_STATU.READY || tri.getStatus() == Task.TASK_STATU.ERROR) {
                        // With MAX_RETRY_TIME at 2, retryTimes 0 or 1 leaves a READY or ERROR task
                        // READY for another dispatch, while 2 or more marks it ERROR; DONE tasks
                        // are listed unchanged.
                        if (tri.getRetryTimes() >= CommonProperty.MAX_RETRY_TIME) {
                            tri.setStatus(Task.TASK_STATU.ERROR);
                        } else {
                            tri.setStatus(Task.TASK_STATU.READY);
                        }
                    }
                }
                tasks.add(tri);
            }));
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }
        return tasks;
    }

    @Override
    public void resetRunningTaskStatus() {
        // Rows left at status 1 are set to 2, the same value updateTasks writes for DONE;
        // exceptions are not caught and reach the caller.
        String sql = "UPDATE "+ taskTable +" SET taskStatus=2 WHERE taskStatus=1";
        jdbcTemplate.execute(sql);
    }

    //PageParam编译数据
    private List<String> getPageUrlList(String pageParam ,String pageNumber, String keyword){
        // Returns an empty list unless pageParam, pageNumber and keyword are all non-empty and
        // pageParam contains a <%= ... %> tag with an i inside it.
        List<String> pageUrlList = new ArrayList<>();
        if(!StringUtils.isEmpty(pageParam) && !StringUtils.isEmpty(pageNumber) && !StringUtils.isEmpty(keyword)){
            //编译pageParam
            String pageUrl = pageParam.replace("${KEYWORD}",keyword);
            // Only the first tag is used: its inner text has each i replaced by a page number and
            // is passed to CommonUtils.mathCompute, and every copy of that exact tag text is
            // replaced by the result cast to int.
            Pattern pat = Pattern.compile("<%\\s*?=(.*?i.*?)%>",Pattern.CASE_INSENSITIVE);
            Matcher mat = pat.matcher(pageUrl);
            if(mat.find()){
                String replaceStr = mat.group();
                String mathStr = mat.group(1);
                String[] ss = pageNumber.split("-");
                // pageNumber is either one value or an inclusive range a-b; e.g. a tag <%=i*10%>
                // with "1-3" passes 1*10, 2*10 and 3*10 to mathCompute, giving three URLs. A
                // reversed range or a value with more than one dash yields no URLs, and
                // non-numeric range ends count as 0.
                if(ss.length == 1){
                    int pageNum = (int)CommonUtils.mathCompute(mathStr.trim().replace("i",ss[0]));
                    pageUrlList.add(pageUrl.replace(replaceStr,String.valueOf(pageNum)));
                }else if(ss.length == 2){
                    IntStream.range(NumberUtils.toInt(ss[0].trim()),NumberUtils.toInt(ss[1].trim())+1).forEach(pageNum->{
                        pageNum = (int)CommonUtils.mathCompute(mathStr.trim().replace("i",String.valueOf(pageNum)));
                        pageUrlList.add(pageUrl.replace(replaceStr,String.valueOf(pageNum)));
                    });
                }
            }
        }
        return pageUrlList;
    }
}
