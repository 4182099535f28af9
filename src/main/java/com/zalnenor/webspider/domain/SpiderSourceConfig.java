package com.zalnenor.webspider.domain;

import com.baomidou.mybatisplus.activerecord.Model;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import java.io.Serializable;

/**
 * Meta-search source template: the search url with ${KEYWORD}, the paging parameter, the
 * MetaConf template and the two index databases (list rows and detail rows, joined by @@@@@).
 * keyType is the key that SpiderSourceInfo.type refers to.
 */
@TableName("disspider_spider_source_config")
public class SpiderSourceConfig extends Model<SpiderSourceConfig> {

    private static final long serialVersionUID = 1L;

    //ID
    @TableId(value = "id", type = IdType.UUID)
    private String id;

    //名称
    private String name;

    //类型标识
    private String keyType;

    //搜索url, 含${KEYWORD}
    private String url;

    //元搜索模板规则
    private String template;

    //分类 1 微信, 2 微博, 3 百度贴吧, 5 知乎
    private Integer type;

    //存储索引库, 列表@@@@@详情
    private String dbName;

    //翻页参数
    private String pageParam;


    public String getId() {
        return id;
    }

    /**
     * Unlike the rule and header classes, the id is not excluded from JSON here.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * SpiderSourceInfo.type must equal this string for the source to be used.
     */
    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getUrl() {
        return url;
    }

    /**
     * ${KEYWORD} in the url is where the task's keyword goes.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * Same codes as SpiderSourceInfo.classification.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getPageParam() {
        return pageParam;
    }

    public void setPageParam(String pageParam) {
        this.pageParam = pageParam;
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
