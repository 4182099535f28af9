/*
 * Runs the master side of the crawler on Spring timers: two jobs pass a task type and its
 * MasterMethodFace to taskProcess, a third generates and cleans the task list, and a fourth resets
 * running statuses once after start-up. Each taskProcess cycle clears finished and failed tasks
 * from the registry map, reschedules tasks in the ready state with a higher retry count, and then
 * fills free capacity with new tasks. Type 0 pairs with the common registry map and common task
 * ids, and type 1 with the source ones.
 */
package com.zalnenor.webspider.job;

import com.alibaba.fastjson.JSONObject;
import com.zalnenor.webspider.core.common.CommonProperty;
import com.zalnenor.webspider.core.master.MasterMethodFace;
import com.zalnenor.webspider.core.master.impl.CommonTaskMethod;
import com.zalnenor.webspider.core.master.impl.SourceTaskMethod;
import com.zalnenor.webspider.entity.Task;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class TaskJob {
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * 60,000 ms; as a fixedDelay the next run starts one minute after the previous run ends, so
     * runs of one job never overlap.
     */
    private static final long ONE_MINUTE = 1000 * 60;
    /**
     * Static, so the once-only reset holds for the whole class rather than per instance.
     */
    private static boolean needResetRunningTaskStatus = true;

    @Autowired
    private CommonTaskMethod commonTaskMethod;
    @Autowired
    private SourceTaskMethod sourceTaskMethod;

    /**
     * 普通采集任务处理
     */
    @Scheduled(initialDelay = 1000 * 30, fixedDelay = ONE_MINUTE)
    public void commonTaskJob() {
        logger.info("==============普通采集任务处理流程开始==============");
        taskProcess(0, commonTaskMethod);
        logger.info("==============普通采集任务处理流程结束==============");
        logger.info("********************************************");
    }

    /**
     * 元搜索采集任务处理
     */
    @Scheduled(initialDelay = 1000 * 30, fixedDelay = ONE_MINUTE)
    public void sourceTaskJob() {
        logger.info("==============元搜索采集任务处理流程开始==============");
        taskProcess(1, sourceTaskMethod);
        logger.info("==============元搜索采集任务处理流程结束==============");
        logger.info("********************************************");
    }

    /**
     * 定时job 生成并清理任务列表
     */
    @Scheduled(initialDelay = 1000 * 30, fixedDelay = ONE_MINUTE)
    public void generateAndCleanTaskListJob() {
        // 生成采集任务
        commonTaskMethod.generateTaskList();
        // 清理任务列表
        commonTaskMethod.cleanTaskList();
    }

    /**
     * 定时job 启动后重置运行中任务的状态（只执行一次）
     */
    @Scheduled(initialDelay = 1000 * 5, fixedDelay = ONE_MINUTE * 60 * 24 * 7)
    public void resetRunningTaskStatus() {
        // First run comes 5 s after start, ahead of the 30 s delay of the other jobs, so stale
        // running statuses are reset before any cycle. The delay ONE_MINUTE * 60 * 24 * 7 is
        // 604,800,000 ms (one week), computed as long; later runs find the flag false and do
        // nothing.
        if (needResetRunningTaskStatus) {
            logger.info("==============resetRunningTaskStatus start==============");
            commonTaskMethod.resetRunningTaskStatus();
            sourceTaskMethod.resetRunningTaskStatus();
            // Cleared only after both resets return; if either throws, the flag stays true and a
            // later run tries again.
            needResetRunningTaskStatus = false;
            logger.info("==============resetRunningTaskStatus end==============");
        }
    }

    /**
     * 任务处理
     */
    private void taskProcess(int taskType, MasterMethodFace masterMethod) {
        try {
            // Both maps are logged each cycle, whatever the task type.
            logger.info("COMMON_TASK_REGISTER_MAP:" + JSONObject.toJSONString(CommonProperty.COMMON_TASK_REGISTER_MAP));
            logger.info("SOURCE_TASK_REGISTER_MAP:" + JSONObject.toJSONString(CommonProperty.SOURCE_TASK_REGISTER_MAP));
            /** ①处理成功完成列表 */
            List<Task> success = masterMethod.getDoneTaskList();
            logger.info("有" + success.size() + "个成功完成任务需要处理");
            for (Task t : success) {
                // A task leaves the registry map only when updateTasks returns true; on a failed
                // update it stays registered.
                if (masterMethod.updateTasks(t))
                    masterMethod.removeTask(t,
                            taskType == 0 ? CommonProperty.COMMON_TASK_REGISTER_MAP
                                    : CommonProperty.SOURCE_TASK_REGISTER_MAP);
            }
            /** ②处理出现错误无法成功列表 */
            List<Task> errors = masterMethod.getErrorTaskList();
            logger.info("有" + errors.size() + "个任务出现错误，重试多次无法成功");
            // 跟新运行状态
            for (Task t : errors) {
                if (masterMethod.updateTasks(t))
                    masterMethod.removeTask(t,
                            taskType == 0 ? CommonProperty.COMMON_TASK_REGISTER_MAP
                                    : CommonProperty.SOURCE_TASK_REGISTER_MAP);
            }
            /** ③处理处于Ready的任务列表 */
            List<Task> readys = masterMethod.getReadyTaskList();
            logger.info("有" + readys.size() + "个任务需要重新下发");
            // Shared by the ready loop and the new-task loop, and overwritten for each task before
            // it is logged.
            String taskId = "";
            // 跟新运行状态
            for (Task t : readys) {
                taskId = getTaskId(t, taskType);
                // The task is taken out of the registry map before it is changed and rescheduled;
                // if scheduleTask fails, this loop does not put it back.
                masterMethod.removeTask(t,
                        taskType == 0 ? CommonProperty.COMMON_TASK_REGISTER_MAP
                                : CommonProperty.SOURCE_TASK_REGISTER_MAP);
                // For example, a task with retry count 2 is sent again with 3, and its in-time and
                // last-modify times are reset to now.
                t.setRetryTimes(t.getRetryTimes() + 1);
                t.setInTime(System.currentTimeMillis());
                t.setLastModify(System.currentTimeMillis());
                if (masterMethod.scheduleTask(t)) {
                    /** 1. 记录task重开日志 */
                    logger.info("任务:" + taskId + "重新下发");
                    logger.info(JSONObject.toJSON(t).toString());
                    // Saved twice: first with the new retry count and times, then again after the
                    // status is set to RUNNING.
                    masterMethod.updateTasks(t);
                    t.setStatus(Task.TASK_STATU.RUNNING);
                    masterMethod.updateTasks(t);
                } else {
                    logger.info("任务:" + taskId + "重新下发失败");
                }
            }
            /** ④获取额外的新任务到达 */
            List<Task> allT = masterMethod.getTasksList();// 运行中的任务
            List<String> taskIdList = null;
            /** 还可接收的新任务数 */
            int newNum = 0;
            // Free capacity is the maximum minus the running count, for example 10 − 7 = 3. If
            // more tasks run than the maximum, newNum is negative and is passed on as is. For any
            // other type, taskIdList stays null and newNum stays 0.
            if (taskType == 0) {
                taskIdList = allT.stream().map(task -> task.getSpiderCommonTaskInfo().getId())
                        .collect(Collectors.toList());
                newNum = CommonProperty.maxCommonTaskNum - allT.size();
            } else if (taskType == 1) {
                taskIdList = allT.stream().map(task -> task.getSpiderSourceTaskInfo().getId())
                        .collect(Collectors.toList());
                newNum = CommonProperty.maxSourceTaskNum - allT.size();
            }

            logger.info("现总计有" + allT.size() + "个在运行任务,还可以接收" + newNum + "个新任务");
            // The ids of the running tasks go along with the count requested.
            List<Task> newTasks = masterMethod.getNewTasks(newNum, taskIdList);
            logger.info("获取" + newTasks.size() + "个新任务");
            if (newTasks != null && newTasks.size() > 0) {
                for (Task ti : newTasks) {
                    taskId = getTaskId(ti, taskType);
                    // Each new task gets at most two scheduling attempts per cycle; if both fail,
                    // the failure is only logged and the task's status is left as it is.
                    if (masterMethod.scheduleTask(ti)) {
                        logger.info("下发新任务" + taskId + "成功");
                        masterMethod.updateTasks(ti);
                        ti.setStatus(Task.TASK_STATU.RUNNING);
                        masterMethod.updateTasks(ti);
                    } else {
                        // 下发失败时再尝试一次
                        if (masterMethod.scheduleTask(ti)) {
                            logger.info("下发新任务" + taskId + "成功");
                            masterMethod.updateTasks(ti);
                            ti.setStatus(Task.TASK_STATU.RUNNING);
                            masterMethod.updateTasks(ti);
                        } else {
                            logger.info("下发新任务" + taskId + "失败");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the rest of this cycle and is logged; the next run follows one
            // minute later.
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Returns an empty string for a type other than 0 or 1.
     */
    private String getTaskId(Task task, int taskType) {
        String taskId = "";
        if (taskType == 0) {
            taskId = task.getSpiderCommonTaskInfo().getId();
        } else if (taskType == 1) {
            taskId = task.getSpiderSourceTaskInfo().getId();
        }
        return taskId;
    }
}
