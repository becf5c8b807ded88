/*
 * Groups a step's service addresses by area and lists the areas; tapping an area opens the address
 * list activity with that area's halls. Addresses come from the step itself, then from the local
 * database on a background task, then from a network call whose result is shown and stored. A
 * header shows the step's content text and, when tapped, animates between one line and its full
 * height.
 */
package com.garrilor.goform.process;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.ProcessAddress;
import com.garrilor.goform.bean.ProcessHallArea;
import com.garrilor.goform.db.ProcessInfoDB;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.api.GetProcessAddressAPI;
import com.garrilor.goform.process.step.ProcessStepAddress;
import com.garrilor.sdk.utils.ToastUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProcessAreaListFragment extends BaseProcessFragment<ProcessStepAddress> 
							implements AdapterView.OnItemClickListener{

	private ListView mListView;
	private AreaAdapter mAdapter;
	private List<ProcessHallArea> mAreaList = new ArrayList<ProcessHallArea>();
	
	private TextView mListTitle;
	private ImageView mTitleIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// step is set from the arguments in the base onCreate, so super must run first.
		List<ProcessAddress> list = step.getList();
		if(list != null && list.size() != 0){
			refreshList(list);
		}else{
			// The database read runs off the main thread, and onPostExecute runs on the main
			// thread, where the list and the adapter can be touched.
			new AsyncTask<Void, Void, List<ProcessAddress>>() {

				@Override
				protected List<ProcessAddress> doInBackground(Void... params) {
					return ProcessInfoDB.getInst().getProcessSiteGroup(step.getSiteGroupId());
				}
				
				@Override
				protected void onPostExecute(List<ProcessAddress> list) {
					super.onPostExecute(list);
					if(list != null && list.size() != 0){
						refreshList(list);
					}else{
						// A null or empty database result falls through to the network request.
						loadData();
					}
				}
			}.execute();
		}
	}
	
	private void loadData() {
		showProgressDialog();
		GetProcessAddressAPI api = new GetProcessAddressAPI(step.getSiteGroupId());
		api.setCallback(new BasicResponse.APIFinishCallback(){

			@Override
			public void OnRemoteApiFinish(BasicResponse response,
					String displayErrMessage) {
				// The progress dialog is dismissed first, on both success and failure.
				dismissProgressDialog();
				if(response != null){
					GetProcessAddressAPI.GetProcessAddressAPIResponse resp = (GetProcessAddressAPI.GetProcessAddressAPIResponse)response;
					refreshList(resp.list);
					// The fetched list is shown first and then stored under the site group id, so
					// a later onCreate finds it in the database.
					ProcessInfoDB.getInst().insertOrUpdateSiteGroup(step.getSiteGroupId(), resp.list);
				}else {
					// On failure the response is null and the message supplied with the callback
					// is shown.
					ToastUtils.showShort(getActivity(), displayErrMessage);
				}
			}
		});
		APIClient.execute(api);
	}

	/**
	 * Rebuilds mAreaList from scratch with one group per distinct area, in the order each area
	 * first appears. For example, addresses with areas A, B, A give group A with 2 halls and group
	 * B with 1. The map only finds existing groups; the order comes from the list.
	 */
	private void refreshList(List<ProcessAddress> list){
		mAreaList.clear();
		if(list != null){
			HashMap<String, ProcessHallArea> map = new HashMap<String, ProcessHallArea>();
			for(ProcessAddress addr : list){
				String area = addr.getArea();
				ProcessHallArea hallArea = map.get(area);
				if(hallArea == null){
					hallArea = new ProcessHallArea();
					hallArea.setName(area);
					map.put(area, hallArea);
					mAreaList.add(hallArea);
				}
				
				hallArea.addHall(addr);
			}
			
			// Data can arrive before onCreateView creates the adapter; the adapter made there
			// reads mAreaList directly, so the rows still appear.
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_process_listview, null);
		View titleLayout = view.findViewById(R.id.title_layout);
		titleLayout.setOnClickListener(titleListener);
		mTitleIcon = (ImageView)view.findViewById(R.id.toggle_icon);
		mListTitle = (TextView)view.findViewById(R.id.list_title);
		mListView = (ListView)view.findViewById(R.id.listview);
		mAdapter = new AreaAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		if(step != null && !TextUtils.isEmpty(step.getContent())){
			titleLayout.setVisibility(View.VISIBLE);
			mListTitle.setText(step.getContent());
			// Before the first layout, getLineCount returns 0, so this can hide the icon early;
			// the layout listener below sets the final state.
			if(mListTitle.getLineCount() <= 1){
				mTitleIcon.setVisibility(View.GONE);
			}
		}else{
			titleLayout.setVisibility(View.GONE);
		}
		mListTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				if(mListTitle.getLineCount() <= 1){
					mTitleIcon.setVisibility(View.GONE);
				}else{
					mTitleIcon.setVisibility(View.VISIBLE);
				}
				// The listener removes itself after the first layout, so later layouts don't reset
				// the icon.
				mListTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ProcessHallArea area = mAreaList.get(position);
		ProcessAddressListActivity.start(getActivity(), area.getName(), area.getHalls());
	}
	
	/**
	 * Toggles the header between one line and its full text height; a single-line title is left
	 * alone.
	 */
	private View.OnClickListener titleListener = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			
			TextView title = (TextView)v.findViewById(R.id.list_title);
			final ImageView icon = (ImageView)v.findViewById(R.id.toggle_icon);
			int lineCount = title.getLineCount();
			if(lineCount <= 1){
				//单行时候不做处理
				return;
			}
			int padding = v.getPaddingTop() + v.getPaddingBottom();
			final int maxLine = 1;
			boolean close;
			
			int lineHeight = title.getLineHeight();
			int minHeight = lineHeight * maxLine + 5;
			
			// Example: with a line height of 40, 3 lines and 20 of padding, the closed height is
			// 40+5+20=65 and the open height is 120+20+5=145.
			int close_height = minHeight + padding;
			
			
			int height = lineHeight * lineCount + 5;
			int open_height = lineHeight * lineCount + padding + 5;
			
			int lastHeight = v.getHeight();
			int targetHeight;
			// If the current height minus padding already fits every line, the header is open and
			// collapses; otherwise it expands.
			if(lastHeight - padding >= height){
				targetHeight = close_height;
				close = true;
			}else{
				targetHeight = open_height;
				close = false;
			}
			
			//动画伸缩改变列表
			ValueAnimator anim = ValueAnimator.ofInt(v.getHeight(), targetHeight);
			anim.setDuration(200);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Each frame writes the animated height into the layout params and requests a
					// layout, so the header resizes on every frame.
					int value = (Integer)animation.getAnimatedValue();
					ViewGroup.LayoutParams lp = v.getLayoutParams();
					lp.height = value;
					v.setLayoutParams(lp);
					v.requestLayout();
				}
			});
			anim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {}
				
				@Override
				public void onAnimationRepeat(Animator animation) {}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					// The icon changes only when the animation ends: after collapsing it shows the
					// open image, after expanding the close image.
					if(close){
						icon.setImageResource(R.drawable.process_title_open);
					}else{
						icon.setImageResource(R.drawable.process_title_close);
					}
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {}
			});
			anim.start();
		}
	};
	
	



	/**
	 * Adapter over mAreaList that shows one area name per row and reuses views through a holder
	 * tag.
	 */
	class AreaAdapter extends BaseAdapter{

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		public AreaAdapter(){
		}
		@Override
		public int getCount() {
			return mAreaList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAreaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_process_hall_header, null);
				holder = new HeaderViewHolder();
				holder.image = (ImageView)convertView.findViewById(R.id.area_label);
				holder.text = (TextView)convertView.findViewById(R.id.area_name);
				// The selector background is set once, when the row view is first created.
				convertView.setBackgroundResource(R.drawable.list_item_selector2);
				convertView.setTag(holder);
			}else{
				holder = (HeaderViewHolder)convertView.getTag();
			}
			
			ProcessHallArea area = mAreaList.get(position);
			holder.text.setText(area.getName());
			return convertView;
		}
		
		class HeaderViewHolder{
			ImageView image;
			TextView text;
		}
	}
	
}
