/*
 * Shows three guide views in a ViewPager. Selecting a page starts that page's animation and shows
 * the start button only on the last page. Pressing start stores isFirstIn=false in the first_pref
 * preferences, then opens HomepageActivity. It finishes the guide so that back does not return to
 * it.
 */
package com.garrilor.goform.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.garrilor.goform.HomepageActivity;
import com.garrilor.goform.R;

/**
 * The first-run guide: three pages, each animating its icons when shown. Its start button
 * records that the guide was seen, so later launches go straight home.
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	/**
	 * The pager adds a page's view when it instantiates the page and removes it when it destroys
	 * the page.
	 */
	IGuideItemView[] pages;
	View startBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		pages = new IGuideItemView[] { new GuidItemView1(this), new GuidItemView2(this), new GuidItemView3(this) };
		startBtn = findViewById(R.id.iv_start);
		startBtn.setOnClickListener(this);
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is identified by its own view, which instantiateItem returns.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = pages[position].getView();
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// onPageSelected does not fire for the starting page, so page 0 is shown once the pager
		// has been laid out.
		pager.post(new Runnable() {
			@Override
			public void run() {
				showPage(0);
			}
		});
	}

	void showPage(int position) {
		pages[position].startAnimate();
		// With three pages, only position 2 shows the start button.
		startBtn.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_start) {
			SharedPreferences.Editor editor = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE).edit();
			editor.putBoolean("isFirstIn", false);
			// commit writes synchronously, so the flag is stored before the home screen starts.
			editor.commit();
			startActivity(new Intent(this, HomepageActivity.class));
			finish();
		}
	}
}
