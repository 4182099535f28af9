package com.zalnenor.webspider.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.baomidou.mybatisplus.activerecord.Model;
import com.baomidou.mybatisplus.annotations.TableField;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import java.io.Serializable;

/**
 * One HTTP request header of a task's page configuration. The crawl reads the name and value
 * columns into the task's header map. id and taskConfigId are left out of the JSON.
 */
@TableName("disspider_spider_header_info")
public class SpiderHeaderInfo extends Model<SpiderHeaderInfo> {

    private static final long serialVersionUID = 1L;

    //ID
    @JSONField(serialize = false)
    @TableId(value = "id", type = IdType.UUID)
    private String id;

    //请求头名称
    private String name;

    //请求头值
    private String value;

    //taskConfigId
    @JSONField(serialize = false)
    @TableField("taskConfig_id")
    private String taskConfigId;


    public String getId() {
        return id;
    }

    /**
     * With IdType.UUID, an id left null is generated on insert.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Because headers end up in a map, a repeated name keeps only one value.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTaskConfigId() {
        return taskConfigId;
    }

    /**
     * Stored in column taskConfig_id and left out only of JSON output.
     */
    public void setTaskConfigId(String taskConfigId) {
        this.taskConfigId = taskConfigId;
    }

    /**
     * The active-record methods use this as the primary key, so a null id means they have no row
     * to target.
     */
    @Override
    protected Serializable pkVal() {
        return id;
    }
}
