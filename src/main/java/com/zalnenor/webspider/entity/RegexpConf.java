package com.zalnenor.webspider.entity;

import java.io.Serializable;

/**
 * Regex extraction rule as the crawl uses it. The field names equal the columns of
 * disspider_regexp_conf and the properties of domain.RegexpConf: rows are copied into it by
 * field name, and the task pages copy the domain object into it with BeanUtils.
 */
public class RegexpConf implements Serializable {

    private static final long serialVersionUID = 1L;

    //字段名称
    private String tempName;

    //正则配置
    private String regex;

    //父节点
    private String pid;

    //类别 0 链接模版, 1 正文模版
    private int type;

    //备注
    private String memo;


    public String getTempName() {
        return tempName;
    }

    /**
     * Both copies go by field name. A renamed field would no longer be filled from rows or by
     * BeanUtils.
     */
    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * type is 0, the link template, when never set.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
