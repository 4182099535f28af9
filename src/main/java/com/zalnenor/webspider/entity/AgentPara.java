/*
 * Bundles the settings for one page request: target URL, method, timeout, user agent, size limit,
 * content types, headers and an optional proxy. Every setter returns this, so a request can be
 * built in one chained expression. addHeader and addContentType put single entries into the maps
 * this instance holds.
 */
package com.zalnenor.webspider.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AgentPara implements Serializable{
	
	private static final long serialVersionUID = -1129690393820631287L;

	private String url = "";
	private boolean isPost = false;
	/**
	 * Left at 0 unless set, since int fields start at zero.
	 */
	private int socketTimeout;
	private String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Safari/537.36";
	
	/**
	 * 10 × 1024 × 1024 = 10,485,760 bytes.
	 */
	private int fileLength = 1024 * 1024 * 10;							// 10M
	/**
	 * Starts as an empty map, so addContentType works without calling a setter first.
	 */
	private Map<String, String> contentTypeMap = new HashMap<>();
	
	private Map<String, String> headerMap = new HashMap<>();
	private boolean isproxy = false;
	
	private String proxyIp = "";
	private int proxyPort = 0;
	
	
	
	/**
	 * A repeated key overwrites the earlier value, as HashMap.put does.
	 */
	public void addContentType(String key, String val){
		contentTypeMap.put(key, val);
	}
	
	public void addHeader(String key, String val){
		headerMap.put(key, val);
	}
	
	
	public String getUrl() {
		return url;
	}

	public AgentPara setUrl(String url) {
		this.url = url;
		return this;
	}

	public boolean isPost() {
		return isPost;
	}

	public AgentPara setPost(boolean isPost) {
		this.isPost = isPost;
		return this;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public AgentPara setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
		return this;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public AgentPara setUserAgent(String userAgent) {
		this.userAgent = userAgent;
		return this;
	}

	public int getFileLength() {
		return fileLength;
	}

	public AgentPara setFileLength(int fileLength) {
		this.fileLength = fileLength;
		return this;
	}

	public Map<String, String> getContentTypeMap() {
		return contentTypeMap;
	}

	public AgentPara setContentTypeMap(Map<String, String> contentTypeMap) {
		this.contentTypeMap = contentTypeMap;
		return this;
	}

	public Map<String, String> getHeaderMap() {
		return headerMap;
	}

	/**
	 * Stores the caller's map itself, so later addHeader calls write into that same map. Passing
	 * null makes the next addHeader throw NullPointerException.
	 */
	public AgentPara setHeaderMap(Map<String, String> headerMap) {
		this.headerMap = headerMap;
		return this;
	}

	public boolean isIsproxy() {
		return isproxy;
	}

	public AgentPara setIsproxy(boolean isproxy) {
		this.isproxy = isproxy;
		return this;
	}

	public String getProxyIp() {
		return proxyIp;
	}

	public AgentPara setProxyIp(String proxyIp) {
		this.proxyIp = proxyIp;
		return this;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public AgentPara setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
		return this;
	}   
	
	
}
