package com.zalnenor.webspider.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.baomidou.mybatisplus.activerecord.Model;
import com.baomidou.mybatisplus.annotations.TableField;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import java.io.Serializable;

/**
 * XPath extraction rule of a task's page configuration, one row of disspider_xpath_conf.
 * entity.XpathConf is loaded from the same columns by field name. id and taskConfigId are left
 * out of the JSON.
 */
@TableName("disspider_xpath_conf")
public class XpathConf extends Model<XpathConf> {

    private static final long serialVersionUID = 1L;

    //ID
    @JSONField(serialize = false)
    @TableId(value = "id", type = IdType.UUID)
    private String id;

    //字段名称
    private String tempName;

    //xpath配置
    private String xpath;

    //类别 0 链接模版, 1 正文模版
    private Integer type;

    //taskConfigId
    @JSONField(serialize = false)
    @TableField("taskConfig_id")
    private String taskConfigId;


    public String getId() {
        return id;
    }

    /**
     * serialize = false keeps id out of JSON, so an object rebuilt from that JSON has a null id
     * and pkVal returns null.
     */
    public void setId(String id) {
        this.id = id;
    }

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

    public Integer getType() {
        return type;
    }

    /**
     * 0 means link template and 1 means body template. Because this is an Integer, it can also be
     * null.
     */
    public void setType(Integer type) {
        this.type = type;
    }

    public String getTaskConfigId() {
        return taskConfigId;
    }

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
