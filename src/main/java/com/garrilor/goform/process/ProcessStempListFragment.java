/*
 * Lists the steps of a process as numbered rows joined by connector lines, with a mark on each
 * completed step. The host supplies the steps through setProcessStempList and a click listener
 * through setOnStempClickListener. The fragment only forwards a row tap with the full list and its
 * position. On each resume it rereads the completed-step string for the inherited processId from
 * ProcessInfoDB and redraws, so completion marks set elsewhere show up on return.
 */
package com.garrilor.goform.process;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.db.ProcessInfoDB;
import com.garrilor.goform.process.step.ProcessBaseStep;
import com.garrilor.sdk.image.display.CircleBitmapDisplayer;
import com.garrilor.sdk.image.loader.DisplayImageOptions;

import java.util.ArrayList;

public class ProcessStempListFragment extends BaseProcessFragment implements AdapterView.OnItemClickListener {

    ListView mListView;
    ProcessStempAdapter mAdapter;
    ProcessInfoDB mProcessDB;
    String mCompleteStepId;

    /**
     * May be set before or after the view exists; the adapter reads it directly on every bind.
     */
    ArrayList<ProcessBaseStep<?>> stempList;

    public void setProcessStempList(ArrayList<ProcessBaseStep<?>> list) {
        this.stempList = list;
        // Before onCreateView there is no adapter yet, so the list is only stored and gets picked
        // up when the ListView first binds.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate在onCreateView之前调用
        super.onCreate(savedInstanceState);
        mProcessDB = ProcessInfoDB.getInst();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ListView is built in code rather than inflated. Dividers are removed, and a
        // transparent cache color hint keeps the list background color from being replaced while
        // scrolling.
        mListView = new ListView(getActivity());
        mListView.setBackgroundColor(getResources().getColor(R.color.list_item_color2));
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        mAdapter = new ProcessStempAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setCacheColorHint(Color.TRANSPARENT);

        mListView.setOnItemClickListener(this);
        return mListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so mAdapter exists here. The completion string is read
        // again every time the fragment comes back.
        mCompleteStepId = mProcessDB.getProcessCompletedStepId(processId);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a registered listener, taps do nothing.
        if (stempListener != null) {
            stempListener.onStempClick(stempList, position);
        }
    }

    public void setOnStempClickListener(OnStempClickListener listener) {
        stempListener = listener;
    }

    OnStempClickListener stempListener;

    public interface OnStempClickListener {
        void onStempClick(ArrayList<ProcessBaseStep<?>> list, int pos);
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
            return stempList == null ? 0 : stempList.size();
        }

        @Override
        public ProcessBaseStep<?> getItem(int position) {
            return stempList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listitem_process_stemp, null);

                holder.divider1 = convertView.findViewById(R.id.process_stemp_divider_1);
                holder.divider2 = convertView.findViewById(R.id.process_stemp_divider_2);
                holder.name = (TextView) convertView.findViewById(R.id.process_name);
                holder.number = (TextView) convertView.findViewById(R.id.process_stemp_num);
                holder.iconCompleted = (ImageView) convertView.findViewById(R.id.stemp_complete);
                convertView.setBackgroundResource(R.drawable.list_item_selector2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ProcessBaseStep<?> step = stempList.get(position);
            holder.name.setText(step.getTitle());
            // Step numbers are 1-based, so position 0 shows "1".
            holder.number.setText(String.valueOf(position + 1));

            // The top connector is hidden on the first row and the bottom connector on the last
            // row. With a single step, position 0 takes the first branch, so its bottom connector
            // stays visible.
            if (position == 0) {
                holder.divider1.setVisibility(View.INVISIBLE);
                holder.divider2.setVisibility(View.VISIBLE);
            } else if (position == getCount() - 1) {
                holder.divider1.setVisibility(View.VISIBLE);
                holder.divider2.setVisibility(View.INVISIBLE);
            } else {
                holder.divider1.setVisibility(View.VISIBLE);
                holder.divider2.setVisibility(View.VISIBLE);
            }

            // Completed step ids are stored as "|id|" segments
            if (mCompleteStepId != null && mCompleteStepId.contains("|" + step.getId() + "|")) {
                // The bars around the id stop id 7 from matching inside "|17|". A null completion
                // string leaves every step unmarked.
                holder.iconCompleted.setVisibility(View.VISIBLE);
            } else {
                holder.iconCompleted.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Kept in each row's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView name;
        TextView number;
        ImageView iconCompleted;
        View divider1;
        View divider2;
    }
}
