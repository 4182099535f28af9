/*
 * Defines what a task source offers the master scheduler: fetching new tasks, reporting status
 * updates, dispatching a task and listing the tasks it currently tracks. The default methods build
 * on the abstract ones: each status list filters a fresh result of getTasksList, and removeTask
 * drops a task's entry from whichever register map the caller passes, keyed by the id of the
 * task's info object.
 */
package com.zalnenor.webspider.core.master;

import com.alibaba.fastjson.JSONObject;
import com.zalnenor.webspider.entity.Task;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @Description: 任务调度用Master接口
 */
public interface MasterMethodFace {


    /**
     * 获取新的任务，在任务内部自行规定是否 每次都能执行
     *
     * @param num 任务数量
     * @return
     */
    public List<Task> getNewTasks(int num);

    /**
     * 获取新的任务，在任务内部自行规定是否 每次都能执行
     *
     * @param num         任务数量
     * @param taskIdFilt  过滤ID列表
     * @return
     */
    public List<Task> getNewTasks(int num, List<String> taskIdFilt);

    /**
     * 更新任务 （返回true时，才会将任务移除调度列表）
     *
     * @param task
     * @return
     */
    public boolean updateTasks(Task task);

    /**
     * 安排任务 （返回true时，才认为任务已下发成功，等待更新；返回false时，自行移除任务）
     *
     * @param task
     * @return
     */
    public boolean scheduleTask(Task task);

    /**
     * 从注册map中移除任务
     *
     * @param task
     * @param taskRegisterMap
     * @return
     */
    public default boolean removeTask(Task task, Map<String, JSONObject> taskRegisterMap){
        // Common-task info is checked first, so a task carrying both kinds of info is removed by
        // its common id; a task with neither removes nothing, and true is returned in every case.
        if(task.getSpiderCommonTaskInfo()!=null){
            taskRegisterMap.remove(task.getSpiderCommonTaskInfo().getId());
        }else if(task.getSpiderSourceTaskInfo()!=null){
            taskRegisterMap.remove(task.getSpiderSourceTaskInfo().getId());
        }
        return true;
    }


    /**
     * 获取任务列表
     *
     * @return
     */
    public List<Task> getTasksList();

    /**
     * 重置正在执行的任务
     */
    public void resetRunningTaskStatus();

    /**
     * 获取任务列表（READY）
     *
     * @return
     */
    public default List<Task> getReadyTaskList() {
        // Calls getTasksList on every invocation, so the result reflects whatever status
        // adjustments the implementation applies there; adding to or removing from the returned
        // list does not change the tracked set.
        List<Task> res = new LinkedList<>();
        List<Task> tris = getTasksList();
        for (Task tri : tris) {
            if (tri.getStatus() == Task.TASK_STATU.READY) {
                res.add(tri);
            }
        }
        return res;
    }

    /**
     * 获取完成列表（Done）
     *
     * @return
     */
    public default List<Task> getDoneTaskList() {
        List<Task> res = new LinkedList<>();
        List<Task> tris = getTasksList();
        for (Task tri : tris) {
            if (tri.getStatus() == Task.TASK_STATU.DONE) {
                res.add(tri);
            }
        }
        return res;
    }

    /**
     * 获取执行列表（RUNNING）
     *
     * @return
     */
    public default List<Task> getRunningTaskList() {
        List<Task> res = new LinkedList<>();
        List<Task> tris = getTasksList();
        for (Task tri : tris) {
            if (tri.getStatus() == Task.TASK_STATU.RUNNING) {
                res.add(tri);
            }
        }
        return res;
    }

    /**
     * 获取错误列表（ERROR）
     *
     * @return
     */
    public default List<Task> getErrorTaskList() {
        // Same filter as the lists above, keeping tasks whose status is ERROR; an empty task list
        // gives an empty result from all four list methods.
        List<Task> res = new LinkedList<>();
        List<Task> tris = getTasksList();
        for (Task tri : tris) {
            if (tri.getStatus() == Task.TASK_STATU.ERROR) {
                res.add(tri);
            }
        }
        return res;
    }

}
