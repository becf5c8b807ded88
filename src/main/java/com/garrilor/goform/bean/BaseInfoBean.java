/*
 * Serializable base record for a named node with id, parent id, icon, description, area, search
 * keywords, operation type, version and category. The JSON constructor fills only id, parentId,
 * name, icon, description and area, and the other fields keep their defaults until their setters
 * run. getArea turns null into an empty string, and getDescription does the same for null and for
 * the literal text "null".
 */
package com.garrilor.goform.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 诣街&政讯，机构 大厅，网点数据的公共父类
 */
public class BaseInfoBean implements Serializable {

	private static final long serialVersionUID = 105624434786948924L;

	public String name;

	public int id;

	public int parentId;

	public String description;

	public String icon;

	// 节点类型
	public int nodeType;

	public String searchKey;

	public String operType;

	public long ver;

	public int category;
	
	public String area;

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getArea() {

		return area == null ? "" : area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public long getVer() {
		return ver;
	}

	public void setVer(long ver) {
		this.ver = ver;
	}

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public String getKeywords() {
		return searchKey;
	}

	/**
	 * Trims the input and wraps it in commas, so every entry, the first and last included, is
	 * enclosed by commas: "a,b" becomes ",a,b,". Null or empty input is stored as given.
	 * Whitespace-only input trims to "" and becomes ",".
	 */
	public void setKeywords(String searchKey) {
		// 处理一下关键字
		try {
			if (searchKey != null && !searchKey.isEmpty()) {
				searchKey = searchKey.trim();
				if (!searchKey.startsWith(","))
					searchKey = "," + searchKey;
				if (!searchKey.endsWith(","))
					searchKey = searchKey + ",";
			}
		} catch (Exception e) {
		}
		this.searchKey = searchKey;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getNodeType() {
		return nodeType;
	}

	public void setNodeType(int nodeType) {
		this.nodeType = nodeType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getDescription() {
		// Treats the literal text "null", which JSON parsing can produce, the same as a missing
		// value.
		return (description == null || description.equals("null")) ? "" : description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BaseInfoBean() {
	}

	/**
	 * optInt yields 0 and optString yields "" for absent keys, so a sparse object gives zero ids
	 * and empty strings rather than an exception.
	 */
	public BaseInfoBean(final JSONObject object) {
		this.id = object.optInt("id");
		this.parentId = object.optInt("parentId");
		this.name = object.optString("name");
		this.icon = object.optString("icon");
		this.description = object.optString("description");
		this.area = object.optString("area");
	}

	@Override
	public String toString() {
		// Begins with Object's identity string and omits several fields, such as area, ver and
		// searchKey.
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.toString());
		buffer.append("name=").append(this.name);
		buffer.append(";desc=").append(this.description);
		buffer.append(";id=").append(this.id);
		buffer.append(";parentId=").append(this.parentId);
		buffer.append(";icon=").append(this.icon);
		buffer.append(";nodeType=").append(this.nodeType);
		return buffer.toString();
	}

}
