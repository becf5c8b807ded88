/*
 * Shows a category tree of table entries as a drill-down list with a horizontal breadcrumb bar
 * above it. The root category comes from the "rootid" argument or, without one, from a lookup by
 * the application's current city. setCurrentTableBean loads a node's children into the adapter,
 * and resetIndex then rebuilds the breadcrumb from the adapter's current node, walking parents up
 * to mRootId through addParent. Because resetIndex reads the adapter's current node, it has to run
 * after setCurrentTableBean or setCurrentList. Item clicks, breadcrumb clicks and the back key all
 * move through the tree this way.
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

import com.garrilor.goform.bean.TableInfoBean;
import com.garrilor.goform.bigdata.BigDataEvent;
import com.garrilor.goform.bigdata.BigDataMgr;
import com.garrilor.goform.common.ShowDialogListener;
import com.garrilor.goform.common.Util;
import com.garrilor.goform.db.TableInfoDB;
import com.dralaren.document.presentation.DbTableFileAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainTableListFragment extends BaseFragment implements ShowDialogListener {
	/**
	 * Id of the top category. Both the breadcrumb and back navigation stop at this node. It stays
	 * 0 until resolved from arguments or city.
	 */
	private int mRootId = 0;
	private DbTableFileAdapter<TableInfoBean> mAdapter;
	private TableInfoDB mDB;
	private ListView mListView;
	/**
	 * Backing list handed to the adapter. It is cleared on every onCreateView so a recreated view
	 * starts empty.
	 */
	private List<TableInfoBean> mDataList = new ArrayList<TableInfoBean>();
	/**
	 * City used for the last root lookup. It starts null, and x.equals(null) is false, so the
	 * first city comparison always triggers a lookup.
	 */
	private String mCity;
	private LinearLayout mIndexLayout;
	/**
	 * Kept from onCreateView for resetIndex and addParent, so neither may run before a view has
	 * been created.
	 */
	private LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDB = new TableInfoDB(getActivity());
		Bundle bundle = getArguments();
		// A missing "rootid" and a missing argument bundle both leave the root at 0.
		if (bundle != null) {
			mRootId = getArguments().getInt("rootid", 0);
		} else {
			mRootId = 0;
		}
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
		mDataList.clear();
		mAdapter = new DbTableFileAdapter<TableInfoBean>(getActivity(), mDataList);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(onItemClickListener);

		Bundle bundle = getArguments();
		// A nonzero "rootid" argument wins. Otherwise the root is looked up again only when the
		// city changed; if the city is unchanged on a recreated view, mRootId keeps its previous
		// value.
		if (bundle != null && bundle.getInt("rootid", 0) != 0) {
			mRootId = bundle.getInt("rootid", 0);
		} else {
			// With a "rootid" argument, onResume reloads nothing. When the city changes,
			// navigation resets to the new city's root and the breadcrumb is rebuilt.
			if (!GoFormApplication.getCity().equals(mCity)) {
				mCity = GoFormApplication.getCity();
				mRootId = mDB.getCategoryIdByCity(mCity);
			}
		}
		
		mRootBean = mDB.getTableInfo(mRootId);
		setCurrentTableBean(mRootBean);
        
		resetIndex();
		return v;
	}

	

	@Override
	public void onResume() {
		super.onResume();
		Bundle bundle = getArguments();
		if (bundle != null && bundle.getInt("rootid", 0) != 0) {
			mRootId = bundle.getInt("rootid", 0);
		} else {
			if (!GoFormApplication.getCity().equals(mCity)) {
				mCity = GoFormApplication.getCity();
				mRootId = mDB.getCategoryIdByCity(mCity);
				mRootBean = mDB.getTableInfo(mRootId);
				setCurrentTableBean(mRootBean);
		        
				resetIndex();
			}

		}
	}

	/**
	 * nodeType 0 is a folder and drills into its children. nodeType 1 logs an event with the
	 * entry's name and opens the table PDF by id. Any other value is ignored.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			TableInfoBean tableInfoBean = (TableInfoBean) mAdapter.getItem(position);
			if (tableInfoBean.nodeType == 0) {
			setCurrentTableBean(tableInfoBean);
			
			resetIndex();
			}else if (tableInfoBean.nodeType == 1){
				BigDataMgr.submitEvent(BigDataEvent.SHOW_FORM_BY_CATEGORY, tableInfoBean.name);
				Util.openTablePdf(getActivity(), tableInfoBean.getId(),0);
			}
		}
	};

	/**
	 * Ancestor breadcrumb buttons carry their TableInfoBean as the view tag, so a click jumps
	 * straight back to that level.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title:
				TableInfoBean tableInfoBean = (TableInfoBean) v.getTag();
				setCurrentTableBean(tableInfoBean);
				resetIndex();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Gives the adapter the node together with its children read from the database, making that
	 * node the adapter's current bean.
	 */
	private void setCurrentTableBean(TableInfoBean tableInfoBean){
		mAdapter.setCurrentList(tableInfoBean, mDB.getChildrenInfo(tableInfoBean.id));
	}
	HorizontalScrollView scrollview = null;
	/**
	 * Example with root 10 and current 30, where 30's parent is 20 and 20's parent is 10:
	 * addParent(30) recurses through 20 to 10 and appends header, 10, 20; then 30 is added last,
	 * without a click listener or icon.
	 */
	private void resetIndex() {
		mIndexLayout.removeAllViews();
		
		TableInfoBean currentBean = mAdapter.getCurrentInfoBean();
		if (currentBean != null) {
			if(currentBean.id != mRootId){
				addParent(currentBean);
			}else {
				View header = inflater.inflate(R.layout.frag_list_index_item_header, null);
				mIndexLayout.addView(header);
			}
			View view = inflater.inflate(R.layout.frag_list_index_item, null);
			Button btn = (Button) view.findViewById(R.id.title);
			btn.setText(getTableInfoName(currentBean));
			mIndexLayout.addView(view);
		}
		// Flings far to the right so that the newest, rightmost crumb is visible.
		scrollview.fling(10000);
	}
	
	/**
	 * Appends the chain of ancestors root-first, because the recursive call runs before this
	 * level's own button is added. The header is added only when the walk reaches mRootId; a
	 * missing parent ends the walk without one.
	 */
	private void addParent(TableInfoBean child){
		if (child != null) {
			TableInfoBean tableInfoBean = mDB.getTableInfo(child.parentId);
			if (tableInfoBean != null) {
				if(tableInfoBean.id != mRootId){
					addParent(tableInfoBean);
				}else {
					View header = inflater.inflate(R.layout.frag_list_index_item_header, null);
					mIndexLayout.addView(header);
				}
				View view = inflater.inflate(R.layout.frag_list_index_item, null);
				Button btn = (Button) view.findViewById(R.id.title);
				btn.setOnClickListener(listener);
				btn.setTag(tableInfoBean);
				btn.setText(getTableInfoName(tableInfoBean));
				// The icon is shown only on ancestor crumbs, never on the current one.
				view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
				mIndexLayout.addView(view);
			}
		}
	}
	
	/**
	 * Id 1 is shown with the select_all string instead of its stored name. A null bean yields an
	 * empty name.
	 */
	private String getTableInfoName(TableInfoBean tableInfoBean){
		String name = "";
		if (tableInfoBean == null) {
			return name;
		}
		if (tableInfoBean.id == 1) {
			name = getString(R.string.select_all);
		}else {
			name = tableInfoBean.name;
		}
		return name;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	TableInfoBean mRootBean;
	/**
	 * Returns true when it consumed the key by moving up one level. At the root, with no current
	 * bean, or with no parent found, it defers to the base class.
	 */
	@Override
	public boolean onBackPressed() {
		
		TableInfoBean tableInfoBean = mAdapter.getCurrentInfoBean();
		boolean ret = false;
		if(tableInfoBean == null){
			ret = super.onBackPressed();
		}else if (tableInfoBean.id == mRootId) {
			ret = super.onBackPressed();
		}else {
			TableInfoBean parent = mDB.getParentInfo(tableInfoBean.id);
			if (parent == null) {
				ret = super.onBackPressed();
			}else {
				mAdapter.setCurrentList(parent, mDB.getChildrenInfo(parent.id));
				resetIndex();
				ret = true;
			}
		}
		
		return ret;
	}
	
	@Override
	public void showProgressDialog() {
		super.showProgressDialog();
	}
	
	@Override
	public void dismissProgressDialog() {
		super.dismissProgressDialog();
	}
}
