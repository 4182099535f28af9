package com.zalnenor.webspider.entity;

import java.io.Serializable;
import java.util.UUID;

/**
 * Serializable unit of work. It carries URL counters, a heartbeat time and the two task-info
 * objects, both null until set.
 */
public class Task implements Serializable{
	/**
	 * Fixed serial id, so serialized copies stay readable across builds. Changing it breaks the
	 * reading of any copy already stored or sent.
	 */
	private static final long serialVersionUID = -2103664911051141980L;
	/**
	 * 任务id
	 */
	private String id;
	
	/**
	 * zk id
	 */
	private String zkId;
	
	/**
	 *总Url数量
	 */
	private int totalUrlNum = 0;
	
	/**
	 * 完成URL数量
	 */
	private int doneUrlNum = 0;
	
	/**
	 * 失败URL数量
	 */
	private int failUrlNum = 0;
	
	/**
	 * 入库更新时间
	 */
	private long inTime = System.currentTimeMillis();
	
	/**
	 * Every new instance starts as READY, whichever constructor is used.
	 */
	private TASK_STATU status = TASK_STATU.READY;
	
	public enum TASK_STATU {
		READY, RUNNING, DONE, ERROR;
	}
	
	//重试次数
	private int retryTimes = 0;

	/**
	 * 最后活动跳动时间
	 */
	private Long lastModify = System.currentTimeMillis();

	/**
	 * 任务名
	 */
	private String taskName = "";

	/**
	 * 通用任务信息
	 */
	private SpiderCommonTaskInfo spiderCommonTaskInfo = null;

	/**
	 * 原始任务信息
	 */
	private SpiderSourceTaskInfo spiderSourceTaskInfo = null;
	
	/**
	 * 主链接http返回码
	 */
	private int mainHtmlCode;
	

	/**
	 * 任务主链总共点击url数量
	 */
	private int urlCountNum;
	
	/**
	 * 任务主链成功url数量
	 */
	private int urlNum;
	
	/**
	 * 任务主链错误url数量
	 */
	private int errUrlNum;
	
	/**
	 * 任务主链Html中的内容或者标题为空的url数量
	 */
	private int noContentHtmlNum;
	
	/**
	 * 主链url警告数量
	 */
	private int warnUrlHtmlNum;
	
	/**
	 * Generates fresh random UUIDs for both id and zkId, so two Tasks built this way never share
	 * either one.
	 */
	public Task() {
		this.id = UUID.randomUUID().toString();
		this.zkId = UUID.randomUUID().toString();
	}
	
	/**
	 * Takes the caller's id but leaves zkId null. Setting READY and 0 retries again only restates
	 * the field initializers.
	 */
	public Task(String id) {
		this.id = id;
		this.setStatus(TASK_STATU.READY);
		this.retryTimes = 0;
	}

	/**
	 * @return retryTimes
	 */
	public int getRetryTimes() {
		return retryTimes;
	}

	/**
	 * @param retryTimes 要设置的 retryTimes
	 */
	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	/**
	 * @return status
	 */
	public TASK_STATU getStatus() {
		return status;
	}

	/**
	 * @param status 要设置的 status
	 */
	public void setStatus(TASK_STATU status) {
		this.status = status;
	}

	/**
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id 要设置的 id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return taskName
	 */
	public String getTaskName() {
		return taskName;
	}

	/**
	 * @param taskName 要设置的 taskName
	 */
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	/**
	 * @return spiderCommonTaskInfo
	 */
	public SpiderCommonTaskInfo getSpiderCommonTaskInfo() {
		return spiderCommonTaskInfo;
	}

	/**
	 * @param spiderCommonTaskInfo 要设置的 spiderCommonTaskInfo
	 */
	public void setSpiderCommonTaskInfo(SpiderCommonTaskInfo spiderCommonTaskInfo) {
		this.spiderCommonTaskInfo = spiderCommonTaskInfo;
	}

	/**
	 * @return inTime
	 */
	public long getInTime() {
		return inTime;
	}

	/**
	 * @param inTime 要设置的 inTime
	 */
	public void setInTime(long inTime) {
		this.inTime = inTime;
	}

	/**
	 * @return lastModify
	 */
	public Long getLastModify() {
		// Boxed Long, so it can be set to null even though it starts at the current time when the
		// object is created.
		return lastModify;
	}

	/**
	 * @param lastModify 要设置的 lastModify
	 */
	public void setLastModify(Long lastModify) {
		this.lastModify = lastModify;
	}

	/**
	 * @return zkId
	 */
	public String getZkId() {
		return zkId;
	}

	/**
	 * @param zkId 要设置的 zkId
	 */
	public void setZkId(String zkId) {
		this.zkId = zkId;
	}

	/**
	 * @return totalUrlNum
	 */
	public int getTotalUrlNum() {
		return totalUrlNum;
	}

	/**
	 * @param totalUrlNum 要设置的 totalUrlNum
	 */
	public void setTotalUrlNum(int totalUrlNum) {
		this.totalUrlNum = totalUrlNum;
	}

	/**
	 * @return doneUrlNum
	 */
	public int getDoneUrlNum() {
		return doneUrlNum;
	}

	/**
	 * @param doneUrlNum 要设置的 doneUrlNum
	 */
	public void setDoneUrlNum(int doneUrlNum) {
		this.doneUrlNum = doneUrlNum;
	}

	/**
	 * @return failUrlNum
	 */
	public int getFailUrlNum() {
		return failUrlNum;
	}

	/**
	 * @param failUrlNum 要设置的 failUrlNum
	 */
	public void setFailUrlNum(int failUrlNum) {
		this.failUrlNum = failUrlNum;
	}

	/**
	 * @return mainHtmlCode
	 */
	public int getMainHtmlCode() {
		return mainHtmlCode;
	}

	/**
	 * @param mainHtmlCode 要设置的 mainHtmlCode
	 */
	public void setMainHtmlCode(int mainHtmlCode) {
		this.mainHtmlCode = mainHtmlCode;
	}

	/**
	 * @return urlCountNum
	 */
	public int getUrlCountNum() {
		return urlCountNum;
	}

	/**
	 * @param urlCountNum 要设置的 urlCountNum
	 */
	public void setUrlCountNum(int urlCountNum) {
		this.urlCountNum = urlCountNum;
	}

	/**
	 * @return urlNum
	 */
	public int getUrlNum() {
		return urlNum;
	}

	/**
	 * @param urlNum 要设置的 urlNum
	 */
	public void setUrlNum(int urlNum) {
		this.urlNum = urlNum;
	}

	/**
	 * @return errUrlNum
	 */
	public int getErrUrlNum() {
		return errUrlNum;
	}

	/**
	 * @param errUrlNum 要设置的 errUrlNum
	 */
	public void setErrUrlNum(int errUrlNum) {
		this.errUrlNum = errUrlNum;
	}

	/**
	 * @return noContentHtmlNum
	 */
	public int getNoContentHtmlNum() {
		return noContentHtmlNum;
	}

	/**
	 * @param noContentHtmlNum 要设置的 noContentHtmlNum
	 */
	public void setNoContentHtmlNum(int noContentHtmlNum) {
		this.noContentHtmlNum = noContentHtmlNum;
	}

	/**
	 * @return warnUrlHtmlNum
	 */
	public int getWarnUrlHtmlNum() {
		return warnUrlHtmlNum;
	}

	/**
	 * @param warnUrlHtmlNum 要设置的 warnUrlHtmlNum
	 */
	public void setWarnUrlHtmlNum(int warnUrlHtmlNum) {
		this.warnUrlHtmlNum = warnUrlHtmlNum;
	}

	/**
	 * @return spiderSourceTaskInfo
	 */
	public SpiderSourceTaskInfo getSpiderSourceTaskInfo() {
		return spiderSourceTaskInfo;
	}

	/**
	 * @param spiderSourceTaskInfo 要设置的 spiderSourceTaskInfo
	 */
	public void setSpiderSourceTaskInfo(SpiderSourceTaskInfo spiderSourceTaskInfo) {
		this.spiderSourceTaskInfo = spiderSourceTaskInfo;
	}
	
}
