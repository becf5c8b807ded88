/*
 * Stand-in for the Baidu location SDK's client (the device's position, not rebuilt). After start()
 * it reports the position that system property "goform.stub.location" gives ("lat,lng" in
 * degrees) to each listener on the main looper, again every scan span (1000 ms or more) until
 * stop(). Unset, empty or unreadable: there is no fix and nothing is reported.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final String LOCATION_PROPERTY = "goform.stub.location";

	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = readLocation();
			if (!started || location == null) {
				return;
			}
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				main.postDelayed(this, option.scanSpan);
			}
		}
	};

	/**
	 * The context is ignored in this stub, while the Baidu client uses it to reach its location
	 * service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			main.post(report);
		}
	}

	public void stop() {
		started = false;
		main.removeCallbacks(report);
	}

	private static BDLocation readLocation() {
		String value = System.getProperty(LOCATION_PROPERTY);
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",");
		try {
			return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
		} catch (RuntimeException e) {
			return null;
		}
	}
}
