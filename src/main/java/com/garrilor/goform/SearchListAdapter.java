/*
 * Adapts a flat list of BaseInfoBean search results to a sectioned list with one header per area.
 * initMap turns the list into a map from section index to items, and the constructor and both
 * notify methods rebuild that map, so the section counts and views always read the current
 * grouping. Each header shows the first item's area, or the city_national string for an empty
 * area.
 */
package com.garrilor.goform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrilor.goform.bean.BaseInfoBean;
import com.garrilor.goform.widget.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchListAdapter extends SectionedBaseAdapter {

    private final Context context;
    /**
     * Held by reference. A caller that changes this list must call notifyDataSetChanged so the
     * sections are rebuilt.
     */
    List<BaseInfoBean> list;
    /**
     * Keys run contiguously from 0 to the section count minus one.
     */
    Map<Integer, List<BaseInfoBean>> map;
    BaseInfoBean currentBean = null;

    public SearchListAdapter(Context context, List<BaseInfoBean> list) {
        this.context = context;
        this.list = list;
        
        map = new HashMap<Integer, List<BaseInfoBean>>();

        initMap();
    }

    // Groups consecutive items with the same area into numbered sections.
    private void initMap() {
    	// Cleared first so that an empty or null list yields zero sections.
    	map.clear();
    	
        if (list == null || list.size() == 0) {
			return ;
		}
        
        // Example: areas A, A, B, A give sections 0:[A,A], 1:[B], 2:[A]. Equal areas are merged
        // only when adjacent, so the input should be sorted by area.
        String oldArea = list.get(0).getArea();
		int index = 0;
		List<BaseInfoBean> child = new ArrayList<BaseInfoBean>();
        map.put(index, child);
        for (int i = 0; i < list.size(); i++) {
        	BaseInfoBean bean = list.get(i);
			if (!oldArea.equals(bean.getArea())) {
				oldArea = bean.getArea();
				index++;
				child = new ArrayList<BaseInfoBean>();
				map.put(index, child);
			}
			child.add(bean);
		}
    }

    
    /**
     * The map is rebuilt before the base notification so that views redrawn in response see the
     * new sections.
     */
    @Override
	public void notifyDataSetChanged() {
    	initMap();
		super.notifyDataSetChanged();
	}
    
	@Override
	public void notifyDataSetInvalidated() {
		initMap();
    	super.notifyDataSetInvalidated();
	}

	/**
	 * Rows are not retrieved through getItem; the view methods read items directly from map.
	 */
	@Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return map.size();
    }

    @Override
    public int getCountForSection(int section) {
    	// An unknown section counts as empty rather than failing.
    	return map.get(section) == null ? 0 : map.get(section).size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(R.layout.browseritem,  null);
        }
        
        // The arrow is hidden on every row, including recycled ones.
        View arrow = v.findViewById(R.id.arrow);
        arrow.setVisibility(View.GONE);
        
        TextView textView = (TextView) v.findViewById(R.id.browserItemText);
        
        // This local variable shadows the full-list field; it holds only this section's items.
        List<BaseInfoBean> list = map.get(section);
        if (list == null) {
			textView.setText("All");
		}else{
			if (list.size() == 0 || list.get(position) == null) {
				textView.setText("-");
			}else {
				textView.setText(list.get(position).name);
			}
		}
        
        return v;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(R.layout.section_row_view,  null);
        }
        TextView textView = (TextView) v.findViewById(R.id.header_text);
        
        List<BaseInfoBean> list = map.get(section);
        if (textView != null) {
			if (list == null) {
				textView.setText("All");
			} else if (list.size() == 0 || list.get(0) == null) {
				textView.setText("-");
			} else {
				// An empty area string is shown as the national label.
				if (list.get(0).getArea().isEmpty()) {
					textView.setText(R.string.city_national);
				}else {
					textView.setText(list.get(0).area);
				}
			}
		}
        
        return v;
    }
}
