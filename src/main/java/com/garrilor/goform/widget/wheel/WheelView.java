/*
 * Keeps the index of the current item and a pixel offset from its resting place. Drags and flings
 * feed pixel deltas to doScroll, which moves the index each time the offset passes a whole item
 * height. When the motion ends, justify animates to the nearest resting place. Each draw rebuilds
 * the item views around the index, recycling the last ones. They are painted shifted by the
 * offset, with band lines, fades and the unit on top.
 */
package com.garrilor.goform.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: the adapter's items around the current one, scrolled by a drag or a fling and
 * snapped so that one item sits in the centre band. An optional unit label is drawn to the right
 * of the current value.
 */
public class WheelView extends View {

	/**
	 * Rows shown when the layout does not fix the height, and the divisor of the fallback item
	 * height.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int SNAP_DURATION = 300;
	private static final int LINE_COLOR = 0xFF2C9BE0;
	private static final int[] SHADOW_COLORS = { 0xEEFFFFFF, 0x88FFFFFF, 0x00FFFFFF };

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String unit;

	/**
	 * 0 until measured; getItemHeight fills it lazily, and adapter changes reset it.
	 */
	private int itemHeight = 0;
	/** Pixels the items are moved down from their resting place. */
	private int scrollingOffset = 0;

	private final List<View> items = new ArrayList<View>();
	/**
	 * One flag per view in items: whether it came from getEmptyItem, so it returns to the matching
	 * recycle list.
	 */
	private final List<Boolean> itemIsEmpty = new ArrayList<Boolean>();
	private final List<View> recycledItems = new ArrayList<View>();
	private final List<View> recycledEmpty = new ArrayList<View>();
	/**
	 * View of the current item in the last draw, which drawUnit reads to place the unit beside its
	 * text.
	 */
	private View centerView;
	/** Items are built with this parent so that adapters get a real ViewGroup. */
	private final FrameLayout itemsParent;

	private Scroller scroller;
	private final GestureDetector gestureDetector;
	private int lastScrollY;
	private boolean isScrollingPerformed;
	private boolean isFlinging;
	private boolean isJustifying;

	private final Paint linePaint = new Paint();
	private final Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GradientDrawable topShadow = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM, SHADOW_COLORS);
	private final GradientDrawable bottomShadow = new GradientDrawable(
			GradientDrawable.Orientation.BOTTOM_TOP, SHADOW_COLORS);

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	/**
	 * onChanged only forces a new measure. onInvalidated also drops recycled views, which may no
	 * longer suit the adapter.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemHeight = 0;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			recycledItems.clear();
			recycledEmpty.clear();
			onChanged();
		}
	};

	/**
	 * One frame of a fling or snap. It applies the scroller's movement since the last frame and
	 * reposts itself while the scroller runs. When the scroller is done, a fling is followed by a
	 * snap, and a snap ends the scroll.
	 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			// The scroller gives positions counted from 0, so the change since the last frame is
			// what doScroll needs. lastScrollY is reset to 0 before each animation.
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				post(this);
			} else if (isFlinging) {
				isFlinging = false;
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new FrameLayout(context);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any fling or snap, so the finger takes over.
				stopAnimation();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the old position minus the new one, so it is negated. A drag down
				// gives a positive delta, moving the items down and the index back.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				isFlinging = true;
				// Flings from 0 with very wide bounds, so only the velocity limits the distance;
				// doScroll does the clamping.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2,
						Integer.MAX_VALUE / 2);
				post(scrollStep);
				return true;
			}
		});
		// Without long press, a held finger does not end the gesture.
		gestureDetector.setIsLongpressEnabled(false);
		float density = context.getResources().getDisplayMetrics().density;
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(Math.max(1, density));
		unitPaint.setColor(LINE_COLOR);
		unitPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		// The observer moves with the adapter, so the old adapter stops calling this wheel.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// All views of the old adapter are dropped so none reaches the new one.
		recycledItems.clear();
		recycledEmpty.clear();
		items.clear();
		itemIsEmpty.clear();
		centerView = null;
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to index at once; changing listeners are told, scrolling listeners are not. A cyclic
	 * wheel wraps an index outside the items, a plain one ignores it.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps both ways: with 12 items, -1 becomes 11 and 13 becomes 1.
			index = ((index % count) + count) % count;
		}
		// Any partial drag is dropped, so the item sits exactly in the band.
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	private void changeCurrentItem(int index) {
		// Setting the same index is silent; listeners hear only real changes.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setInterpolator(Interpolator interpolator) {
		stopAnimation();
		// Scroller takes its interpolator only when built, so a new one replaces it, with any
		// running animation stopped first.
		scroller = new Scroller(getContext(), interpolator);
	}

	/**
	 * The label drawn beside the current value, such as a year or month word; null for none.
	 */
	public void setUnit(String unit) {
		this.unit = unit;
		// The unit adds to the measured width, hence the new layout.
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	// ---- scrolling ----

	private void startScrolling() {
		// onScrollingStarted fires once per scroll, however many drag or fling steps follow.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		// Ends every phase. onScrollingFinished fires only when onScrollingStarted did, so
		// setCurrentItem never reports a scroll.
		isJustifying = false;
		isFlinging = false;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	private void stopAnimation() {
		// The posted frame is removed as well, or a queued scrollStep would still run once after
		// the scroller stops.
		removeCallbacks(scrollStep);
		scroller.forceFinished(true);
		isFlinging = false;
		isJustifying = false;
	}

	/**
	 * Moves the items by delta pixels; whole items passed change the current item.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		int height = getItemHeight();
		if (count == 0 || height == 0) {
			return;
		}
		scrollingOffset += delta;
		// Whole items passed, truncated toward zero. With 40px items, an offset of 95 passes 2 and
		// leaves 15, and an offset of -95 passes -2 and leaves -15.
		int passed = scrollingOffset / height;
		int pos = currentItem - passed;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// At the first item, passed is cut to what could really be passed, and the surplus
			// stays in the offset as overscroll.
			passed = currentItem;
			pos = 0;
		} else if (pos >= count) {
			// The same at the last item; passed is 0 or negative here, as the scroll went up.
			passed = currentItem - count + 1;
			pos = count - 1;
		}
		int offset = scrollingOffset - passed * height;
		if (!isCyclic) {
			// Past either end the items move at most half the wheel further.
			int limit = getHeight() / 2;
			// On a 200px wheel the overscroll stops at 100px.
			if (pos == 0 && offset > limit) {
				offset = limit;
			} else if (pos == count - 1 && offset < -limit) {
				offset = -limit;
			}
		}
		// Listeners hear each new index during the drag, not only when it settles.
		changeCurrentItem(pos);
		scrollingOffset = offset;
		invalidate();
	}

	/**
	 * Snaps the nearest item into the centre band.
	 */
	private void justify() {
		int height = getItemHeight();
		// By default the items go back to rest; past half an item they snap on to the neighbour.
		int distance = -scrollingOffset;
		if (height > 0) {
			boolean atStart = !isCyclic && currentItem == 0;
			boolean atEnd = !isCyclic && currentItem == getItemsCount() - 1;
			if (scrollingOffset > height / 2 && !atStart) {
				// Example: 40px items at an offset of 25 snap 15 further. doScroll then passes one
				// more item and ends at offset 0. At either end of a plain wheel they always
				// return to rest, undoing the overscroll.
				distance = height - scrollingOffset;
			} else if (scrollingOffset < -height / 2 && !atEnd) {
				distance = -height - scrollingOffset;
			}
		}
		// Already at rest, so the scroll ends without an animation.
		if (distance == 0) {
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		isJustifying = true;
		scroller.startScroll(0, 0, 0, distance, SNAP_DURATION);
		post(scrollStep);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when the wheel is disabled or empty, so they never reach views
		// below.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			// Once the finger moves, parents such as scroll views cannot take the gesture away.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// A release after a drag snaps here. After a fling, scrollStep snaps when the fling
			// ends, and a snap already running is left alone.
			if (isScrollingPerformed && !isFlinging && !isJustifying) {
				justify();
			}
		}
		return true;
	}

	// ---- items, measuring and drawing ----

	private int getItemHeight() {
		if (itemHeight == 0 && getItemsCount() > 0) {
			// Item 0 is measured once at its own size, and the sample then goes to the recycle
			// list.
			View sample = viewAdapter.getItem(0, null, itemsParent);
			if (sample != null) {
				sample.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = sample.getMeasuredHeight();
				recycledItems.add(sample);
			}
			if (itemHeight == 0) {
				// Fallback when the adapter gives no view or a zero height: a fifth of the view
				// height. Before layout this is still 0, so the measurement is tried again later.
				itemHeight = getHeight() / VISIBLE_ITEMS;
			}
		}
		return itemHeight;
	}

	/**
	 * Builds the item views from the first to the last index that can show, reusing the old ones.
	 * Returns the index of the first one.
	 */
	private int buildItems() {
		// The last draw's views go back to their recycle lists, by kind.
		for (int i = 0; i < items.size(); i++) {
			(itemIsEmpty.get(i) ? recycledEmpty : recycledItems).add(items.get(i));
		}
		items.clear();
		itemIsEmpty.clear();
		centerView = null;

		int height = getItemHeight();
		int shown = height > 0 && getHeight() > 0 ? getHeight() / height : VISIBLE_ITEMS;
		// Half the shown count plus one on each side, so rows partly visible at the edges are
		// built too. With 5 shown, rows current-3 to current+3 are built.
		int half = shown / 2 + 1;
		int first = currentItem - half;
		int last = currentItem + half;
		if (height > 0) {
			// Rounds the offset up to whole items and adds rows on the side the items moved away
			// from. A 50px offset with 40px items adds 2 rows.
			int shift = (Math.abs(scrollingOffset) + height - 1) / height;
			if (scrollingOffset > 0) {
				first -= shift;
			} else {
				last += shift;
			}
		}
		int count = getItemsCount();
		for (int i = first; i <= last; i++) {
			int index = i;
			if (isCyclic && count > 0) {
				index = ((i % count) + count) % count;
			}
			View view = null;
			// Slots outside the range on a plain wheel, or where the adapter returns null, get an
			// empty item to keep the spacing.
			boolean empty = index < 0 || index >= count;
			if (!empty) {
				view = viewAdapter.getItem(index, take(recycledItems), itemsParent);
			}
			if (view == null) {
				empty = true;
				view = viewAdapter.getEmptyItem(take(recycledEmpty), itemsParent);
			}
			if (view == null) {
				// Every slot gets some view, so the row offsets stay right.
				view = new View(getContext());
			}
			items.add(view);
			itemIsEmpty.add(empty);
			// The loop index i is compared, not the wrapped index, so on a cyclic wheel only the
			// middle slot is the centre.
			if (i == currentItem) {
				centerView = view;
			}
		}
		// onDraw uses first to count the rows above the centre.
		return first;
	}

	private static View take(List<View> views) {
		// Takes from the end of the list, so no elements shift.
		return views.isEmpty() ? null : views.remove(views.size() - 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		if (widthMode != MeasureSpec.EXACTLY) {
			int wanted = getPaddingLeft() + getPaddingRight();
			if (getItemsCount() > 0) {
				// The width is estimated from the last item alone.
				View sample = viewAdapter.getItem(getItemsCount() - 1, take(recycledItems), itemsParent);
				if (sample != null) {
					sample.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					wanted += sample.getMeasuredWidth();
					recycledItems.add(sample);
				}
			}
			if (unit != null) {
				// Twice the unit's width leaves room for the unit on the right while the value
				// stays centred.
				wanted += (int) (unitPaint.measureText(unit) * 2);
			}
			// AT_MOST caps the wanted width; UNSPECIFIED takes it as it is.
			width = widthMode == MeasureSpec.AT_MOST ? Math.min(width, wanted) : wanted;
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			// Five rows plus padding: 40px items give 200px before padding.
			int wanted = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int itemH = getItemHeight();
		if (getItemsCount() == 0 || itemH == 0) {
			return;
		}
		int first = buildItems();
		int centerTop = (height - itemH) / 2;
		// Top of the first built row: the centred band, moved by the offset, then raised one row
		// per row above the centre. Example: a 200px wheel, 40px items, offset 10 and 3 rows above
		// give 80 + 10 - 120 = -30.
		int top = centerTop + scrollingOffset - (currentItem - first) * itemH;
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(itemH, MeasureSpec.EXACTLY);
		for (int i = 0; i < items.size(); i++) {
			View view = items.get(i);
			// Every row is forced to the full width and one item height, whatever size it would
			// take.
			view.measure(widthSpec, heightSpec);
			view.layout(0, 0, width, itemH);
			canvas.save();
			canvas.translate(0, top + i * itemH);
			view.draw(canvas);
			canvas.restore();
		}

		// The centre band's edges, and a fade towards the top and bottom.
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemH, width, centerTop + itemH, linePaint);
		// The fades cover all of the space above and below the band.
		int shadowHeight = Math.max(0, centerTop);
		topShadow.setBounds(0, 0, width, shadowHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, height - shadowHeight, width, height);
		bottomShadow.draw(canvas);

		drawUnit(canvas, centerTop, itemH);
	}

	private void drawUnit(Canvas canvas, int centerTop, int itemH) {
		if (unit == null || unit.length() == 0) {
			return;
		}
		float valueWidth = 0;
		if (centerView instanceof TextView) {
			TextView text = (TextView) centerView;
			// When the centre view is a TextView, the unit gets 70% of its text size; otherwise
			// the last size set on unitPaint stays.
			unitPaint.setTextSize(text.getTextSize() * 0.7f);
			valueWidth = text.getPaint().measureText(String.valueOf(text.getText()));
		}
		float unitWidth = unitPaint.measureText(unit);
		float gap = 4 * getResources().getDisplayMetrics().density;
		// Starts just right of the centred value, and moves left if it would run past the right
		// edge.
		float x = getWidth() / 2f + valueWidth / 2f + gap;
		if (x + unitWidth > getWidth()) {
			x = getWidth() - unitWidth;
		}
		Paint.FontMetrics fm = unitPaint.getFontMetrics();
		// Centres the text in the band, since ascent is negative and descent positive.
		float baseline = centerTop + itemH / 2f - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(unit, x, baseline, unitPaint);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		// Clears the scroll state without calling listeners, so a wheel that is attached again
		// starts at rest on the current item.
		isScrollingPerformed = false;
		scrollingOffset = 0;
		super.onDetachedFromWindow();
	}
}
