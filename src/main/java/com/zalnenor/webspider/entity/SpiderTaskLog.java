/*
 * Plain Serializable holder for one crawl-run log row before it is inserted. Unlike
 * domain.SpiderTaskLog, every numeric field is a primitive int, so a counter the run never set
 * reads as 0, never null; the Date fields stay null until set. It has no annotations and no logic.
 */
package com.zalnenor.webspider.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Log of one finished crawl run, assembled by the task dispatchers for the insert into
 * DISSPIDER_SPIDER_TASK_LOG.
 */
public class SpiderTaskLog implements Serializable {

    private static final long serialVersionUID = 1L;

    //ID
    private String id;

    //任务id
    private String taskId;

    //任务名称
    private String taskName;

    //0 初始化抓取, 1 更新抓取, 2 元搜索
    private int type;

    /**
     * The setter keeps the caller's Date object itself, so a later change to that object also
     * changes this log.
     */
    private Date startTime;

    private Date endTime;

    //首页状态码
    private int mainHtmlCode;

    /**
     * These counters have no comment of their own; each starts at 0 and is only stored and
     * returned.
     */
    private int urlCountNum;

    private int urlNum;

    private int errUrlNum;

    private int noContentHtmlNum;

    private int warnUrlHtmlNum;

    //备注
    private String memo;

    /**
     * inTime is a plain Date like the others and stays null if never set.
     */
    private Date inTime;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getMainHtmlCode() {
        return mainHtmlCode;
    }

    public void setMainHtmlCode(int mainHtmlCode) {
        this.mainHtmlCode = mainHtmlCode;
    }

    public int getUrlCountNum() {
        return urlCountNum;
    }

    public void setUrlCountNum(int urlCountNum) {
        this.urlCountNum = urlCountNum;
    }

    public int getUrlNum() {
        return urlNum;
    }

    public void setUrlNum(int urlNum) {
        this.urlNum = urlNum;
    }

    public int getErrUrlNum() {
        return errUrlNum;
    }

    public void setErrUrlNum(int errUrlNum) {
        this.errUrlNum = errUrlNum;
    }

    public int getNoContentHtmlNum() {
        return noContentHtmlNum;
    }

    public void setNoContentHtmlNum(int noContentHtmlNum) {
        this.noContentHtmlNum = noContentHtmlNum;
    }

    public int getWarnUrlHtmlNum() {
        return warnUrlHtmlNum;
    }

    public void setWarnUrlHtmlNum(int warnUrlHtmlNum) {
        this.warnUrlHtmlNum = warnUrlHtmlNum;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Date getInTime() {
        return inTime;
    }

    public void setInTime(Date inTime) {
        this.inTime = inTime;
    }
}
