/*
 * Stand-in for the Baidu location SDK's listener. The stand-in reports no points of interest, so
 * onReceivePoi is never called.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
