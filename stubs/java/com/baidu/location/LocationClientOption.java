/*
 * Stand-in for the Baidu location SDK's options. Only the scan span is used: the time in ms
 * between two fixes (under 1000: one fix only). GPS, coordinate type and notify are taken as given.
 */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setLocationNotify(boolean notify) {
	}
}
