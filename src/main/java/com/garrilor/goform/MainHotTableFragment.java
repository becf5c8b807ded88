/*
 * Shows the home screen's list of forms for the current city: up to three recently used forms come
 * first with a history badge, then the city's hot forms, leaving out any already shown. loadTables
 * asks the server for the hot list only when the city differs from mCurrentCity. It stores a real
 * response in the application and the local database, then calls refreshUI. refreshUI builds the
 * merged rows on a background thread and swaps them into mTableList on the UI thread for
 * TableAdapter. A local broadcast only sets mIsHistoryChanged, so the rows are rebuilt on the next
 * onResume.
 */
package com.garrilor.goform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilor.goform.bean.TableInfoBean;
import com.garrilor.goform.bigdata.BigDataEvent;
import com.garrilor.goform.bigdata.BigDataMgr;
import com.garrilor.goform.common.ShowDialogListener;
import com.garrilor.goform.common.Util;
import com.garrilor.goform.db.TableInfoDB;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.HttpResponseHandler;
import com.garrilor.goform.net.api.GetHotTablesAPI;
import com.garrilor.goform.test.Test;
import com.garrilor.sdk.image.display.CircleBitmapDisplayer;
import com.garrilor.sdk.image.loader.DisplayImageOptions;
import com.garrilor.sdk.image.loader.ImageLoader;
import com.garrilor.sdk.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 主页的热门表格列表
 * 
 */
public class MainHotTableFragment extends BaseFragment implements ShowDialogListener {
    /* 最多显示3条历史记录 */
    static final int DEFAULT_HISTORY_COUNT = 3;
    static final int DEFAULT_HOTTABLE_COUNT = 9;
    static final int REQUEST_CODE_PICK_CONTACTS = 0x1001;

    /**
     * Rows behind TableAdapter; refreshUI's onPostExecute clears and refills this same list on the
     * UI thread instead of replacing it.
     */
    List<HotTableItem> mTableList;
    /**
     * Hot forms for the current city, filled by loadTables' callback or by refreshUI's fallbacks;
     * null until one of them sets it.
     */
    List<TableInfoBean> mHotTableList;
    List<TableInfoBean> mHistoryList;

    ListView mListView;
    GridView mGridView;
    TextView mEmptyView;

    TableInfoDB mDB;

    TableAdapter mAdapter;
    /**
     * City of the last hot-list request; it starts null, so the first loadTables sends a request,
     * and later calls skip the request until GoFormApplication.getCity() returns another city.
     */
    String mCurrentCity;
    /**
     * Set by historyReceiver and cleared by onResume after it starts one rebuild, so any number of
     * broadcasts while paused cause a single refresh.
     */
    boolean mIsHistoryChanged = false;
    boolean mAnimated = false;

    DisplayImageOptions mDisplayOptions;

    @Override
    public void showProgressDialog() {
        super.showProgressDialog();
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTableList = new ArrayList<HotTableItem>();
        mDB = new TableInfoDB(getActivity());
        init();
    }

    private void init() {
        // 注册进行填单记录变化接收器
        IntentFilter filter = new IntentFilter("com.garrilor.goform.action.READ_HISTORY_CHANGED");
        // Registered in onCreate and removed in onDestroy, so the receiver spans the fragment's
        // whole life, not just the life of its view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(historyReceiver, filter);

        // Used by TableAdapter for icons loaded over http: drawn as a circle, cached in memory and
        // on disc, showing the default hot-table icon while loading or for an empty URI.
        mDisplayOptions = new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer())
                .showStubImage(R.drawable.icon_hot_table_defualt)
                .showImageForEmptyUri(R.drawable.icon_hot_table_defualt).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calling loadTables again picks up a city changed elsewhere while the fragment was
        // paused; with the same city it does nothing.
        loadTables();
        if (mIsHistoryChanged) {
            refreshUI();
            mIsHistoryChanged = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_hot_table, null);

        mEmptyView = (TextView) v.findViewById(R.id.empty_title);
        mEmptyView.setVisibility(View.GONE);
        mEmptyView.setText(R.string.empty_hot_table);

        mListView = (ListView) v.findViewById(R.id.hot_table_list);
        mAdapter = new TableAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(onItemClickListener);

        // refreshUI runs right away so history and cached hot forms show while the request started
        // by loadTables is pending; the onResume that follows finds the city already set and sends
        // no second request.
        loadTables();
        refreshUI();

        return v;
    }

    public void loadTables() {
        final String city = GoFormApplication.getCity();
        // mCurrentCity is updated before the request goes out, so a failed or pending request is
        // not repeated for the same city.
        if (!city.equals(mCurrentCity)) {
            mCurrentCity = city;
            showProgressDialog();
            BaseServerAPI api = new GetHotTablesAPI(city);
            new HttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
                @Override
                public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                    // The response can arrive after the fragment has left its activity; without
                    // this check getActivity() could be null when the database is written below.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        dismissProgressDialog();
                        // A null response falls back to Test.getHotTables(); only a real response
                        // is stored with GoFormApplication.setHotTables and written to the
                        // database.
                        if (response == null) {
                            mHotTableList = Test.getHotTables();
                        } else {
                            GetHotTablesAPI.GetHotTablesAPIResponse resp = (GetHotTablesAPI.GetHotTablesAPIResponse) response;
                            mHotTableList = resp.list;
                            GoFormApplication.setHotTables(city, resp.list);
                            // 更新表格数据到数据库
                            new TableInfoDB(getActivity()).updateTableInfo(resp.list);
                        }
                        refreshUI();
                    }
                }
            });
            APIClient.execute(api);
        }
    }

    private void refreshUI() {
        // The merged rows are built in doInBackground and handed to onPostExecute, so the list the
        // adapter reads changes only on the UI thread.
        new AsyncTask<Void, Void, List<HotTableItem>>() {
            @Override
            protected List<HotTableItem> doInBackground(Void... params) {
                // This local list hides the field of the same name, so the rows on screen stay as
                // they are until onPostExecute copies the result.
                List<HotTableItem> mTableList = new ArrayList<HotTableItem>();
                final String city = GoFormApplication.getCity();
                mHistoryList = GoFormApplication.getHistoryTable(city);
                if ((mHistoryList != null) && (mHistoryList.size() > 0)) {
                    // With five history entries, count is min(3, 5) = 3, so only the first three
                    // become rows, each marked isHistory.
                    int count = Math.min(DEFAULT_HISTORY_COUNT, mHistoryList.size());
                    for (int i = 0; i < count; i++) {
                        mTableList.add(new HotTableItem(mHistoryList.get(i), true));
                    }
                }
                // Fallback order when no hot list is held: the application's cached list for the
                // city, otherwise Test.getHotTables() only for the default city; if neither
                // applies, only history rows are shown.
                if (mHotTableList == null || mHotTableList.size() == 0) {
                    List<TableInfoBean> list = GoFormApplication.getHotTables(city);
                    if (list != null && list.size() > 0) {
                        mHotTableList = list;
                    } else if (GoFormApplication.isDefaultCity()) {
                        mHotTableList = Test.getHotTables();
                    }
                }
                List<TableInfoBean> hotList = mHotTableList;
                if (hotList != null && hotList.size() > 0) {
                    // A hot form is skipped when its id matches any row already added, history or
                    // earlier hot; e.g. history ids 7, 2 and hot ids 2, 5, 7 give rows 7, 2, 5.
                    for (int i = 0; i < hotList.size(); i++) {
                        boolean isFound = false;
                        for (HotTableItem hotTable : mTableList) {
                            if (hotTable.bean.getId() == hotList.get(i).getId()) {
                                isFound = true;
                                break;
                            }
                        }
                        if (!isFound) {
                            mTableList.add(new HotTableItem(hotList.get(i), false));
                        }
                    }
                }

                return mTableList;
            }

            protected void onPostExecute(java.util.List<HotTableItem> result) {
                // Refilling the same list keeps the adapter pointing at it; the empty view is
                // attached only here, so the empty message cannot appear before the first build
                // ends.
                mTableList.clear();
                mTableList.addAll(result);
                mListView.setEmptyView(mEmptyView);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }

            };
        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(historyReceiver);
    }

    /* 定义接收广播的内部类 */
    private BroadcastReceiver historyReceiver = new BroadcastReceiver() {
        // Only the flag is set here; onResume does the rebuild.
        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收到填单记录变化的广播，更新 UI
            mIsHistoryChanged = true;
        }
    };

    /**
     * A form paired with its source; isHistory decides the badge and which analytics event a tap
     * sends.
     */
    class HotTableItem {
        HotTableItem(TableInfoBean b, boolean isHis) {
            bean = b;
            isHistory = isHis;
        }

        TableInfoBean bean;
        boolean isHistory;
    }

    class TableAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 while mTableList is null, which keeps the ListView empty.
            return mTableList == null ? 0 : mTableList.size();
        }

        @Override
        public Object getItem(int position) {
            return mTableList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, since the rows carry no other stable key.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;

            // A new row view is inflated only when the ListView has none to recycle; its child
            // views are kept in a ViewHolder tag so a recycled row skips the lookups.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_table_info, null);
                holder.image = (ImageView) view.findViewById(R.id.table_image);
                holder.history = (ImageView) view.findViewById(R.id.table_history);
                holder.name = (TextView) view.findViewById(R.id.table_name);
                holder.desc = (TextView) view.findViewById(R.id.table_desc);
                holder.arrow = (ImageView) view.findViewById(R.id.arrow);
                view.setBackgroundResource(R.drawable.list_item_selector2);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            TableInfoBean bean = mTableList.get(position).bean;
            holder.name.setText(bean.getName());
            holder.history.setVisibility(mTableList.get(position).isHistory ? View.VISIBLE : View.GONE);
            if (TextUtils.isEmpty(bean.getDescription())) {
                holder.desc.setVisibility(View.GONE);
            } else {
                holder.desc.setVisibility(View.VISIBLE);
                holder.desc.setText(bean.getDescription());
            }
            // When Test.getHotTableIcon returns a non-empty value, it is written back into
            // bean.icon, so later binds of the same bean start from the replaced value.
            String icon = Test.getHotTableIcon(bean.icon);
            if (!TextUtils.isEmpty(icon)) {
                bean.icon = icon;
            }
            // nodeType 0 shows the arrow; any other value hides it.
            if (bean.nodeType == 0) {
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(bean.icon)) {
                // Icons starting with "http" go through ImageLoader; any other non-empty value is
                // read as an asset path, with the grey default as fallback, and an empty icon uses
                // that default directly.
                if (bean.icon.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(bean.icon, holder.image, mDisplayOptions);
                } else {
                    holder.image.setImageBitmap(BitmapUtils.getBitmapFromAsset(getActivity(), bean.icon,
                            R.drawable.icon_hot_table_defualt_n));
                }
            } else {
                holder.image.setImageResource(R.drawable.icon_hot_table_defualt_n);
            }

            return view;
        }
    }

    class ViewHolder {
        ImageView image;
        ImageView history;
        TextView name;
        TextView desc;
        ImageView arrow;
        ViewGroup layout;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only hot rows are added to the city's history, so tapping a history row does not add
            // it again; both kinds send an analytics event with the form name before
            // Util.openTablePdf opens the form by id.
            HotTableItem item = mTableList.get(position);
            TableInfoBean bean = mTableList.get(position).bean;
            if (!item.isHistory) {
                GoFormApplication.addHistoryTable(mTableList.get(position).bean, GoFormApplication.getCity());
                BigDataMgr.submitEvent(BigDataEvent.SHOW_FORM_BY_HOT_RECOMMEND, bean.name);
            } else {
                BigDataMgr.submitEvent(BigDataEvent.SHOW_FORM_BY_LAST, bean.name);
            }
            Util.openTablePdf(getActivity(), bean.getId(), 0);
        }
    };
}
