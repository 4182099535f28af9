package com.zalnenor.webspider.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 元搜索模板（SpiderSourceConfig.template 的 JSON 结构）。
 * Every value is a CSS selector: item selects one result entry on the result page, the others are
 * looked up inside that entry. A link selector yields the element's absolute href, a meta element
 * its content attribute, any other element its text.
 * Example: {"item":"div.result","url":"h3 a","title":"h3 a","source":".src","date":".time"}
 */
public class MetaConf implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 结果条目 */
    private String item;
    /** 详情页链接 */
    private String url;
    /** 标题 */
    private String title;
    /** 来源 */
    private String source;
    /** 日期 */
    private String date;
    /** 新闻来源网址 */
    private String otherUrl;
    /** 摘要，作为条目的正文和描述 */
    private String content;
    /** 其他字段：字段名 -> 选择器 */
    private Map<String, String> others;

    public String getItem() {
        return item;
    }

    /**
     * item is applied to the whole result page. Every other selector is applied inside each
     * matched entry, so it must be relative to that entry.
     */
    public void setItem(String item) {
        this.item = item;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A link yields its absolute href here. In the example, url and title share "h3 a" and get
     * href and text respectively.
     */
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOtherUrl() {
        return otherUrl;
    }

    public void setOtherUrl(String otherUrl) {
        this.otherUrl = otherUrl;
    }

    public String getContent() {
        return content;
    }

    /**
     * The text this selects becomes both the body and the description of the entry.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public Map<String, String> getOthers() {
        return others;
    }

    /**
     * Maps field name to selector. Each selector follows the same link, meta and text rules.
     */
    public void setOthers(Map<String, String> others) {
        this.others = others;
    }
}
