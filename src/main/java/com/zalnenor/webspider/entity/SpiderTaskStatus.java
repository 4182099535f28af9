/*
 * Mutable holder for a crawl task's progress: an int status code, start and end Dates for the
 * initial run and for the latest incremental update, and the number of pages that update touched.
 * Every field is a plain get/set pair with no checks, and the Date setters keep the caller's
 * object rather than a copy.
 */
package com.zalnenor.webspider.entity;

import java.util.Date;

public class SpiderTaskStatus {
	//0为待执行任务，1为执行中任务，2为执行完任务
	private int taskStatus ;

	//起始时间
	private Date initStartTime ;

	//结束时间
	private Date initEndTime;
	
	//上次增量开始时间
	private Date lastUpdateStartTime ;
		
	//上次增量结束时间
	private Date lastUpdateEndTime;
	
	//上次任务更新的网页数
	private int updateNum;

	public int getTaskStatus() {
		return taskStatus;
	}

	/**
	 * Any int is stored as given; nothing here rejects codes outside the three listed on the
	 * field.
	 */
	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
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

	public int getUpdateNum() {
		return updateNum;
	}

	public void setUpdateNum(int updateNum) {
		this.updateNum = updateNum;
	}

	public Date getInitEndTime() {
		return initEndTime;
	}

	public void setInitEndTime(Date initEndTime) {
		this.initEndTime = initEndTime;
	}

	public Date getInitStartTime() {
		return initStartTime;
	}

	public void setInitStartTime(Date initStartTime) {
		this.initStartTime = initStartTime;
	}
	
	
}
