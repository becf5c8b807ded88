/*
 * Shows the process category tree from ProcessInfoDB as a list, with a horizontal breadcrumb bar
 * of the current node's ancestors above it. The root id comes from the "rootid" argument, or, when
 * that is missing or 0, from the current city's category id. onResume reloads the root when the
 * city has changed. Tapping a category descends into it; tapping a process records it in history
 * and opens its detail screen. Breadcrumb buttons and the back key move upward. The adapter holds
 * the current node, and resetIndex redraws the breadcrumb from it, so each setCurrentList call is
 * followed by resetIndex.
 */
package com.garrilor.goform;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garrilor.goform.bean.ProcessInfoBean;
import com.garrilor.goform.bigdata.BigDataEvent;
import com.garrilor.goform.bigdata.BigDataMgr;
import com.garrilor.goform.db.ProcessInfoDB;
import com.garrilor.goform.process.ProcessDetailActivity;
import com.dralaren.document.presentation.DbTableFileAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainProcessListFragment extends BaseFragment {
	LayoutInflater inflater;
	HorizontalScrollView scrollview = null;
	private ListView mListView;
	private DbTableFileAdapter<ProcessInfoBean> mAdapter;
	private LinearLayout mIndexLayout;
	private List<ProcessInfoBean> mDataList = new ArrayList<ProcessInfoBean>();
	private ProcessInfoDB mDB;
	ProcessInfoBean mRootBean;
	private int mRootId;
	private String mCity;

	/**
	 * Handles breadcrumb button taps; addParent stores each ancestor's ProcessInfoBean as the
	 * button tag, so a tap jumps straight to that level.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title:
				ProcessInfoBean tag = (ProcessInfoBean) v.getTag();
				setCurrentProcessBean(tag);
				resetIndex();
				break;
			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			ProcessInfoBean bean = (ProcessInfoBean) mAdapter.getItem(position);
			// nodeType 0 is listed in place as a category; nodeType 1 opens the process detail
			// screen; any other value does nothing.
			if (bean.nodeType == 0) {
				setCurrentProcessBean(bean);
				resetIndex();
			} else if (bean.nodeType == 1) {
				GoFormApplication.addHistoryProcess(bean, GoFormApplication.getCity());
				ProcessDetailActivity.start(getActivity(), bean.id, bean.name);
				BigDataMgr.submitEvent(BigDataEvent.SHOW_WORK_FLOW_BY_CATEGORY, bean.name);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDB = ProcessInfoDB.getInst();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View v = inflater.inflate(R.layout.frag_list_index, null);
		mListView = (ListView) v.findViewById(R.id.listview);
		mIndexLayout = (LinearLayout) v.findViewById(R.id.index_layout);
		scrollview = (HorizontalScrollView) v.findViewById(R.id.scrollview);
		mListView.setBackgroundColor(getResources().getColor(R.color.list_item_color2));
		mListView.setDividerHeight(0);
		mListView.setDivider(null);
		mAdapter = new DbTableFileAdapter<ProcessInfoBean>(getActivity(), mDataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(onItemClickListener);
		Bundle bundle = getArguments();
		// mCity caches the city last used, so the root lookup runs only when the city differs; on
		// first creation mCity is null, so the lookup always runs.
		if (bundle == null || bundle.getInt("rootid", 0) == 0) {
			// 检查城市变化
			if (!GoFormApplication.getCity().equals(mCity)) {
				mCity = GoFormApplication.getCity();
				mRootId = mDB.getCategoryIdByCity(mCity);
			}
		} else {
			mRootId = bundle.getInt("rootid", 0);
		}

		// The root bean and its children are reloaded every time the view is created, using
		// whatever mRootId holds at that point.
		mRootBean = mDB.getProcessInfo(mRootId);
		setCurrentProcessBean(mRootBean);
		resetIndex();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		Bundle bundle = getArguments();
		// Only a city-driven root is refreshed here; a fixed rootid argument keeps its tree.
		if (bundle == null || bundle.getInt("rootid", 0) == 0) {
			// 检查城市变化
			if (!GoFormApplication.getCity().equals(mCity)) {
				mCity = GoFormApplication.getCity();
				mRootId = mDB.getCategoryIdByCity(mCity);

				mRootBean = mDB.getProcessInfo(mRootId);
				setCurrentProcessBean(mRootBean);
				resetIndex();
			}
		}
	}

	/**
	 * Trace for current B, whose parent is A, whose parent is the root: addParent(B) recurses to
	 * A, finds the root and adds the header and a root button, then adds A, and finally B is added
	 * below with no listener or tag.
	 */
	private void resetIndex() {
		mIndexLayout.removeAllViews();
		ProcessInfoBean bean = mAdapter.getCurrentInfoBean();
		if (bean != null) {
			if (bean.id != mRootId) {
				addParent(bean);
			} else {
				View header = inflater.inflate(R.layout.frag_list_index_item_header, null);
				mIndexLayout.addView(header);
			}
			View item = inflater.inflate(R.layout.frag_list_index_item, null);
			Button btn = (Button) item.findViewById(R.id.title);
			btn.setText(getProcessInfoName(bean));
			mIndexLayout.addView(item);
		}
		// A large fling velocity scrolls the bar to its end so the current node stays in view.
		scrollview.fling(10000);
	}

	// 添加父节点
	private void addParent(ProcessInfoBean bean) {
		// Recursion stops at the root, which adds the header, or where a parent lookup returns
		// null, which adds nothing for that level. Ancestor buttons show the icon and are
		// clickable.
		if (bean != null) {
			// 获得父节点
			ProcessInfoBean parentBean = mDB.getProcessInfo(bean.parentId);
			if (parentBean != null) {
				// 继续添加更高一层的节点
				if (parentBean.id != mRootId) {
					addParent(parentBean);
				} else {
					View header = inflater.inflate(R.layout.frag_list_index_item_header, null);
					mIndexLayout.addView(header);
				}
				View item = inflater.inflate(R.layout.frag_list_index_item, null);
				Button btn = (Button) item.findViewById(R.id.title);
				btn.setOnClickListener(listener);
				btn.setTag(parentBean);
				btn.setText(getProcessInfoName(parentBean));
				item.findViewById(R.id.icon).setVisibility(View.VISIBLE);
				mIndexLayout.addView(item);
			}
		}
	}

	private String getProcessInfoName(ProcessInfoBean bean) {
		String ret = "";
		if (bean == null) {
			ret = "";
		} else {
			// Id 1 shows the localized select_all text instead of its stored name; a null bean
			// shows an empty string.
			if (bean.id == 1) {
				// 全部
				ret = getString(R.string.select_all);
			} else {
				ret = bean.name;
			}
		}
		return ret;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onBackPressed() {
		boolean ret = false;
		ProcessInfoBean bean = mAdapter.getCurrentInfoBean();
		if (bean == null) {
			ret = super.onBackPressed();
		} else {
			// At the root, or with no current node, the back press goes to BaseFragment; otherwise
			// the parent's children are loaded and the event is consumed by returning true.
			if (bean.id == mRootId) {
				ret = super.onBackPressed();
			} else {
				ProcessInfoBean parentBean = mDB.getProcessInfo(bean.parentId);
				mAdapter.setCurrentList(parentBean, mDB.getProcessInfoList(bean.parentId));
				resetIndex();
				ret = true;
			}
		}
		return ret;
	}

	private void setCurrentProcessBean(ProcessInfoBean bean) {
		// Loads the bean's children and makes the bean current in the adapter; resetIndex reads it
		// back through getCurrentInfoBean.
		mAdapter.setCurrentList(bean, mDB.getProcessInfoList(bean.id));
	}
}
