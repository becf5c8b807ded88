/*
 * Renders a tree of ProcessNode entries, with one row per visible node. getNewChildView inflates a
 * row and attaches a ViewHolder, and updateView fills in the name, indentation, icons and a
 * background chosen by depth. Row width is at least the screen width, and layout width is a cached
 * 330dp. Clicking a node with children goes to the base adapter; clicking a leaf opens
 * ProcessDetailActivity with no extras.
 */
package com.garrilor.goform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.goform.bean.ProcessNode;
import com.garrilor.goform.common.treelist.AbstractTreeViewAdapter;
import com.garrilor.goform.common.treelist.TreeNodeInfo;
import com.garrilor.goform.common.treelist.TreeStateManager;
import com.garrilor.goform.process.ProcessDetailActivity;

public class TreeListAdatper extends AbstractTreeViewAdapter<ProcessNode> {

    /**
     * Created on first use by getBackgroundDrawable and then reused for every row at that level.
     */
    private Drawable levelZeroBackground;
    private Drawable levelOneBackground;
    private Activity activity;
    /**
     * Cached screen width in pixels; 0 means it has not been read yet.
     */
    private int minItemW = 0;
    private int layoutW = 0;
    Toast toast = null;
    
    
    public TreeListAdatper(Activity activity, TreeStateManager<ProcessNode> treeStateManager, int numberOfLevels) {
        super(activity, treeStateManager, numberOfLevels);
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the hashCode of the node object returned by getTreeId.
        return getTreeId(position).hashCode();
    }

	@Override
	protected int getItemWidth() {
		
		// Example: with a 1080px screen, a base width of 800 becomes 1080, while 1500 stays 1500.
		if (minItemW == 0) {
			minItemW = activity.getResources().getDisplayMetrics().widthPixels;
		}
		int finalW = super.getItemWidth();
		if (finalW < minItemW) {
			finalW = minItemW;
		}
		return finalW;
	}

	@Override
	protected int getLayoutWidth() {
		if(layoutW == 0){
			// 330dp is converted once; at density 2.0 this gives 660px.
			layoutW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 330, getActivity().getResources().getDisplayMetrics()); 
		}
		return layoutW;
	}
	
	@Override
	public View getNewChildView(TreeNodeInfo<ProcessNode> treeNodeInfo) {
		
        View layout = getActivity().getLayoutInflater().inflate(R.layout.tree_list_item, null);
        
        ViewHolder holder = new ViewHolder();
        holder.text = (TextView) layout.findViewById(R.id.text);
        holder.img_expand = (ImageView)layout.findViewById(R.id.img_expand);
        holder.img_circel = (ImageView)layout.findViewById(R.id.img_circel);
        
        layout.setTag(holder);

        // updateView relies on the ViewHolder tag set here, so any view passed to it must come
        // from this method.
        return updateView(layout, treeNodeInfo);
    }

    @Override
    public View updateView(View view, TreeNodeInfo<ProcessNode> treeNodeInfo) {
    	ViewHolder holder = (ViewHolder)view.getTag();
    	int backgroundId = getBackgroundId(treeNodeInfo);
		view.setBackgroundResource(backgroundId);
		
        ProcessNode node = treeNodeInfo.getId();
        holder.text.setText(node.name);
        int left = activity.getResources().getDimensionPixelOffset(R.dimen.treelist_left);
        if (treeNodeInfo.isExpanded()) {
        	holder.img_expand.setImageResource(R.drawable.collapsed);
		}else {
			holder.img_expand.setImageResource(R.drawable.expanded);
		}
        // Indentation grows with depth; for example, a treelist_left of 20px at level 2 gives 40px
        // of left padding.
        holder.img_expand.setPadding(left * treeNodeInfo.getLevel(), 0, 0, 0);
        if (treeNodeInfo.isWithChildren()) {
        	holder.img_expand.setVisibility(View.VISIBLE);
        	holder.img_circel.setVisibility(View.GONE);
		}else {
			// INVISIBLE rather than GONE keeps the icon's space, so leaf text lines up with its
			// siblings.
			holder.img_expand.setVisibility(View.INVISIBLE);
			holder.img_circel.setVisibility(View.VISIBLE);
		}
        
        return view;
    }

    /**
     * Levels 0 to 4 each have their own selector, and deeper levels reuse the level 0 selector.
     */
    private int getBackgroundId(TreeNodeInfo<ProcessNode> treeNodeInfo) {
        int backgroundId;
        if(treeNodeInfo.getLevel() == 0){
            backgroundId = R.drawable.treelist_item_selector0;
        }else if(treeNodeInfo.getLevel()==1){
            backgroundId = R.drawable.treelist_item_selector1;
        }else if(treeNodeInfo.getLevel()==2){
            backgroundId = R.drawable.treelist_item_selector2;
        }else if(treeNodeInfo.getLevel()==3){
            backgroundId = R.drawable.treelist_item_selector3;
        }else if(treeNodeInfo.getLevel()==4){
            backgroundId = R.drawable.treelist_item_selector4;
        }else{
            backgroundId = R.drawable.treelist_item_selector0;
        }
        return backgroundId;
    }
    @Override
    public Drawable getBackgroundDrawable(TreeNodeInfo<ProcessNode> treeNodeInfo) {
    	Drawable tempDrawable;
    	
        // Only levels 0 and 1 get a drawable; other levels get null.
        if(treeNodeInfo.getLevel() == 0){
        	if (levelZeroBackground == null) {
        		levelZeroBackground = activity.getResources().getDrawable(R.drawable.list_item_selector2);
    		}
        	tempDrawable = levelZeroBackground;
        }else if(treeNodeInfo.getLevel() == 1){
        	if (levelOneBackground == null) {
        		levelOneBackground = activity.getResources().getDrawable(R.drawable.treelist_item_selector0);
			}
        	tempDrawable = levelOneBackground;
        }else {
        	tempDrawable = null;
		}
        return tempDrawable;
    }
    
	@Override
	public void handleItemClick(View view, Object id) {
		// The clicked id is expected to be the node's TreeNodeInfo, which tells whether it has
		// children.
		TreeNodeInfo<ProcessNode> info = (TreeNodeInfo<ProcessNode>)id;
		
		if (info.isWithChildren()) {
			super.handleItemClick(view, id);
		}else {
			Intent i = new Intent(activity, ProcessDetailActivity.class);
			activity.startActivity(i);
		}
	}
	/**
	 * Caches the row's subviews so updateView can skip repeated lookups.
	 */
	class ViewHolder{
		TextView text;
		ImageView img_expand;
		ImageView img_circel;
	}
	
}
