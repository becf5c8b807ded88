/*
 * Collects two views during onCreate: the content through the setContentView overloads and the
 * menu through setBehindContentView. In onPostCreate it attaches a SlidingMenu, inflated at
 * creation, to the activity. Subclasses must call both setters in onCreate after super.onCreate,
 * because the menu view goes into mSlidingMenu at once. Whether the menu was open survives
 * recreation through the saved instance state.
 */
package com.garrilor.goform.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.garrilor.goform.BaseActivity;
import com.garrilor.goform.R;
import com.garrilor.sdk.ui.sliding.SlidingMenu;

/**
 * An activity with a side menu: the view of {@link #setContentView} is the above view, the one of
 * {@link #setBehindContentView} the menu behind it. Both are put into the {@link SlidingMenu} in onPostCreate.
 */
public class SlidingActivity extends BaseActivity {

	private static final String KEY_OPEN = "sliding_menu_open";

	private SlidingMenu mSlidingMenu;
	private View mViewAbove;
	private View mViewBehind;
	/**
	 * Slides the whole window by default. It is read once in onPostCreate, so any change must come
	 * before that.
	 */
	private boolean mSlidingActionBar = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = (SlidingMenu) getLayoutInflater().inflate(R.layout.sliding_menu, null);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mViewAbove == null || mViewBehind == null) {
			// Fails at once when either view is missing, instead of attaching an incomplete menu.
			throw new IllegalStateException("Both setContentView and setBehindContentView must be called in onCreate");
		}
		mSlidingMenu.attachToActivity(this, mSlidingActionBar ? SlidingMenu.SLIDING_WINDOW
				: SlidingMenu.SLIDING_CONTENT);
		// Reopens the menu without animation if it was open when the state was saved.
		if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_OPEN)) {
			mSlidingMenu.showMenu(false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_OPEN, mSlidingMenu.isMenuShowing());
	}

	/** Looks in the menu too, which is not in the window before onPostCreate. */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T findViewById(int id) {
		T view = super.findViewById(id);
		// Before onCreate creates the menu, only the window is searched.
		return view != null || mSlidingMenu == null ? view : (T) mSlidingMenu.findViewById(id);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Every overload ends in the three-argument one, so mViewAbove is recorded whichever one
		// is used.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		// The content fills the window.
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		mViewAbove = view;
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	public void setBehindContentView(View view) {
		mViewBehind = view;
		// setMenu needs mSlidingMenu, so this must be called after super.onCreate.
		mSlidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/** True: the menu slides the whole window, title included; false: the content only. */
	public void setSlidingActionBarEnabled(boolean enabled) {
		mSlidingActionBar = enabled;
	}
}
