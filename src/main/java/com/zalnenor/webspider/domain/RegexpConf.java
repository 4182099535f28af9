package com.zalnenor.webspider.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.baomidou.mybatisplus.activerecord.Model;
import com.baomidou.mybatisplus.annotations.TableField;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import java.io.Serializable;

/**
 * Regex extraction rule of a task's page configuration, one row of disspider_regexp_conf.
 * The property names equal those of entity.RegexpConf, which is copied from this class and also
 * loaded from the same columns by field name. id and taskConfigId are left out of the JSON.
 */
@TableName("disspider_regexp_conf")
public class RegexpConf extends Model<RegexpConf> {

    private static final long serialVersionUID = 1L;

    //ID
    @JSONField(serialize = false)
    @TableId(value = "id", type = IdType.UUID)
    private String id;

    //字段名称
    private String tempName;

    //正则配置
    private String regex;

    //父节点
    private String pid;

    //类别 0 链接模版, 1 正文模版
    private Integer type;

    //备注
    private String memo;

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
     * Compared case-insensitively with other rules' pid to build the rule tree, and used
     * upper-cased as the field key.
     */
    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    /**
     * Blank or ROOT stands for the whole content of the parent match.
     */
    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    /**
     * Holds the parent rule's tempName, not its id; blank means top level.
     */
    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getTaskConfigId() {
        return taskConfigId;
    }

    /**
     * Stored in column taskConfig_id and left out only of JSON output, not of JSON input.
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
