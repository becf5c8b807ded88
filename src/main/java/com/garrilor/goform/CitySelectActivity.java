/*
 * Lets the user pick a city, with an "all" row at the top, and stores the choice through
 * GoFormApplication.setCity before finishing with RESULT_OK. Rows come from the cached preference
 * list right away, then from the server when online or from the local process database when
 * offline. If no city is stored yet, a Baidu location fix is reverse-geocoded and matched against
 * the rows. A 30-second timeout message covers a missing result. Whichever of timeout or geocode
 * result arrives first cancels the timeout; a failure selects the "all" row.
 */
package com.garrilor.goform;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.garrilor.goform.db.ProcessInfoDB;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.api.GetCityListAPI;
import com.garrilor.sdk.utils.NetworkUtils;
import com.garrilor.sdk.utils.PreferenceUtils;
import com.garrilor.sdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CitySelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Preference key for the server's city list, written after each successful fetch and read on
	 * the next open.
	 */
	public static final String KEY_CITY_LIST = "key_city_list";
	/**
	 * The message code of the location timeout posted to handler.
	 */
	public static final int LOCATION_TIMEOUT = 1;
	private LocationClient mLocClient;
	private GeoCoder mSearch = null;
	
	private List<String> mCityList;
	private ListView mListView;
	private ArrayAdapter<String> mArrayAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		
		findViewById(R.id.left_btn).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText(R.string.select_city);
		
		mCityList = new ArrayList<String>();
		mArrayAdapter = new ArrayAdapter<String>(this, R.layout.listitem_select_city, mCityList);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setAdapter(mArrayAdapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setOnItemClickListener(this);
		
		if (NetworkUtils.isNetworkAvaliable(this)) {
			loadWebData();	
		} else {
			loadLocalData();
		}
		
		// The cached list is applied immediately. A later result from either loader calls
		// refreshList again and replaces the rows.
		List<String> cityList = (List<String>) PreferenceUtils.getObject(GoFormApplication.getSp(), KEY_CITY_LIST, null);
		refreshList(cityList);
	}
	
	/**
	 * A null list keeps the current rows. Row 0 is always the "all" entry. With no city stored, the
	 * first call starts a location request instead of checking a row.
	 */
	private void refreshList(List<String> cityList) {
		if (cityList == null) {
			return;
		}
		
		mCityList.clear();
		mCityList.add(getString(R.string.select_all));
		mCityList.addAll(cityList);
		mArrayAdapter.notifyDataSetChanged();
		
		String currentCity = GoFormApplication.getCity();
		if (!TextUtils.isEmpty(currentCity)) {
			for (int i = 0; i < mCityList.size(); i ++) {
				String city = mCityList.get(i);
				if (city.equals(currentCity)) {
					mListView.setItemChecked(i, true);
					// Scrolls so the row above the checked one sits at the top. For example, a
					// match at index 5 scrolls to row 4, keeping the checked row visible.
					mListView.setSelection(i - 1);
					break;
				}
			}
		} else if (mLocClient == null) {
			startLocation();
		}
	}
	
	private void loadWebData() {
		GetCityListAPI request = new GetCityListAPI();
		request.setCallback(new BasicResponse.APIFinishCallback() {
			
			@Override
			public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
				if (response != null) {
					GetCityListAPI.GetCityListAPIResponse resp = (GetCityListAPI.GetCityListAPIResponse) response;
					refreshList(resp.list);
					// Caching this list lets the next visit show it before any fetch completes.
					PreferenceUtils.putObject(GoFormApplication.getSp(), KEY_CITY_LIST, resp.list);
				} else {
					// On failure the error text is shown and the rows keep whatever was applied
					// before.
					ToastUtils.showShort(CitySelectActivity.this, displayErrMessage);
				}
			}
		});
		APIClient.execute(request);	
	}
	
	private void loadLocalData() {
		new AsyncTask<Void, Void, List<String>>() {

			@Override
			protected List<String> doInBackground(Void... params) {
				List<String> list = ProcessInfoDB.getInst().getProcessCity();
				return list;
			}
			@Override
			protected void onPostExecute(List<String> result) {
				super.onPostExecute(result);
				refreshList(result);
			}
		}.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending timeout so it cannot fire after the location client and geocoder are
		// released.
		handler.removeMessages(LOCATION_TIMEOUT);
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(listener);
			mLocClient.stop();
		}
		if (mSearch != null) {
			mSearch.destroy();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs when no geocode result arrived within 30 seconds. It stops location, releases the
	 * geocoder if one exists, and, when no row is checked, checks row 0 and stores it as the city.
	 * The activity stays open.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOCATION_TIMEOUT:
				dismissProgressDialog();
				ToastUtils.showShort(CitySelectActivity.this, "定位失败");
				mLocClient.stop();
				if (mSearch != null) {
					mSearch.destroy();
				}
				if (mListView.getCheckedItemPosition() == ListView.INVALID_POSITION) {
					mListView.setItemChecked(0, true);
					mListView.setSelection(0);
					String city = mArrayAdapter.getItem(0);
					GoFormApplication.setCity(city);
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String city = mCityList.get(position);
		GoFormApplication.setCity(city);
		setResult(RESULT_OK);
		finish();
	}
	
	private void startLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(listener);
		LocationClientOption opts = new LocationClientOption();
		// Asks for a fix every 5000 ms, but the listener stops the client after the first one.
		opts.setScanSpan(5000);
		opts.setOpenGps(true);
		opts.setCoorType("bd09ll");
		opts.setLocationNotify(true);
		mLocClient.setLocOption(opts);
		mLocClient.start();

		showProgressDialog();
		setMessage(R.string.start_location);
		
		// The 30 * 1000 ms delay is the whole budget for fix plus reverse geocode. It is cancelled
		// only in onGetReverseGeoCodeResult or onDestroy.
		handler.sendEmptyMessageDelayed(LOCATION_TIMEOUT, 30 * 1000);
	}
	
	private BDLocationListener listener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			dismissProgressDialog();
			mLocClient.stop();
			// The geocoder exists only after a fix arrives, which is why the timeout and onDestroy
			// check mSearch for null.
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(geoListener);
			
			Log.d("wyh", "onReceiveLocation location " + location.getLatitude() + ", " + location.getLongitude());
			// 反Geo搜索
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(new LatLng(location.getLatitude(), location
							.getLongitude())));
		}

		@Override
		public void onReceivePoi(BDLocation location) {
			
		}
	};

	private OnGetGeoCoderResultListener geoListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			Log.d("wyh", "onGetGeoCodeResult = " + result);
		}
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				// Failure path: the timeout is cancelled, so the fallback here is the only one. It
				// checks and stores row 0 only when nothing is already checked.
				handler.removeMessages(LOCATION_TIMEOUT);
				ToastUtils.showShort(CitySelectActivity.this, "抱歉，未能找到结果");
				if (mListView.getCheckedItemPosition() == ListView.INVALID_POSITION) {
					mListView.setItemChecked(0, true);
					mListView.setSelection(0);
					String city = mArrayAdapter.getItem(0);
					GoFormApplication.setCity(city);
				}
					return;
			}
			
			handler.removeMessages(LOCATION_TIMEOUT);
			
			// With no city name, only a toast is shown. The timeout is already cancelled, so no
			// row is chosen automatically.
			if (result.getAddressDetail() == null || TextUtils.isEmpty(result.getAddressDetail().city)) {
				ToastUtils.showShort(CitySelectActivity.this, "抱歉，未能找到结果");
				return;
			}
			
			String currentCity = result.getAddressDetail().city;
			for (int i = 0; i < mCityList.size(); i ++) {
				String city = mCityList.get(i);
				// Matches by substring in either direction, and the first row in list order wins.
				// For example, a result "Springfield City" matches a row "Springfield".
				if (currentCity.contains(city) || city.contains(currentCity)) {
					mListView.setItemChecked(i, true);
					mListView.setSelection(i);
					
					final String tmpCity = city;
					// The checked row stays visible for 1000 ms before the city is stored and the
					// screen closes.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							GoFormApplication.setCity(tmpCity);
							setResult(RESULT_OK);
							finish();
						}
					}, 1000);
					
					return;
				}
			}
			// No row matched: the located city is only announced, and the user must pick manually.
			ToastUtils.showShort(CitySelectActivity.this, "定位到 " + result.getAddressDetail().city);
		}
	};
}
