/*
 * List adapter that shows each BaseInfoBean as a row with its name and icon, plus a selector that
 * is visible only in edit mode. Tapping a selector toggles that row in editList, which getView
 * also reads to restore each row's selected image. setCurrentList replaces the backing list and
 * forces the list to rebuild its rows.
 */
package com.garrilor.goform.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.BaseInfoBean;
import com.garrilor.sdk.image.display.CircleBitmapDisplayer;
import com.garrilor.sdk.image.loader.DisplayImageOptions;
import com.garrilor.sdk.image.loader.ImageLoader;
import com.garrilor.sdk.utils.BitmapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionAdapter extends BaseAdapter {

    private final Context         context;

    List<BaseInfoBean> list;

    BaseInfoBean currentBean = null;
    
    boolean isEdit = false;
    
    /**
     * Selected rows: key is the row position, value is that item's id.
     */
    Map<Integer, Integer> editList = new HashMap<Integer, Integer>();
    
    public CollectionAdapter(Context context, List<BaseInfoBean> list) {
        this.context = context;
        this.list = list;
        // Remote icons are drawn as circles, with the default table icon while loading or for an
        // empty URI, cached in memory and on disk, decoded as RGB_565.
        mDisplayOptions = new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer())
                .showStubImage(R.drawable.icon_hot_table_defualt)
                .showImageForEmptyUri(R.drawable.icon_hot_table_defualt).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Leaving edit mode clears the selection; entering keeps it. Nothing is redrawn here, so
     * selector visibility changes only when rows are next bound in getView.
     */
    public void setEditState(boolean edit){
        isEdit = edit;
        if(!isEdit){
            editList.clear();
        }
    }
    
    public Map<Integer, Integer>getEditList(){
        return editList;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public BaseInfoBean getItem(int idx) {
        // An index at or past the end gives null instead of throwing.
        return list != null&&idx<list.size() ?  list.get(idx) : null;
    }

    @Override
    public long getItemId(int idx) {
        return idx;
    }

    public View getView(int index, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.browser_favourite_item, parent, false);

        }
        final BaseInfoBean bean = list.get(index);
        TextView name = (TextView) view.findViewById(R.id.browserItemText);
        String text = bean.name;
        name.setText(text);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        // Icons starting with "http" load through ImageLoader; any other non-empty value is read
        // as an asset path, with the default icon as fallback; an empty value shows the default
        // icon directly.
        if (!TextUtils.isEmpty(bean.icon)) {
            if (bean.icon.startsWith("http")) {
                ImageLoader.getInstance().displayImage(bean.icon, icon, mDisplayOptions);
            } else {
                icon.setImageBitmap(BitmapUtils.getBitmapFromAsset(context, bean.icon,
                        R.drawable.icon_hot_table_defualt_n));
            }
        } else {
            icon.setImageResource(R.drawable.icon_hot_table_defualt_n);
        }

        ImageView selector = (ImageView) view.findViewById(R.id.selector);
        selector.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The position comes from the tag set below on each bind, so a recycled row
                // reports the row it shows now.
                int position = (Integer) v.getTag();
                ImageView img = (ImageView) v;
                if (editList.containsKey(position)) {
                    editList.remove(position);
                    img.setImageResource(R.drawable.icon_unselected);
                } else {
                    editList.put(position, list.get(position).id);
                    img.setImageResource(R.drawable.icon_selected);
                }
            }
        });
        selector.setTag(index);
        if(isEdit){
            selector.setVisibility(View.VISIBLE);
        }else{
            selector.setVisibility(View.GONE);
        }
        // The image is set on every bind because a recycled view still shows the previous row's
        // state.
        if(editList.containsKey(index)){
            selector.setImageResource(R.drawable.icon_selected);
        }else{
            selector.setImageResource(R.drawable.icon_unselected);
        }
        return view;
    }

    DisplayImageOptions mDisplayOptions;


    public BaseInfoBean getCurrentTableInfoBean() {
        return currentBean;
    }
    
    /**
     * The stored bean is what getCurrentTableInfoBean returns; editList is kept as is.
     */
    public void setCurrentList(BaseInfoBean bean, List<BaseInfoBean> list) {
        this.list = list;
        this.currentBean = bean;
        notifyDataSetInvalidated();
    }


}
