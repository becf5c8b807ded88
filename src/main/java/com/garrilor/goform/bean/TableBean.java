/*
 * Holds one fillable table that fastjson fills: its id, its name and the list of FormBeans that
 * make up its pages.
 */
package com.garrilor.goform.bean;

import java.util.List;

/**
 * A fillable table as goform/table/getQuestion returns it (fastjson fills it): each top-level
 * FormBean of table_content becomes one page of the form.
 */
public class TableBean {
	private int table_id;
	private String table_name;
	private List<FormBean> table_content;

	/**
	 * fastjson builds the bean through this no-arg constructor and then fills it through the
	 * setters below.
	 */
	public TableBean() {
	}

	public int getTable_id() {
		return table_id;
	}

	public void setTable_id(int table_id) {
		this.table_id = table_id;
	}

	public String getTable_name() {
		return table_name;
	}

	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}

	public List<FormBean> getTable_content() {
		return table_content;
	}

	public void setTable_content(List<FormBean> table_content) {
		this.table_content = table_content;
	}
}
