/*
 * Area subtype holding a list of ProcessAddress halls, with helpers to replace, append and remove
 * entries.
 */
package com.garrilor.goform.bean;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProcessHallArea extends Area {

	private static final long serialVersionUID = -2156378627843623486L;

	public ProcessHallArea() {
		super();
	}

	/**
	 * 构造函数
	 */
	public ProcessHallArea(JSONObject jsonItem) {
	}

	/**
	 * The field initializer runs for every constructor, so the list starts empty and non-null.
	 * Only setHalls can replace it.
	 */
	ArrayList<ProcessAddress> halls = new ArrayList<ProcessAddress>();

	public ArrayList<ProcessAddress> getHalls() {
		return halls;
	}

	public void setHalls(ArrayList<ProcessAddress> halls) {
		this.halls = halls;
	}

	public void addHall(ProcessAddress hall) {
		this.halls.add(hall);
	}

	public void removeHall(ProcessAddress hall) {
		// ArrayList.remove(Object) drops only the first element equal to hall and does nothing if
		// there is none.
		this.halls.remove(hall);
	}
}
