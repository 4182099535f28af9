/*
 * Mutable result record for one meta-search hit, filled field by field and Serializable so it can
 * be passed on whole. Every String starts as "" and both collections start empty, so a fresh
 * instance can be read and appended to without null checks; this holds only until a setter is
 * given null. emotion starts at 0 and original at 1, the same defaults ToolsInfo uses.
 */
package com.zalnenor.webspider.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One entry taken from a meta-search result page, or the detail page behind it.
 */
public class MetaInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    //url
    private String url = "";

    //标题
    private String title = "";

    //来源
    private String source = "";

    //新闻源url
    private String otherUrl = "";

    //时间 毫秒, <=0 为当前时间
    private long date;

    //正文
    private String content = "";

    //预览正文
    private String showContent = "";

    //关键词
    private String keywords = "";

    //摘要
    private String description = "";

    //情感值
    private int emotion = 0;

    //是否原创
    private int original = 1;

    //人名
    private String nr = "";

    //地名
    private String ns = "";

    //机构名
    private String nt = "";

    //其它字段
    private Map<String,String> others = new LinkedHashMap<String, String>();

    //图片
    private List<ImgInfo> imgInfos = new ArrayList<ImgInfo>();


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getOtherUrl() {
        return otherUrl;
    }

    public void setOtherUrl(String otherUrl) {
        this.otherUrl = otherUrl;
    }

    /**
     * Returns the raw millisecond value; an instance whose date was never set returns 0.
     */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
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

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getEmotion() {
        return emotion;
    }

    public void setEmotion(int emotion) {
        this.emotion = emotion;
    }

    /**
     * A fresh instance returns 1 here, not 0, so an unset entry counts as the value 1.
     */
    public int getOriginal() {
        return original;
    }

    public void setOriginal(int original) {
        this.original = original;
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

    /**
     * Returns the live LinkedHashMap, not a copy, so put calls on it change this entry directly,
     * and keys come back in the order they were first inserted.
     */
    public Map<String,String> getOthers() {
        return others;
    }

    /**
     * Replaces the map outright; passing null makes getOthers return null and ends the
     * no-null-check guarantee.
     */
    public void setOthers(Map<String,String> others) {
        this.others = others;
    }

    /**
     * Also the live list; adding images to it changes this entry.
     */
    public List<ImgInfo> getImgInfos() {
        return imgInfos;
    }

    public void setImgInfos(List<ImgInfo> imgInfos) {
        this.imgInfos = imgInfos;
    }
}
