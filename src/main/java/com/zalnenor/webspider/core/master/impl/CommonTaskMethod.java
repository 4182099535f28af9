/*
 * Moves crawl tasks between database tables and the in-memory task registry, and writes their
 * progress back. generateTaskList fills a queue table with init, per-minute and per-hour tasks.
 * getNewTasks reads pending queue rows, joins each with its task, config, header, regexp, xpath
 * and export rows, and builds Task objects. updateTasks records each state change in the status
 * table, the queue row and, at the end of a run, a log row, while cleanTaskList deletes finished
 * queue rows once their interval has passed. getTasksList and scheduleTask work on the shared
 * registry in CommonProperty, and resetRunningTaskStatus rolls running states back and empties the
 * queue.
 */
package com.zalnenor.webspider.core.master.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalnenor.webspider.core.analyze.CommonTaskAnalyzeMethod;
import com.zalnenor.webspider.core.common.CommonProperty;
import com.zalnenor.webspider.core.master.MasterMethodFace;
import com.zalnenor.webspider.entity.ExportInfo;
import com.zalnenor.webspider.entity.RegexpConf;
import com.zalnenor.webspider.entity.SpiderCommonTaskInfo;
import com.zalnenor.webspider.entity.SpiderTaskLog;
import com.zalnenor.webspider.entity.SpiderTaskStatus;
import com.zalnenor.webspider.entity.Task;
import com.zalnenor.webspider.entity.XpathConf;
import com.zalnenor.webspider.util.DomainUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/*
 * 数据库任务表读取
 * 负责根据线程数量从数据库中读取相关的任务列数据，负责更新和修改相关的任务信息数据
 * */

@Component
public class CommonTaskMethod implements MasterMethodFace {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private CommonTaskAnalyzeMethod taskAnalyzeMethod;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * These table names are concatenated directly into the SQL strings of every method, so
     * renaming a table needs a change only here.
     */
    private String taskTable = "DISSPIDER_SPIDER_TASK_INFO";
    private String taskListTempTable = "DISSPIDER_TASKLIST_TEMP";
    private String spiderTaskStatusTable = "DISSPIDER_SPIDER_TASK_STATUS";
    private String spiderTaskCommonConfigTable = "DISSPIDER_SPIDER_TASK_COMMON_CONFIG";
    private String indexDbConfInfoTable = "DISSPIDER_INDEX_DB_CONF_INFO";
    private String spiderHeaderInfoTable = "DISSPIDER_SPIDER_HEADER_INFO";
    private String regexpConfTable = "DISSPIDER_REGEXP_CONF";
    private String xpathConfTable = "DISSPIDER_XPATH_CONF";
    private String exportInfoTable = "DISSPIDER_EXPORT_INFO";
    private String spiderTaskLogTable = "DISSPIDER_SPIDER_TASK_LOG";

    /**
     * Already wrapped in single quotes because generateTaskList pastes it inside an SQL IN (...)
     * list; another type has to be added as another quoted, comma-separated value.
     */
    private String spiderTaskTypeStr = "'WEB'";

    /**
     * One hour in milliseconds (3,600,000); cleanTaskList keeps a finished queue row that is not
     * per-minute this long after its doneTime before deleting it.
     */
    private int aliveMill = 3600 * 1000;

    /*
     * 从数据库中获取任务，先取初始化任务，再取按分钟更新和按小时更新的任务
     * @param num:任务的数量,taskIdList:需要排除的任务id
     * @return : List<Task>
     * */
    @Override
    public List<Task> getNewTasks(int num, List<String> taskIdList) {
        // The result is empty when num is not positive, and holds only the tasks built so far when
        // a query outside the per-row try fails.
        List<Task> tasks = new LinkedList<>();
        if (num <= 0) {
            return tasks;
        }
        try {
            String taskIdFilterStr = "";
            List<Object> taskIdArgs = new ArrayList<>();
            // One placeholder is built per distinct id, e.g. [a, b, a] becomes (?,?) with args [a,
            // b]. The same args array is bound by all three queries below, so each query must
            // contain the filter exactly once or the placeholder count stops matching.
            if (taskIdList != null && taskIdList.size() > 0) {
                taskIdArgs.addAll(taskIdList.stream().distinct().collect(Collectors.toList()));
                taskIdFilterStr = taskIdArgs.stream().map(x -> "?").collect(Collectors.joining(",", "(", ")"));
                if (!StringUtils.isEmpty(taskIdFilterStr)) {
                    taskIdFilterStr = "and taskId not in " + taskIdFilterStr;
                }
            }
            // Queue rows with status 1 and initStatus 0 are counted as the running init tasks, and
            // that count is checked against the CommonProperty limit.
            String sql = "select count(*) from " + taskListTempTable + " where status=1 and initStatus=0";
            int initNum = jdbcTemplate.queryForObject(sql, Integer.class);

            logger.info("----运行中的初始化任务数量：" + initNum + "，最大初始化任务数量：" + CommonProperty.maxCommonInitTaskNum + "----");

            List<Map<String, Object>> tempRows = new ArrayList<>();
            if (initNum < CommonProperty.maxCommonInitTaskNum) {
                int newInitNum = Math.min(CommonProperty.maxCommonInitTaskNum - initNum, num);
                // Only fills the free initialization slots, and no more than num. Example: with
                // maxCommonInitTaskNum 5 and 3 running, at most 2 new init tasks are read, even if
                // num is larger.
                sql = "select * from " + taskListTempTable + " where status=0 and initStatus=0 " + taskIdFilterStr + " limit 0," + newInitNum;
                List<Map<String, Object>> temp = jdbcTemplate.queryForList(sql, taskIdArgs.toArray());
                tempRows.addAll(temp);
                logger.info("----获取待运行初始化任务数量：" + temp.size() + "----");
                num = num - temp.size();
            }

            // Whatever num remains after the init rows goes first to per-minute rows
            // (updateTimeType 1), then to per-hour rows (updateTimeType 0); e.g. num 10 with 2
            // init rows and 5 minute rows leaves 3 for hourly rows.
            if (num > 0) {
                sql = "select * from " + taskListTempTable + " where status=0 and initStatus!=0 and updateTimeType=1 " + taskIdFilterStr + " limit 0," + num;
                List<Map<String, Object>> temp = jdbcTemplate.queryForList(sql, taskIdArgs.toArray());
                tempRows.addAll(temp);
                logger.info("----获取待运行的按分钟更新的非初始化任务数量：" + temp.size() + "----");
                num = num - temp.size();
            }

            if (num > 0) {
                sql = "select * from " + taskListTempTable + " where status=0 and initStatus!=0 and updateTimeType=0 " + taskIdFilterStr + " limit 0," + num;
                List<Map<String, Object>> temp = jdbcTemplate.queryForList(sql, taskIdArgs.toArray());
                tempRows.addAll(temp);
                logger.info("----获取待运行的按小时更新的非初始化任务数量：" + temp.size() + "----");
            }

            // Queue rows are not marked here; their status stays 0 until updateTasks writes the
            // task's new status, so a caller that does not pass the ids it already holds can
            // receive the same taskId again.
            for (Map<String, Object> tempRow : tempRows) {
                int initStatus = NumberUtils.toInt(String.valueOf(tempRow.get("initStatus")), 0);
                String taskId = (String) tempRow.get("taskId");
                sql = "select * from " + taskTable + " where id = ?";
                // queryForMap needs exactly one task row; a missing id throws outside the per-row
                // try, which ends the loop and returns only the tasks built so far.
                Map<String, Object> spiderTaskInfoMap = jdbcTemplate.queryForMap(sql, taskId);
                // Only WEB tasks are built; a row of another type is skipped without giving its
                // slot back to num.
                if(((String)spiderTaskInfoMap.get("spiderTaskType_id")).trim().equals("WEB")) {
                    try {
                        // Task fields are filled from queue columns of the same name, and a new
                        // random zkId is set on each fetch, so one queue row read twice gets two
                        // different zkIds.
                        Task t = (Task) initObject(tempRow, Task.class);
                        t.setZkId(UUID.randomUUID().toString());
                        t.setTaskName((String) spiderTaskInfoMap.getOrDefault("taskName", ""));
                        int interfaceStatus = (int) spiderTaskInfoMap.getOrDefault("interfaceStatus", 0);
                        String dbName = (String) spiderTaskInfoMap.get("indexdb");
                        String id = (String) spiderTaskInfoMap.get("id");

                        sql = "select * from " + spiderTaskCommonConfigTable + " where spiderTaskInfo_id = ?";
                        // One common config row per task is expected; its id keys the header,
                        // regexp, xpath and export lookups, and a failure from here on skips only
                        // this row.
                        Map<String, Object> spiderTaskCommonConfigMap = jdbcTemplate.queryForMap(sql, id);
                        String taskConfig_id = (String) spiderTaskCommonConfigMap.get("id");

                        HashMap<String, String> headerMap = getHeaderMap(taskConfig_id);
                        List<RegexpConf> regexpConfList = getRegexConfList(taskConfig_id);
                        List<XpathConf> xpathConfList = getXpathConfList(taskConfig_id);
                        List<ExportInfo> exportInfoList = getExportInfoList(taskConfig_id);

                        // initStatus here comes from the queue row, while getSpiderCommonTaskInfo
                        // picks the scan depth from the task row's own initStatus.
                        SpiderCommonTaskInfo spi = getSpiderCommonTaskInfo(spiderTaskInfoMap, spiderTaskCommonConfigMap, headerMap, regexpConfList, xpathConfList, exportInfoList, dbName, interfaceStatus, initStatus);
                        t.setSpiderCommonTaskInfo(spi);
                        tasks.add(t);
                    } catch (Exception e) {
                        e.printStackTrace();
                        logger.error(e.getMessage(), e);
                    }
                }
            }
            logger.info("取到" + tasks.size() + "个新任务");
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }

        return tasks;
    }

    /*
     * 获取新的任务
     * @param num:获取的任务数量
     * @return
     * */
    @Override
    public List<Task> getNewTasks(int num) {
        // Same as the two-argument form with nothing excluded.
        return getNewTasks(num, new ArrayList<String>());
    }

    /*
     * 更新数据库中的任务状态，任务开始，任务完成需要对应更新数据库中任务状态
     * @param task:任务信息
     * @return
     * */
    @Override
    public boolean updateTasks(Task task) {
        try {
            String sql = "SELECT * FROM " + spiderTaskStatusTable + " WHERE spiderTaskInfo_id = ?";
            // The task's status row is loaded once; the steps below change its fields in memory
            // and save them with a single UPDATE.
            SpiderTaskStatus sts = (SpiderTaskStatus) initObject(jdbcTemplate.queryForMap(sql, task.getSpiderCommonTaskInfo().getId()), SpiderTaskStatus.class);

            // The code read from the table is kept so that a 9 can be restored after the
            // transitions below.
            int taskStatus = sts.getTaskStatus();
            // A status of 0 or 1, or -1 with updateNum 0, counts as the first (init) run and
            // anything else as an update run. READY then writes 0 or 4 with the matching start
            // time, e.g. a row at 2 whose task is READY again becomes 4 with a new
            // lastUpdateStartTime.
            if (task.getStatus() == Task.TASK_STATU.READY) {
                if (sts.getTaskStatus() == 0 || sts.getTaskStatus() == 1 || (sts.getTaskStatus() == -1 && sts.getUpdateNum() == 0)) {
                    sts.setInitStartTime(new Date());
                    sts.setTaskStatus(0);
                } else {
                    sts.setLastUpdateStartTime(new Date());
                    sts.setTaskStatus(4);
                }
            }
            // RUNNING maps to 1 for an init run and 3 for an update run; no times change.
            if (task.getStatus() == Task.TASK_STATU.RUNNING) {
                if (sts.getTaskStatus() == 0 || sts.getTaskStatus() == 1 || (sts.getTaskStatus() == -1 && sts.getUpdateNum() == 0)) {
                    sts.setTaskStatus(1);
                } else {
                    sts.setTaskStatus(3);
                }
            }
            // DONE ends the run at the task's lastModify time; an init run becomes 2, while an
            // update run becomes 4 and bumps updateNum, e.g. 4 with updateNum 3 becomes 4 with
            // updateNum 4.
            if (task.getStatus() == Task.TASK_STATU.DONE) {
                if (sts.getTaskStatus() == 0 || sts.getTaskStatus() == 1 || (sts.getTaskStatus() == -1 && sts.getUpdateNum() == 0)) {
                    sts.setInitEndTime(new Date(task.getLastModify()));
                    sts.setTaskStatus(2);
                } else {
                    sts.setLastUpdateEndTime(new Date(task.getLastModify()));
                    sts.setTaskStatus(4);
                    sts.setUpdateNum(sts.getUpdateNum() + 1);
                }
            }
            // ERROR always writes -1 and picks the init or update end time by updateNum alone, so
            // a failed first run keeps updateNum 0 and is still treated as init on its next READY.
            if (task.getStatus() == Task.TASK_STATU.ERROR) {
                sts.setTaskStatus(-1);
                if (sts.getUpdateNum() == 0) {
                    sts.setInitEndTime(new Date(task.getLastModify()));
                } else {
                    sts.setLastUpdateEndTime(new Date(task.getLastModify()));
                }
            }
            // Null dates stay null in the UPDATE; the others are sent as text in this pattern.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String initStartTime = sts.getInitStartTime() == null ? null : sdf.format(sts.getInitStartTime());
            String initEndTime = sts.getInitEndTime() == null ? null : sdf.format(sts.getInitEndTime());
            String lastUpdateStartTime = sts.getLastUpdateStartTime() == null ? null : sdf.format(sts.getLastUpdateStartTime());
            String lastUpdateEndTime = sts.getLastUpdateEndTime() == null ? null : sdf.format(sts.getLastUpdateEndTime());

            // A row that was 9 stays 9 whatever the task reported, though its times and updateNum
            // are still saved.
            if (taskStatus == 9) {
                sts.setTaskStatus(9);
            }

            // taskStatus is written as a literal number, the other values as bound parameters.
            sql = "UPDATE " + spiderTaskStatusTable + " set taskStatus=" + sts.getTaskStatus() + ",initStartTime=?" +
                    ",initEndTime=?,lastUpdateStartTime=?,lastUpdateEndTime=?" +
                    ",updateNum=?" + " where spiderTaskInfo_id=?";
            jdbcTemplate.update(sql, initStartTime, initEndTime, lastUpdateStartTime, lastUpdateEndTime,
                    String.valueOf(sts.getUpdateNum()), task.getSpiderCommonTaskInfo().getId());

            //更新任务临时表状态
            String doneTime = null;
            // doneTime is set only for DONE and ERROR; every other state writes null into the
            // queue row.
            if (task.getStatus() == Task.TASK_STATU.DONE || task.getStatus() == Task.TASK_STATU.ERROR) {
                doneTime = sdf.format(new Date(task.getLastModify()));
            }
            sql = "UPDATE " + taskListTempTable + " set status=?,doneTime=? where id=?";
            // The queue status column holds the ordinal of Task.TASK_STATU, so reordering that
            // enum changes what the queries on status 0, 1, 2 and 3 select.
            jdbcTemplate.update(sql, String.valueOf(task.getStatus().ordinal()), doneTime, task.getId());
            logger.info("更新任务临时表：" + sql);

            // Only a finished init run (status 2) sets the task row's initStatus to 1, which moves
            // it from the init insert of generateTaskList to the hourly or minute inserts; a row
            // held at 9 is never changed here.
            if (task.getStatus() == Task.TASK_STATU.DONE) {
                if (sts.getTaskStatus() == 2) {
                    sql = "UPDATE " + taskTable + " set initStatus = '1' where id=?";
                    jdbcTemplate.update(sql, task.getSpiderCommonTaskInfo().getId());
                }
            }

            if (task.getStatus() == Task.TASK_STATU.DONE || task.getStatus() == Task.TASK_STATU.ERROR) {
                SpiderTaskLog taskLog = new SpiderTaskLog();

                taskLog.setId(UUID.randomUUID().toString());
                taskLog.setTaskId(task.getSpiderCommonTaskInfo().getId());
                taskLog.setTaskName(task.getTaskName());

                // Log type 0 marks an init run (finished, or failed with updateNum 0) and type 1
                // an update run; a row held at 9 therefore logs as 1.
                if (sts.getTaskStatus() == 2 || (sts.getTaskStatus() == -1 && sts.getUpdateNum() == 0)) {
                    taskLog.setType(0);
                } else {
                    taskLog.setType(1);
                }

                // Start is the task's inTime and end its lastModify, both epoch milliseconds
                // turned into Date and formatted with the same pattern as above.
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

                sql = "insert into " + spiderTaskLogTable + "(id,taskId,taskName,type,startTime,endTime,mainHtmlCode,urlCountNum,urlNum,errUrlNum,noContentHtmlNum,warnUrlHtmlNum,memo,inTime)" +
                        " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                jdbcTemplate.update(sql, taskLog.getId(), taskLog.getTaskId(), taskLog.getTaskName(),
                        taskLog.getType(), sdf.format(taskLog.getStartTime()), sdf.format(taskLog.getEndTime()),
                        taskLog.getMainHtmlCode(), taskLog.getUrlCountNum(), taskLog.getUrlNum(),
                        taskLog.getErrUrlNum(), taskLog.getNoContentHtmlNum(), taskLog.getWarnUrlHtmlNum(),
                        taskLog.getMemo(), sdf.format(taskLog.getInTime()));
            }

            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return false;
        }
    }

    /*
     * 任务下发到具体的任务分析节点
     * 1.从任务注册map中移除该任务
     * 2.下发具体的任务到具体的任务分析节点
     * @param task:任务信息
     * @return : 下发情况，成功 or 失败
     * */
    @Override
    public boolean scheduleTask(Task task) {
        try {
            // removeTask runs before the hand-off to the analyzer; an exception from either step
            // is logged and reported as false.
            removeTask(task, CommonProperty.COMMON_TASK_REGISTER_MAP);
            return taskAnalyzeMethod.acceptTask(task);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return false;
        }
    }

    /*
     * 获取已注册的任务列表，并修正超时和重试任务的状态
     * @return : 任务列表
     * */
    @Override
    public List<Task> getTasksList() {
        List<Task> tasks = new LinkedList<>();
        try {
            // Each registry value is parsed from its JSON text into a new Task, so the status
            // changes below affect only the returned list, not the registry itself.
            CommonProperty.COMMON_TASK_REGISTER_MAP.forEach((taskId, jo) -> {
                Task tri = JSONObject.parseObject(jo.toString(), Task.class);
                if (Task.TASK_STATU.DONE != tri.getStatus()) {
                    if (tri.getStatus() == Task.TASK_STATU.RUNNING) {
                        // Example: with a wait limit of 60,000 ms, a RUNNING task last modified 61
                        // seconds ago is turned back to READY and its duplication flag is cleared
                        // on the returned copy.
                        if (System.currentTimeMillis() - tri.getLastModify() >= CommonProperty.TASK_UPADTE_MAX_WAIT_TIME) {
                            // 任务超时，需要重新下发
                            tri.setStatus(Task.TASK_STATU.READY);
                            tri.getSpiderCommonTaskInfo().setDupliction(false);
                            logger.info("任务异常，需要重新下发，临时修改任务属性，关闭排重器，taskId:" + tri.getSpiderCommonTaskInfo().getId());
                        }
                    }

                    // READY and ERROR share one rule: at or above MAX_RETRY_TIME the task becomes
                    // ERROR, below it READY, so an ERROR task with retries left is offered again;
                    // retryTimes is not incremented here.
                    if (tri.getStatus() == Task.TASK_STATU.READY || tri.getStatus() == Task.TASK_STATU.ERROR) {
                        // 判断重试次数，达到2次则认为任务出错
                        if (tri.getRetryTimes() >= CommonProperty.MAX_RETRY_TIME) {
                            tri.setStatus(Task.TASK_STATU.ERROR);
                        } else {
                            tri.setStatus(Task.TASK_STATU.READY);
                        }
                    }
                }
                // DONE tasks are added unchanged, like every other entry.
                tasks.add(tri);
            });
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return tasks;
    }

    @Override
    public void resetRunningTaskStatus() {
        // Rolls interrupted runs back to the codes updateTasks writes before a run starts: 1
        // becomes 0 with the init times cleared, and 3 becomes 4 with the update times cleared.
        String sql = "UPDATE " + spiderTaskStatusTable + " SET taskStatus=0,initStartTime=null,initEndTime=null WHERE taskStatus=1";
        jdbcTemplate.execute(sql);

        sql = "UPDATE " + spiderTaskStatusTable + " SET taskStatus=4,lastUpdateStartTime=null,lastUpdateEndTime=null WHERE taskStatus=3";
        jdbcTemplate.execute(sql);

        // With the queue emptied, the next generateTaskList can insert fresh rows for every
        // eligible task.
        sql = "DELETE FROM " + taskListTempTable;
        jdbcTemplate.execute(sql);
    }

    public void generateTaskList() {
        logger.info("=====================GenerateTaskListJob start========================");
        try {
            // The hour (0 to 23) is pasted both into the hour column and into a column name, e.g.
            // hour 14 selects tasks with tt.u14=1.
            int hour = getCurrentHour();

            // A task is skipped while it has any queue row whose status is not 2 or that was
            // queued in the current hour, so it is queued at most once per hour. The join also
            // requires a status row for the task and excludes taskStatus 9.
            String insertUpdateSql = "insert into " + taskListTempTable + "(id,taskId,taskName,status,initTime,updateTimeType,updateMinute,hour) " +
                    "select UUID(),tt.id,tt.taskName,0,NOW(),tt.updateTimeType,tt.updateMinute,'" + hour + "' from " + taskTable + " as tt," + spiderTaskStatusTable + " as dsts " +
                    "where tt.id not in ( select taskId from " + taskListTempTable + " where status <> 2 OR hour ='" + hour + "') " +
                    "and tt.updateTimeType=0 and tt.u" + hour + "=1 and tt.status=1 and tt.initStatus=1 " +
                    "and dsts.spiderTaskInfo_id=tt.id and dsts.taskStatus!=9 and tt.spiderTaskType_id in (" + spiderTaskTypeStr + ")";
            jdbcTemplate.execute(insertUpdateSql);

            // Per-minute tasks have no hourly column check; once cleanTaskList deletes their
            // finished row after updateMinute minutes, the hour check no longer blocks them, so
            // they can be queued again within the same hour.
            insertUpdateSql = "insert into " + taskListTempTable + "(id,taskId,taskName,status,initTime,updateTimeType,updateMinute,hour) " +
                    "select UUID(),tt.id,tt.taskName,0,NOW(),tt.updateTimeType,tt.updateMinute,'" + hour + "' from " + taskTable + " as tt," + spiderTaskStatusTable + " as dsts " +
                    "where tt.id not in ( select taskId from " + taskListTempTable + " where status <> 2 OR hour ='" + hour + "') " +
                    "and tt.updateTimeType=1 and tt.status=1 and tt.initStatus=1 " +
                    "and dsts.spiderTaskInfo_id=tt.id and dsts.taskStatus!=9 and tt.spiderTaskType_id in (" + spiderTaskTypeStr + ")";
            jdbcTemplate.execute(insertUpdateSql);

            // Tasks with initStatus 0 are queued with initStatus 0 whatever their updateTimeType.
            // Each insert's subquery sees the rows added by the earlier ones, so a task is not
            // queued twice in one run.
            String insertInitSql = "insert into " + taskListTempTable + "(id,taskId,taskName,status,initStatus,initTime,updateTimeType,updateMinute,hour) " +
                    "select UUID(),tt.id,tt.taskName,0,0,NOW(),tt.updateTimeType,tt.updateMinute,'" + hour + "' from " + taskTable + " as tt," + spiderTaskStatusTable + " as dsts " +
                    "where tt.id not in ( select taskId from " + taskListTempTable + " where status <> 2 OR hour ='" + hour + "') " +
                    "and tt.status=1 and tt.initStatus=0 " +
                    "and dsts.spiderTaskInfo_id=tt.id and dsts.taskStatus!=9 and tt.spiderTaskType_id in (" + spiderTaskTypeStr + ")";
            jdbcTemplate.execute(insertInitSql);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        logger.info("=====================GenerateTaskListJob end========================");
    }

    public void cleanTaskList() {
        logger.info("=====================CleanTaskListJob start========================");
        // Only rows with status 2 or 3 are read; each is expected to carry doneTime,
        // updateTimeType and updateMinute.
        String sql = "select * from " + taskListTempTable + " where status=2 OR status=3";
        List<Map<String, Object>> res = jdbcTemplate.queryForList(sql);
        for (Map obj : res) {
            String id = (String) obj.get("id");
            Date doneTime = (Date) obj.get("doneTime");
            int updateTimeType = (int) obj.get("updateTimeType");
            int updateMinute = (int) obj.get("updateMinute");
            if (updateTimeType == 1) {
                // Per-minute rows expire after updateMinute minutes, e.g. 30 gives 1,800,000 ms
                // since doneTime; all other rows expire after aliveMill, one hour.
                if (System.currentTimeMillis() - doneTime.getTime() >= updateMinute * 60 * 1000L) {
                    String delSql = "delete from " + taskListTempTable + " where id=?";
                    jdbcTemplate.update(delSql, id);
                }
            } else {
                if (System.currentTimeMillis() - doneTime.getTime() >= aliveMill) {
                    String delSql = "delete from " + taskListTempTable + " where id=?";
                    jdbcTemplate.update(delSql, id);
                }
            }
        }
        logger.info("=====================CleanTaskListJob end========================");
    }

    private int getCurrentHour() {
        // Calendar.getInstance(Locale) uses the JVM's default time zone, so the hour follows that
        // zone; the locale does not change HOUR_OF_DAY.
        return Calendar.getInstance(Locale.CHINA).get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Creates an instance with the no-argument constructor and copies map values into fields
     * declared on the class itself whose names match the keys. Only fields whose type name ends in
     * int, Integer, String or Date are set: a missing number becomes 0, a missing String or Date
     * null, and other fields keep their defaults. A value of the wrong type makes set throw, and
     * any exception yields null instead of an object.
     */
    private Object initObject(Map<String, Object> kv, Class<?> objClass) throws InstantiationException, IllegalAccessException {
        try {
            Object obj = objClass.newInstance();
            Field[] fs = objClass.getDeclaredFields();
            for (Field f : fs) {
                f.setAccessible(true);
                String fieldType = f.getType().toString();
                if (fieldType.endsWith("int") || fieldType.endsWith("Integer")) {
                    String key = f.getName();
                    Object value = kv.get(key) == null ? 0 : kv.get(key);
                    f.set(obj, value);
                }
                if (fieldType.endsWith("String") || fieldType.endsWith("Date")) {
                    String key = f.getName();
                    Object value = kv.get(key);
                    f.set(obj, value);
                }
            }
            return obj;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Each regexp row of this config becomes one RegexpConf, in query order.
     */
    private List<RegexpConf> getRegexConfList(String taskConfig_id){
        List<RegexpConf> list = new ArrayList<>();
        String sql = "select * from " + regexpConfTable + " where taskConfig_id=?";

        List<Map<String, Object>> regexRes = jdbcTemplate.queryForList(sql, taskConfig_id);
        for (Map<String, Object> regex : regexRes) {
            try {
                list.add((RegexpConf) initObject(regex, RegexpConf.class));
            } catch (InstantiationException e) {
                e.printStackTrace();
                logger.error(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                logger.error(e.getMessage(), e);
            }
        }

        return list;
    }

    /**
     * Each xpath row of this config becomes one XpathConf, in query order.
     */
    private List<XpathConf> getXpathConfList(String taskConfig_id){
        List<XpathConf> list = new ArrayList<>();
        String sql = "select * from " + xpathConfTable + " where taskConfig_id=?";

        List<Map<String, Object>> xpathRes = jdbcTemplate.queryForList(sql, taskConfig_id);
        for (Map<String, Object> xpath : xpathRes) {
            try {
                list.add((XpathConf) initObject(xpath, XpathConf.class));
            } catch (InstantiationException e) {
                e.printStackTrace();
                logger.error(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                logger.error(e.getMessage(), e);
            }
        }

        return list;
    }

    /**
     * Each export row of this config becomes one ExportInfo, in query order.
     */
    private List<ExportInfo> getExportInfoList(String taskConfig_id){
        List<ExportInfo> list = new ArrayList<>();
        String sql = "select * from " + exportInfoTable + " where taskConfig_id=?";

        List<Map<String, Object>> exportInfoRes = jdbcTemplate.queryForList(sql, taskConfig_id);
        for (Map<String, Object> exportInfo : exportInfoRes) {
            try {
                list.add((ExportInfo) initObject(exportInfo, ExportInfo.class));
            } catch (InstantiationException e) {
                e.printStackTrace();
                logger.error(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                logger.error(e.getMessage(), e);
            }
        }

        return list;
    }

    /**
     * Header rows become name-to-value pairs; when two rows share a name, the later one wins.
     */
    private HashMap<String, String> getHeaderMap(String taskConfig_id){
        HashMap<String, String> headerMap = new HashMap<>();
        String sql = "select * from " + spiderHeaderInfoTable + " where taskConfig_id=?";
        List<Map<String, Object>> headerInfoRes = jdbcTemplate.queryForList(sql, taskConfig_id);
        for (Map<String, Object> headerInfo : headerInfoRes) {
            headerMap.put((String) headerInfo.get("name"), (String) headerInfo.get("value"));
        }
        return headerMap;
    }

    /**
     * Copies task row and config row columns into one info object. Numeric flags count as true
     * only when their text is exactly 1, so 2 gives false.
     */
    private SpiderCommonTaskInfo getSpiderCommonTaskInfo(Map<String, Object> spiderTaskInfoMap, Map<String, Object> spiderTaskCommonConfigMap, HashMap<String, String> headerMap, List<RegexpConf> regexpConfList, List<XpathConf> xpathConfList, List<ExportInfo> exportInfoList, String dbName, int interfaceStatus, int initStatus) {
        SpiderCommonTaskInfo info = new SpiderCommonTaskInfo();
        info.setId((String) spiderTaskInfoMap.get("id"));
        info.setMainUrl((String) spiderTaskInfoMap.get("mainUrl"));
        info.setDomainSite(DomainUtils.getDomainSite(info.getMainUrl()));
        info.setWebSite(DomainUtils.getWebSite(info.getMainUrl()));
        info.setCatalogName(DomainUtils.getCatalogName(info.getMainUrl()));
        info.setInterfaceStatus(interfaceStatus);
        info.setInitStatus(initStatus);
        info.setHeaderMap(headerMap);
        // proxy 0 turns the proxy off and blanks host and port; any other value turns it on, and a
        // port that is not a number becomes 0 through NumberUtils.toInt.
        if ((int) spiderTaskCommonConfigMap.get("proxy") == 0) {
            info.setUseProxy(false);
            info.setProxyHost("");
            info.setProxyPort(0);
        } else {
            info.setUseProxy(true);
            info.setProxyHost((String) spiderTaskCommonConfigMap.get("proxyUrl"));
            info.setProxyPort(NumberUtils.toInt((String) spiderTaskCommonConfigMap.get("proxyPort")));
        }
        info.setCrules((Integer) spiderTaskInfoMap.get("crules"));
        // sleepTime falls back to 2000 and threadNum to 3 both when the column is absent and when
        // its text is not a number.
        info.setSleepTime(NumberUtils.toInt(spiderTaskInfoMap.getOrDefault("sleepTime", "2000").toString(), 2000));
        info.setThreadNum(NumberUtils.toInt(spiderTaskInfoMap.getOrDefault("threadNum", 3).toString(), 3));
        info.setRender((Integer) spiderTaskInfoMap.get("render"));
        // Scan depth follows the task row's initStatus: 0 uses initDepth, anything else
        // updateDepth.
        if ((int) spiderTaskInfoMap.get("initStatus") == 0) {
            info.setScanDepth((Integer) spiderTaskInfoMap.get("initDepth"));
        } else {
            info.setScanDepth((Integer) spiderTaskInfoMap.get("updateDepth"));
        }
        if ((int) spiderTaskInfoMap.get("dupliction") == 0) {
            info.setDupliction(false);
        } else {
            info.setDupliction(true);
        }
        info.setCrawlType((Integer) spiderTaskInfoMap.get("crawlType"));
        info.setUrlIncluding((String) spiderTaskCommonConfigMap.get("urlIncluding"));
        info.setUrlIncCase(spiderTaskCommonConfigMap.get("urlIncCase").toString().equals("1") ? true : false);
        info.setUrlIncRegexp(spiderTaskCommonConfigMap.get("urlIncRegexp").toString().equals("1") ? true : false);
        info.setUrlIncAnd(spiderTaskCommonConfigMap.get("urlIncAnd").toString().equals("1") ? true : false);
        info.setUrlExcluding((String) spiderTaskCommonConfigMap.get("urlExcluding"));
        info.setUrlExcCase(spiderTaskCommonConfigMap.get("urlExcCase").toString().equals("1") ? true : false);
        info.setUrlExcRegexp(spiderTaskCommonConfigMap.get("urlExcRegexp").toString().equals("1") ? true : false);
        info.setUrlExcAnd(spiderTaskCommonConfigMap.get("urlExcAnd").toString().equals("1") ? true : false);
        info.setAnchorTxtIncluding((String) spiderTaskCommonConfigMap.get("anchorTxtIncluding"));
        info.setAnchorTxtIncCase(spiderTaskCommonConfigMap.get("anchorTxtIncCase").toString().equals("1") ? true : false);
        info.setAnchorTxtIncRegexp(spiderTaskCommonConfigMap.get("anchorTxtIncRegexp").toString().equals("1") ? true : false);
        info.setAnchorTxtIncAnd(spiderTaskCommonConfigMap.get("anchorTxtIncAnd").toString().equals("1") ? true : false);
        info.setAnchorTxtExcluding((String) spiderTaskCommonConfigMap.get("anchorTxtExcluding"));
        info.setAnchorTxtExcCase(spiderTaskCommonConfigMap.get("anchorTxtExcCase").toString().equals("1") ? true : false);
        info.setAnchorTxtExcRegexp(spiderTaskCommonConfigMap.get("anchorTxtExcRegexp").toString().equals("1") ? true : false);
        info.setAnchorTxtExcAnd(spiderTaskCommonConfigMap.get("anchorTxtExcAnd").toString().equals("1") ? true : false);
        String pageParam = (String) spiderTaskCommonConfigMap.get("pageParam");
        info.setPageParamList(getPageParamList(pageParam));
        info.setPreinstallMap(getPreinstallMap(spiderTaskInfoMap));
        info.setMethod((Integer) spiderTaskCommonConfigMap.get("method"));
        info.setRegexpConfList(regexpConfList);
        info.setXpathConfList(xpathConfList);
        info.setExportList(exportInfoList);
        info.setAutoFormat(spiderTaskInfoMap.get("autotypeStatus").toString().equals("1") ? true : false);
        info.setNeedShowContent(spiderTaskInfoMap.get("showContentStatus").toString().equals("1") ? true : false);
        info.setType((Integer) spiderTaskInfoMap.get("type"));
        info.setDbName(dbName);
        info.setPluginsPath(spiderTaskInfoMap.getOrDefault("pluginsPath", "").toString());

        return info;
    }

    /**
     * Fixed upper-case keys in a fixed order, which the LinkedHashMap keeps; c7 to c9 and
     * weighting are read through toString, the others by a cast to String.
     */
    private LinkedHashMap<String, String> getPreinstallMap(Map<String, Object> spiderTaskInfoMap) {
        LinkedHashMap<String, String> preinstallMap = new LinkedHashMap<>();
        preinstallMap.put("SITECODE", (String) spiderTaskInfoMap.get("siteCode"));
        preinstallMap.put("SHENG", (String) spiderTaskInfoMap.get("sheng"));
        preinstallMap.put("SHI", (String) spiderTaskInfoMap.get("shi"));
        preinstallMap.put("XIAN", (String) spiderTaskInfoMap.get("xian"));
        preinstallMap.put("WEIGHTING", spiderTaskInfoMap.get("weighting").toString());
        preinstallMap.put("CLASSIFICATION", (String) spiderTaskInfoMap.get("classificationName"));
        preinstallMap.put("C1", (String) spiderTaskInfoMap.get("c1"));
        preinstallMap.put("C2", (String) spiderTaskInfoMap.get("c2"));
        preinstallMap.put("C3", (String) spiderTaskInfoMap.get("c3"));
        preinstallMap.put("C4", (String) spiderTaskInfoMap.get("c4"));
        preinstallMap.put("C5", (String) spiderTaskInfoMap.get("c5"));
        preinstallMap.put("C6", (String) spiderTaskInfoMap.get("c6"));
        preinstallMap.put("C7", spiderTaskInfoMap.get("c7").toString());
        preinstallMap.put("C8", spiderTaskInfoMap.get("c8").toString());
        preinstallMap.put("C9", spiderTaskInfoMap.get("c9").toString());
        return preinstallMap;
    }

    private List<String[]> getPageParamList(String pageParam) {
        List<String[]> pageParamList = new ArrayList<>();

        if (!StringUtils.isEmpty(pageParam)) {
            String[] pages = pageParam.split("@@@@@");
            if (pages != null && pages.length > 0) {
                for (String s : pages) {
                    if (!StringUtils.isEmpty(s)) {
                        String[] ss = s.split("\\$\\$\\$\\$\\$");
                        if (ss != null && ss.length == 2) {
                            pageParamList.add(ss);
                        }
                    }
                }
            }
        }
        return pageParamList;
    }
}
