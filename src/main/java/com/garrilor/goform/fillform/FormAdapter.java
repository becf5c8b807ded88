/*
 * Supplies a ViewPager with pages built on demand from a list of FormBean. Every page gets the
 * same activity and click listener, and this adapter adds each page to the pager's container and
 * removes it again.
 */
package com.garrilor.goform.fillform;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.garrilor.goform.bean.FormBean;
import com.garrilor.goform.fillform.view.FillFormRootView;

import java.util.List;

/**
 * The pages of the fill-form screen: one FillFormRootView per top-level question group. The last
 * page's footer finishes the form, the others go to the next page.
 */
public class FormAdapter extends PagerAdapter {

	private final List<FormBean> pages;
	private final Context mContext;
	private final Activity mActivity;
	private final View.OnClickListener mListener;

	public FormAdapter(List<FormBean> pages, Context appContext, Activity activity, View.OnClickListener listener) {
		this.pages = pages;
		this.mContext = appContext;
		this.mActivity = activity;
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		// A null list gives no pages instead of failing.
		return pages == null ? 0 : pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String name = pages.get(position).getForm_name();
		// A page with no name gets an empty title.
		return name == null ? "" : name;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity check matches a
		// page to its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 pages, position 2 gets type 1 and positions 0 and 1 get type 0.
		int type = position == getCount() - 1 ? 1 : 0;
		View page = new FillFormRootView(mContext, pages.get(position), mActivity, type, mListener);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
