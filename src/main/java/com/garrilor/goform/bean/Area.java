/*
 * Serializable holder of an area's name, so it can travel in an Intent or Bundle. The name stays
 * null until it is set.
 */
package com.garrilor.goform.bean;

import java.io.Serializable;

/**
 * A named area; ProcessHallArea groups service halls under it.
 */
public class Area implements Serializable {
	private static final long serialVersionUID = -3842069157724120187L;

	private String name;

	public Area() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
