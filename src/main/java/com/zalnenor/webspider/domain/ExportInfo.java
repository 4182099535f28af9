/*
 * Stores one named export entry of a crawl task configuration as a MyBatis-Plus active-record row
 * in table disspider_export_info, keyed by a UUID string. The id and taskConfigId fields carry
 * fastjson serialize=false, so JSON output of an instance holds only indexName, type and doValue,
 * and neither key leaves the server that way.
 */
package com.zalnenor.webspider.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.baomidou.mybatisplus.activerecord.Model;
import com.baomidou.mybatisplus.annotations.TableField;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import java.io.Serializable;

/**
 * Extending Model gives each instance its own insert, update and delete calls, which find the row
 * through pkVal.
 */
@TableName("disspider_export_info")
public class ExportInfo extends Model<ExportInfo> {


    private static final long serialVersionUID = 1L;
    
    
    //ID
    @JSONField(serialize = false)
    @TableId(value="id",type= IdType.UUID)
    private String id;
    
    //索引名称
    private String indexName;
    //索引类型
    private Integer type;
    
    //索引数据
    private String doValue;
    
    //taskConfigId
    @JSONField(serialize = false)
    @TableField("taskConfig_id")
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

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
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

	public void setTaskConfigId(String taskConfigId) {
		this.taskConfigId = taskConfigId;
	}

	/**
	 * Supplies the UUID id as the key for active-record calls such as updateById or deleteById.
	 */
	@Override
	protected Serializable pkVal() {
		return id;
	}

	@Override
	public String toString() {
		// Prints the raw fields, including the id and taskConfigId that fastjson output leaves
		// out.
		return "ExportInfo{" +
				"id=" + id +
				", indexName=" + indexName +
				", type=" + type +
				", doValue=" + doValue +
				", taskConfigId=" + taskConfigId +
				"}";
	}
}
