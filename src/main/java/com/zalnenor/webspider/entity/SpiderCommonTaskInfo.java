package com.zalnenor.webspider.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Serializable crawl-task settings bean. It holds no logic: every setter stores its argument as
 * given, with no range or null check, so codes such as interfaceStatus, initStatus, crules, render
 * and scanDepth are taken on trust and must be checked by whoever reads them.
 */
public class SpiderCommonTaskInfo implements Serializable{

	/**
	 * Fixed serial id: instances written by one build can still be read by another after fields
	 * are added. Changing it makes stored or sent copies of this class unreadable.
	 */
	private static final long serialVersionUID = -6111164398511386061L;
	
	private String id;
	
	/**
	 * 原url 
	 * 作为爬取起始点
	 */
	private String mainUrl;
	
	/**
	 * 仅限于该域名下的网页(顶级域名)
	 */
	private String domainSite;
	
	/**
	 * 站点url 
	 * 作为定位磁盘用
	 */
	private String webSite;
	
	/**
	 * 任务目录名称
	 */
	private String catalogName;
	
	/**
	 * 任务的状态
	 *  -1:删除中
	 *  1:已接收原始任务信息并且入库
	 *  11：已接接口收转换之后的任务
	 */
	private int interfaceStatus;
	
	/**
	 * 任务的状态
	 *  1 初始化任务,2 已初始化,3 更新
	 */
	private int initStatus;
	
	/**
	 * 协议头
	 */
	private HashMap<String,String> headerMap;
	
	/**
	 * 是否使用代理
	 * true 使用代理.false 不使用
	 */
	private boolean useProxy;
	
	/**
	 * 代理的主机
	 */
	private String proxyHost;

	/**
	 * 代理端口
	 */
	private int proxyPort;

	/**
	 * 是否添加ua
	 * 1代表全局，2表示单线程,4表示  随机
	 */
	private int crules;
	
	/**
	 * 是否渲染
	 */
	private int render;
	
	/**
	 * 爬取深度：
	 * 		0 ：不从该URL页面上继续解析。
	 * 		1 ：需要从该URL页面上进行链接解析，去重
	 * 		2 ：需要从该URL页面上进行链接解析，但是不去重
	 */
	private int scanDepth=1;
	
	/**
	 * 是否去除重复url
	 */
	private boolean dupliction;
	
	/**
	 * 完全爬取，增量爬取
	 */
	private int crawlType;
	
	/**
	 * 间隔时间
	 */
	private int sleepTime;

	/**
	 * 线程数 
	 */
	private Integer threadNum;

	/**
	 * 是否截屏
	 */
	private int needSnapshot=0;
	
	
	/**
	 * url包含
	 */
	private String urlIncluding;
	
	/**
	 * url包含是否区分大小写
	 */
	private boolean urlIncCase;
	
	/**
	 * url包含是否使用正则
	 */
	private boolean urlIncRegexp;
	
	/**
	 * url包含是否使用and连接符
	 */
	private boolean urlIncAnd;
	
	
	/**
	 *  url不包括
	 */
	private String urlExcluding;
	
	/**
	 *  url不包含是否区分大小写
	 */
	private boolean urlExcCase;
	
	/**
	 * url不包含是否使用正则
	 */
	private boolean urlExcRegexp;
	
	/**
	 * url不包含是否使用and连接符
	 */
	private boolean urlExcAnd;
	
	
	/**
	 * 链接文字包含
	 */
	private String anchorTxtIncluding;
	
	/**
	 * 链接文字包含是否区分大小写
	 */
	private boolean anchorTxtIncCase;
	
	/**
	 * 链接文字包含是否使用正则
	 */
	private boolean anchorTxtIncRegexp;
	
	/**
	 * 链接文字包含是否使用and连接符
	 */
	private boolean anchorTxtIncAnd;
	
	
	/**
	 * 链接文字不包括
	 */
	private String anchorTxtExcluding;
	
	/**
	 * 链接文字不包含是否区分大小写
	 */
	private boolean anchorTxtExcCase;
	
	/**
	 * 链接文字不包含是否使用正则
	 */
	private boolean anchorTxtExcRegexp;
	
	/**
	 * 链接文字不包含是否使用and连接符
	 */
	private boolean anchorTxtExcAnd;
	
	
	/**
	 * 翻页参数
	 */
	private List<String[]> pageParamList;
	
	/**
	 * 预装链接
	 */
	private LinkedHashMap<String,String> preinstallMap=new LinkedHashMap<String, String>();

	/**
	 * 执行方式
	 */
	private int  method;
	
	/**
	 * Xpath配置
	 */
	private List<XpathConf> xpathConfList;

	/**
	 * 正则表达式抽取配置
	 */
	private List<RegexpConf> regexpConfList;
	
	/**
	 * 导出信息配置
	 */
	private List<ExportInfo> exportList;
	
	/**
	 * 是否自动格式化时间
	 */
	private boolean autoFormat;
	
	/**
	 * 是否需要显示内容标签
	 */
	private boolean needShowContent;
	
	/* 通过算法分析 还是通过模板解析 */ 
	private int type;
	
	/**
	 * 数据库名称
	 */
	private String dbName;
	
	/**
	 * Starts at 0 when no setter is called. Its meaning is decided by the code that reads it.
	 */
	private int updateDreDateType = 0;

	/**
	 * 插件的路径
	 */
	private String pluginsPath = "";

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
	 * @return mainUrl
	 */
	public String getMainUrl() {
		return mainUrl;
	}

	/**
	 * @param mainUrl 要设置的 mainUrl
	 */
	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
	}

	/**
	 * @return domainSite
	 */
	public String getDomainSite() {
		return domainSite;
	}

	/**
	 * @param domainSite 要设置的 domainSite
	 */
	public void setDomainSite(String domainSite) {
		this.domainSite = domainSite;
	}

	/**
	 * @return webSite
	 */
	public String getWebSite() {
		return webSite;
	}

	/**
	 * @param webSite 要设置的 webSite
	 */
	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	/**
	 * @return catalogName
	 */
	public String getCatalogName() {
		return catalogName;
	}

	/**
	 * @param catalogName 要设置的 catalogName
	 */
	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	/**
	 * @return interfaceStatus
	 */
	public int getInterfaceStatus() {
		return interfaceStatus;
	}

	/**
	 * @param interfaceStatus 要设置的 interfaceStatus
	 */
	public void setInterfaceStatus(int interfaceStatus) {
		this.interfaceStatus = interfaceStatus;
	}

	/**
	 * @return initStatus
	 */
	public int getInitStatus() {
		return initStatus;
	}

	/**
	 * @param initStatus 要设置的 initStatus
	 */
	public void setInitStatus(int initStatus) {
		this.initStatus = initStatus;
	}

	/**
	 * @return headerMap
	 */
	public HashMap<String, String> getHeaderMap() {
		// Returns the live map, not a copy. Callers that change it change this task's headers.
		// Stays null until setHeaderMap is called, because the field has no initializer.
		return headerMap;
	}

	/**
	 * @param headerMap 要设置的 headerMap
	 */
	public void setHeaderMap(HashMap<String, String> headerMap) {
		this.headerMap = headerMap;
	}

	/**
	 * @return useProxy
	 */
	public boolean isUseProxy() {
		return useProxy;
	}

	/**
	 * @param useProxy 要设置的 useProxy
	 */
	public void setUseProxy(boolean useProxy) {
		this.useProxy = useProxy;
	}

	/**
	 * @return proxyHost
	 */
	public String getProxyHost() {
		return proxyHost;
	}

	/**
	 * @param proxyHost 要设置的 proxyHost
	 */
	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	/**
	 * @return proxyPort
	 */
	public int getProxyPort() {
		return proxyPort;
	}

	/**
	 * @param proxyPort 要设置的 proxyPort
	 */
	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	/**
	 * @return crules
	 */
	public int getCrules() {
		return crules;
	}

	/**
	 * @param crules 要设置的 crules
	 */
	public void setCrules(int crules) {
		this.crules = crules;
	}

	/**
	 * @return render
	 */
	public int getRender() {
		return render;
	}

	/**
	 * @param render 要设置的 render
	 */
	public void setRender(int render) {
		this.render = render;
	}

	/**
	 * @return scanDepth
	 */
	public int getScanDepth() {
		return scanDepth;
	}

	/**
	 * @param scanDepth 要设置的 scanDepth
	 */
	public void setScanDepth(int scanDepth) {
		// Takes any int. The documented values are 0, 1 and 2, and the field starts at 1, which
		// means parse links from the page and drop duplicates.
		this.scanDepth = scanDepth;
	}

	/**
	 * @return dupliction
	 */
	public boolean isDupliction() {
		return dupliction;
	}

	/**
	 * @param dupliction 要设置的 dupliction
	 */
	public void setDupliction(boolean dupliction) {
		this.dupliction = dupliction;
	}

	/**
	 * @return crawlType
	 */
	public int getCrawlType() {
		return crawlType;
	}

	/**
	 * @param crawlType 要设置的 crawlType
	 */
	public void setCrawlType(int crawlType) {
		this.crawlType = crawlType;
	}

	/**
	 * @return sleepTime
	 */
	public int getSleepTime() {
		return sleepTime;
	}

	/**
	 * @param sleepTime 要设置的 sleepTime
	 */
	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	/**
	 * @return threadNum
	 */
	public Integer getThreadNum() {
		// Boxed Integer, so the value is null until set. Unboxing it into an int throws
		// NullPointerException in that case.
		return threadNum;
	}

	/**
	 * @param threadNum 要设置的 threadNum
	 */
	public void setThreadNum(Integer threadNum) {
		this.threadNum = threadNum;
	}

	/**
	 * @return needSnapshot
	 */
	public int getNeedSnapshot() {
		return needSnapshot;
	}

	/**
	 * @param needSnapshot 要设置的 needSnapshot
	 */
	public void setNeedSnapshot(int needSnapshot) {
		this.needSnapshot = needSnapshot;
	}

	/**
	 * @return urlIncluding
	 */
	public String getUrlIncluding() {
		return urlIncluding;
	}

	/**
	 * @param urlIncluding 要设置的 urlIncluding
	 */
	public void setUrlIncluding(String urlIncluding) {
		this.urlIncluding = urlIncluding;
	}

	/**
	 * @return urlIncCase
	 */
	public boolean isUrlIncCase() {
		return urlIncCase;
	}

	/**
	 * @param urlIncCase 要设置的 urlIncCase
	 */
	public void setUrlIncCase(boolean urlIncCase) {
		this.urlIncCase = urlIncCase;
	}

	/**
	 * @return urlIncRegexp
	 */
	public boolean isUrlIncRegexp() {
		return urlIncRegexp;
	}

	/**
	 * @param urlIncRegexp 要设置的 urlIncRegexp
	 */
	public void setUrlIncRegexp(boolean urlIncRegexp) {
		this.urlIncRegexp = urlIncRegexp;
	}

	/**
	 * @return urlIncAnd
	 */
	public boolean isUrlIncAnd() {
		return urlIncAnd;
	}

	/**
	 * @param urlIncAnd 要设置的 urlIncAnd
	 */
	public void setUrlIncAnd(boolean urlIncAnd) {
		this.urlIncAnd = urlIncAnd;
	}

	/**
	 * @return urlExcluding
	 */
	public String getUrlExcluding() {
		return urlExcluding;
	}

	/**
	 * @param urlExcluding 要设置的 urlExcluding
	 */
	public void setUrlExcluding(String urlExcluding) {
		this.urlExcluding = urlExcluding;
	}

	/**
	 * @return urlExcCase
	 */
	public boolean isUrlExcCase() {
		return urlExcCase;
	}

	/**
	 * @param urlExcCase 要设置的 urlExcCase
	 */
	public void setUrlExcCase(boolean urlExcCase) {
		this.urlExcCase = urlExcCase;
	}

	/**
	 * @return urlExcRegexp
	 */
	public boolean isUrlExcRegexp() {
		return urlExcRegexp;
	}

	/**
	 * @param urlExcRegexp 要设置的 urlExcRegexp
	 */
	public void setUrlExcRegexp(boolean urlExcRegexp) {
		this.urlExcRegexp = urlExcRegexp;
	}

	/**
	 * @return urlExcAnd
	 */
	public boolean isUrlExcAnd() {
		return urlExcAnd;
	}

	/**
	 * @param urlExcAnd 要设置的 urlExcAnd
	 */
	public void setUrlExcAnd(boolean urlExcAnd) {
		this.urlExcAnd = urlExcAnd;
	}

	/**
	 * @return anchorTxtIncluding
	 */
	public String getAnchorTxtIncluding() {
		return anchorTxtIncluding;
	}

	/**
	 * @param anchorTxtIncluding 要设置的 anchorTxtIncluding
	 */
	public void setAnchorTxtIncluding(String anchorTxtIncluding) {
		this.anchorTxtIncluding = anchorTxtIncluding;
	}

	/**
	 * @return anchorTxtIncCase
	 */
	public boolean isAnchorTxtIncCase() {
		return anchorTxtIncCase;
	}

	/**
	 * @param anchorTxtIncCase 要设置的 anchorTxtIncCase
	 */
	public void setAnchorTxtIncCase(boolean anchorTxtIncCase) {
		this.anchorTxtIncCase = anchorTxtIncCase;
	}

	/**
	 * @return anchorTxtIncRegexp
	 */
	public boolean isAnchorTxtIncRegexp() {
		return anchorTxtIncRegexp;
	}

	/**
	 * @param anchorTxtIncRegexp 要设置的 anchorTxtIncRegexp
	 */
	public void setAnchorTxtIncRegexp(boolean anchorTxtIncRegexp) {
		this.anchorTxtIncRegexp = anchorTxtIncRegexp;
	}

	/**
	 * @return anchorTxtIncAnd
	 */
	public boolean isAnchorTxtIncAnd() {
		return anchorTxtIncAnd;
	}

	/**
	 * @param anchorTxtIncAnd 要设置的 anchorTxtIncAnd
	 */
	public void setAnchorTxtIncAnd(boolean anchorTxtIncAnd) {
		this.anchorTxtIncAnd = anchorTxtIncAnd;
	}

	/**
	 * @return anchorTxtExcluding
	 */
	public String getAnchorTxtExcluding() {
		return anchorTxtExcluding;
	}

	/**
	 * @param anchorTxtExcluding 要设置的 anchorTxtExcluding
	 */
	public void setAnchorTxtExcluding(String anchorTxtExcluding) {
		this.anchorTxtExcluding = anchorTxtExcluding;
	}

	/**
	 * @return anchorTxtExcCase
	 */
	public boolean isAnchorTxtExcCase() {
		return anchorTxtExcCase;
	}

	/**
	 * @param anchorTxtExcCase 要设置的 anchorTxtExcCase
	 */
	public void setAnchorTxtExcCase(boolean anchorTxtExcCase) {
		this.anchorTxtExcCase = anchorTxtExcCase;
	}

	/**
	 * @return anchorTxtExcRegexp
	 */
	public boolean isAnchorTxtExcRegexp() {
		return anchorTxtExcRegexp;
	}

	/**
	 * @param anchorTxtExcRegexp 要设置的 anchorTxtExcRegexp
	 */
	public void setAnchorTxtExcRegexp(boolean anchorTxtExcRegexp) {
		this.anchorTxtExcRegexp = anchorTxtExcRegexp;
	}

	/**
	 * @return anchorTxtExcAnd
	 */
	public boolean isAnchorTxtExcAnd() {
		return anchorTxtExcAnd;
	}

	/**
	 * @param anchorTxtExcAnd 要设置的 anchorTxtExcAnd
	 */
	public void setAnchorTxtExcAnd(boolean anchorTxtExcAnd) {
		this.anchorTxtExcAnd = anchorTxtExcAnd;
	}

	/**
	 * @return pageParamList
	 */
	public List<String[]> getPageParamList() {
		// Null until set. Each entry is a String array whose layout is fixed by the code that
		// fills it.
		return pageParamList;
	}

	/**
	 * @param pageParamList 要设置的 pageParamList
	 */
	public void setPageParamList(List<String[]> pageParamList) {
		this.pageParamList = pageParamList;
	}

	/**
	 * @return preinstallMap
	 */
	public LinkedHashMap<String, String> getPreinstallMap() {
		// Unlike the other collections here, this one starts as an empty LinkedHashMap, so it is
		// never null unless setPreinstallMap(null) is called. The linked map keeps entries in
		// insertion order.
		return preinstallMap;
	}

	/**
	 * @param preinstallMap 要设置的 preinstallMap
	 */
	public void setPreinstallMap(LinkedHashMap<String, String> preinstallMap) {
		// Swaps in the caller's map itself, so later changes made through the caller's reference
		// show up here. Passing null undoes the non-null default.
		this.preinstallMap = preinstallMap;
	}

	/**
	 * @return method
	 */
	public int getMethod() {
		return method;
	}

	/**
	 * @param method 要设置的 method
	 */
	public void setMethod(int method) {
		this.method = method;
	}

	/**
	 * @return xpathConfList
	 */
	public List<XpathConf> getXpathConfList() {
		// Null until set: xpathConfList, regexpConfList and exportList have no default value.
		return xpathConfList;
	}

	/**
	 * @param xpathConfList 要设置的 xpathConfList
	 */
	public void setXpathConfList(List<XpathConf> xpathConfList) {
		this.xpathConfList = xpathConfList;
	}

	/**
	 * @return regexpConfList
	 */
	public List<RegexpConf> getRegexpConfList() {
		return regexpConfList;
	}

	/**
	 * @param regexpConfList 要设置的 regexpConfList
	 */
	public void setRegexpConfList(List<RegexpConf> regexpConfList) {
		this.regexpConfList = regexpConfList;
	}

	/**
	 * @return exportList
	 */
	public List<ExportInfo> getExportList() {
		return exportList;
	}

	/**
	 * @param exportList 要设置的 exportList
	 */
	public void setExportList(List<ExportInfo> exportList) {
		this.exportList = exportList;
	}

	public boolean isAutoFormat() {
		return autoFormat;
	}

	public void setAutoFormat(boolean autoFormat) {
		this.autoFormat = autoFormat;
	}

	public boolean isNeedShowContent() {
		return needShowContent;
	}

	public void setNeedShowContent(boolean needShowContent) {
		this.needShowContent = needShowContent;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	/**
	 * Static accessor for the serial id. It does not read or change any instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getUpdateDreDateType() {
		return updateDreDateType;
	}

	public void setUpdateDreDateType(int updateDreDateType) {
		this.updateDreDateType = updateDreDateType;
	}

	/**
	 * Defaults to the empty string rather than null, so callers can append to it without a null
	 * check.
	 */
	public String getPluginsPath() {
		return pluginsPath;
	}

	public void setPluginsPath(String pluginsPath) {
		this.pluginsPath = pluginsPath;
	}
}
