/*
 * A plain holder of a name and a tip that starts empty.
 */
package com.garrilor.goform.bean;

public class ProcessNode {
	public String name;
	public String tip = "";
}
