/*
 * Maps one meta-search task row onto a MyBatis-Plus active-record model with a UUID key, so an
 * instance can insert, update or load itself through the Model base methods, keyed by the value
 * pkVal returns. The two Date fields carry a fastjson pattern that shapes only their JSON form,
 * and the boxed Integer fields are null when the column is empty.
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
 * Meta-search task: one keyword searched on the source whose keyType equals type. It is run
 * again spiderRole hours after lastmodify, unless taskStatus is 1 (running) or 9 (exited).
 */
@TableName("disspider_spider_source_info")
public class SpiderSourceInfo extends Model<SpiderSourceInfo> {

    /**
     * Model is Serializable; a fixed value keeps serialized instances readable while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    //ID
    @TableId(value = "id", type = IdType.UUID)
    private String id;

    //关键词
    private String keyword;

    //元搜索类型 (SpiderSourceConfig.keyType)
    private String type;

    //抓取间隔 小时
    private Integer spiderRole;

    //任务状态 1 运行中, 2 完成, -1 出错, 9 已退出
    private Integer taskStatus;

    /**
     * The pattern applies to fastjson reading and writing only, not to how the column is stored;
     * seconds are the finest unit kept in JSON.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date inTime;

    /**
     * Uses the same second-precision JSON pattern, so milliseconds are lost in a JSON round trip.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date lastmodify;

    //分类 (SpiderSourceConfig.type)
    private Integer classification;

    private String c1;

    private String c2;

    private String c3;

    private String c4;

    private String c5;

    private String c6;

    private Integer c7;

    private Integer c8;

    private Integer c9;

    //页数 n 或 a-b
    private String pageNumber;

    //延时等待时间毫秒
    private Integer sleepTime;

    //抓取线程
    private Integer threadNum;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The interval is boxed and may be null, so check it before using it in arithmetic; unboxing
     * null throws NullPointerException.
     */
    public Integer getSpiderRole() {
        return spiderRole;
    }

    public void setSpiderRole(Integer spiderRole) {
        this.spiderRole = spiderRole;
    }

    public Integer getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(Integer taskStatus) {
        this.taskStatus = taskStatus;
    }

    public Date getInTime() {
        return inTime;
    }

    public void setInTime(Date inTime) {
        this.inTime = inTime;
    }

    public Date getLastmodify() {
        return lastmodify;
    }

    public void setLastmodify(Date lastmodify) {
        this.lastmodify = lastmodify;
    }

    public Integer getClassification() {
        return classification;
    }

    public void setClassification(Integer classification) {
        this.classification = classification;
    }

    public String getC1() {
        return c1;
    }

    public void setC1(String c1) {
        this.c1 = c1;
    }

    public String getC2() {
        return c2;
    }

    public void setC2(String c2) {
        this.c2 = c2;
    }

    public String getC3() {
        return c3;
    }

    public void setC3(String c3) {
        this.c3 = c3;
    }

    public String getC4() {
        return c4;
    }

    public void setC4(String c4) {
        this.c4 = c4;
    }

    public String getC5() {
        return c5;
    }

    public void setC5(String c5) {
        this.c5 = c5;
    }

    public String getC6() {
        return c6;
    }

    public void setC6(String c6) {
        this.c6 = c6;
    }

    public Integer getC7() {
        return c7;
    }

    public void setC7(Integer c7) {
        this.c7 = c7;
    }

    public Integer getC8() {
        return c8;
    }

    public void setC8(Integer c8) {
        this.c8 = c8;
    }

    public Integer getC9() {
        return c9;
    }

    public void setC9(Integer c9) {
        this.c9 = c9;
    }

    /**
     * Held as text rather than a number so the range form a-b also fits; parsing is left to
     * whoever reads it.
     */
    public String getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Integer getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(Integer sleepTime) {
        this.sleepTime = sleepTime;
    }

    public Integer getThreadNum() {
        return threadNum;
    }

    public void setThreadNum(Integer threadNum) {
        this.threadNum = threadNum;
    }

    /**
     * This id is the key that Model's by-id operations, such as updateById and deleteById, work
     * on.
     */
    @Override
    protected Serializable pkVal() {
        return id;
    }
}
