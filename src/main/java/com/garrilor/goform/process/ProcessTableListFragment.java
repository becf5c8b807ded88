/*
 * Shows the forms of a process as a list, with a centered "no table" message when the list is
 * empty. The host passes the forms to setProcessTableList, and refreshList then links or unlinks
 * the empty view and redraws. Tapping a row logs an event with the form name and opens that form's
 * PDF by its id.
 */
package com.garrilor.goform.process;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.TableInfoBean;
import com.garrilor.goform.bigdata.BigDataEvent;
import com.garrilor.goform.bigdata.BigDataMgr;
import com.garrilor.goform.common.Util;
import com.garrilor.sdk.image.display.CircleBitmapDisplayer;
import com.garrilor.sdk.image.loader.DisplayImageOptions;

import java.util.ArrayList;

public class ProcessTableListFragment extends BaseProcessFragment implements AdapterView.OnItemClickListener {

    ListView mListView;
    ProcessStempAdapter mAdapter;
    /**
     * Starts empty and is replaced only by non-null lists, so it is never null and getCount can
     * call size() directly.
     */
    private ArrayList<TableInfoBean> tableList = new ArrayList<TableInfoBean>();
    View mEmptyView;

    public void setProcessTableList(ArrayList<TableInfoBean> list) {
        // A null list is ignored and the previous list is kept.
        if (list != null) {
            this.tableList = list;
            refreshList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate在onCreateView之前调用
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A FrameLayout stacks the list and the empty message, so the message can be centered over
        // the list area.
        FrameLayout frame = new FrameLayout(getActivity());

        mListView = new ListView(getActivity());
        mListView.setBackgroundColor(getResources().getColor(R.color.list_item_color2));
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        mAdapter = new ProcessStempAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        frame.addView(mListView);

        // Stays hidden until refreshList links it to the ListView, which then shows it while the
        // adapter has no rows.
        mEmptyView = inflater.inflate(R.layout.empty_layout, null);
        TextView textView = (TextView) mEmptyView.findViewById(R.id.empty_title);
        textView.setText(R.string.no_table);
        mEmptyView.setVisibility(View.GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        frame.addView(mEmptyView, lp);

        // Applies any list that was set before the view existed.
        refreshList();
        return frame;
    }

    private void refreshList() {
        // Calls made before onCreateView only store the list; the view state is applied when
        // onCreateView calls this method.
        if (mListView != null) {
            // An empty list links the empty view, so the ListView shows it in place of rows; a
            // non-empty list unlinks it.
            if (tableList == null || tableList.size() == 0) {
                mListView.setEmptyView(mEmptyView);
            } else {
                mListView.setEmptyView(null);
                // Clearing the link leaves the empty view as it was, so it is hidden here.
                mEmptyView.setVisibility(View.GONE);
            }
            if(mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions index tableList directly because the ListView has no header rows.
        TableInfoBean bean = tableList.get(position);
        BigDataMgr.submitEvent(BigDataEvent.SHOW_FORM_BY_WORK_FLOW_CATE, bean.name);
        Util.openTablePdf(getActivity(), bean.getId() , 0);
    }

    class ProcessStempAdapter extends BaseAdapter {

        LayoutInflater inflater;
        private DisplayImageOptions mDisplayOptions;

        public ProcessStempAdapter() {
            inflater = LayoutInflater.from(getActivity());
            mDisplayOptions = new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer())
                    .showStubImage(R.drawable.icon_hot_table_defualt)
                    .showImageForEmptyUri(R.drawable.icon_hot_table_defualt).cacheInMemory().cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        @Override
        public int getCount() {
            return tableList.size();
        }

        @Override
        public TableInfoBean getItem(int position) {
            return tableList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Recycled rows keep their holder in the tag, so each bind only changes the name text.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listitem_process_table, null);

                holder.name = (TextView) convertView.findViewById(R.id.process_table_name);
                convertView.setBackgroundResource(R.drawable.list_item_selector2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TableInfoBean table = tableList.get(position);
            holder.name.setText(table.getName());
            return convertView;
        }
    }

    class ViewHolder {
        TextView name;
    }
}
