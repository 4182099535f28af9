/*
 * Read model for rows of the crawl-run log table, mapped by MyBatis-Plus and queried through its
 * ActiveRecord Model base. Every numeric column is a boxed Integer, so a NULL in the database
 * stays null here instead of turning into 0, and code that unboxes one must check for null first.
 * The three Date fields carry a fastjson format, so JSON sent to the pages holds readable
 * timestamps rather than epoch milliseconds. entity.SpiderTaskLog has the same fields, with
 * primitive ints and no annotations.
 */
package com.zalnenor.webspider.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.baomidou.mybatisplus.activerecord.Model;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import java.io.Serializable;
import java.util.Date;

/**
 * Log row of one finished crawl run, written by the task dispatchers with plain JDBC and read
 * here for the overview pages.
 */
@TableName("disspider_spider_task_log")
public class SpiderTaskLog extends Model<SpiderTaskLog> {

    private static final long serialVersionUID = 1L;

    //ID
    @TableId(value = "id", type = IdType.UUID)
    private String id;

    //任务id
    private String taskId;

    //任务名称
    private String taskName;

    //0 初始化抓取, 1 更新抓取, 2 元搜索
    private Integer type;

    /**
     * fastjson writes and parses this field with the pattern, to the second, so any milliseconds
     * are dropped in the JSON output.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date startTime;

    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date endTime;

    //首页状态码
    private Integer mainHtmlCode;

    /**
     * These numeric columns have no comment of their own and are only stored and returned; like
     * every Integer here, each is null rather than 0 when its column is NULL.
     */
    private Integer urlCountNum;

    private Integer urlNum;

    private Integer errUrlNum;

    private Integer noContentHtmlNum;

    private Integer warnUrlHtmlNum;

    //备注
    private String memo;

    /**
     * inTime uses the same fastjson pattern as the start and end times.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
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

    public Integer getMainHtmlCode() {
        return mainHtmlCode;
    }

    public void setMainHtmlCode(Integer mainHtmlCode) {
        this.mainHtmlCode = mainHtmlCode;
    }

    public Integer getUrlCountNum() {
        return urlCountNum;
    }

    public void setUrlCountNum(Integer urlCountNum) {
        this.urlCountNum = urlCountNum;
    }

    public Integer getUrlNum() {
        return urlNum;
    }

    public void setUrlNum(Integer urlNum) {
        this.urlNum = urlNum;
    }

    public Integer getErrUrlNum() {
        return errUrlNum;
    }

    public void setErrUrlNum(Integer errUrlNum) {
        this.errUrlNum = errUrlNum;
    }

    public Integer getNoContentHtmlNum() {
        return noContentHtmlNum;
    }

    public void setNoContentHtmlNum(Integer noContentHtmlNum) {
        this.noContentHtmlNum = noContentHtmlNum;
    }

    public Integer getWarnUrlHtmlNum() {
        return warnUrlHtmlNum;
    }

    public void setWarnUrlHtmlNum(Integer warnUrlHtmlNum) {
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

    /**
     * updateById, deleteById and selectById take the key from here; with IdType.UUID an insert
     * with a null id gets a generated one.
     */
    @Override
    protected Serializable pkVal() {
        return id;
    }
}
