/*
 * Holds the shared crawl settings of one spider task as a MyBatis-Plus active-record row in
 * disspider_spider_task_common_config. These are proxy on or off with host and port, request
 * method, a paging parameter, and four filter rules for URLs and anchor link text, each rule with
 * case, regular-expression and and/or flags. The owning task is referenced through
 * spiderTaskInfoId, stored in column spiderTaskInfo_id. Every getter turns a null field into a
 * neutral value, empty string for text and 0 for Integer flags. Callers reading through getters
 * therefore never get null, even after a setter stored null or a row was loaded with null columns.
 */
package com.zalnenor.webspider.domain;

import com.baomidou.mybatisplus.activerecord.Model;
import com.baomidou.mybatisplus.annotations.TableField;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.FieldFill;
import com.baomidou.mybatisplus.enums.IdType;

import java.io.Serializable;

/**
 * IdType.UUID lets MyBatis-Plus generate the string key on insert when id is unset. The String
 * fields marked FieldFill.INSERT are offered to MyBatis-Plus's insert-time fill, and their ""
 * initializers already keep them non-null on a new instance.
 */
@TableName("disspider_spider_task_common_config")
public class SpiderTaskCommonConfig extends Model<SpiderTaskCommonConfig> {
    private static final long serialVersionUID = 1L;
    /**
     * ID
     */
    @TableId(value = "id", type = IdType.UUID)
    private String id;

    /**
     * 启用代理端口(0 启用，1 禁用)
     */
    private Integer proxy;

    /**
     * 代理端口
     */
    @TableField(fill = FieldFill.INSERT)
    private String proxyPort = "";

    /**
     * 爬虫代理服务器
     */
    @TableField(fill = FieldFill.INSERT)
    private String proxyUrl = "";

    /**
     * 包含URL规则
     */
    @TableField(fill = FieldFill.INSERT)
    private String urlIncluding = "";

    /**
     * 包含URL规则区分大小写
     */
    private Integer urlIncCase;

    /**
     * 包含URL规则区分正则
     */
    private Integer urlIncRegexp;

    /**
     * 包含URL规则并且 | 或者
     */
    private Integer urlIncAnd;

    /**
     * 排除URL规则
     */
    @TableField(fill = FieldFill.INSERT)
    private String urlExcluding = "";

    /**
     * 排除URL规则区分大小写
     */
    private Integer urlExcCase;

    /**
     * 排除URL规则区分正则
     */
    private Integer urlExcRegexp;

    /**
     * 排除URL规则并且 | 或者
     */
    private Integer urlExcAnd;

    /**
     * 包含A链接文本
     */
    @TableField(fill = FieldFill.INSERT)
    private String anchorTxtIncluding = "";

    /**
     * 包含A链接文本区分大小写
     */
    private Integer anchorTxtIncCase;

    /**
     * 包含A链接文本区分正则
     */
    private Integer anchorTxtIncRegexp;

    /**
     * 包含A链接文本并且 | 或者
     */
    private Integer anchorTxtIncAnd;

    /**
     * 排除A链接文本
     */
    @TableField(fill = FieldFill.INSERT)
    private String anchorTxtExcluding = "";

    /**
     * 排除A链接文本区分大小写
     */
    private Integer anchorTxtExcCase;

    /**
     * 排除A链接文本区分正则
     */
    private Integer anchorTxtExcRegexp;

    /**
     * 排除A链接文本并且 | 或者
     */
    private Integer anchorTxtExcAnd;

    /**
     * 分页参数
     */
    @TableField(fill = FieldFill.INSERT)
    private String pageParam = "";

    /**
     * 请求方式 0 =GET  || 1 = POST
     */
    private Integer method;
    
    /**
     * The column name is given explicitly because spiderTaskInfo_id is spelled differently from
     * the property name. The field starts as empty string, not null, so an unlinked instance reads
     * as "".
     */
    @TableField(value="spiderTaskInfo_id")
    private String spiderTaskInfoId = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A null proxy flag reads as 0, which the field description lists as enabled, so an unset flag
     * counts as enabled for any caller that follows that description.
     */
    public Integer getProxy() {
    	if(this.proxy==null) {
    		return 0;
    	}
        return proxy;
    }

    public void setProxy(Integer proxy) {
        this.proxy = proxy;
    }

    /**
     * The port is held as text, not a number. setProxyPort(null) still stores null, but this
     * getter hides it by returning "".
     */
    public String getProxyPort() {
    	if(this.proxyPort==null) {
    		return "";
    	}
        return proxyPort;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUrl() {
    	if(this.proxyUrl==null) {
    		return "";
    	}
        return proxyUrl;
    }

    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    /**
     * This is the URL include rule text. It is read together with urlIncCase, urlIncRegexp and
     * urlIncAnd, whose descriptions name them case sensitivity, regular-expression mode and and/or
     * joining; each of those reads 0 when unset.
     */
    public String getUrlIncluding() {
    	if(this.urlIncluding==null) {
    		return "";
    	}
        return urlIncluding;
    }

    public void setUrlIncluding(String urlIncluding) {
        this.urlIncluding = urlIncluding;
    }

    /**
     * Unset reads as 0, the same null default every Integer getter in this class uses.
     */
    public Integer getUrlIncCase() {
    	if(this.urlIncCase==null) {
    		return 0;
    	}
        return urlIncCase;
    }

    public void setUrlIncCase(Integer urlIncCase) {
        this.urlIncCase = urlIncCase;
    }

    public Integer getUrlIncRegexp() {
    	if(this.urlIncRegexp==null) {
    		return 0;
    	}
        return urlIncRegexp;
    }

    public void setUrlIncRegexp(Integer urlIncRegexp) {
        this.urlIncRegexp = urlIncRegexp;
    }

    public Integer getUrlIncAnd() {
    	if(this.urlIncAnd==null) {
    		return 0;
    	}
        return urlIncAnd;
    }

    public void setUrlIncAnd(Integer urlIncAnd) {
        this.urlIncAnd = urlIncAnd;
    }

    /**
     * The URL exclude rule mirrors the include group, with its own case, regexp and and/or flags,
     * so changing one group does not affect the other.
     */
    public String getUrlExcluding() {
    	if(this.urlExcluding==null) {
    		return "";
    	}
        return urlExcluding;
    }

    public void setUrlExcluding(String urlExcluding) {
        this.urlExcluding = urlExcluding;
    }

    public Integer getUrlExcCase() {
    	if(this.urlExcCase==null) {
    		return 0;
    	}
        return urlExcCase;
    }

    public void setUrlExcCase(Integer urlExcCase) {
        this.urlExcCase = urlExcCase;
    }

    public Integer getUrlExcRegexp() {
    	if(this.urlExcRegexp==null) {
    		return 0;
    	}
        return urlExcRegexp;
    }

    public void setUrlExcRegexp(Integer urlExcRegexp) {
        this.urlExcRegexp = urlExcRegexp;
    }

    public Integer getUrlExcAnd() {
    	if(this.urlExcAnd==null) {
    		return 0;
    	}
        return urlExcAnd;
    }

    public void setUrlExcAnd(Integer urlExcAnd) {
        this.urlExcAnd = urlExcAnd;
    }

    /**
     * The anchor-text include rule is read with the anchorTxtInc flags, following the same layout
     * as the URL rules but describing link text instead of addresses.
     */
    public String getAnchorTxtIncluding() {
    	if(this.anchorTxtIncluding==null) {
    		return "";
    	}
        return anchorTxtIncluding;
    }

    public void setAnchorTxtIncluding(String anchorTxtIncluding) {
        this.anchorTxtIncluding = anchorTxtIncluding;
    }

    public Integer getAnchorTxtIncCase() {
    	if(this.anchorTxtIncCase==null) {
    		return 0;
    	}
        return anchorTxtIncCase;
    }

    public void setAnchorTxtIncCase(Integer anchorTxtIncCase) {
        this.anchorTxtIncCase = anchorTxtIncCase;
    }

    public Integer getAnchorTxtIncRegexp() {
    	if(this.anchorTxtIncRegexp==null) {
    		return 0;
    	}
        return anchorTxtIncRegexp;
    }

    public void setAnchorTxtIncRegexp(Integer anchorTxtIncRegexp) {
        this.anchorTxtIncRegexp = anchorTxtIncRegexp;
    }

    public Integer getAnchorTxtIncAnd() {
    	if(this.anchorTxtIncAnd==null) {
    		return 0;
    	}
        return anchorTxtIncAnd;
    }

    public void setAnchorTxtIncAnd(Integer anchorTxtIncAnd) {
        this.anchorTxtIncAnd = anchorTxtIncAnd;
    }

    /**
     * The anchor-text exclude rule comes with its own three anchorTxtExc flags, each read as 0
     * when unset.
     */
    public String getAnchorTxtExcluding() {
    	if(this.anchorTxtExcluding==null) {
    		return "";
    	}
        return anchorTxtExcluding;
    }

    public void setAnchorTxtExcluding(String anchorTxtExcluding) {
        this.anchorTxtExcluding = anchorTxtExcluding;
    }

    public Integer getAnchorTxtExcCase() {
    	if(this.anchorTxtExcCase==null) {
    		return 0;
    	}
        return anchorTxtExcCase;
    }

    public void setAnchorTxtExcCase(Integer anchorTxtExcCase) {
        this.anchorTxtExcCase = anchorTxtExcCase;
    }

    public Integer getAnchorTxtExcRegexp() {
    	if(this.anchorTxtExcRegexp==null) {
    		return 0;
    	}
        return anchorTxtExcRegexp;
    }

    public void setAnchorTxtExcRegexp(Integer anchorTxtExcRegexp) {
        this.anchorTxtExcRegexp = anchorTxtExcRegexp;
    }

    public Integer getAnchorTxtExcAnd() {
    	if(this.anchorTxtExcAnd==null) {
    		return 0;
    	}
        return anchorTxtExcAnd;
    }

    public void setAnchorTxtExcAnd(Integer anchorTxtExcAnd) {
        this.anchorTxtExcAnd = anchorTxtExcAnd;
    }

    /**
     * The paging parameter text; an empty value means no parameter was configured, and null is
     * reported the same way.
     */
    public String getPageParam() {
    	if(this.pageParam==null) {
    		return "";
    	}
        return pageParam;
    }

    public void setPageParam(String pageParam) {
        this.pageParam = pageParam;
    }

    /**
     * Null reads as 0, which the field description gives as GET, while 1 means POST, so an unset
     * method behaves as GET for callers following that description.
     */
    public Integer getMethod() {
    	if(this.method==null) {
    		return 0;
    	}
        return method;
    }

    public void setMethod(Integer method) {
        this.method = method;
    }

    /**
     * Returns "" when no owning task id is set, so an empty string, never null, marks a missing
     * link for callers.
     */
    public String getSpiderTaskInfoId() {
    	if(this.spiderTaskInfoId==null) {
    		return "";
    	}
		return spiderTaskInfoId;
	}

	public void setSpiderTaskInfoId(String spiderTaskInfoId) {
		this.spiderTaskInfoId = spiderTaskInfoId;
	}

	/**
	 * Supplies id as the key that active-record updates and deletes by id use to find this row.
	 */
	@Override
    protected Serializable pkVal() {
        return this.id;
    }

    @Override
    public String toString() {
        // Reads the raw fields rather than the getters, so null values print here as null even
        // though the getters would report 0 or "".
        return "SpiderTaskCommonConfig{" +
        "id=" + id +
        ", proxy=" + proxy +
        ", proxyPort=" + proxyPort +
        ", proxyUrl=" + proxyUrl +
        ", urlIncluding=" + urlIncluding +
        ", urlIncCase=" + urlIncCase +
        ", urlIncRegexp=" + urlIncRegexp +
        ", urlIncAnd=" + urlIncAnd +
        ", urlExcluding=" + urlExcluding +
        ", urlExcCase=" + urlExcCase +
        ", urlExcRegexp=" + urlExcRegexp +
        ", urlExcAnd=" + urlExcAnd +
        ", anchorTxtIncluding=" + anchorTxtIncluding +
        ", anchorTxtIncCase=" + anchorTxtIncCase +
        ", anchorTxtIncRegexp=" + anchorTxtIncRegexp +
        ", anchorTxtIncAnd=" + anchorTxtIncAnd +
        ", anchorTxtExcluding=" + anchorTxtExcluding +
        ", anchorTxtExcCase=" + anchorTxtExcCase +
        ", anchorTxtExcRegexp=" + anchorTxtExcRegexp +
        ", anchorTxtExcAnd=" + anchorTxtExcAnd +
        ", pageParam=" + pageParam +
        ", method=" + method +
        ", spiderTaskInfoId=" + spiderTaskInfoId +
        "}";
    }
}
