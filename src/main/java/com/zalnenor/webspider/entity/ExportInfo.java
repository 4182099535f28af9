package com.zalnenor.webspider.entity;

import java.io.Serializable;

/**
 * Export rule as the crawl uses it: the value of doValue ([@KEY@] placeholders) is written to
 * the index field indexName. Filled from disspider_export_info rows by field name.
 */
public class ExportInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    //ID
    private String id;

    //索引名称
    private String indexName;

    //索引类型
    private int type;

    //索引数据
    private String doValue;

    //taskConfigId
    private String taskConfigId;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public int getType() {
        return type;
    }

    /**
     * type is a primitive int, so a missing value arrives as 0.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getDoValue() {
        return doValue;
    }

    public void setDoValue(String doValue) {
        this.doValue = doValue;
    }

    public String getTaskConfigId() {
        return taskConfigId;
    }

    /**
     * Rows fill this class by field name, so renaming a field stops that column from being copied.
     */
    public void setTaskConfigId(String taskConfigId) {
        this.taskConfigId = taskConfigId;
    }
}
