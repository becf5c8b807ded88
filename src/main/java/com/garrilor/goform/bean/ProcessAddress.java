/*
 * Holds one service hall of an address step. It is built either from an org.json object or by
 * fastjson through the no-arg constructor and setters, and toString writes it back out as JSON.
 * The JSON constructor and toString are meant to round-trip, so the field names double as the JSON
 * keys and must not be renamed on their own.
 */
package com.garrilor.goform.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A service hall of an address step. The keys are the field names, so fastjson fills it the same
 * way the JSON constructor does, and toString gives back JSON that the constructor reads.
 */
public class ProcessAddress implements Serializable {
	private static final long serialVersionUID = 5207321934488235017L;

	private String area;
	private String address_name;
	private String address_detail;
	private String traffic_route;
	private String office_time;
	private String telephone;
	private double latitude;
	private double longitude;

	public ProcessAddress() {
	}

	/**
	 * A null object (an array entry that is not an object) gives an empty address. Missing
	 * coordinates read as 0, which means no map.
	 */
	public ProcessAddress(JSONObject obj) {
		if (obj == null) {
			return;
		}
		// optString yields an empty string, not null, for a missing key, so a built address has no
		// null text fields; only the no-arg constructor and a null object leave them null.
		area = obj.optString("area");
		address_name = obj.optString("address_name");
		address_detail = obj.optString("address_detail");
		traffic_route = obj.optString("traffic_route");
		office_time = obj.optString("office_time");
		telephone = obj.optString("telephone");
		// optDouble also falls back to 0 when the value is present but is not a number, so
		// "latitude":"n/a" reads as 0.
		latitude = obj.optDouble("latitude", 0);
		longitude = obj.optDouble("longitude", 0);
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress_name() {
		return address_name;
	}

	public void setAddress_name(String address_name) {
		this.address_name = address_name;
	}

	public String getAddress_detail() {
		return address_detail;
	}

	public void setAddress_detail(String address_detail) {
		this.address_detail = address_detail;
	}

	public String getTraffic_route() {
		return traffic_route;
	}

	public void setTraffic_route(String traffic_route) {
		this.traffic_route = traffic_route;
	}

	public String getOffice_time() {
		return office_time;
	}

	public void setOffice_time(String office_time) {
		this.office_time = office_time;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * JSON, not debug text: ProcessInfoDB stores each address by parsing this back.
	 */
	@Override
	public String toString() {
		// fastjson names the keys from the getters, so getAddress_name gives "address_name", which
		// is the key the JSON constructor reads.
		return JSON.toJSONString(this);
	}
}
