/*
 * Built from one JSON item by parseJSON. It gets its TableInfoBean later through setTable.
 */
package com.garrilor.goform.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A table the user has saved answers for, from goform/table/getFilledForms. The local table row
 * is looked up later and kept in table.
 */
public class HistoryBean implements Serializable {
	private static final long serialVersionUID = 6127830412275094312L;

	private int tableId;
	private String formName;
	/**
	 * Not read from the JSON. It stays null until setTable is called.
	 */
	private TableInfoBean table;

	/**
	 * Reads "tableid" and "table_name", the keys the answers are saved under. Returns null for a
	 * null item or one without "tableid".
	 */
	public static HistoryBean parseJSON(JSONObject obj) {
		if (obj == null || !obj.has("tableid")) {
			return null;
		}
		HistoryBean bean = new HistoryBean();
		// optInt gives 0 when "tableid" is present but not a number.
		bean.tableId = obj.optInt("tableid");
		// A missing "table_name" gives an empty name rather than null.
		bean.formName = obj.optString("table_name");
		return bean;
	}

	public int getTableId() {
		return tableId;
	}

	public String getFormName() {
		return formName;
	}

	public TableInfoBean getTable() {
		return table;
	}

	public void setTable(TableInfoBean table) {
		this.table = table;
	}
}
