/*
 * Carries the result of one fetch: two URLs, a file type, two status codes, a charset, the raw
 * body bytes, three timing values, an id and an area label. A new instance starts as a UTF-8 .html
 * response with code 200 and an empty body. Every field keeps those starting values until a setter
 * replaces it.
 */
package com.zalnenor.webspider.entity;

import java.io.Serializable;

public class AgentResponse implements Serializable{

	private static final long serialVersionUID = 9101855990917777197L;
	private String inUrl;
	private String realUrl;
	private String fileType = ".html";
	/**
	 * Starts at 200 while myHttpcode starts at 0, so callers see these values until the fields are
	 * set.
	 */
	private int httpcode = 200;
	private int myHttpcode = 0;
	private String charset = "utf-8";
	/**
	 * An empty array rather than null, so getContent().length is 0 for a response that has no
	 * body.
	 */
	private byte[] content = new byte[0];
	private long responseTime;
	private long downloadTime;
	/**
	 * Stored independently; nothing here adds responseTime and downloadTime into it.
	 */
	private long totalTime;
	private String myId;
	private String area;	//获取到的网站的地域
	
	public String getInUrl() {
		return inUrl;
	}
	public void setInUrl(String inUrl) {
		this.inUrl = inUrl;
	}
	public String getRealUrl() {
		return realUrl;
	}
	public void setRealUrl(String realUrl) {
		this.realUrl = realUrl;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public int getHttpcode() {
		return httpcode;
	}
	public void setHttpcode(int httpcode) {
		this.httpcode = httpcode;
	}
	public byte[] getContent() {
		return content;
	}
	/**
	 * Keeps the given array itself without copying it, so later changes to that array show through
	 * getContent.
	 */
	public void setContent(byte[] content) {
		this.content = content;
	}
	public long getResponseTime() {
		return responseTime;
	}
	public void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}
	public long getDownloadTime() {
		return downloadTime;
	}
	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}
	public long getTotalTime() {
		return totalTime;
	}
	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getMyId() {
		return myId;
	}
	public void setMyId(String myId) {
		this.myId = myId;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public int getMyHttpcode() {
		return myHttpcode;
	}
	public void setMyHttpcode(int myHttpcode) {
		this.myHttpcode = myHttpcode;
	}
	public String getCharset() {
		return charset;
	}
	public void setCharset(String charset) {
		this.charset = charset;
	}
}
