/*
 * Holds the values read for one project row of a spreadsheet import, plus msg, status and
 * rowIndex, which record the result for that row. Every field is a String or Integer wrapper that
 * starts as null, so a value that is never set stays null, and any code that unboxes an Integer
 * must check for null first. Every setter returns this, so an importer can fill a whole row, and
 * later its result, in one chained expression. No method here validates, converts or cross-checks
 * values; all of that is left to callers.
 */
package com.zalnenor.webspider.entity;

/**
 * Carries no table or JSON annotations and does not implement Serializable, unlike AgentPara and
 * AgentResponse, which do.
 */
public class ProjectImportExcel {
	//基本信息
	private String name;
	/**
	 * Kept as raw text; this class does no URL syntax check.
	 */
	private String url;
	private Integer crules;//翻页规则 0-获取url中拼接参数; 1-获取页面中含可分页的标签的链接
	private Integer render;	//采集方式
	private Integer dupliction;
	private String siteCode;
	private String type;
	private String indexDb;
	/**
	 * initDepth and updateDepth accept any Integer, including null, zero or negative values,
	 * because no setter checks a range.
	 */
	private Integer initDepth;
	private Integer updateDepth;
	/**
	 * c1 to c6 are Strings while c7 to c9 are Integers, so values for c7, c8 and c9 must already
	 * be numbers before their setters are called.
	 */
	private String c1;	//正则
	private String c2;  //XPath
	private String c3;  //抽取服务
	private String c4;  //插件类名
	private String c5;  //插件依赖预览路径
	private String c6;  //URL模版id
	private Integer c7;	//抽取标签  0-翻页标签  1-URL标签
	private Integer c8;	//请求方式 0-GET  1-POST
	private Integer c9;	//URL是否从当前页面获取  0-从当前页面获取  1-单独设置URL
	/**
	 * These stay null until set, unlike the fields of the same names in SpiderTaskTemp, which
	 * start at 0 and 5. Copying a null from here through that class's setters would replace those
	 * starting values.
	 */
	private Integer updateTimeType;
	private Integer updateMinute;
	/**
	 * u0 through u23 are 24 separate Integer fields, each with its own getter and fluent setter.
	 * No array or loop sits behind them, so reading them all takes 24 separate calls, and adding
	 * one more means a new field plus both accessors.
	 */
	private Integer u0;
	private Integer u1;
	private Integer u2;
	private Integer u3;
	private Integer u4;
	private Integer u5;
	private Integer u6;
	private Integer u7;
	private Integer u8;
	private Integer u9;
	private Integer u10;
	private Integer u11;
	private Integer u12;
	private Integer u13;
	private Integer u14;
	private Integer u15;
	private Integer u16;
	private Integer u17;
	private Integer u18;
	private Integer u19;
	private Integer u20;
	private Integer u21;
	private Integer u22;
	private Integer u23;
	
	//代理设置
	private Integer proxy;
	private String proxyUrl;
	/**
	 * Held as a String, while AgentPara keeps its port as an int. Passing the value on therefore
	 * needs Integer.parseInt or similar, which throws NumberFormatException for blank or
	 * non-numeric text.
	 */
	private String proxyPort;
	
	
	
	private String pageParam;
	
	
	/**
	 * sheng, shi and xian are three independent Strings; nothing requires a later one to be set
	 * only when an earlier one is.
	 */
	private String sheng;
	private String shi;
	private String xian;
	
	
	
	/**
	 * Separate from c1 and c2: setting regex leaves c1 unchanged, and the reverse also holds.
	 */
	private String regex;
	private String xpath;
	
	private String export;		//内容管理项目关联 数据分析
	private String taskClass;	//内容管理      自定义抽取类
	private String pluginsPath;		//内容管理      插件依赖预览路径
	private String template;	//项目配置    抽取类模版
	
	//输出结果
	private String msg;
	/**
	 * Integer rather than int, so a row whose status was never set reports null, which matches
	 * neither of the codes listed beside it.
	 */
	private Integer status;			//0-正常	1-异常
	/**
	 * Stored exactly as given; nothing here fixes whether counting starts at zero or one.
	 */
	private Integer rowIndex;
	
	public String getName() {
		return name;
	}
	/**
	 * Returns this so calls can chain, for example new
	 * ProjectImportExcel().setName(name).setUrl(url). Every other setter in this class follows the
	 * same pattern.
	 */
	public ProjectImportExcel setName(String name) {
		this.name = name;
		return this;
	}
	public String getUrl() {
		return url;
	}
	public ProjectImportExcel setUrl(String url) {
		this.url = url;
		return this;
	}
	public Integer getCrules() {
		return crules;
	}
	public ProjectImportExcel setCrules(Integer crules) {
		this.crules = crules;
		return this;
	}
	public Integer getRender() {
		return render;
	}
	public ProjectImportExcel setRender(Integer render) {
		this.render = render;
		return this;
	}
	public Integer getDupliction() {
		return dupliction;
	}
	public ProjectImportExcel setDupliction(Integer dupliction) {
		this.dupliction = dupliction;
		return this;
	}
	public String getSiteCode() {
		return siteCode;
	}
	public ProjectImportExcel setSiteCode(String siteCode) {
		this.siteCode = siteCode;
		return this;
	}
	public String getType() {
		return type;
	}
	public ProjectImportExcel setType(String type) {
		this.type = type;
		return this;
	}
	public String getIndexDb() {
		return indexDb;
	}
	public ProjectImportExcel setIndexDb(String indexDb) {
		this.indexDb = indexDb;
		return this;
	}
	public Integer getInitDepth() {
		return initDepth;
	}
	public ProjectImportExcel setInitDepth(Integer initDepth) {
		this.initDepth = initDepth;
		return this;
	}
	public Integer getUpdateDepth() {
		return updateDepth;
	}
	public ProjectImportExcel setUpdateDepth(Integer updateDepth) {
		this.updateDepth = updateDepth;
		return this;
	}
	public String getC1() {
		return c1;
	}
	public ProjectImportExcel setC1(String c1) {
		this.c1 = c1;
		return this;
	}
	public String getC2() {
		return c2;
	}
	public ProjectImportExcel setC2(String c2) {
		this.c2 = c2;
		return this;
	}
	public String getC3() {
		return c3;
	}
	public ProjectImportExcel setC3(String c3) {
		this.c3 = c3;
		return this;
	}
	public String getC4() {
		return c4;
	}
	public ProjectImportExcel setC4(String c4) {
		this.c4 = c4;
		return this;
	}
	public String getC5() {
		return c5;
	}
	public ProjectImportExcel setC5(String c5) {
		this.c5 = c5;
		return this;
	}
	public String getC6() {
		return c6;
	}
	public ProjectImportExcel setC6(String c6) {
		this.c6 = c6;
		return this;
	}
	public Integer getC7() {
		return c7;
	}
	public ProjectImportExcel setC7(Integer c7) {
		this.c7 = c7;
		return this;
	}
	public Integer getC8() {
		return c8;
	}
	public ProjectImportExcel setC8(Integer c8) {
		this.c8 = c8;
		return this;
	}
	public Integer getC9() {
		return c9;
	}
	public ProjectImportExcel setC9(Integer c9) {
		this.c9 = c9;
		return this;
	}
	public Integer getUpdateTimeType() {
		return updateTimeType;
	}
	public ProjectImportExcel setUpdateTimeType(Integer updateTimeType) {
		this.updateTimeType = updateTimeType;
		return this;
	}
	public Integer getUpdateMinute() {
		return updateMinute;
	}
	public ProjectImportExcel setUpdateMinute(Integer updateMinute) {
		this.updateMinute = updateMinute;
		return this;
	}
	public Integer getU0() {
		return u0;
	}
	public ProjectImportExcel setU0(Integer u0) {
		this.u0 = u0;
		return this;
	}
	public Integer getU1() {
		return u1;
	}
	public ProjectImportExcel setU1(Integer u1) {
		this.u1 = u1;
		return this;
	}
	public Integer getU2() {
		return u2;
	}
	public ProjectImportExcel setU2(Integer u2) {
		this.u2 = u2;
		return this;
	}
	public Integer getU3() {
		return u3;
	}
	public ProjectImportExcel setU3(Integer u3) {
		this.u3 = u3;
		return this;
	}
	public Integer getU4() {
		return u4;
	}
	public ProjectImportExcel setU4(Integer u4) {
		this.u4 = u4;
		return this;
	}
	public Integer getU5() {
		return u5;
	}
	public ProjectImportExcel setU5(Integer u5) {
		this.u5 = u5;
		return this;
	}
	public Integer getU6() {
		return u6;
	}
	public ProjectImportExcel setU6(Integer u6) {
		this.u6 = u6;
		return this;
	}
	public Integer getU7() {
		return u7;
	}
	public ProjectImportExcel setU7(Integer u7) {
		this.u7 = u7;
		return this;
	}
	public Integer getU8() {
		return u8;
	}
	public ProjectImportExcel setU8(Integer u8) {
		this.u8 = u8;
		return this;
	}
	public Integer getU9() {
		return u9;
	}
	public ProjectImportExcel setU9(Integer u9) {
		this.u9 = u9;
		return this;
	}
	public Integer getU10() {
		return u10;
	}
	public ProjectImportExcel setU10(Integer u10) {
		this.u10 = u10;
		return this;
	}
	public Integer getU11() {
		return u11;
	}
	public ProjectImportExcel setU11(Integer u11) {
		this.u11 = u11;
		return this;
	}
	public Integer getU12() {
		return u12;
	}
	public ProjectImportExcel setU12(Integer u12) {
		this.u12 = u12;
		return this;
	}
	public Integer getU13() {
		return u13;
	}
	public ProjectImportExcel setU13(Integer u13) {
		this.u13 = u13;
		return this;
	}
	public Integer getU14() {
		return u14;
	}
	public ProjectImportExcel setU14(Integer u14) {
		this.u14 = u14;
		return this;
	}
	public Integer getU15() {
		return u15;
	}
	public ProjectImportExcel setU15(Integer u15) {
		this.u15 = u15;
		return this;
	}
	public Integer getU16() {
		return u16;
	}
	public ProjectImportExcel setU16(Integer u16) {
		this.u16 = u16;
		return this;
	}
	public Integer getU17() {
		return u17;
	}
	public ProjectImportExcel setU17(Integer u17) {
		this.u17 = u17;
		return this;
	}
	public Integer getU18() {
		return u18;
	}
	public ProjectImportExcel setU18(Integer u18) {
		this.u18 = u18;
		return this;
	}
	public Integer getU19() {
		return u19;
	}
	public ProjectImportExcel setU19(Integer u19) {
		this.u19 = u19;
		return this;
	}
	public Integer getU20() {
		return u20;
	}
	public ProjectImportExcel setU20(Integer u20) {
		this.u20 = u20;
		return this;
	}
	public Integer getU21() {
		return u21;
	}
	public ProjectImportExcel setU21(Integer u21) {
		this.u21 = u21;
		return this;
	}
	public Integer getU22() {
		return u22;
	}
	public ProjectImportExcel setU22(Integer u22) {
		this.u22 = u22;
		return this;
	}
	public Integer getU23() {
		return u23;
	}
	public ProjectImportExcel setU23(Integer u23) {
		this.u23 = u23;
		return this;
	}
	public Integer getProxy() {
		return proxy;
	}
	public ProjectImportExcel setProxy(Integer proxy) {
		this.proxy = proxy;
		return this;
	}
	public String getProxyUrl() {
		return proxyUrl;
	}
	public ProjectImportExcel setProxyUrl(String proxyUrl) {
		this.proxyUrl = proxyUrl;
		return this;
	}
	public String getProxyPort() {
		return proxyPort;
	}
	public ProjectImportExcel setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
		return this;
	}
	public String getPageParam() {
		return pageParam;
	}
	public ProjectImportExcel setPageParam(String pageParam) {
		this.pageParam = pageParam;
		return this;
	}
	public String getSheng() {
		return sheng;
	}
	public ProjectImportExcel setSheng(String sheng) {
		this.sheng = sheng;
		return this;
	}
	public String getShi() {
		return shi;
	}
	public ProjectImportExcel setShi(String shi) {
		this.shi = shi;
		return this;
	}
	public String getXian() {
		return xian;
	}
	public ProjectImportExcel setXian(String xian) {
		this.xian = xian;
		return this;
	}
	public String getMsg() {
		return msg;
	}
	/**
	 * Overwrites any earlier text, so recording a second problem for the same row replaces the
	 * first unless the caller joins the two messages.
	 */
	public ProjectImportExcel setMsg(String msg) {
		this.msg = msg;
		return this;
	}
	public Integer getStatus() {
		return status;
	}
	/**
	 * Like setMsg, this can be called after the input setters on the same object, so one instance
	 * carries both the row and its verdict.
	 */
	public ProjectImportExcel setStatus(Integer status) {
		this.status = status;
		return this;
	}
	public Integer getRowIndex() {
		return rowIndex;
	}
	public ProjectImportExcel setRowIndex(Integer rowIndex) {
		this.rowIndex = rowIndex;
		return this;
	}
	public String getRegex() {
		return regex;
	}
	public ProjectImportExcel setRegex(String regex) {
		this.regex = regex;
		return this;
	}
	public String getXpath() {
		return xpath;
	}
	public ProjectImportExcel setXpath(String xpath) {
		this.xpath = xpath;
		return this;
	}
	public String getExport() {
		return export;
	}
	public ProjectImportExcel setExport(String export) {
		this.export = export;
		return this;
	}
	public String getTaskClass() {
		return taskClass;
	}
	public ProjectImportExcel setTaskClass(String taskClass) {
		this.taskClass = taskClass;
		return this;
	}
	public String getPluginsPath() {
		return pluginsPath;
	}
	public ProjectImportExcel setPluginsPath(String pluginsPath) {
		this.pluginsPath = pluginsPath;
		return this;
	}
	public String getTemplate() {
		return template;
	}
	/**
	 * Accepts null like every other setter here, so a blank template value simply clears the
	 * field.
	 */
	public ProjectImportExcel setTemplate(String template) {
		this.template = template;
		return this;
	}
	
}
