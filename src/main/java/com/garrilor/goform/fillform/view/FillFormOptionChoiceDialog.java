/*
 * A styled dialog that lists a FormBean's options plus two extra rows, a no-selection row and a
 * cancel row, and forwards taps to the caller's item listener. onCreate builds the title and the
 * list, and the inner adapter draws each row, marking the option whose name equals the current
 * answer. A tap on any row except cancel is forwarded with its position, and every tap dismisses
 * the dialog.
 */
package com.garrilor.goform.fillform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.FillFormOptionItem;
import com.garrilor.goform.bean.FormBean;

import java.util.List;

public class FillFormOptionChoiceDialog extends Dialog {

    private Context context = null;

    AdapterView.OnItemClickListener listener;

    OptionChoiceDialogAdapter adapter;

    FormBean formBean;

    /**
     * Only the listener and bean are stored; the content is built in onCreate when the dialog is
     * first shown.
     */
    public FillFormOptionChoiceDialog(Context context, AdapterView.OnItemClickListener listener, FormBean formBean) {
        super(context, R.style.CustomerDialog);
        this.context = context;
        this.formBean = formBean;
        this.listener = listener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fill_form_choice_dialog);
        TextView item_title = (TextView) findViewById(R.id.item_title);
        item_title.setText(formBean.getDiscription());

        ListView listview = (ListView) findViewById(R.id.listview);
        adapter = new OptionChoiceDialogAdapter(context, formBean.getOption_array());
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // 最后一项为取消，不回调
                if (position != formBean.getOption_array().size() + 1) {
                    listener.onItemClick(parent, view, position, id);
                }
                dismiss();
            }
        });

    };

    /**
     * The row count is the option count plus 2, and a null option list gives no rows at all.
     */
    class OptionChoiceDialogAdapter extends BaseAdapter {
        List<FillFormOptionItem> childs;

        private final Context context;

        public OptionChoiceDialogAdapter(final Context context,
                List<FillFormOptionItem> childs) {
            this.context = context;
            this.childs = childs;
        }

        @Override
        public int getCount() {
            return childs == null ? 0 : childs.size() + 2;
        }

        @Override
        public Object getItem(final int position) {
            // Returns the position itself rather than the option; the click handler works only
            // with positions.
            return position;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                final ViewGroup parent) {
            // Rows are recycled, so every branch below sets the arrow visibility explicitly and a
            // reused row never keeps a mark from another option.
            if (convertView == null)
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.fill_form_choice_dialog_item, parent, false);

            TextView textView = (TextView) convertView.findViewById(R.id.item_title);
            View arrow = convertView.findViewById(R.id.icon);
            if (position == childs.size()) {
                arrow.setVisibility(View.GONE);
                textView.setText(R.string.noselect);

            } else if (position == childs.size() + 1) {
                arrow.setVisibility(View.GONE);
                textView.setText(R.string.cancel);
            } else {
                // Matching is by option name, so options that share a name would all show the
                // mark.
                if (formBean.getAnswer() != null && formBean.getAnswer().equals(childs.get(position).getOption_name())) {
                    arrow.setVisibility(View.VISIBLE);
                } else {
                    arrow.setVisibility(View.GONE);
                }

                textView.setText(childs.get(position).getOption_name());
            }

            return convertView;
        }

    }
}
