/*
 * Entity for the named regex-template table, managed through MyBatis-Plus ActiveRecord calls.
 * template is kept as a raw JSON string; nothing here parses or checks it, so an invalid array
 * only shows up where the string is read.
 */
package com.zalnenor.webspider.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.baomidou.mybatisplus.activerecord.Model;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import java.io.Serializable;
import java.util.Date;

/**
 * Named regex template: template holds a JSON array of RegexpConf rules. name is unique.
 */
@TableName("disspider_template_regexp")
public class TemplateRegexp extends Model<TemplateRegexp> {

    private static final long serialVersionUID = 1L;

    //ID
    @TableId(value = "id", type = IdType.UUID)
    private String id;

    //模板名称
    private String name;

    //模板规则 JSON
    private String template;

    /**
     * Nothing in this class fills lastmodify in; it holds whatever the caller or the row supplies,
     * and fastjson renders it to the second.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date lastmodify;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public Date getLastmodify() {
        return lastmodify;
    }

    public void setLastmodify(Date lastmodify) {
        this.lastmodify = lastmodify;
    }

    /**
     * Key for the ActiveRecord calls; an insert with a null id gets a UUID from MyBatis-Plus.
     */
    @Override
    protected Serializable pkVal() {
        return id;
    }
}
