/*
 * Maps one row of the disspider_tasklist_temp table as a MyBatis-Plus active-record model. The row
 * carries a task id and name, two status codes, two timestamps, an hour value and two
 * update-scheduling settings. As in the other Model subclasses, inherited by-id calls depend on
 * pkVal returning id. fastjson renders the dates in the pattern shown on each field.
 */
package com.zalnenor.webspider.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.baomidou.mybatisplus.activerecord.Model;
import com.baomidou.mybatisplus.annotations.TableField;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.FieldFill;
import com.baomidou.mybatisplus.enums.IdType;

import java.io.Serializable;
import java.util.Date;

@TableName("disspider_tasklist_temp")
public class SpiderTaskTemp extends Model<SpiderTaskTemp> {
	private static final long serialVersionUID = 1L;

	/**
	 * With IdType.UUID, MyBatis-Plus assigns a generated key on insert when id is null.
	 */
	@TableId(value="id", type= IdType.UUID)
	private String id;
	private String taskId;
	private String taskName;
	private Integer status;
	private Integer initStatus;
	@JSONField(format="yyyy-MM-dd HH:mm:ss")
	private Date initTime;
	@JSONField(format="yyyy-MM-dd HH:mm:ss")
	private Date doneTime;
	private Integer hour;
	/**
	 * FieldFill.INSERT lets a registered fill handler supply this value at insert time. Otherwise
	 * the initializer value of 0 is what a plain new instance carries.
	 */
	@TableField(fill = FieldFill.INSERT)
	private Integer updateTimeType = 0;
	/**
	 * Defaults to 5, and is filled at insert in the same way as updateTimeType above.
	 */
	@TableField(fill = FieldFill.INSERT)
	private Integer updateMinute = 5;
	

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

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getInitStatus() {
		return initStatus;
	}

	public void setInitStatus(Integer initStatus) {
		this.initStatus = initStatus;
	}

	public Date getInitTime() {
		return initTime;
	}

	public void setInitTime(Date initTime) {
		this.initTime = initTime;
	}

	public Date getDoneTime() {
		return doneTime;
	}

	public void setDoneTime(Date doneTime) {
		this.doneTime = doneTime;
	}

	public Integer getHour() {
		return hour;
	}

	public void setHour(Integer hour) {
		this.hour = hour;
	}

	public Integer getUpdateTimeType() {
		return updateTimeType;
	}

	public void setUpdateTimeType(Integer updateTimeType) {
		this.updateTimeType = updateTimeType;
	}

	public Integer getUpdateMinute() {
		return updateMinute;
	}

	public void setUpdateMinute(Integer updateMinute) {
		this.updateMinute = updateMinute;
	}

	@Override
	protected Serializable pkVal() {
		return id;
	}

	/**
	 * Prints under the label TasklistTemp and stops at hour, so updateTimeType and updateMinute
	 * never appear in its output.
	 */
	@Override
	public String toString() {
		return "TasklistTemp{" +
			"id=" + id +
			", taskId=" + taskId +
			", taskName=" + taskName +
			", status=" + status +
			", initStatus=" + initStatus +
			", initTime=" + initTime +
			", doneTime=" + doneTime +
			", hour=" + hour +
			"}";
	}
}
