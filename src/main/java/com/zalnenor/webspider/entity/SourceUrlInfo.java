/*
 * Extends UrlInfo with a list of MetaInfo entries and two String references. All three start as
 * empty values, so their getters return null only after a setter has stored null.
 */
package com.zalnenor.webspider.entity;

import java.util.ArrayList;
import java.util.List;

public class SourceUrlInfo extends UrlInfo {
	
	private List<MetaInfo> metaInfoList = new ArrayList<>();
	private String parentReference = "";	//父类编号
	private String source = "";				//当前项目编号
	
	
	public List<MetaInfo> getMetaInfoList() {
		return metaInfoList;
	}
	/**
	 * Replaces the list reference instead of copying its entries.
	 */
	public void setMetaInfoList(List<MetaInfo> metaInfoList) {
		this.metaInfoList = metaInfoList;
	}
	public String getParentReference() {
		return parentReference;
	}
	public void setParentReference(String parentReference) {
		this.parentReference = parentReference;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	
}
