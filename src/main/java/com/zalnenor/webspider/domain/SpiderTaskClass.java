/*
 * Entity for the task-group table, mapped by MyBatis-Plus annotations and given ActiveRecord calls
 * such as insert, selectById, updateById and deleteById through its Model superclass.
 */
package com.zalnenor.webspider.domain;

import com.baomidou.mybatisplus.activerecord.Model;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import java.io.Serializable;

/**
 * Task group. SpiderTaskInfo.classId refers to id; text is the unique group name and sort the
 * display order.
 */
@TableName("disspider_spider_task_class")
public class SpiderTaskClass extends Model<SpiderTaskClass> {

    private static final long serialVersionUID = 1L;

    //ID
    @TableId(value = "id", type = IdType.UUID)
    private String id;

    //分组名称
    private String text;

    //排序
    private Integer sort;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    /**
     * The ActiveRecord calls read the key from here, so id must be set before updateById or
     * deleteById; on insert with a null id, IdType.UUID has MyBatis-Plus generate one.
     */
    @Override
    protected Serializable pkVal() {
        return id;
    }
}
