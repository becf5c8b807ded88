/*
 * Stand-in for the Baidu map SDK's geocoder. Reverse geocoding is done here: the answer is the
 * nearest city of a small table, or RESULT_NOT_FOUND when none lies within MAX_KM (or the table
 * can't be read). The answer is posted on the main looper.
 * Setting: system property "goform.stub.cities", the table file (default "stubs/data/cities.txt",
 * from the working directory); one city a line, "name latitude longitude", '#' starts a comment.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class GeoCoder {
	public static final String CITIES_PROPERTY = "goform.stub.cities";
	public static final double MAX_KM = 150;

	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.getAddressDetail().city = nearestCity(option.location.latitude, option.location.longitude);
		if (result.getAddressDetail().city == null) {
			result.error = ReverseGeoCodeResult.ERRORNO.RESULT_NOT_FOUND;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				OnGetGeoCoderResultListener l = listener;
				if (l != null) {
					l.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	private static String nearestCity(double lat, double lng) {
		String best = null;
		double bestKm = MAX_KM;
		String path = System.getProperty(CITIES_PROPERTY, "stubs/data/cities.txt");
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.trim().split("\\s+");
				if (f.length < 3 || f[0].startsWith("#")) {
					continue;
				}
				double km = distanceKm(lat, lng, Double.parseDouble(f[1]), Double.parseDouble(f[2]));
				if (km <= bestKm) {
					bestKm = km;
					best = f[0];
				}
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return best;
	}

	/** Great-circle distance (haversine) on a sphere of the Earth's mean radius. */
	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
