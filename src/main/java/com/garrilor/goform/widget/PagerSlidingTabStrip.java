/*
 * Builds one inflated tab per page from the pager's adapter when setViewPager is called. It then
 * keeps three kinds of state in step with the pager. The current scroll position and fraction move
 * the sliding indicator in onDraw and the row's horizontal scroll. The selected page sets the
 * highlight colours. The done marks are kept apart from the views, so they survive a rebuild.
 */
package com.garrilor.goform.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilor.goform.R;

/**
 * A row of tabs, one per page of a ViewPager, with an indicator under the current tab. It follows
 * the pager as the pager's page change listener and hands each event on to the listener set with
 * setOnPageChangeListener. Each tab view's id is its page position. A tab shows the page number,
 * replaced by a "done" mark once showCompletePosition marks it, and the page title.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int TEXT_COLOR = 0xFF666666;
	private static final int NUMBER_TEXT_COLOR = 0xFFFFFFFF;
	private static final int NUMBER_BG_COLOR = 0xFFAAAAAA;

	/**
	 * The only child of this scroll view; child i is the tab of page i.
	 */
	private final LinearLayout tabsContainer;
	private final PageListener pageListener = new PageListener();
	private ViewPager.OnPageChangeListener delegatePageListener;
	private View.OnClickListener tabClickListener;
	private ViewPager pager;

	private int tabCount;
	/**
	 * Page the indicator starts from; currentPositionOffset is the fraction, 0 to 1, of the way to
	 * the next page. Both come from onPageScrolled.
	 */
	private int currentPosition;
	private float currentPositionOffset;
	/**
	 * Changes only in onPageSelected and on rebuild, not while dragging.
	 */
	private int selectedPosition;
	/**
	 * Last x passed to scrollTo, so repeated events aimed at the same place are skipped.
	 */
	private int lastScrollX;
	private boolean focusSelected;
	/**
	 * Kept by position rather than on the views, so marks set before the tabs exist, or before a
	 * rebuild, are applied when addTab builds them.
	 */
	private final SparseBooleanArray completed = new SparseBooleanArray();

	private int indicatorColor = 0xFF2C9BE0;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private int scrollOffset;
	private int tabBackgroundResId = R.drawable.background_tab;
	private boolean shouldExpand = false;
	private boolean textAllCaps = false;

	private final Paint rectPaint = new Paint();
	private final Paint dividerPaint = new Paint();

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fills the viewport so that with shouldExpand the tabs can share the full width even when
		// their content is narrower.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; this turns it on so the indicator, underline and
		// dividers get drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// Pixel defaults, replaced below by any values set in the layout.
		indicatorHeight = dp(3);
		underlineHeight = dp(1);
		dividerPadding = dp(12);
		tabPadding = dp(16);
		scrollOffset = dp(48);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
		dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
		dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding);
		scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
		tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackgroundResId);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
		textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
		// The TypedArray must be recycled once read.
		a.recycle();

		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint.setAntiAlias(true);
		// Keeps dividers at least one pixel wide where 1dp rounds down to 0, as at density 0.75.
		dividerPaint.setStrokeWidth(Math.max(1, dp(1)));
	}

	/**
	 * Truncates to whole pixels: at density 1.5, dp(3) is 4 and dp(1) is 1.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This replaces any listener already on the pager. Other code must listen through this
		// strip's setOnPageChangeListener, which gets every event forwarded.
		pager.setOnPageChangeListener(pageListener);
		// The pager must have its adapter before this call, as tabs are built from it only here.
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/**
	 * Tab clicks move the pager and then reach this listener; the clicked view's id is the page.
	 */
	public void setPagerSlidingTabClickListener(View.OnClickListener listener) {
		this.tabClickListener = listener;
	}

	/**
	 * Whether the selected tab is highlighted.
	 */
	public void setFocusSelected(boolean focusSelected) {
		this.focusSelected = focusSelected;
		updateTabStyles();
	}

	/**
	 * Shows or hides the "done" mark of the tab at position.
	 */
	public void showCompletePosition(int position, boolean complete) {
		// Stored even when that tab does not exist yet, so the mark shows once the tab is built.
		completed.put(position, complete);
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			applyComplete(tab, complete);
		}
	}

	private void notifyDataSetChanged() {
		// Rebuilds from scratch: all tabs are dropped and inflated again.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// No adapter gives zero tabs.
		tabCount = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		// The pager may already be past page 0, so the indicator and highlight start on its page.
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		currentPositionOffset = 0;
		updateTabStyles();

		// Tab positions are known only after layout, so scrolling the row to the current tab waits
		// for the next global layout.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Removed on its first call, so it runs once per rebuild.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				currentPosition = pager.getCurrentItem();
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void addTab(int position, CharSequence title) {
		View tab = LayoutInflater.from(getContext()).inflate(R.layout.fill_form_process_detail, tabsContainer, false);
		// The id is the page, and both the click handler below and the outside listener read it
		// back.
		tab.setId(position);
		tab.setBackgroundResource(tabBackgroundResId);
		tab.setPadding(tabPadding, 0, tabPadding, 0);

		TextView number = (TextView) tab.findViewById(R.id.stemp_number);
		number.setText(String.valueOf(position + 1));
		number.setTextColor(NUMBER_TEXT_COLOR);
		// Each tab gets its own drawable, so updateTabStyles can recolour one circle without
		// changing the others.
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(NUMBER_BG_COLOR);
		tab.findViewById(R.id.number_layout).setBackgroundDrawable(circle);

		TextView titleView = (TextView) tab.findViewById(R.id.stemp_title);
		titleView.setText(title);
		titleView.setAllCaps(textAllCaps);
		// SparseBooleanArray gives false for a position never marked.
		applyComplete(tab, completed.get(position));

		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pager is moved before the outside listener is called.
				pager.setCurrentItem(v.getId());
				if (tabClickListener != null) {
					tabClickListener.onClick(v);
				}
			}
		});

		// With shouldExpand, every tab has zero width and weight 1, so the tabs split the row
		// equally; otherwise each is as wide as its content.
		LinearLayout.LayoutParams lp = shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		tabsContainer.addView(tab, position, lp);
	}

	private void applyComplete(View tab, boolean complete) {
		tab.findViewById(R.id.stemp_complete).setVisibility(complete ? View.VISIBLE : View.GONE);
		// INVISIBLE rather than GONE, so the number still takes up its space in the tab.
		tab.findViewById(R.id.stemp_number).setVisibility(complete ? View.INVISIBLE : View.VISIBLE);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			View tab = tabsContainer.getChildAt(i);
			// With focusSelected off, no tab is highlighted, whatever page is selected.
			boolean highlight = focusSelected && i == selectedPosition;
			tab.setSelected(highlight);
			((TextView) tab.findViewById(R.id.stemp_title)).setTextColor(highlight ? indicatorColor : TEXT_COLOR);
			// Relies on the GradientDrawable set in addTab; any other background fails this cast.
			GradientDrawable circle = (GradientDrawable) tab.findViewById(R.id.number_layout).getBackground();
			circle.setColor(highlight ? indicatorColor : NUMBER_BG_COLOR);
		}
	}

	private void scrollToChild(int position, int offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab == null) {
			return;
		}
		// Puts the tab, plus the part already dragged past, scrollOffset from the left edge.
		// Example: tab left 300 and offset 60 with scrollOffset 144 give 216. The first tab at
		// rest is not shifted, so the row starts at 0.
		int newScrollX = tab.getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		// Skips scrollTo when the target has not moved, which is most scroll events.
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn in the layout editor or before any tab exists.
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		int height = getHeight();

		// The indicator slides from the current tab towards the next one as the pager moves.
		View current = tabsContainer.getChildAt(currentPosition);
		if (current != null) {
			float left = current.getLeft();
			float right = current.getRight();
			View next = tabsContainer.getChildAt(currentPosition + 1);
			if (currentPositionOffset > 0f && next != null) {
				// Blends the two tabs' edges linearly. Example: at 0.25 between a tab spanning 0
				// to 100 and the next spanning 100 to 250, the indicator spans 25 to 137.5.
				left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
				right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
			}
			rectPaint.setColor(indicatorColor);
			canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);
		}

		rectPaint.setColor(underlineColor);
		// The underline runs the width of the whole tab row, which can be wider than the visible
		// strip.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		dividerPaint.setColor(dividerColor);
		// One divider after every tab but the last, inset by dividerPadding at top and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// While dragging, the indicator always blends from position towards position + 1.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// The row scrolls by the same fraction of the current tab's width.
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// At rest the row snaps to the settled page with no partial offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			if (currentPositionOffset == 0f) {
				// A jump without a drag (a tab click or setCurrentItem) moves the indicator too.
				currentPosition = position;
				invalidate();
			}
			// The highlight follows the selected page even while the pager is still settling.
			updateTabStyles();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}
}
