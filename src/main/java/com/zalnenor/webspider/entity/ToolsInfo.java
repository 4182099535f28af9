/*
 * Mutable, Serializable result of one extraction, filled by setters and by adding to the
 * collections the getters return. Every getter hands back the field itself, not a copy, so callers
 * share one set of lists and maps with this object. The non-null defaults hold only until a setter
 * is passed null.
 */
package com.zalnenor.webspider.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Result of extracting one page or document. A new instance is an empty result: strings are
 * "", collections are empty, emotiona is 0 and original 1.
 */
public class ToolsInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    //标题
    private String title = "";

    //正文
    private String content = "";

    //预览正文
    private String showContent = "";

    //关键词
    private String keyWords = "";

    //摘要
    private String summary = "";

    //人名
    private String nr = "";

    //地名
    private String ns = "";

    //机构名
    private String nt = "";

    //来源
    private String source = "";

    //情感值
    private int emotiona = 0;

    //是否原创
    private int original = 1;

    //是否列表页
    private boolean list;

    //自动格式化 0 政策文件, 1 办事指南
    private Map<String, Map<String,String>> autoFormatMap = new LinkedHashMap<String, Map<String,String>>();

    //模板解析结果
    private List<Map<String,String>> templateParserMap = new ArrayList<Map<String,String>>();

    //时间 毫秒, 第一个为页面时间
    private List<Long> dateTimeList = new ArrayList<Long>();

    //图片
    private List<ImgInfo> imgInfoList = new ArrayList<ImgInfo>();

    //链接 0 域外, 1 域内 (url->标题)
    private Map<Integer, LinkedHashMap<String,String>> urlAndTitleMap = new HashMap<Integer, LinkedHashMap<String,String>>();


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShowContent() {
        return showContent;
    }

    public void setShowContent(String showContent) {
        this.showContent = showContent;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getNr() {
        return nr;
    }

    public void setNr(String nr) {
        this.nr = nr;
    }

    public String getNs() {
        return ns;
    }

    public void setNs(String ns) {
        this.ns = ns;
    }

    public String getNt() {
        return nt;
    }

    public void setNt(String nt) {
        this.nt = nt;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * The property is emotiona here but emotion on MetaInfo, so code copying one into the other by
     * property name, as BeanUtils does, skips it; it has to be copied by hand.
     */
    public int getEmotiona() {
        return emotiona;
    }

    public void setEmotiona(int emotiona) {
        this.emotiona = emotiona;
    }

    public int getOriginal() {
        return original;
    }

    public void setOriginal(int original) {
        this.original = original;
    }

    /**
     * The is-prefix getter exposes the property as "list"; it is false until set.
     */
    public boolean isList() {
        return list;
    }

    public void setList(boolean list) {
        this.list = list;
    }

    /**
     * The outer map keeps its keys in insertion order; the inner maps are whatever the caller puts
     * in, with no copying or ordering applied here.
     */
    public Map<String, Map<String,String>> getAutoFormatMap() {
        return autoFormatMap;
    }

    public void setAutoFormatMap(Map<String, Map<String,String>> autoFormatMap) {
        this.autoFormatMap = autoFormatMap;
    }

    /**
     * Starts as an empty list; each map in it comes from the caller as is.
     */
    public List<Map<String,String>> getTemplateParserMap() {
        return templateParserMap;
    }

    public void setTemplateParserMap(List<Map<String,String>> templateParserMap) {
        this.templateParserMap = templateParserMap;
    }

    /**
     * Empty on a new instance, so reading the first entry needs a size check first; get(0) on the
     * empty list throws IndexOutOfBoundsException.
     */
    public List<Long> getDateTimeList() {
        return dateTimeList;
    }

    public void setDateTimeList(List<Long> dateTimeList) {
        this.dateTimeList = dateTimeList;
    }

    /**
     * Live list shared with the caller; images added through it stay on this result.
     */
    public List<ImgInfo> getImgInfoList() {
        return imgInfoList;
    }

    public void setImgInfoList(List<ImgInfo> imgInfoList) {
        this.imgInfoList = imgInfoList;
    }

    /**
     * Starts as an empty HashMap with neither key 0 nor key 1, so get(0) or get(1) returns null
     * until a caller puts a LinkedHashMap there; each inner map keeps its urls in insertion order.
     */
    public Map<Integer, LinkedHashMap<String,String>> getUrlAndTitleMap() {
        return urlAndTitleMap;
    }

    /**
     * Accepts any Map, so the replacement need not be a HashMap and keeps whatever key order the
     * caller's map has.
     */
    public void setUrlAndTitleMap(Map<Integer, LinkedHashMap<String,String>> urlAndTitleMap) {
        this.urlAndTitleMap = urlAndTitleMap;
    }
}
