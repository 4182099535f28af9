package com.zalnenor.webspider.entity;

import java.io.Serializable;

/**
 * XPath extraction rule as the crawl uses it. The field names equal the columns of
 * disspider_xpath_conf, from which it is filled by field name.
 */
public class XpathConf implements Serializable {

    private static final long serialVersionUID = 1L;

    //字段名称
    private String tempName;

    //xpath配置
    private String xpath;

    //类别 0 链接模版, 1 正文模版
    private int type;


    /**
     * Any int is stored; only 0 (link template) and 1 (body template) have a meaning here, and no
     * setter checks the range.
     */
    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public String getXpath() {
        return xpath;
    }

    public void setXpath(String xpath) {
        this.xpath = xpath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
