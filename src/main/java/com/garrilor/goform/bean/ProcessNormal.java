/*
 * Reads one name-and-text item of a normal process step from an org.json object; there are no
 * setters, so the values are fixed once built.
 */
package com.garrilor.goform.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One item of a normal process step: a name and its text, under the same keys as a material.
 */
public class ProcessNormal implements Serializable {
	private static final long serialVersionUID = -1975432317651980263L;

	private String material_name;
	private String material_content;

	public ProcessNormal(JSONObject jsonObj) {
		// A missing key reads as an empty string.
		this.material_name = jsonObj.optString("material_name");
		this.material_content = jsonObj.optString("material_content");
	}

	public String getMaterial_name() {
		return material_name;
	}

	public String getMaterial_content() {
		return material_content;
	}
}
