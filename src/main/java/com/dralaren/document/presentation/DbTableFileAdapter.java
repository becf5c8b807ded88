/*
 * Binds a list of BaseInfoBean items to browser-item rows. Each row shows the item's name, shows
 * its description only when one is present, and shows an arrow only for items whose nodeType is 0.
 * setCurrentList replaces the list and the current bean together, then invalidates the data set so
 * the list view rebuilds its rows.
 */
package com.dralaren.document.presentation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.BaseInfoBean;

import java.util.List;

public class DbTableFileAdapter<T extends BaseInfoBean> extends BaseAdapter{
    List<T> list;
    private final Context context;
    /**
     * Rows never read this bean; it is kept only so callers can get it back through
     * getCurrentInfoBean.
     */
    T currentBean = null;
    public DbTableFileAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return list == null ? 0 : list.size();
    }

    public T getItem(int position) {
        // Returns null for a null list or for a position at or past the end, e.g. position 3 on a
        // two-item list.
        return (list != null && position < list.size())
                        ? list.get(position)
                        : null;
    }

    public long getItemId(int position) {
        // Ids follow the row position, not the item, so the same id can name a different item
        // after setCurrentList.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates a new one only otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.browseritem, parent, false);
        }
        BaseInfoBean bean = list.get(position);

        TextView text1 = (TextView) convertView.findViewById(R.id.browserItemText);
        TextView text2 = (TextView) convertView.findViewById(R.id.browserItemDesc);

        View gotoArrow = convertView.findViewById(R.id.arrow);

        text1.setText(bean.name);

        // Hides the description line when it is empty or is the literal text "null", so a missing
        // value is never shown as that word.
        if (TextUtils.isEmpty(bean.getDescription()) || "null".equals(bean.getDescription())) {
            text2.setVisibility(View.GONE);

        } else {
            text2.setVisibility(View.VISIBLE);
            text2.setText(bean.getDescription());
        }

        convertView.setBackgroundResource(R.drawable.list_item_selector2);

        // Only nodeType 0 shows the arrow. Visibility is set on both branches because a recycled
        // row keeps its previous state.
        if(bean.nodeType == 0){
            gotoArrow.setVisibility(View.VISIBLE);
        } else{
            gotoArrow.setVisibility(View.GONE);
        }

        return convertView;
    }

    public T getCurrentInfoBean() {
        return currentBean;
    }

    public void setCurrentList(T currentBean, List<T> list) {
        this.list = list;
        this.currentBean = currentBean;
        notifyDataSetInvalidated();
    }
}
