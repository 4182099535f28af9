/*
 * Serializable settings bean for one meta-search task, carried inside a Task and rebuilt there by
 * fastjson. The header and preset maps start empty and sleepTime starts at 2000, while id, the
 * strings, dbNames and pageUrlList start null, so on an instance where nothing was set only the
 * maps and the delay can be used without a null check.
 */
package com.zalnenor.webspider.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Settings of one meta-search task as it travels inside Task. It is rebuilt from fastjson, so
 * every property has a getter and a setter.
 */
public class SpiderSourceTaskInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    //元搜索类型
    private String type;

    //关键词
    private String keyword;

    //搜索url
    private String mainUrl;

    //元搜索模板规则
    private String sourceTemplate;

    //是否去除重复url
    private boolean dupliction;

    //存储索引库 [0] 列表, [1] 详情
    private String[] dbNames;

    //分类 1 微信, 2 微博, 3 百度贴吧, 5 知乎
    private int classification;

    //协议头
    private HashMap<String,String> headerMap = new HashMap<String, String>();

    //预置字段 C1..C9
    private LinkedHashMap<String,String> preinstallMap = new LinkedHashMap<String, String>();

    //翻页url
    private List<String> pageUrlList;

    //间隔时间毫秒, 未设置时按默认值
    private int sleepTime = 2000;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getSourceTemplate() {
        return sourceTemplate;
    }

    public void setSourceTemplate(String sourceTemplate) {
        this.sourceTemplate = sourceTemplate;
    }

    /**
     * The is-prefix getter makes bean tools and fastjson see the property as "dupliction"; the
     * field defaults to false.
     */
    public boolean isDupliction() {
        return dupliction;
    }

    public void setDupliction(boolean dupliction) {
        this.dupliction = dupliction;
    }

    /**
     * Stored and returned as the same array, not a copy; it may be null or have fewer than two
     * entries, since nothing here sets or checks its length.
     */
    public String[] getDbNames() {
        return dbNames;
    }

    public void setDbNames(String[] dbNames) {
        this.dbNames = dbNames;
    }

    public int getClassification() {
        return classification;
    }

    public void setClassification(int classification) {
        this.classification = classification;
    }

    /**
     * Declared as a concrete HashMap, so the setter accepts only a HashMap; the getter returns the
     * live map, so changes made through it stay on this object.
     */
    public HashMap<String,String> getHeaderMap() {
        return headerMap;
    }

    public void setHeaderMap(HashMap<String,String> headerMap) {
        this.headerMap = headerMap;
    }

    public LinkedHashMap<String,String> getPreinstallMap() {
        return preinstallMap;
    }

    public void setPreinstallMap(LinkedHashMap<String,String> preinstallMap) {
        this.preinstallMap = preinstallMap;
    }

    /**
     * Unlike the two maps, this list has no default and is null until set.
     */
    public List<String> getPageUrlList() {
        return pageUrlList;
    }

    public void setPageUrlList(List<String> pageUrlList) {
        this.pageUrlList = pageUrlList;
    }

    /**
     * A property absent from the JSON leaves the 2000 default in place, a pause of two seconds; an
     * explicit 0 in the JSON replaces it.
     */
    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }
}
