/*
 * Shows a list of service addresses over a blurred snapshot of the screen that launched it. The
 * static start method blurs the caller's window and packs the title, the address list and the
 * bitmap into the intent. onCreate hands the bitmap to the blur base class before super.onCreate,
 * then fills the header texts and attaches an adapter that reads the shared list. Each row hides
 * the sections whose text is empty, and shows a map button only when the address has coordinates.
 */
package com.garrilor.goform.process;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.ProcessAddress;
import com.garrilor.goform.map.MapActivity;
import com.garrilor.sdk.utils.NetworkUtils;
import com.garrilor.sdk.utils.ToastUtils;

import java.util.ArrayList;

public class ProcessAddressListActivity extends ProcessBlurActivity{

	private TextView mTitle;
	private TextView mNumber;
	private ListView mListView;
	private AreaAdapter mAdapter;
	private ArrayList<ProcessAddress> mList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate, because the base class applies the blurred background
		// during its own onCreate, and only if the bitmap is already set.
		Bitmap bm = getIntent().getParcelableExtra("bitmap");
		setTargetBlurBitmap(bm);
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String title = null;
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			title = bundle.getString("title");
			// mList stays null if the extras are missing; both the count text and the adapter
			// treat null as zero rows.
			mList = (ArrayList<ProcessAddress>)intent.getExtras().getSerializable("service_list");
		}
		
		// This goes through the base class's overridden setContentView, so the layout is added
		// inside its container and the blur layout stays in place.
		setContentView(R.layout.activity_process_servicelist);
		mTitle = (TextView)findViewById(R.id.service_title);
		mNumber = (TextView)findViewById(R.id.service_num);
		mListView = (ListView)findViewById(R.id.service_listview);
		
		// The header is hidden when the title is null or empty; otherwise the title is passed into
		// the format string.
		if(!TextUtils.isEmpty(title)){
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(String.format(getString(R.string.server_title_format), title));
		}else{
			mTitle.setVisibility(View.GONE);
		}
		
		
		// Example: a list of 3 addresses formats the count resource with 3, and a null list
		// formats it with 0.
		mNumber.setText(String.format(getString(R.string.server_number_format), mList != null ? mList.size() : 0));
		
		mAdapter = new AreaAdapter();
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Called from another activity, so the new screen opens on top of a blurred copy of the
	 * caller's current window.
	 */
	public static void start(Activity activity, String title, ArrayList<ProcessAddress> list){
		Bitmap bm = getDrawingCacheFromActivity(activity);
		Intent intent = new Intent(activity, ProcessAddressListActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("service_list", list);
		intent.putExtra("bitmap", bm);
		activity.startActivity(intent);
	}
	
	
	
	/**
	 * Adapter over mList that reuses row views through a holder stored in each view's tag.
	 */
	class AreaAdapter extends BaseAdapter{

		LayoutInflater inflater = LayoutInflater.from(ProcessAddressListActivity.this);
		
		public AreaAdapter(){
		}
		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(ProcessAddressListActivity.this).inflate(R.layout.listitem_process_hall, null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.address = (TextView)convertView.findViewById(R.id.address);
				holder.addressLayout = convertView.findViewById(R.id.address_layout);
				holder.bus = (TextView)convertView.findViewById(R.id.bus);
				holder.busLayout = convertView.findViewById(R.id.bus_layout);
				holder.time = (TextView)convertView.findViewById(R.id.time);
				holder.timeLayout = convertView.findViewById(R.id.time_layout);
				holder.phone = (TextView)convertView.findViewById(R.id.phone);
				holder.phoneLayout = convertView.findViewById(R.id.phone_layout);
				holder.mapBtn = (ImageView)convertView.findViewById(R.id.map_btn);
				// The holder is stored on the view so that recycled rows skip the findViewById
				// lookups.
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			final ProcessAddress hall = mList.get(position);
			// Row numbers start at 1: position + 1 is added as an integer before the string is
			// joined, so position 2 shows as "3." followed by the name.
			holder.name.setText(position + 1 + "." + hall.getAddress_name());
			// Each optional section sets its visibility in both branches, because a recycled row
			// may still carry the visibility of an earlier item.
			if(!TextUtils.isEmpty(hall.getAddress_detail())){
				holder.addressLayout.setVisibility(View.VISIBLE);
				holder.address.setText(hall.getAddress_detail());
			}else{
				holder.addressLayout.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(hall.getTraffic_route())){
				holder.busLayout.setVisibility(View.VISIBLE);
				holder.bus.setText(hall.getTraffic_route());
			}else{
				holder.busLayout.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(hall.getOffice_time())){
				holder.time.setText(hall.getOffice_time());
				holder.timeLayout.setVisibility(View.VISIBLE);
			}else{
				holder.timeLayout.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(hall.getTelephone())){
				holder.phoneLayout.setVisibility(View.VISIBLE);
				holder.phone.setText(hall.getTelephone());
			}else{
				holder.phoneLayout.setVisibility(View.GONE);
			}
			
			Log.d("wyh", "latitude ="+hall.getLatitude() + ", longitude = "+hall.getLongitude());
			// A zero latitude or longitude counts as unset; both must be nonzero for the map
			// button to show.
			if(hall.getLatitude() != 0 && hall.getLongitude() != 0){
				 
				holder.mapBtn.setVisibility(View.VISIBLE);
				// A new listener is set each time the row is bound, so a click uses this row's
				// address and not the one a recycled view held before.
				holder.mapBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a network the map is not opened, and a short message is shown
						// instead.
						if(!NetworkUtils.isNetworkAvaliable(ProcessAddressListActivity.this)){
							ToastUtils.showShort(ProcessAddressListActivity.this, R.string.no_networ);
							return;
						}
						Intent intent = new Intent(ProcessAddressListActivity.this, MapActivity.class);
						intent.putExtra("extra_title", hall.getAddress_name());
						intent.putExtra("extra_latitude", hall.getLatitude());
						intent.putExtra("extra_longitude", hall.getLongitude());
						startActivity(intent);
					}
				});
			}else{
				holder.mapBtn.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/**
		 * Cached child views of one row; each layout field is the container shown or hidden along
		 * with its text.
		 */
		class ViewHolder{
			TextView name;
			TextView address;
			View addressLayout;
			TextView bus;
			View busLayout;
			TextView time;
			View timeLayout;
			TextView phone;
			View phoneLayout;
			ImageView mapBtn;
		}
	}
}
