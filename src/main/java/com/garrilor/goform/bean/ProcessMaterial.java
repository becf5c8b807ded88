/*
 * Holds one material of a process, filled from JSON keys named like its fields; missing string
 * keys come back from optString as empty strings and missing numbers as 0.
 */
package com.garrilor.goform.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ProcessMaterial implements Serializable {
	private static final long serialVersionUID = 4273398122436363496L;

	private int material_id;
	private String material_name;
	private String material_content;
	private String icon;
	private String image_url;
	
	/**
	 * A value above 0 links the material to a derived table, which isTable checks.
	 */
	private int derivationid;
	
	public ProcessMaterial(){
		
	}

	/**
	 * jsonObj must not be null, since every field is read from it.
	 */
	public ProcessMaterial(JSONObject jsonObj){
		this.material_id = jsonObj.optInt("material_id");
		this.material_name = jsonObj.optString("material_name");
		this.material_content = jsonObj.optString("material_content");
		this.icon = jsonObj.optString("icon");
		this.image_url = jsonObj.optString("image_url");
		this.derivationid = jsonObj.optInt("derivationid");
	}
	
	public int getMaterial_id() {
		return material_id;
	}

	public void setMaterial_id(int material_id) {
		this.material_id = material_id;
	}

	
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getMaterial_name() {
		return material_name;
	}

	public void setMaterial_name(String material_name) {
		this.material_name = material_name;
	}

	public String getMaterial_content() {
		return material_content;
	}

	public void setMaterial_content(String material_content) {
		this.material_content = material_content;
	}

	public int getDerivationid() {
		return derivationid;
	}

	public void setDerivationid(int derivationid) {
		this.derivationid = derivationid;
	}
	
	/**
	 * A missing or zero derivationid from JSON gives false; e.g. derivationid 5 gives true.
	 */
	public boolean isTable()
	{
		return derivationid > 0;
	}
}
