/*
 * Shows a step in one of two ways. If the step has list items, it shows a numbered list under an
 * optional collapsible title; otherwise it shows a single block of text. onCreate copies the
 * step's content and item list into fields, and onCreateView picks the layout by whether that list
 * has any entries. SimpleListAdapter renders each item as a zero-padded numbered title with its
 * content below. The title click handler animates the header between one line and its full text
 * height.
 */
package com.garrilor.goform.process;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.ProcessNormal;
import com.garrilor.goform.process.step.ProcessStepNormal;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

public class ProcessSimpleContentFragment extends BaseProcessFragment<ProcessStepNormal> {

    /**
     * Used as the list title in list mode and as the whole body in text mode.
     */
    String content;
    List<ProcessNormal> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate在onCreateView之前调用
        super.onCreate(savedInstanceState);
        // Without a step both fields stay null, which sends onCreateView to the plain text layout.
        if (step != null) {
            content = step.getContent();
            list = step.getList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any non-empty list selects list mode; a null or empty list falls through to the plain
        // text layout.
        if (list != null && list.size() != 0) {
            View view = inflater.inflate(R.layout.frag_process_listview, null);
            listTitle = (TextView) view.findViewById(R.id.list_title);
            titleIcon = (ImageView) view.findViewById(R.id.toggle_icon);
            FrameLayout layout = (FrameLayout) view.findViewById(R.id.title_layout);
            // In list mode the header is still hidden when there is no content.
            if (!TextUtils.isEmpty(content)) {
                layout.setVisibility(View.VISIBLE);
                listTitle.setText(content);
            } else {
                layout.setVisibility(View.GONE);
            }
            ListView listView = (ListView) view.findViewById(R.id.listview);
            listView.setAdapter(new SimpleListAdapter());

            layout.setOnClickListener(titleListener);
            // The line count exists only after layout, so this check waits for the first layout
            // pass and then unregisters itself. A one-line title gets no toggle icon.
            listTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (listTitle.getLineCount() <= 1) {
                        titleIcon.setVisibility(View.GONE);
                    }
                    listTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
            return view;
        } else {
            View view = inflater.inflate(R.layout.frag_process_simple_content, null);
            TextView tv = (TextView) view.findViewById(R.id.content);
            tv.setText(content);
            return view;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class SimpleListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter is only attached in list mode, where the list is non-empty, but the null
            // check keeps the count at zero regardless.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_process_simple, null);
                holder.title = (TextView) convertView.findViewById(R.id.item_title);
                holder.content = (TextView) convertView.findViewById(R.id.item_content);
                convertView.setBackgroundResource(R.drawable.list_item_selector2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Numbers start at 1 and are zero-padded below 10. Position 0 shows "01. name",
            // position 8 shows "09. " and position 9 shows "10. ".
            int num = position + 1;
            holder.title.setText((num < 10 ? "0" + num : "" + num) + ". "
                    + list.get(position).getMaterial_name());
            holder.content.setText(list.get(position).getMaterial_content());
            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView content;
        }
    }

    /**
     * Set only in list mode; the layout listener reads them after onCreateView has returned.
     */
    TextView listTitle;
    ImageView titleIcon;
    // Toggles the title between a single line and its full height
    private View.OnClickListener titleListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            TextView title = (TextView) v.findViewById(R.id.list_title);
            ImageView icon = (ImageView) v.findViewById(R.id.toggle_icon);
            // Only multi-line titles toggle. The full height is lineHeight × lines + 5 plus the
            // padding, and the collapsed height is one line + 5 plus the padding. With lineHeight
            // 30, 4 lines and padding 10, textHeight is 125. A view shorter than 135 then grows to
            // 135, and any other view shrinks to 45.
            if (title.getLineCount() > 1) {
                int padding = v.getPaddingBottom() + v.getPaddingTop();
                int lineHeight = title.getLineHeight();
                int textHeight = lineHeight * title.getLineCount() + 5;
                int targetHeight = (lineHeight + 5) + padding;
                boolean close = true;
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
                        // Each animation frame sets the title layout's height to the animated
                        // value and lays it out again, over 200 ms.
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
                        // The icon changes only when the animation ends: open after collapsing,
                        // close after expanding.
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
