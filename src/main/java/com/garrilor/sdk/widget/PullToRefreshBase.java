package com.garrilor.sdk.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.garrilor.sdk.R;
import com.garrilor.sdk.widget.core.SDK16;

/**
 * A vertical container around a scrollable view of type T. Pulled down at the top of that view it shows a
 * header and, released far enough, asks its listener to refresh; pulled up at the bottom it does the same with
 * a footer, as its {@link Mode} allows. It stays in the refreshing state until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements IPullToRefresh<T> {

	/** The finger moves this many times farther than the header. */
	private static final float FRICTION = 2.0f;
	private static final int SCROLL_DURATION = 250;

	/** The directions that may be pulled; the values are those of the ptrMode attribute. */
	public static enum Mode {
		DISABLED(0x0), PULL_DOWN_FROM_TOP(0x1), PULL_UP_FROM_BOTTOM(0x2), BOTH(0x3);

		private final int mValue;

		Mode(int value) {
			mValue = value;
		}

		static Mode mapIntToValue(int value) {
			for (Mode mode : values()) {
				if (mode.mValue == value) {
					return mode;
				}
			}
			return PULL_DOWN_FROM_TOP;
		}

		public boolean permitsPullDown() {
			return this == PULL_DOWN_FROM_TOP || this == BOTH;
		}

		public boolean permitsPullUp() {
			return this == PULL_UP_FROM_BOTTOM || this == BOTH;
		}
	}

	public static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	/** Told of a refresh in either direction. */
	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Told of a refresh, by direction. */
	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Told of each change of state while pulling; direction is the mode being pulled. */
	public static interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	/** The header or footer: an image, a progress wheel, a label and an optional sub label. */
	static class LoadingLayout extends FrameLayout {
		private final ImageView mImage;
		private final ProgressBar mProgress;
		private final TextView mText;
		private final TextView mSubText;
		private final boolean mFlip;
		private final boolean mFooter;
		private CharSequence mPullLabel;
		private CharSequence mReleaseLabel;
		private CharSequence mRefreshingLabel;

		LoadingLayout(Context context, boolean footer, TypedArray attrs) {
			super(context);
			mFooter = footer;
			LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
			mImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
			mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
			mText = (TextView) findViewById(R.id.pull_to_refresh_text);
			mSubText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
			mFlip = attrs.getInt(R.styleable.PullToRefresh_ptrAnimationStyle, 0) == 1;
			Drawable background = attrs.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground);
			if (background != null) {
				setBackgroundDrawable(background);
			}
			ColorStateList color = attrs.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor);
			if (color != null) {
				mText.setTextColor(color);
			}
			color = attrs.getColorStateList(R.styleable.PullToRefresh_ptrHeaderSubTextColor);
			if (color != null) {
				mSubText.setTextColor(color);
			}
			Drawable image = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
			mImage.setImageDrawable(image != null ? image : context.getResources().getDrawable(!mFlip
					? R.drawable.default_ptr_rotate : footer ? R.drawable.default_ptr_flip_bottom
					: R.drawable.default_ptr_flip_top));
			mPullLabel = context.getString(footer ? R.string.pull_to_refresh_from_bottom_pull_label
					: R.string.pull_to_refresh_pull_label);
			mReleaseLabel = context.getString(footer ? R.string.pull_to_refresh_from_bottom_release_label
					: R.string.pull_to_refresh_release_label);
			mRefreshingLabel = context.getString(footer ? R.string.pull_to_refresh_from_bottom_refreshing_label
					: R.string.pull_to_refresh_refreshing_label);
			reset();
		}

		/** Shown by this fraction of its height (more than 1 when pulled beyond it). */
		void onPull(float scale) {
			if (!mFlip) {
				mImage.setRotation(scale * 90);
			}
		}

		void pullToRefresh() {
			mText.setText(mPullLabel);
			if (mFlip) {
				mImage.setRotation(0);
			}
		}

		void releaseToRefresh() {
			mText.setText(mReleaseLabel);
			if (mFlip) {
				mImage.setRotation(180);
			}
		}

		void refreshing() {
			mText.setText(mRefreshingLabel);
			mImage.setVisibility(INVISIBLE);
			mProgress.setVisibility(VISIBLE);
		}

		void reset() {
			mText.setText(mPullLabel);
			mImage.setRotation(0);
			mImage.setVisibility(VISIBLE);
			mProgress.setVisibility(GONE);
		}

		void setSubText(CharSequence label) {
			mSubText.setText(label);
			mSubText.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
		}

		void setLoadingDrawable(Drawable drawable) {
			mImage.setImageDrawable(drawable);
		}

		void setPullLabel(CharSequence label) {
			mPullLabel = label;
			if (mProgress.getVisibility() != VISIBLE) {
				mText.setText(label);
			}
		}

		void setReleaseLabel(CharSequence label) {
			mReleaseLabel = label;
		}

		void setRefreshingLabel(CharSequence label) {
			mRefreshingLabel = label;
			if (mProgress.getVisibility() == VISIBLE) {
				mText.setText(label);
			}
		}
	}

	private final T mRefreshableView;
	private final FrameLayout mWrapper;
	private final LoadingLayout mHeader;
	private final LoadingLayout mFooter;
	private Mode mMode;
	private Mode mCurrentMode;
	private State mState = State.RESET;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private OnPullEventListener<T> mOnPullEventListener;

	private boolean mShowViewWhileRefreshing = true;
	private boolean mDisableScrollingWhileRefreshing = true;
	private boolean mFilterTouchEvents = true;
	private boolean mOverScrollEnabled = true;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mBeingDragged;
	private Scroller mScroller;
	private final Runnable mSmoothScroll = new Runnable() {
		@Override
		public void run() {
			boolean more = mScroller.computeScrollOffset();
			scrollTo(0, mScroller.getCurrY());
			if (more) {
				postOnAnimationCompat(this);
			}
		}
	};

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 0x1));
		mCurrentMode = mMode == Mode.PULL_UP_FROM_BOTTOM ? mMode : Mode.PULL_DOWN_FROM_TOP;
		mRefreshableView = createRefreshableView(context, attrs);
		Drawable background = a.getDrawable(R.styleable.PullToRefresh_ptrAdapterViewBackground);
		if (background != null) {
			mRefreshableView.setBackgroundDrawable(background);
		}
		mHeader = new LoadingLayout(context, false, a);
		mFooter = new LoadingLayout(context, true, a);
		a.recycle();

		// The header and the footer lie outside the padding, so that scrolling shows them
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mWrapper = new FrameLayout(context);
		mWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(mWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		updateLoadingViews();
	}

	/** The frame that holds the wrapped view, where an empty view can go beside it. */
	protected FrameLayout getRefreshableViewWrapper() {
		return mWrapper;
	}

	/** Creates the wrapped view, with the attributes of this one. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the wrapped view shows its first item at its top, so a pull down may start. */
	protected abstract boolean isReadyForPullDown();

	/** True when the wrapped view shows its last item at its bottom, so a pull up may start. */
	protected abstract boolean isReadyForPullUp();

	private void postOnAnimationCompat(Runnable runnable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SDK16.postOnAnimation(this, runnable);
		} else {
			postDelayed(runnable, 16);
		}
	}

	private void smoothScrollTo(int y) {
		mScroller.forceFinished(true);
		removeCallbacks(mSmoothScroll);
		if (getHeight() == 0 || getScrollY() == y) {
			scrollTo(0, y);
		} else {
			mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
			postOnAnimationCompat(mSmoothScroll);
		}
	}

	/** Hides the header and footer above and below the view, and shows only those the mode allows. */
	private void updateLoadingViews() {
		mHeader.setVisibility(mMode.permitsPullDown() ? VISIBLE : GONE);
		mFooter.setVisibility(mMode.permitsPullUp() ? VISIBLE : GONE);
		int top = mMode.permitsPullDown() ? -headerHeight(mHeader) : 0;
		int bottom = mMode.permitsPullUp() ? -headerHeight(mFooter) : 0;
		setPadding(0, top, 0, bottom);
	}

	/** The height of the header or footer (their labels are single lines, so the width does not matter). */
	private int headerHeight(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	private void setState(State state) {
		mState = state;
		LoadingLayout layout = mCurrentMode == Mode.PULL_UP_FROM_BOTTOM ? mFooter : mHeader;
		switch (state) {
		case RESET:
			mHeader.reset();
			mFooter.reset();
			smoothScrollTo(0);
			break;
		case PULL_TO_REFRESH:
			layout.pullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			layout.releaseToRefresh();
			break;
		case REFRESHING:
			layout.refreshing();
			if (mShowViewWhileRefreshing) {
				int height = headerHeight(layout);
				smoothScrollTo(mCurrentMode == Mode.PULL_UP_FROM_BOTTOM ? height : -height);
			} else {
				smoothScrollTo(0);
			}
			break;
		}
		if (mOnPullEventListener != null) {
			mOnPullEventListener.onPullEvent(this, state, mCurrentMode);
		}
	}

	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_UP_FROM_BOTTOM) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	/** Starts a pull once the finger has moved vertically past the slop, in a direction the view is ready for. */
	private void checkDragStart(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		float dx = ev.getX() - mDownX;
		if (!isRefreshing() && Math.abs(dy) > mTouchSlop && (!mFilterTouchEvents || Math.abs(dy) > Math.abs(dx))) {
			if (dy > 0 && mMode.permitsPullDown() && isReadyForPullDown()) {
				mCurrentMode = Mode.PULL_DOWN_FROM_TOP;
				mBeingDragged = true;
			} else if (dy < 0 && mMode.permitsPullUp() && isReadyForPullUp()) {
				mCurrentMode = Mode.PULL_UP_FROM_BOTTOM;
				mBeingDragged = true;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isPullToRefreshEnabled()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRefreshing() && mDisableScrollingWhileRefreshing) {
				return true;
			}
			if (!mBeingDragged) {
				checkDragStart(ev);
			}
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isPullToRefreshEnabled() || isRefreshing()) {
			return isRefreshing() && mDisableScrollingWhileRefreshing;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mBeingDragged = false;
			return isReadyForPullDown() || isReadyForPullUp();
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				checkDragStart(ev);
			}
			if (mBeingDragged) {
				boolean down = mCurrentMode == Mode.PULL_DOWN_FROM_TOP;
				float pulled = Math.max(0, down ? ev.getY() - mDownY : mDownY - ev.getY());
				int scroll = Math.round(pulled / FRICTION);
				LoadingLayout layout = down ? mHeader : mFooter;
				int height = headerHeight(layout);
				scrollTo(0, down ? -scroll : scroll);
				layout.onPull(height == 0 ? 0 : (float) scroll / height);
				State state = scroll >= height ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
				if (state != mState) {
					setState(state);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				if (mState == State.RELEASE_TO_REFRESH && (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
					setState(State.REFRESHING);
					callRefreshListener();
				} else {
					setState(State.RESET);
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	@Override
	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	@Override
	public Mode getCurrentMode() {
		return mCurrentMode;
	}

	@Override
	public boolean getFilterTouchEvents() {
		return mFilterTouchEvents;
	}

	@Override
	public Mode getMode() {
		return mMode;
	}

	@Override
	public T getRefreshableView() {
		return mRefreshableView;
	}

	@Override
	public boolean getShowViewWhileRefreshing() {
		return mShowViewWhileRefreshing;
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public boolean isPullToRefreshEnabled() {
		return mMode != Mode.DISABLED;
	}

	@Override
	public boolean isPullToRefreshOverScrollEnabled() {
		return mOverScrollEnabled;
	}

	@Override
	public boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	@Override
	public boolean isDisableScrollingWhileRefreshing() {
		return mDisableScrollingWhileRefreshing;
	}

	/** Leaves the refreshing state and hides the header or footer. */
	@Override
	public void onRefreshComplete() {
		if (mState != State.RESET) {
			setState(State.RESET);
		}
	}

	@Override
	public void setDisableScrollingWhileRefreshing(boolean disable) {
		mDisableScrollingWhileRefreshing = disable;
	}

	@Override
	public void setFilterTouchEvents(boolean filterEvents) {
		mFilterTouchEvents = filterEvents;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mHeader.setSubText(label);
		mFooter.setSubText(label);
		updateLoadingViews();
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		setLoadingDrawable(drawable, Mode.BOTH);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable, Mode mode) {
		if (mode.permitsPullDown()) {
			mHeader.setLoadingDrawable(drawable);
		}
		if (mode.permitsPullUp()) {
			mFooter.setLoadingDrawable(drawable);
		}
	}

	@Override
	public void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			if (mode != Mode.BOTH && mode != Mode.DISABLED) {
				mCurrentMode = mode;
			}
			updateLoadingViews();
		}
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		setPullLabel(pullLabel, Mode.BOTH);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel, Mode mode) {
		if (mode.permitsPullDown()) {
			mHeader.setPullLabel(pullLabel);
		}
		if (mode.permitsPullUp()) {
			mFooter.setPullLabel(pullLabel);
		}
	}

	@Override
	public void setPullToRefreshOverScrollEnabled(boolean enabled) {
		mOverScrollEnabled = enabled;
	}

	/** Shows the refreshing state, as when the caller starts a refresh itself; the listener is not told. */
	@Override
	public void setRefreshing() {
		setRefreshing(true);
	}

	@Override
	public void setRefreshing(boolean doScroll) {
		if (!isRefreshing() && isPullToRefreshEnabled()) {
			mCurrentMode = mMode.permitsPullDown() ? Mode.PULL_DOWN_FROM_TOP : Mode.PULL_UP_FROM_BOTTOM;
			boolean show = mShowViewWhileRefreshing;
			mShowViewWhileRefreshing = doScroll && show;
			setState(State.REFRESHING);
			mShowViewWhileRefreshing = show;
		}
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		setRefreshingLabel(refreshingLabel, Mode.BOTH);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel, Mode mode) {
		if (mode.permitsPullDown()) {
			mHeader.setRefreshingLabel(refreshingLabel);
		}
		if (mode.permitsPullUp()) {
			mFooter.setRefreshingLabel(refreshingLabel);
		}
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		setReleaseLabel(releaseLabel, Mode.BOTH);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel, Mode mode) {
		if (mode.permitsPullDown()) {
			mHeader.setReleaseLabel(releaseLabel);
		}
		if (mode.permitsPullUp()) {
			mFooter.setReleaseLabel(releaseLabel);
		}
	}

	@Override
	public void setScrollAnimationInterpolator(Interpolator interpolator) {
		mScroller = new Scroller(getContext(), interpolator);
	}

	@Override
	public void setShowViewWhileRefreshing(boolean showView) {
		mShowViewWhileRefreshing = showView;
	}}
