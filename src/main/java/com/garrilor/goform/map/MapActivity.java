/*
 * Reads a place's name and coordinates from the intent and shows them as text. The right button
 * opens a dialog of two navigation apps. Picking one builds that app's link and starts it, or
 * shows an install hint when nothing can open it. The dialog is built once and reused, and this
 * activity also listens to the dialog's buttons.
 */
package com.garrilor.goform.map;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.goform.R;

/**
 * Shows a service hall given by EXTRA_TITLE, EXTRA_LATITUDE and EXTRA_LONGITUDE, and offers
 * navigation to it in the Baidu or Gaode map app through MapAppDialog.
 * The map view itself is a stand-in: a map renderer is not rebuilt, so the view "mapview" is a
 * plain text area with the hall's name and coordinates.
 */
public class MapActivity extends Activity implements View.OnClickListener {

	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_LATITUDE = "extra_latitude";
	public static final String EXTRA_LONGITUDE = "extra_longitude";

	private static final String PACKAGE_BAIDU = "com.baidu.BaiduMap";
	private static final String PACKAGE_GAODE = "com.autonavi.minimap";

	private String title;
	private double latitude;
	private double longitude;
	private MapAppDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		Intent intent = getIntent();
		title = intent.getStringExtra(EXTRA_TITLE);
		if (title == null) {
			title = "";
		}
		// Missing coordinates default to 0, and the links are built from them as they are.
		latitude = intent.getDoubleExtra(EXTRA_LATITUDE, 0);
		longitude = intent.getDoubleExtra(EXTRA_LONGITUDE, 0);
		((TextView) findViewById(R.id.mapview)).setText(title + "\n" + latitude + ", " + longitude);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// The dialog and its button listeners are set up on first use only; later clicks just
			// show it again.
			if (dialog == null) {
				dialog = new MapAppDialog(this);
				dialog.findViewById(R.id.baidumap).setOnClickListener(this);
				dialog.findViewById(R.id.gaodemap).setOnClickListener(this);
			}
			dialog.show();
			break;
		case R.id.baidumap:
			dialog.dismiss();
			// The title is URI-encoded so spaces or symbols in the name cannot break the query;
			// the coordinates go in as plain numbers.
			navigate(PACKAGE_BAIDU, "baidumap://map/direction?destination=latlng:" + latitude + "," + longitude
					+ "|name:" + Uri.encode(title) + "&coord_type=bd09ll&mode=driving&src=" + getPackageName(),
					R.string.install_baidu);
			break;
		case R.id.gaodemap: {
			dialog.dismiss();
			// The coordinates are Baidu's (bd09ll), as the app's location code uses; the Gaode app
			// takes gcj02, so they are shifted back first.
			double x = longitude - 0.0065, y = latitude - 0.006;
			// The shifted point is handled in polar form: z is its distance from the origin and
			// theta its angle. The link below uses z·sin(theta) as latitude and z·cos(theta) as
			// longitude.
			double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
			double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
			navigate(PACKAGE_GAODE, "androidamap://navi?sourceApplication=" + getPackageName() + "&poiname="
					+ Uri.encode(title) + "&lat=" + z * Math.sin(theta) + "&lon=" + z * Math.cos(theta) + "&dev=0&style=2",
					R.string.install_gaode);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Sends ACTION_VIEW to the one named package only.
	 */
	private void navigate(String packageName, String uri, int notInstalledTip) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.setPackage(packageName);
		// resolveActivity is null when that package is missing or cannot handle the URI. The given
		// string resource is then toasted instead, so startActivity is never called without a
		// target.
		if (intent.resolveActivity(getPackageManager()) == null) {
			Toast.makeText(this, notInstalledTip, Toast.LENGTH_SHORT).show();
			return;
		}
		startActivity(intent);
	}
}
