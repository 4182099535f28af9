/*
 * Serializable per-URL record carried through a crawl: source and working URL with its hash,
 * owning task and site, fetch timings and size, titles, links found on the page, extracted
 * results, thumbnails, template parse rows and the downloaded HTML. Getters return the live
 * collections, so callers fill them in place, and setters store whatever reference they are given.
 * Most String fields start as "" rather than null; originalUrl and html do not.
 */
package com.zalnenor.webspider.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UrlInfo implements Serializable{
	/**
	 * Fixed version id: if it changes, bytes written by the older class fail to deserialize with
	 * InvalidClassException even when the fields still match.
	 */
	private static final long serialVersionUID = 7705747427704932506L;

	/**
	 * No initializer, so it stays null until set, and toString then writes the literal text null
	 * in the first position.
	 */
	private String originalUrl; //原始url
	
	private String url=""; // url
	
	private String md5url=""; //md5的url
	
	private String taskId=""; //任务id
	
	private String sitecode=""; //站点code 

	private int render; //是否render
	
	private int type; //页面类型
	
	/**
	 * This field and the timing and size fields below start at 0, so an unset value reads the same
	 * as a real zero.
	 */
	private int httpcode;
	
	private int responseTime;
	
	private int downloadTime;
	
	private int totalTime;
	
	private int size;
	
	private String linkTitle = ""; //链接标题
	
	private String title=""; //网页标题
	
	private long updateTime; //更新时间
	
	private String snapshot=""; //截图
	
	private String fileType=""; //文件类型
	
	private int fetchUrlNum; //采集url数量
	
	private int fetchUrlIndoorNum;
	
	private int fetchUrlOutdoorNum;
	
	private int depth; //深度
	
	/**
	 * Its accessors are getpUrl and setpUrl with a lowercase p, so code that looks them up by name
	 * must match that casing.
	 */
	private String pUrl=""; // 父url
	
	private int needIndex; //是否需要索引
	
	//strUrl---xpath
	private Map<String, String> fetchUrlMap = new LinkedHashMap<String, String>();
	
	//<key,解析后的结果>   用于通用爬虫结果导出的map
	private Map<String, String> resultMap = new HashMap<String,String>();
	
	//缩略图List
	private List<ImgInfo> thumbnailList = new ArrayList<ImgInfo>();
	
	//-----------------------------模板解析
	private List<Map<String,String>> templateParserList = new ArrayList<Map<String,String>>();
	
	//重试次数
	private int retryNum = 0;
	
	//是否处理
	private int isDeal = 1;
	
	//是否由下载器从mq中拉取消息标识
	private int pullMsgFromMqStatus= 0;
	
	//爬下来的html
	private String html;

	public String getOriginalUrl() {
		return originalUrl;
	}

	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMd5url() {
		return md5url;
	}

	public void setMd5url(String md5url) {
		this.md5url = md5url;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getSitecode() {
		return sitecode;
	}

	public void setSitecode(String sitecode) {
		this.sitecode = sitecode;
	}

	public int getRender() {
		return render;
	}

	public void setRender(int render) {
		this.render = render;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getHttpcode() {
		return httpcode;
	}

	public void setHttpcode(int httpcode) {
		this.httpcode = httpcode;
	}

	public int getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(int responseTime) {
		this.responseTime = responseTime;
	}

	public int getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(int downloadTime) {
		this.downloadTime = downloadTime;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getLinkTitle() {
		return linkTitle;
	}

	public void setLinkTitle(String linkTitle) {
		this.linkTitle = linkTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(String snapshot) {
		this.snapshot = snapshot;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public int getFetchUrlNum() {
		return fetchUrlNum;
	}

	public void setFetchUrlNum(int fetchUrlNum) {
		this.fetchUrlNum = fetchUrlNum;
	}

	public int getFetchUrlIndoorNum() {
		return fetchUrlIndoorNum;
	}

	public void setFetchUrlIndoorNum(int fetchUrlIndoorNum) {
		this.fetchUrlIndoorNum = fetchUrlIndoorNum;
	}

	public int getFetchUrlOutdoorNum() {
		return fetchUrlOutdoorNum;
	}

	public void setFetchUrlOutdoorNum(int fetchUrlOutdoorNum) {
		this.fetchUrlOutdoorNum = fetchUrlOutdoorNum;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public String getpUrl() {
		return pUrl;
	}

	public void setpUrl(String pUrl) {
		this.pUrl = pUrl;
	}

	public int getNeedIndex() {
		return needIndex;
	}

	public void setNeedIndex(int needIndex) {
		this.needIndex = needIndex;
	}

	public Map<String, String> getFetchUrlMap() {
		return fetchUrlMap;
	}

	/**
	 * Replaces the default LinkedHashMap with the caller's map; a plain HashMap loses link
	 * insertion order, and null makes getFetchUrlMap return null.
	 */
	public void setFetchUrlMap(Map<String, String> fetchUrlMap) {
		this.fetchUrlMap = fetchUrlMap;
	}

	public Map<String, String> getResultMap() {
		return resultMap;
	}

	/**
	 * Stores the caller's map itself, so later changes the caller makes show up here.
	 */
	public void setResultMap(Map<String, String> resultMap) {
		this.resultMap = resultMap;
	}

	public List<ImgInfo> getThumbnailList() {
		return thumbnailList;
	}

	/**
	 * Keeps the passed list reference; null replaces the empty default list.
	 */
	public void setThumbnailList(List<ImgInfo> thumbnailList) {
		this.thumbnailList = thumbnailList;
	}

	/**
	 * @return templateParserList
	 */
	public List<Map<String, String>> getTemplateParserList() {
		return templateParserList;
	}

	/**
	 * @param templateParserList 要设置的 templateParserList
	 */
	public void setTemplateParserList(List<Map<String, String>> templateParserList) {
		this.templateParserList = templateParserList;
	}

	/**
	 * @return retryNum
	 */
	public int getRetryNum() {
		return retryNum;
	}

	/**
	 * @param retryNum 要设置的 retryNum
	 */
	public void setRetryNum(int retryNum) {
		this.retryNum = retryNum;
	}

	/**
	 * isDeal starts at 1 from its initializer, while retryNum and pullMsgFromMqStatus start at 0.
	 */
	public int getIsDeal() {
		return isDeal;
	}

	public void setIsDeal(int isDeal) {
		this.isDeal = isDeal;
	}

	public int getPullMsgFromMqStatus() {
		return pullMsgFromMqStatus;
	}

	public void setPullMsgFromMqStatus(int pullMsgFromMqStatus) {
		this.pullMsgFromMqStatus = pullMsgFromMqStatus;
	}

	/**
	 * Null until set; the HTML is left out of toString, so logging an instance never prints the
	 * page body.
	 */
	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	@Override
	public String toString() {
		// Writes 23 scalar fields in declaration order, each followed by " @@@@@ " except the
		// last; the maps, lists, retryNum, isDeal, pullMsgFromMqStatus and html are omitted. For a
		// new instance with only url set to "a", the text begins "null @@@@@ a @@@@@  @@@@@ "
		// since md5url is empty.
		StringBuffer sb = new StringBuffer();
		sb.append(originalUrl).append(" @@@@@ ");
		sb.append(url).append(" @@@@@ ");
		sb.append(md5url).append(" @@@@@ ");
		sb.append(taskId).append(" @@@@@ ");
		sb.append(sitecode).append(" @@@@@ ");
		sb.append(render).append(" @@@@@ ");
		sb.append(type).append(" @@@@@ ");
		sb.append(httpcode).append(" @@@@@ ");
		sb.append(responseTime).append(" @@@@@ ");
		sb.append(downloadTime).append(" @@@@@ ");
		sb.append(totalTime).append(" @@@@@ ");
		sb.append(size).append(" @@@@@ ");
		sb.append(linkTitle).append(" @@@@@ ");
		sb.append(title).append(" @@@@@ ");
		sb.append(updateTime).append(" @@@@@ ");
		sb.append(snapshot).append(" @@@@@ ");
		sb.append(fileType).append(" @@@@@ ");
		sb.append(fetchUrlNum).append(" @@@@@ ");
		sb.append(fetchUrlIndoorNum).append(" @@@@@ ");
		sb.append(fetchUrlOutdoorNum).append(" @@@@@ ");
		sb.append(depth).append(" @@@@@ ");
		sb.append(pUrl).append(" @@@@@ ");
		// No trailing separator here, so splitting the result on " @@@@@ " yields exactly 23 parts
		// as long as no field text contains the separator.
		sb.append(needIndex);
		
		return sb.toString();
	}
	
}
