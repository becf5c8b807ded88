/*
 * Shows a grid of processes for the current city: up to three recently viewed ones marked with a
 * history badge, followed by the hot processes fetched from the server, skipping any already shown
 * as history. loadProcess requests the hot list only when the city differs from the last request.
 * refreshUI rebuilds mProcessList from history plus mHotProcessList, falling back to the
 * application's cached list or, for the default city, to the Test list. A local broadcast sets a
 * flag so the grid is rebuilt on the next onResume. Tapping an item records it in history, submits
 * a BigDataMgr event and opens the detail screen.
 */
package com.garrilor.goform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilor.goform.bean.ProcessInfoBean;
import com.garrilor.goform.bigdata.BigDataEvent;
import com.garrilor.goform.bigdata.BigDataMgr;
import com.garrilor.goform.common.ShowDialogListener;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.HttpResponseHandler;
import com.garrilor.goform.net.api.GetHotProcessAPI;
import com.garrilor.goform.process.ProcessDetailActivity;
import com.garrilor.goform.test.Test;
import com.garrilor.sdk.image.display.CircleBitmapDisplayer;
import com.garrilor.sdk.image.loader.DisplayImageOptions;
import com.garrilor.sdk.image.loader.ImageLoader;
import com.garrilor.sdk.utils.BitmapUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class MainHotProcessFragment extends BaseFragment implements ShowDialogListener {
    /**
     * Caps how many history items lead the grid.
     */
    static final int DEFAULT_HISTORY_COUNT = 3;
    static final int DEFAULT_HOTTABLE_COUNT = 9;
    GridView mGridView;
    ProcessAdapter mAdapter;
    TextView mEmptyView;
    ImageView mAlertView;
    DisplayImageOptions mDisplayOptions;
    List<ProcessInfoBean> mHistoryList;
    List<ProcessInfoBean> mHotProcessList;
    /**
     * Backing list of ProcessAdapter; refreshUI clears and refills it with history items first,
     * then hot items.
     */
    List<HotProcessItem> mProcessList;
    /**
     * City of the last hot-process request; it starts null, so the first loadProcess with a
     * non-null city always issues a request.
     */
    String mCurrentCity;
    /**
     * Set by historyReceiver and consumed in onResume, so the grid is rebuilt at most once per
     * resume, however many broadcasts arrived.
     */
    boolean mIsHistoryChanged = false;
    /**
     * Ensures the alert image slide-in and fade-in play only once per fragment instance.
     */
    boolean mAnimated = false;

    /**
     * Child views of one grid cell, stored as the cell's tag so recycled cells skip findViewById.
     */
    class ViewHolder {
        ViewGroup layout;
        TextView name;
        ImageView image;
        ImageView history;
    }

    /**
     * Pairs a process with whether it came from history; the flag drives both the badge and which
     * event is submitted on click.
     */
    class HotProcessItem {
        ProcessInfoBean bean;
        boolean isHistory;

        HotProcessItem(ProcessInfoBean bean, boolean isHistory) {
            this.bean = bean;
            this.isHistory = isHistory;
        }
    }

    @Override
    public void showProgressDialog() {
        super.showProgressDialog();
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
    }

    class ProcessAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // mProcessList is created in onCreate, but the null check keeps the grid empty if it
            // is queried earlier.
            return mProcessList == null ? 0 : mProcessList.size();
        }

        @Override
        public Object getItem(int position) {
            return mProcessList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A null convertView means no cell can be recycled, so one is inflated and its holder
            // attached; otherwise the holder is read back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.mainitem_process_info, null);
                holder = new ViewHolder();
                holder.layout = (ViewGroup) convertView;
                holder.name = (TextView) convertView.findViewById(R.id.process_name);
                holder.image = (ImageView) convertView.findViewById(R.id.process_image);
                holder.history = (ImageView) convertView.findViewById(R.id.process_history);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ProcessInfoBean bean = mProcessList.get(position).bean;
            holder.name.setText(bean.getName());
            // INVISIBLE rather than GONE keeps the badge's space, so history and hot cells keep
            // the same layout.
            holder.history.setVisibility(mProcessList.get(position).isHistory ? View.VISIBLE
                    : View.INVISIBLE);
            // A non-empty icon from Test.getHotTableIcon overwrites bean.icon, changing the shared
            // bean itself, not just this cell.
            String icon = Test.getHotTableIcon(bean.getIcon());
            if (!TextUtils.isEmpty(icon)) {
                bean.icon = icon;
            }
            if (!TextUtils.isEmpty(bean.icon)) {
                // Icons starting with "http" load through ImageLoader with the circle options; any
                // other non-empty value is read as an asset path, with the default drawable as
                // fallback.
                if (bean.icon.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(bean.icon, holder.image,
                            mDisplayOptions);
                } else
                    holder.image.setImageBitmap(BitmapUtils.getBitmapFromAsset(getActivity(),
                            bean.icon, R.drawable.icon_hot_process_defualt_n));
            } else
                holder.image.setImageResource(R.drawable.icon_hot_process_defualt_n);
            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lists exist before onCreateView calls refreshUI, which clears and appends to them.
        mProcessList = new ArrayList<HotProcessItem>();
        mHotProcessList = new ArrayList<ProcessInfoBean>();
        init();
    }

    private void init() {
        IntentFilter historyFilter = new IntentFilter(
                "com.garrilor.goform.action.READ_HISTORY_CHANGED");
        // Pairs with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(historyReceiver,
                historyFilter);
        // Remote icons are drawn as circles, cached in memory and on disc, decoded as RGB_565,
        // with the default icon shown while loading or for an empty URI.
        mDisplayOptions = new DisplayImageOptions.Builder()
                .displayer(new CircleBitmapDisplayer())
                .showStubImage(R.drawable.icon_hot_process_defualt)
                .showImageForEmptyUri(R.drawable.icon_hot_process_defualt).cacheInMemory()
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a city change made while paused; if the city is unchanged this returns without
        // a request.
        loadProcess();
        if (mIsHistoryChanged) {
            refreshUI();
            mIsHistoryChanged = false;
        }
        if (!mAnimated) {
            startAlertImageAnimate();
            mAnimated = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_hot_process, null);
        mEmptyView = (TextView) view.findViewById(R.id.empty_title);
        mEmptyView.setVisibility(View.GONE);
        mEmptyView.setText(R.string.empty_hot_process);
        mAlertView = (ImageView) view.findViewById(R.id.main_alert);
        mAlertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).showShareAppWindow();
            }
        });
        // Keeps the alert hidden until startAlertImageAnimate makes it visible, avoiding a flash
        // before the slide.
        if (!mAnimated) {
            mAlertView.setVisibility(View.INVISIBLE);
        }
        mGridView = (GridView) view.findViewById(R.id.hot_process_grid);
        mGridView.setOnItemClickListener(onItemClickListener);
        mAdapter = new ProcessAdapter();
        mGridView.setAdapter(mAdapter);
        // Runs before onResume, so the cached or history content shows at once while the request
        // is pending; the later onResume call then usually returns early because mCurrentCity
        // already matches.
        loadProcess();
        this.refreshUI();
        return view;
    }

    private void startAlertImageAnimate() {
        // Slides the view from one of its own heights above its position down to rest.
        final TranslateAnimation translAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        translAnim.setDuration(600);
        final Drawable drawable = mAlertView.getDrawable();
        final ValueAnimator valueAnim = ValueAnimator.ofInt(0, 255);
        valueAnim.setDuration(400);
        // Hides the drawable so only the sliding frame is seen until the fade begins.
        drawable.setAlpha(0);
        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                drawable.setAlpha(value);
                mAlertView.invalidate();
            }
        });
        valueAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            // End and cancel both force full opacity, so an interrupted fade never leaves the icon
            // partly transparent.
            @Override
            public void onAnimationEnd(Animator animation) {
                drawable.setAlpha(255);
                mAlertView.invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                drawable.setAlpha(255);
                mAlertView.invalidate();
            }
        });
        // Timeline: at 400 ms the view appears and slides for 600 ms; at 800 ms the 400 ms fade
        // starts, ending at 1200 ms, after the slide ends at 1000 ms.
        mAlertView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mAlertView.setVisibility(View.VISIBLE);
                mAlertView.startAnimation(translAnim);
                mAlertView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        valueAnim.start();
                    }
                }, 400);
            }
        }, 400);
    }

    public void loadProcess() {
        final String city = GoFormApplication.getCity();
        // Skips the request when the city is unchanged; a null city would throw here.
        if (city.equals(mCurrentCity))
            return;
        mCurrentCity = city;
        showProgressDialog();
        GetHotProcessAPI api = new GetHotProcessAPI(city);
        new HttpResponseHandler(api,
                new BasicResponse.APIFinishCallback() {

            @Override
            public void OnRemoteApiFinish(
                    BasicResponse response,
                    String displayErrMessage) {
                // The response can arrive after the activity is gone, so UI work is skipped then.
                if (null == getActivity() || getActivity().isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                if (null != response) {
                    GetHotProcessAPI.GetHotProcessAPIResponse resp = (GetHotProcessAPI.GetHotProcessAPIResponse) response;
                    mHotProcessList = resp.list;
                    refreshUI();
                    // Caches the fetched list per city, which refreshUI uses as fallback later.
                    GoFormApplication.setHotProcess(city, resp.list);
                } else {
                    // A null response is treated as failure. refreshUI runs before the cache is
                    // written, so it can still fall back to a previously cached list or the Test
                    // list, and whatever mHotProcessList then holds is written back as the city's
                    // cache.
                    mHotProcessList.clear();
                    refreshUI();
                    GoFormApplication.setHotProcess(city, mHotProcessList);
                }
            }
        });
        APIClient.execute(api);
    }

    private void refreshUI() {
        mProcessList.clear();
        String city = GoFormApplication.getCity();
        mHistoryList = GoFormApplication.getHistoryProcess(city);
        if (null != mHistoryList && mHistoryList.size() > 0) {
            // For example, five history entries give three leading cells.
            int size = Math.min(DEFAULT_HISTORY_COUNT, mHistoryList.size());
            for (int i = 0; i < size; i++) {
                mProcessList.add(new HotProcessItem(mHistoryList.get(i), true));
            }
        }
        // Without server data, the city's cached list is used; failing that, only the default city
        // gets the Test list, and other cities show just history.
        if (null == mHotProcessList || mHotProcessList.size() == 0) {
            List<ProcessInfoBean> tmpProcess = GoFormApplication.getHotProcess(city);
            if (null != tmpProcess && tmpProcess.size() > 0) {
                mHotProcessList = tmpProcess;
            } else if (GoFormApplication.isDefaultCity()) {
                mHotProcessList = Test.getHotProcess();
            }
        }
        // Matching is by id against everything already in mProcessList, including hot items added
        // earlier, so hot duplicates are dropped too; for example, history 7,3 and hot 3,8,7 give
        // 7,3,8.
        if (null != mHotProcessList && mHotProcessList.size() > 0) {
            // append hot processes not already shown as history items
            for (int i = 0; i < mHotProcessList.size(); i++) {
                boolean in = false;
                for (HotProcessItem item : mProcessList) {
                    if (item.bean.getId() == mHotProcessList.get(i).getId()) {
                        in = true;
                        break;
                    }
                }
                if (!in)
                    mProcessList.add(new HotProcessItem(mHotProcessList.get(i), false));
            }
        }
        // The grid shows mEmptyView only when the adapter count is zero.
        mGridView.setEmptyView(mEmptyView);
        mAdapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // position indexes mProcessList directly, matching getItemId, which returns the
            // position.
            final HotProcessItem item = mProcessList.get(position);
            final ProcessInfoBean bean = mProcessList.get(position).bean;
            GoFormApplication
                    .addHistoryProcess(mProcessList.get(position).bean,
                            GoFormApplication.getCity());
            // Which event is submitted depends on whether the tapped cell came from history or
            // from the hot list.
            if (item.isHistory)
                BigDataMgr.submitEvent(BigDataEvent.SHOW_WORK_FLOW_BY_LAST,
                        bean.name);
            else
                BigDataMgr.submitEvent(
                        BigDataEvent.SHOW_WORK_FLOW_BY_HOT_RECOMMEND, bean.name);
            ProcessDetailActivity.start(getActivity(), bean.id, bean.name);
        }
    };

    /**
     * Only sets the flag; the rebuild waits for onResume rather than touching views from the
     * receiver.
     */
    private BroadcastReceiver historyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mIsHistoryChanged = true;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in init so it does not outlive the fragment.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(historyReceiver);
    }
}
