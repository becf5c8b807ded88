/*
 * Shows adapter-supplied pages side by side in one horizontally scrolling ViewGroup, one view
 * width per position, and lets the user page between them or pinch, rotate, pan and reset the
 * image on the selected page. onMeasure binds only a window of children around mSelectPosition,
 * and onLayout places them and scrolls to the selected one. Each touch goes through onTouch:
 * single-finger state is recorded first, then two-finger zoom and rotation, then the
 * GestureDetector for drags, flings and taps. On release, redressMovingX snaps to a page. Scale
 * and total angle live as static state in GalleryComputeTool and are read and reset from here.
 */
package com.garrilor.goform.widget.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.garrilor.goform.R;
import com.garrilor.goform.comment.CommentImageActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class MGalleryView extends ViewGroup implements View.OnTouchListener {
    /**
     * Return codes of oneFingerTouch and multiTouch, mapped to booleans by dealOneTouch and
     * dealMultiTouch.
     */
    private static final int NOT_CONSUMED_EVENT = 0;
    private static final int CONSUMED_EVENT = 1;
    private PointF mStartP = new PointF();
    private int mScrollX;
    private Scroller mScroller;
    /**
     * Scroll offset of the settled page; the distance dragged on release is measured against it.
     */
    private int mLastHorizontalScrollOffset;
    private GalleryAdapter mAdapter;
    private int mSelectPosition;
    /**
     * Pages kept bound on each side of the selection; the window holds twice this plus one
     * children. It stays 0, a one-child window, until setLeftRightCache is called.
     */
    private int mCacheLeftRightCount = 0;
    private double mOriginalHeight;
    private double mOriginalWidth;
    private double mCurrentWidth;
    private double mCurrentHeight;
    private boolean isConfigurationChanged;
    private double mStartDistance;
    private double mStartRotateAngle;
    /**
     * Center of the circle that bounds the transformed image; it is the pivot for zoom and
     * rotation and moves when an enlarged image is panned.
     */
    private float mCircleCenterX;
    private float mCircleCenterY;
    private boolean isFirst = true;
    private GestureDetector gestureDetector;
    private MImageView mCurrentImageView;
    private CommentImageActivity mContext;
    private Matrix mOriginalMatrix;

    private static final int NO_VISIBILITY_VIEW = -1;

    /** 是否响应单击事件 */
    private boolean isResponSingleClick;

    /** 照片是否放大了 */
    private boolean isEnlargement;
    private boolean isCanTransformation;
    private Matrix matrix;
    private float mRadius;
    private int mDownAngle;

    /** 是否响应用户的滑动事件 */
    private boolean isCanScroll;

    /**
     * True until the first ACTION_DOWN after a release, so mDownAngle is captured once per
     * gesture; redressMovingX sets it back on ACTION_UP.
     */
    private boolean isPointer1Down = true;

    public MGalleryView(Context context) {
	super(context);
	gestureDetector = new GestureDetector(getContext(),
		new MyGestureListener());
	// The cast requires the hosting context to be a CommentImageActivity; any other context throws
	// ClassCastException here.
	mContext = (CommentImageActivity) context;

	initHorizontalMoveViewGroup();
    }

    public MGalleryView(Context context, AttributeSet attrs) {
	super(context, attrs);
	gestureDetector = new GestureDetector(getContext(),
		new MyGestureListener());
	mContext = (CommentImageActivity) context;
	initHorizontalMoveViewGroup();
    }

    public MGalleryView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	gestureDetector = new GestureDetector(getContext(),
		new MyGestureListener());
	mContext = (CommentImageActivity) context;
	initHorizontalMoveViewGroup();
    }

    private void initHorizontalMoveViewGroup() {
	mScroller = new Scroller(getContext());
	// The view handles its own touches through onTouch rather than onTouchEvent.
	setOnTouchListener(this);
	setLongClickable(true);
	setBackgroundColor(getResources().getColor(R.color.black));
    }

    public void setAdapter(GalleryAdapter adapter) {
	mAdapter = adapter;
	requestLayout();
    }

    public void setIsConfigurationChanged(Boolean isChanged) {
	isConfigurationChanged = isChanged;
    }

    public void setSelection(int position) {
	if (mAdapter == null) {
	    mSelectPosition = 0;
	} else if (mAdapter.getCount() < position) {
	    mSelectPosition = mAdapter.getCount();
	}

	mSelectPosition = position;
	// The layout pass rebinds the child window around the new position, and onLayout scrolls to
	// it.
	requestLayout();
    }

    public int getCurrentPosition() {
	return mSelectPosition;
    }

    public void setLeftRightCache(int cacheCount) {
	// Values below 1 become 1, so the window is at least three children when the adapter has that
	// many items.
	mCacheLeftRightCount = (cacheCount < 1 ? 1 : cacheCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	int heightSize = MeasureSpec.getSize(heightMeasureSpec);
	setMeasuredDimension(widthSize, heightSize);

	// Measures this view at the full given size, then binds and measures the children in the
	// window.
	measureChild(widthMeasureSpec, heightMeasureSpec);
    }

    private void measureChild(int widthMeasureSpec, int heightMeasureSpec) {
	if (mAdapter != null) {
	    int firstIndexInAdapter = 0;
	    int lastIndexInAdapter = 0;
	    int needChildCount = 1;
	    // An empty adapter keeps first and last at 0 and one child, so position 0 is still
	    // requested.
	    if (mAdapter.getCount() != 0) {
		firstIndexInAdapter = getFirstVisibilityChildPosition();
		lastIndexInAdapter = getLastVisibilityChildPosition();
		needChildCount = mCacheLeftRightCount * 2 + 1;
	    }

	    int childWidthSpec = MeasureSpec.makeMeasureSpec(
		    MeasureSpec.getSize(widthMeasureSpec),
		    MeasureSpec.AT_MOST);
	    int childHeightSpec = MeasureSpec.makeMeasureSpec(
		    MeasureSpec.getSize(heightMeasureSpec),
		    MeasureSpec.AT_MOST);
	    // Slot i holds adapter position first + i. When the window shrinks, the child in the first
	    // slot past the last position is removed and the loop stops.
	    for (int i = 0; i < needChildCount; i++) {
		int childIndex = firstIndexInAdapter + i;
		FrameLayout childView = (FrameLayout) getChildAt(i);
		if (childIndex > lastIndexInAdapter) {
		    if (childView != null) {
			removeViewAt(i);
		    }
		    break;
		}
		// An empty slot gets a new view from the adapter; an occupied slot passes its child back
		// as the view to reuse.
		if (childView == null) {
		    childView = (FrameLayout) mAdapter.getView(childIndex,
			    childView, this);
		    childView.measure(childWidthSpec, childHeightSpec);
		    addView(childView, i, new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.MATCH_PARENT,
			    LinearLayout.LayoutParams.MATCH_PARENT));
		} else {
		    FrameLayout boundView = (FrameLayout) mAdapter.getView(
			    childIndex, childView, this);
		    boundView.measure(childWidthSpec,
			    childHeightSpec);
		}
	    }
	}
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
	int childCount = getChildCount();
	int firstVisibilityChildPosition = getFirstVisibilityChildPosition();
	for (int i = 0; i < childCount; i++) {
	    FrameLayout child = (FrameLayout) getChildAt(i);
	    if (child != null) {
		// Each child is centered inside its own page, one view width per adapter position. With a
		// width of 1080, a child 1080 wide, first position 2 and i = 1, the left edge is 3240. The
		// top uses (height - measuredHeight) >> 1, because subtraction binds tighter than the
		// shift.
		int childLeft = (getWidth() - child.getMeasuredWidth() >> 1)
			+ (firstVisibilityChildPosition + i) * getWidth();
		int childTop = getHeight() - child.getMeasuredHeight() >> 1;
		int childRight = childLeft + child.getMeasuredWidth();
		int childBottom = childTop + child.getMeasuredHeight();
		child.layout(childLeft, childTop, childRight, childBottom);
		// The scroll position and mLastHorizontalScrollOffset follow the selected child's left
		// edge.
		if (firstVisibilityChildPosition + i == mSelectPosition) {
		    mLastHorizontalScrollOffset = childLeft;
		    scrollTo(mLastHorizontalScrollOffset, 0);
		}

		// After a configuration change, one pass resets the scroll: to 0 when the image view has
		// no tag, otherwise to this child's left edge. The flag is then cleared.
		if (isConfigurationChanged) {
		    MImageView imageView = (MImageView) child
			    .findViewById(R.id.image_view);
		    if (imageView.getTag() == null)// 为了适配横竖屏切换
		    {
			scrollTo(0, 0);
			mLastHorizontalScrollOffset = 0;
		    } else {
			scrollTo(childLeft, 0);
			mLastHorizontalScrollOffset = childLeft;
		    }
		    isConfigurationChanged = false;
		}
	    }
	}
    }

    @Override
    public void computeScroll() {
	// Advances an animation started with mScroller one frame at a time and redraws until it
	// finishes.
	if (mScroller.computeScrollOffset()) {
	    mScrollX = mScroller.getCurrX();
	    this.scrollTo(mScrollX, 0);
	    postInvalidate();
	}
    }

    /**
     * For a count of 10, a cache of 1 and selection 5, the window is 4 to 6. With fewer items than
     * a full window it starts at 0, and it also starts at 0 when the selection is closer to the
     * start than the cache count.
     */
    private int getFirstVisibilityChildPosition() {
	int firstVisibilityChildPosition;
	if (mAdapter == null) {
	    firstVisibilityChildPosition = NO_VISIBILITY_VIEW;
	} else if (mAdapter.getCount() < mCacheLeftRightCount * 2 + 1) {
	    firstVisibilityChildPosition = 0;
	} else if (mSelectPosition < mCacheLeftRightCount) {
	    firstVisibilityChildPosition = 0;
	} else {
	    firstVisibilityChildPosition = mSelectPosition - mCacheLeftRightCount;
	}
	return firstVisibilityChildPosition;
    }

    /**
     * The window is clamped to the last item; selection 9 of 10 with a cache of 1 gives 8 to 9.
     */
    private int getLastVisibilityChildPosition() {
	int lastVisibilityChildPosition;
	if (mAdapter == null) {
	    lastVisibilityChildPosition = NO_VISIBILITY_VIEW;
	} else if (mAdapter.getCount() < mCacheLeftRightCount * 2 + 1) {
	    lastVisibilityChildPosition = mAdapter.getCount() - 1;
	} else {
	    lastVisibilityChildPosition = mSelectPosition + mCacheLeftRightCount;
	    if (lastVisibilityChildPosition > mAdapter.getCount() - 1) {
		lastVisibilityChildPosition = mAdapter.getCount() - 1;
	    }
	}
	return lastVisibilityChildPosition;
    }

    /**
     * Computes mRadius as half the diagonal of the scaled image: a 600 by 800 image gives
     * sqrt(300² + 400²) = 500. On the first call after a reset it also centers the pivot on the
     * screen and copies the matrix that a double tap restores.
     */
    private void dealMatrix(MImageView imageView) {
	if (imageView != null) {
	    Matrix tMatrix = imageView.getImageMatrix();
	    float tTransX = GalleryTool.getMatrixValue(tMatrix, Matrix.MTRANS_X);
	    float tTransY = GalleryTool.getMatrixValue(tMatrix, Matrix.MTRANS_Y);
	    RectF imageRect = new RectF(tTransX, tTransY,
		    (int) mCurrentWidth + tTransX, (int) mCurrentHeight
			    + tTransY);
	    mRadius = (float) Math.sqrt(square(imageRect.width() / 2)
		    + square(imageRect.height() / 2));
	    if (isFirst) {
		mCircleCenterX = mContext.getScreenWidth() / 2.0f;
		mCircleCenterY = mContext.getScreenHeight() / 2.0f;
		mOriginalMatrix = new Matrix(imageView.getImageMatrix());
		isFirst = false;
	    }

	}
    }

    /**
     * Keeps the image's matrix in the shared field that translateImage and goBack's centering
     * animation later modify.
     */
    private int oneFingerTouch(MImageView iv, MotionEvent event) {
	matrix = iv.getImageMatrix();
	switch (event.getAction() & MotionEvent.ACTION_MASK) {
	case MotionEvent.ACTION_DOWN:

	    // A new touch stops any running page animation, so the drag starts from the current
	    // offset.
	    if (!mScroller.isFinished()) {
		mScroller.abortAnimation();
	    }

	    isResponSingleClick = true;
	    isCanScroll = true;
	    mStartP.set(event.getX(), event.getY());
	    mCurrentWidth = GalleryComputeTool.mScale * mOriginalWidth;
	    mCurrentHeight = GalleryComputeTool.mScale * mOriginalHeight;
	    dealMatrix(mCurrentImageView);
	    // The image counts as enlarged when its scaled size exceeds the screen in either
	    // dimension; dragging then pans the image instead of paging.
	    if (mCurrentWidth > mContext.getScreenWidth()
		    || mCurrentHeight > mContext.getScreenHeight()) {
		isEnlargement = true;
	    } else {
		isEnlargement = false;
	    }

	    if (isPointer1Down) {
		mDownAngle = (int) GalleryComputeTool.mTotalAngle % 360;
		isPointer1Down = false;
	    }
	    break;
	}
	// Every path returns NOT_CONSUMED_EVENT, so each single-finger event also reaches multiTouch
	// and the gesture detector.
	return NOT_CONSUMED_EVENT;
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
	mCurrentImageView = getCurrentImageView();
	// Touches are handled only when the selected page has an image view with a tag; otherwise the
	// event is consumed with no effect.
	if (mCurrentImageView != null && mCurrentImageView.getTag() != null) {
	    if (dealOneTouch(event, mCurrentImageView)) {
		return true;
	    } else if (dealMultiTouch(event, mCurrentImageView)) {
		return true;
	    } else if (!gestureDetector.onTouchEvent(event)) {
		redressMovingX(event);
		return false;
	    }
	}

	return true;
    }

    private boolean dealOneTouch(MotionEvent event, MImageView imageView) {
	if (event.getPointerCount() == 1) {
	    switch (oneFingerTouch(imageView, event)) {
	    case CONSUMED_EVENT:
		return true;
	    case NOT_CONSUMED_EVENT:
	    default:
		return false;
	    }
	}
	return false;
    }

    private boolean dealMultiTouch(MotionEvent event, MImageView imageView) {
	switch (multiTouch(event, imageView)) {
	case CONSUMED_EVENT:
	    return true;
	case NOT_CONSUMED_EVENT:
	default:
	    return false;
	}
    }

    public boolean isCanSaveBitmap() {
	return isCanTransformation;
    }

    /**
     * Nothing happens unless transformation is enabled through isCanTransformation(true).
     */
    private int multiTouch(MotionEvent event, MImageView imageView) {
	if (!isCanTransformation) {
	    return NOT_CONSUMED_EVENT;
	}
	switch (event.getAction() & MotionEvent.ACTION_MASK) {
	case MotionEvent.ACTION_POINTER_DOWN:

	    // A second finger sets the baseline distance and angle between the first two pointers.
	    mStartDistance = GalleryComputeTool.getDistance(
		    event.getX(0), event.getY(0), event.getX(1), event.getY(1));
	    mStartRotateAngle = GalleryComputeTool.getAngle(event.getX(0),
		    event.getY(0), event.getX(1), event.getY(1));
	    break;

	case MotionEvent.ACTION_POINTER_UP:
	    // Lifting one of several fingers turns off tap, pan and paging for the finger that stays
	    // down.
	    isResponSingleClick = false;
	    isEnlargement = false;
	    isCanScroll = false;

	    break;

	}
	// Every event with two or more pointers is consumed, so a pinch never pages or pans.
	if (event.getPointerCount() >= 2) {
	    if (event.getAction() == MotionEvent.ACTION_MOVE) {

		double distance = GalleryComputeTool.getDistance(event.getX(0),
			event.getY(0), event.getX(1), event.getY(1));
		double rotateAngle = GalleryComputeTool.getAngle(event.getX(0),
			event.getY(0), event.getX(1), event.getY(1));
		// 缩放
		imageView.zoomTo(GalleryComputeTool.countScale(mStartDistance,
			distance), mCircleCenterX, mCircleCenterY);

		// The baseline moves to the current distance after each move, so each zoom step is
		// relative to the previous move.
		mStartDistance = distance;
		// 旋转
		if (Math.abs(rotateAngle - mStartRotateAngle) < 20
			&& Math.abs(rotateAngle - mStartRotateAngle) > 2) {
		    // Rotation is applied only when the angle changed by more than 2 and less than 20
		    // since the last move; the baseline is updated either way.
		    imageView.rotateTo(GalleryComputeTool.countAngle(rotateAngle,
			    mStartRotateAngle), mCircleCenterX, mCircleCenterY);
		}
		mStartRotateAngle = rotateAngle;

	    }
	    return CONSUMED_EVENT;
	}
	return NOT_CONSUMED_EVENT;

    }

    public MImageView getCurrentImageView() {
	if (mAdapter == null) {
	    return null;
	} else if (mAdapter.getCount() == 0) {
	    FrameLayout childAt = (FrameLayout) getChildAt(0);
	    MImageView imageView = (MImageView) childAt
		    .findViewById(R.id.image_view);
	    return imageView;
	} else {
	    for (int i = 0; i < mCacheLeftRightCount * 2 + 1; i++) {
		FrameLayout childAt = (FrameLayout) getChildAt(i);
		MImageView imageView = (MImageView) childAt
			.findViewById(R.id.image_view);
		// Returns the child's image view if its tag is the string "isNull" or the Integer of the
		// selected position.
		if (imageView.getTag().equals("isNull")) {
		    return imageView;
		} else if ((Integer) (imageView.getTag()) == mSelectPosition) {
		    return imageView;
		}
	    }
	    return null;
	}
    }

    public View getCurrentProcessView() {
	for (int i = 0; i < mCacheLeftRightCount * 2 + 1; i++) {
	    FrameLayout childAt = (FrameLayout) getChildAt(i);
	    MImageView imageView = (MImageView) childAt
		    .findViewById(R.id.image_view);
	    // Integer.valueOf(...).equals gives false rather than a cast failure when the tag is not
	    // an Integer.
	    if (Integer.valueOf(mSelectPosition).equals(imageView.getTag())) {
		return childAt;
	    }
	}
	return null;
    }

    /**
     * Pans an enlarged image by the finger's movement since the last event. It checks bounds on
     * the square of side 2 × mRadius around the pivot.
     */
    private void translateImage(MotionEvent event, MImageView imageView) {
	if (imageView != null) {
	    // 计算要移动的偏移量
	    float dx = event.getX() - mStartP.x;
	    float dy = event.getY() - mStartP.y;
	    mCircleCenterX += dx;
	    mCircleCenterY += dy;
	    // 获取控件的长、宽
	    int viewHeight = getHeight();
	    int viewWidth = getWidth();
	    float imgTop = mCircleCenterY - mRadius;
	    float imgLeft = mCircleCenterX - mRadius;
	    RectF imgRect = new RectF(imgLeft, imgTop, imgLeft + mRadius * 2,
		    imgTop + mRadius * 2);
	    float imgHeight = imgRect.height();
	    float imgWidth = imgRect.width();

	    // 检查边界，其实就是不能将显示在view里面的图片拖出边界
	    if (imgHeight < viewHeight) {
		mCircleCenterY -= dy;
		dy = 0;
	    } else if (imgRect.top > 0 && dy > 0) {
		mCircleCenterY -= dy;
		dy = 0;
	    } else if (imgRect.bottom < viewHeight && dy < 0) {
		mCircleCenterY -= dy;
		dy = 0;
	    }
	    if (imgWidth < viewWidth) {
		mCircleCenterX -= dx;
		dx = 0;
	    } else if (imgRect.left > 0 && dx > 0) {
		mCircleCenterX -= dx;
		dx = 0;
	    } else if (imgRect.right < viewWidth && dx < 0) {
		mCircleCenterX -= dx;
		dx = 0;
	    }

	    // 变化之后的矩阵
	    matrix.postTranslate(dx, dy);
	    // Resetting the start point makes the next move's delta incremental.
	    mStartP.set(event.getX(), event.getY());
	    imageView.setImageMatrix(matrix);
	    imageView.invalidate();

	}
    }

    private float square(float num) {
	return num * num;
    }

    private void redressMovingX(MotionEvent event) {
	int action = event.getAction();
	switch (action) {
	case MotionEvent.ACTION_UP:
	    isPointer1Down = true;
	    isEnlargement = false;
	    int dragDistance = computeHorizontalScrollOffset()
		    - mLastHorizontalScrollOffset;
	    // The snap threshold is a fifth of the width. With a width of 1080, a drag of 200 returns
	    // to the same page, while 300 goes to the next page and -300 to the previous one.
	    if (Math.abs(dragDistance) < getWidth() / 5) {
		goBack(dragDistance);
	    } else {
		if (dragDistance > 0) {
		    goToNext(dragDistance);
		} else {
		    goToPre(dragDistance);
		}
	    }
	    break;
	}
    }

    private void goBack(int dragDistance) {
	// Scrolls back by the dragged distance over 500 ms and returns the settled offset to the
	// selection's page.
	mScroller.startScroll(computeHorizontalScrollOffset(), 0, -dragDistance, 0,
		500);
	mLastHorizontalScrollOffset = mSelectPosition * getWidth();
	invalidate();
	// 左右跳转回到原始角度
	mCurrentImageView.startMyRotateAnimation(mDownAngle, mCircleCenterX,
		mCircleCenterY);
	mCurrentImageView.startMyScaleAnimation(mCircleCenterX, mCircleCenterY);

	// 回到中心点
	mCurrentWidth = GalleryComputeTool.mScale * mOriginalWidth;
	mCurrentHeight = GalleryComputeTool.mScale * mOriginalHeight;
	// The image is recentered when it fits the screen in at least one dimension, and only if the
	// pivot differs from the screen center on both axes.
	if (mCurrentWidth <= mContext.getScreenWidth()
		|| mCurrentHeight <= mContext.getScreenHeight()) {

	    final float centerX = mContext.getScreenWidth() / 2.0f;
	    final float centerY = mContext.getScreenHeight() / 2.0f;

	    if (mCircleCenterX == centerX || centerY == mCircleCenterY) {
	    } else {
		final MImageView imageView = getCurrentImageView();
		ValueAnimator anim = ObjectAnimator.ofFloat(0.0f, 1.0f);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		    float lastValue = 0.0f;

		    @Override
		    public void onAnimationUpdate(ValueAnimator animation) {
			// Each frame translates by the fraction gained since the last frame times the full
			// offset. Because the pivot is updated only at the end, the steps add up to the whole
			// offset; for 200 px over values 0.25, 0.6 and 1.0 they are 50, 70 and 80.
			float value = (Float) animation.getAnimatedValue();
			float dx = (centerX - mCircleCenterX)
				* (value - lastValue);
			float dy = (centerY - mCircleCenterY)
				* (value - lastValue);
			matrix.postTranslate(dx, dy);
			imageView.setImageMatrix(matrix);
			imageView.invalidate();
			lastValue = value;
		    }
		});
		anim.addListener(new Animator.AnimatorListener() {

		    @Override
		    public void onAnimationStart(Animator animation) {

		    }

		    @Override
		    public void onAnimationRepeat(Animator animation) {

		    }

		    @Override
		    public void onAnimationEnd(Animator animation) {
			mCircleCenterY = centerY;
			mCircleCenterX = centerX;

		    }

		    @Override
		    public void onAnimationCancel(Animator animation) {

		    }
		});
		// Runs for 100 ms after a 100 ms delay, following the start of the page scroll-back.
		anim.setDuration(100);
		anim.setStartDelay(100);
		anim.start();
	    }
	}
    }

    private void goToNext(int dragDistance) {
	int selection = mSelectPosition + 1;

	// 最后一个直接返回
	if (selection > mAdapter.getCount() - 1) {
	    goBack(dragDistance);
	} else {
	    reSetParameter();
	    // 左右跳转重现去除缓存
	    if (mCurrentImageView != null) {
		mCurrentImageView.setDrawingCacheEnabled(false);
	    }
	    // Scrolls the rest of a page: with a width of 1080 and a drag of 300, it scrolls 780 more.
	    mScroller.startScroll(computeHorizontalScrollOffset(), 0, getWidth()
		    - dragDistance, 0, 500);
	    setSelection(selection);
	    // This equals the left edge onLayout gives the selected child only when the child is as
	    // wide as the view.
	    mLastHorizontalScrollOffset = mSelectPosition * getWidth();
	}
    }

    private void goToPre(int dragDistance) {
	int selection = mSelectPosition - 1;
	// Before the first item, the page slides back instead.
	if (selection < 0) {
	    goBack(dragDistance);
	} else {
	    reSetParameter();
	    // 左右跳转重现去除缓存
	    if (mCurrentImageView != null) {
		mCurrentImageView.setDrawingCacheEnabled(false);
	    }
	    // dragDistance is negative here: with -300 and width 1080 the scroll is -780.
	    mScroller.startScroll(computeHorizontalScrollOffset(), 0, -(getWidth() + dragDistance), 0,
		    500);
	    setSelection(selection);
	    mLastHorizontalScrollOffset = mSelectPosition * getWidth();
	}
    }

    public void reSetParameter() {
	// isFirst makes the next dealMatrix recenter the pivot and recapture the original matrix;
	// angle and scale are reset in GalleryComputeTool's shared state.
	isFirst = true;
	isEnlargement = false;
	mDownAngle = 0;
	GalleryComputeTool.setTotalAngle(0);
	GalleryComputeTool.setMScale(1);
    }

    public void isCanTransformation(boolean canTransformation) {
	this.isCanTransformation = canTransformation;
    }

    public void setOriginalWidthAndHeight(int originalContentWidth,
	    int originalContentHeight) {
	mOriginalWidth = originalContentWidth;
	mOriginalHeight = originalContentHeight;
    }

    /**
     * 默认展示几号位置给的照片
     */
    public void setDefaultShowPosition(int currentItemIndex) {
	if (mSelectPosition < 0) {
	    throw new IllegalArgumentException("设置的默认位置不能小于0");
	}
	// Stores the position without requesting layout, so it takes effect on the next measure and
	// layout pass.
	mSelectPosition = currentItemIndex;
    }

    private final class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
	/** 是否显示照片信息 */
	private boolean isShowPhotoInfo = true;

	@Override
	public boolean onDoubleTap(MotionEvent e) {
	    // Restores the matrix captured by dealMatrix and clears the stored scale and rotation.
	    mCurrentImageView.setImageMatrix(mOriginalMatrix);
	    reSetParameter();
	    return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
	    // A tap toggles the info flag only if no second finger was lifted during the gesture and
	    // the image is not enlarged.
	    if (isResponSingleClick && !isEnlargement) {
		if (isShowPhotoInfo) {
		    isShowPhotoInfo = false;
		} else {

		    isShowPhotoInfo = true;
		}
	    }
	    return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
		float distanceY) {
	    if (isEnlargement) {
		translateImage(e2, mCurrentImageView);
	    } else if (isCanScroll) {
		// When the image is neither enlarged nor locked by a multi-touch, the drag scrolls the
		// pages directly; the release then snaps.
		scrollBy((int) distanceX, 0);
	    }
	    return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
		float velocityY) {
	    float deltaX = e2.getX() - e1.getX();
	    boolean isChanged = false;
	    int dragDistance = computeHorizontalScrollOffset()
		    - mLastHorizontalScrollOffset;
	    // An enlarged image needs at least 2000 horizontal velocity to change page, otherwise 800.
	    // A leftward fling (negative deltaX) goes to the next item.
	    if (isEnlargement) {
		// 放大时需要更快的滑动速度才切换图片
		if (!(Math.abs(velocityX) < 2000)) {
		    if (deltaX < 0) {
			goToNext(dragDistance);
		    } else {
			goToPre(dragDistance);
		    }
		    isChanged = true;
		}
	    } else if (isCanScroll) {
		if (!(Math.abs(velocityX) < 800)) {
		    if (deltaX < 0) {
			goToNext(dragDistance);
		    } else {
			goToPre(dragDistance);
		    }
		    isChanged = true;
		}
	    }
	    // Returning true makes onTouch skip redressMovingX, so a page-changing fling is not
	    // snapped a second time.
	    return isChanged;
	}
    }
}
