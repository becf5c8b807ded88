/*
 * Holds one form answer as index, value and local type. toString prints all three in one bracketed
 * line.
 */
package com.garrilor.goform.bean;

/**
 * 填写表单的jason返回类型
 */
public class FillFormAnswer {

	private String form_index;

	private String form_value;

	private int local_type;

	public String getForm_index() {
		return form_index;
	}

	public void setForm_index(String form_index) {
		this.form_index = form_index;
	}

	public String getForm_value() {
		return form_value;
	}

	public void setForm_value(String form_value) {
		this.form_value = form_value;
	}

	public int getLocal_type() {
		return local_type;
	}

	public void setLocal_type(int local_type) {
		this.local_type = local_type;
	}

	@Override
	public String toString() {
		return "[ form_index: " + form_index + " |  form_value: " + form_value + " |  local_type: " + local_type
				+ "]";
	}

}
