/*
 * Describes a form table, with file name, url, local path, sample name and tips on top of the
 * inherited fields. The JSON constructor lets the base class parse first, then sets file name,
 * node type, id, parent id and sample name from it; url, path and tips are not read from JSON.
 * Equality compares ids only.
 */
package com.garrilor.goform.bean;

import org.json.JSONObject;

public class TableInfoBean extends BaseInfoBean{
	private static final long serialVersionUID = -8431178465455204560L;

	public String fileName;
	public String url;
	public String path;  // 文件本地存储路径
	
	public String sampleName; // 样例文件名
	public String tips;// 文件简介

	/**
	 * Joins inherited and own fields as key=value pairs separated by semicolons; null fields print
	 * as "null".
	 */
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString()).append(";fileName=").append(fileName).append(";url=").append(url).append(";ver=").append(ver).append(";path=").append(path);
		sb.append(";sampleName=").append(sampleName).append(";tips=").append(tips).append(";operType=").append(operType).append(";searchKey=").append(searchKey)
		  .append(";category=").append(category);
		
		return sb.toString();
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSampleName() {
		return sampleName;
	}

	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public TableInfoBean()
	{}
	public TableInfoBean(JSONObject obj)
	{
		super(obj);
		
		fileName = obj.optString("fileName");
		
		// These keys are read here after the base constructor has run, so these values overwrite
		// whatever it set for the same fields.
		nodeType = obj.optInt("nodeType");
		id = obj.optInt("id");
		parentId = obj.optInt("parentId");
		sampleName = obj.optString("sampleName");
	}
	

	/**
	 * Two tables with the same id are equal whatever their other fields, so lookups such as
	 * contains match by id.
	 */
	@Override
	public boolean equals(Object object){
		if(object == null || !(object instanceof TableInfoBean))
			return false;
		
		return this.getId() == ((TableInfoBean)object).getId();
	}
}
