/*
 * Holds one status record for a spider task and saves itself through MyBatis-Plus active-record
 * calls, mapped to the disspider_spider_task_status table. The inherited Model methods find the
 * row through pkVal, which returns id, so id must be set before any by-id update or delete.
 * fastjson writes the four timestamps as year-month-day hour:minute:second text instead of epoch
 * numbers.
 */
package com.zalnenor.webspider.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.baomidou.mybatisplus.activerecord.Model;
import com.baomidou.mybatisplus.annotations.TableField;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import java.io.Serializable;
import java.util.Date;

@TableName("disspider_spider_task_status")
public class SpiderTaskStatus extends Model<SpiderTaskStatus> {
	private static final long serialVersionUID = 1L;

	/**
	 * With IdType.UUID, MyBatis-Plus generates the key on insert when id is still null.
	 */
	@TableId(value="id", type= IdType.UUID)
	private String id;

    private Integer taskStatus;
    
    @JSONField(format="yyyy-MM-dd HH:mm:ss")
    private Date initStartTime;

    @JSONField(format="yyyy-MM-dd HH:mm:ss")
    private Date initEndTime;

    @JSONField(format="yyyy-MM-dd HH:mm:ss")
    private Date lastUpdateStartTime;

    @JSONField(format="yyyy-MM-dd HH:mm:ss")
    private Date lastUpdateEndTime;

    /**
     * Starts at 0 rather than null, so a newly inserted record stores a zero count instead of
     * leaving the column empty.
     */
    private Integer updateNum = 0;

    /**
     * The column name is given explicitly because its spelling mixes camel case with an
     * underscore. The field defaults to an empty string, not null.
     */
    @TableField("spiderTaskInfo_id")
    private String spiderTaskInfoId = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(Integer taskStatus) {
		this.taskStatus = taskStatus;
	}

	public Date getInitStartTime() {
		return initStartTime;
	}

	public void setInitStartTime(Date initStartTime) {
		this.initStartTime = initStartTime;
	}

	public Date getInitEndTime() {
		return initEndTime;
	}

	public void setInitEndTime(Date initEndTime) {
		this.initEndTime = initEndTime;
	}

	public Date getLastUpdateStartTime() {
		return lastUpdateStartTime;
	}

	public void setLastUpdateStartTime(Date lastUpdateStartTime) {
		this.lastUpdateStartTime = lastUpdateStartTime;
	}

	public Date getLastUpdateEndTime() {
		return lastUpdateEndTime;
	}

	public void setLastUpdateEndTime(Date lastUpdateEndTime) {
		this.lastUpdateEndTime = lastUpdateEndTime;
	}

	public Integer getUpdateNum() {
		return updateNum;
	}

	public void setUpdateNum(Integer updateNum) {
		this.updateNum = updateNum;
	}

	public String getSpiderTaskInfoId() {
		return spiderTaskInfoId;
	}

	public void setSpiderTaskInfoId(String spiderTaskInfoId) {
		this.spiderTaskInfoId = spiderTaskInfoId;
	}

	/**
	 * Model uses this value as the primary key for its by-id operations. A null id therefore
	 * leaves those calls with no row to target.
	 */
	@Override
	protected Serializable pkVal() {
		return id;
	}

	@Override
	public String toString() {
		return "SpiderTaskStatus{" +
			"id=" + id +
			", taskStatus=" + taskStatus +
			", initStartTime=" + initStartTime +
			", initEndTime=" + initEndTime +
			", lastUpdateStartTime=" + lastUpdateStartTime +
			", lastUpdateEndTime=" + lastUpdateEndTime +
			", updateNum=" + updateNum +
			", spiderTaskInfoId=" + spiderTaskInfoId +
			"}";
	}
}
