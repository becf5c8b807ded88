/*
 * Holds one data-set version, either read from the server or kept as local sync progress.
 */
package com.garrilor.goform.bean;

/**
 * A data-set version: the server's current one (fastjson fills it from "derivationVer"), or the
 * local sync progress of type 1 (tables) or 2 (processes), with the last page stored.
 */
public class VersionBean {
	private int type;
	/**
	 * derivationVer and pageNo are public and read directly; type, softVer and index are only ever
	 * set, here or in the constructor.
	 */
	public String derivationVer;
	private String softVer;
	public int pageNo;
	private int index;

	public VersionBean() {
	}

	public VersionBean(int type) {
		this.type = type;
	}

	public void setDerivationVer(String derivationVer) {
		this.derivationVer = derivationVer;
	}

	public void setSoftVer(String softVer) {
		this.softVer = softVer;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
