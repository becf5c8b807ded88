package com.garrilor.goform.widget.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Implementations must return a view for any index from 0 to getItemsCount() - 1. A convertView
 * may come from either getItem() or getEmptyItem(), so reused views should be fully reset rather
 * than assumed to match. Registered observers should be notified whenever the count or content
 * changes.
 */
public interface WheelViewAdapter {
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 * @param index the item index
	 * @param convertView the old view to reuse if possible. Value may be null or any child of getEmptyItem()/getItem().
	 * @param parent the parent that this view will eventually be attached to
	 * @return the wheel item view
	 */
	public View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * Gets a wheel empty item view, or null if there is no empty items. Text color will be used for it.
	 * @param convertView, the old view to reuse if possible. 
	 * may be null or the view returned by getItem()/getEmptyItem(), depending upon this implementation. 
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty item view or null
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);
	
	/**
     * Register an observer that is called when changes happen to the data used
     * by this adapter.
     *
     * @param observer the object that wishes to be notified of changes.
     * @see android.widget.Adapter#registerDataSetObserver(android.database.DataSetObserver)
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered via
     * {@link #registerDataSetObserver(android.database.DataSetObserver)}. The
     * DataSetObserver will no longer by called when this adapter is changed.
     *
     * @param observer the object to unregister.
     * @see android.widget.Adapter#unregisterDataSetObserver(android.database.DataSetObserver)
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
