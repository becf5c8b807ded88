/*
 * Shows a step's materials as a list, with an optional collapsible title above it. onCreate takes
 * the material list from the inherited step, onCreateView builds the title and the ListView, and
 * MaterialListAdapter renders each material with its name, an optional description and a round
 * icon. Tapping a row opens the table PDF for table materials and starts the detail screen for the
 * rest. A title that wraps past one line can be tapped to animate between a one-line height and
 * its full text height.
 */
package com.garrilor.goform.process;

import android.graphics.Bitmap;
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
import com.garrilor.goform.bean.ProcessMaterial;
import com.garrilor.goform.bigdata.BigDataEvent;
import com.garrilor.goform.bigdata.BigDataMgr;
import com.garrilor.goform.common.Util;
import com.garrilor.goform.process.step.ProcessStepMaterial;
import com.garrilor.goform.test.Test;
import com.garrilor.sdk.image.display.CircleBitmapDisplayer;
import com.garrilor.sdk.image.loader.DisplayImageOptions;
import com.garrilor.sdk.image.loader.ImageLoader;
import com.garrilor.sdk.utils.BitmapUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

public class ProcessMaterialsListFragment extends BaseProcessFragment<ProcessStepMaterial> implements
        AdapterView.OnItemClickListener {

    private ListView listView;
    private MaterialListAdapter adapter;
    private TextView mTitle;
    private ImageView mTitleIcon;

    /**
     * Filled from the step in onCreate and shared by the adapter and the click handler. It stays
     * null when no step is set, and the adapter then reports zero rows.
     */
    private List<ProcessMaterial> materialList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate在onCreateView之前调用
        super.onCreate(savedInstanceState);
        // The step is held by the base class, so it must be assigned before the fragment is
        // created or the list stays empty.
        if (step != null) {
            materialList = step.getList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_process_materials, null);

        View titleLayout = view.findViewById(R.id.title_layout);
        titleLayout.setOnClickListener(titleListener);
        mTitleIcon = (ImageView) view.findViewById(R.id.toggle_icon);

        mTitle = (TextView) view.findViewById(R.id.list_title);
        listView = (ListView) view.findViewById(R.id.materials_listview);
        adapter = new MaterialListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The title row is shown only when the step has non-empty content; otherwise it is removed
        // from layout entirely.
        if (step != null && !TextUtils.isEmpty(step.getContent())) {
            titleLayout.setVisibility(View.VISIBLE);
            mTitle.setText(step.getContent());
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        // The line count is only known after layout, so this check waits for the first global
        // layout pass. A title that fits on one line has nothing to expand, so its toggle icon is
        // hidden.
        mTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (mTitle.getLineCount() <= 1) {
                    mTitleIcon.setVisibility(View.GONE);
                }
                // Unregistering makes the check run once instead of on every later layout pass.
                mTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index materialList directly because the ListView has no header rows.
        ProcessMaterial material = materialList.get(position);
        // A table material logs an event with its name and opens the form PDF by its derivation
        // id; any other material goes to the detail screen.
        if (material.isTable()) {
            BigDataMgr.submitEvent(BigDataEvent.SHOW_FORM_BY_WORK_FLOW, material.getMaterial_name());
            Util.openTablePdf(getActivity(), material.getDerivationid(), 0);
        } else {
            MaterialListAdapter.ViewHolder holder = (MaterialListAdapter.ViewHolder) view.getTag();
            // getView sets clickable to true on every bind, so with the adapter as it stands every
            // non-table row opens the detail screen.
            if (holder.clickable) {
                ProcessMaterialDetailActivity.start(getActivity(), material);
            }
        }
    }

    class MaterialListAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        private DisplayImageOptions options;

        public MaterialListAdapter() {
            // Icons are drawn as circles and show the default process icon while loading and when
            // the URI is empty. They are cached in memory and on disk, and decoded as RGB_565,
            // which uses half the pixel memory of ARGB_8888.
            options = new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer())
                    .showStubImage(R.drawable.icon_process_default)
                    .showImageForEmptyUri(R.drawable.icon_process_default).cacheInMemory().cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        @Override
        public int getCount() {
            return materialList == null ? 0 : materialList.size();
        }

        @Override
        public Object getItem(int position) {
            return materialList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A row is inflated only when no recycled view is offered. Recycled rows carry their
            // ViewHolder in the tag, so each row view does its findViewById lookups only once.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_materials, null);
                holder = new ViewHolder();

                holder.image = (ImageView) convertView.findViewById(R.id.material_image);
                holder.name = (TextView) convertView.findViewById(R.id.material_name);
                holder.desc = (TextView) convertView.findViewById(R.id.material_desc);
                holder.arrow = convertView.findViewById(R.id.material_arrow);

                convertView.setBackgroundResource(R.drawable.list_item_selector2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.position = position;
            ProcessMaterial material = materialList.get(position);
            holder.name.setText(material.getMaterial_name());

            String content = material.getMaterial_content();
            holder.desc.setText(content);
            // Visibility is set in both branches because a recycled row keeps the state of the
            // material it showed before.
            if (TextUtils.isEmpty(content)) {
                holder.desc.setVisibility(View.GONE);
            } else {
                holder.desc.setVisibility(View.VISIBLE);
            }


            holder.clickable = true;

            String icon = material.getIcon();
            // The icon string is first passed through Test.getProcessIcon. A result starting with
            // "http", which also covers "https", is loaded asynchronously through ImageLoader. Any
            // other non-empty value goes to BitmapUtils.getBitmapFromAsset along with the default
            // icon resource. An empty value shows the default icon directly.
            icon = Test.getProcessIcon(icon);
            if (!TextUtils.isEmpty(icon)) {
                if (icon.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(icon, holder.image, options);
                } else {
                    Bitmap bm =
                            BitmapUtils.getBitmapFromAsset(getActivity(), icon, R.drawable.icon_process_default);
                    holder.image.setImageBitmap(bm);
                }
            } else {
                holder.image.setImageResource(R.drawable.icon_process_default);

            }
            convertView.setWillNotCacheDrawing(false);
            // Turn on drawing cache
            convertView.setDrawingCacheEnabled(true);
            // Boost drawing cache quality to HIGH
            convertView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            return convertView;
        }

        /**
         * Stored in each row's tag; position and clickable are rewritten on every bind.
         */
        class ViewHolder {
            View arrow;
            ImageView image;
            TextView name;
            TextView desc;
            boolean clickable;
            int position;
        }
    }

    // Toggles the title between a single line and its full height
    private View.OnClickListener titleListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // The views are looked up from the tapped title layout, not from the fragment fields,
            // so the handler acts on whichever layout it is attached to.
            TextView title = (TextView) v.findViewById(R.id.list_title);
            ImageView icon = (ImageView) v.findViewById(R.id.toggle_icon);
            // A single-line title is left alone, since there is no hidden text to reveal.
            if (title.getLineCount() > 1) {
                int padding = v.getPaddingBottom() + v.getPaddingTop();
                int lineHeight = title.getLineHeight();
                // The full text height is line height times line count plus 5 pixels. The
                // collapsed target is one line plus the same 5 plus the vertical padding. For
                // example, lineHeight 40, 3 lines and padding 20 give textHeight 125 and a
                // collapsed target of 65.
                int textHeight = lineHeight * title.getLineCount() + 5;
                int targetHeight = (lineHeight + 5) + padding;
                boolean close = true;
                // If the current inner height is below the full text height, the title counts as
                // collapsed and grows to padding + textHeight; otherwise it collapses. In the
                // example above, a 65-pixel view grows to 145, and a 145-pixel view shrinks back
                // to 65.
                if (v.getHeight() - padding < textHeight) {
                    targetHeight = padding + textHeight;
                    close = false;
                }

                final boolean close2 = close;
                ValueAnimator anim = ValueAnimator.ofInt(v.getHeight(), targetHeight);
                anim.setDuration(200);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame writes the animated value into the layout height and requests
                        // layout, so the title row's height follows the 200 ms animation.
                        int h = (Integer) animation.getAnimatedValue();
                        ViewGroup.LayoutParams lp = v.getLayoutParams();
                        lp.height = h;
                        v.setLayoutParams(lp);
                        v.requestLayout();
                    }
                });
                anim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The icon changes only when the animation ends: the open icon after
                        // collapsing, the close icon after expanding.
                        if (close2) {
                            icon.setImageResource(R.drawable.process_title_open);
                        } else {
                            icon.setImageResource(R.drawable.process_title_close);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
                anim.start();

            }
        }
    };


}
