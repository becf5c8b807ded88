/*
 * Lets the user drag the content sideways and throw it out of view in the direction set by mode.
 * onInterceptTouchEvent takes a gesture once it moves horizontally, in the allowed direction,
 * beyond twice the system touch slop. onTouchEvent then scrolls the content. On release it
 * animates the content either fully out or back to 0, based on velocity or distance. When the
 * animation ends, the listener hears finish or cancel and the scroll resets to 0.
 */
package com.garrilor.goform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class ProcessSlidingView extends FrameLayout {

	int touchState = TOUCH_IDLE;
	
	float touchSlop;
	float lastMotionX;
	float lastMotionY;
	float startX;
	float startY;

	VelocityTracker velocityTracker;
	int maximumVelocity;
	int minimumVelocity;

	Scroller mScroller;

	private static final int TOUCH_IDLE = 0;
	private static final int TOUCH_MOVING = 1;
	private static final int TOUCH_FLING = 2;
	
	public enum Mode {
		SlidingRightOut, SlidingLeftOut
	}

	Mode mode = Mode.SlidingLeftOut;

	int pointerId;
	
	public interface OnSlidingFinishListener
	{
		void onSlidingFinish();
		void onSlidingCanceled();
	}
	
	OnSlidingFinishListener listener;
	
	public ProcessSlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop()*2;
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();

		mScroller = new Scroller(context, new AccelerateDecelerateInterpolator());
	}

	public ProcessSlidingView(Context context) {
		this(context, null);
	}

	public void setSlidingMode(Mode mode) {
		this.mode = mode;
	}
	
	public void setOnSlidingFinishListener(OnSlidingFinishListener listener)
	{
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean interceptor = false;

		acquireVelocityTrackerAndAddMovement(ev);

		final int action = ev.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getX();
			startY = ev.getY();
			
			lastMotionX = startX;
			lastMotionY = startY;
			
			// Down resets the state and records the origin; pointerId is the first pointer, whose
			// x velocity later decides a throw.
			touchState = TOUCH_IDLE;
			pointerId = ev.getPointerId(0);
			
			break;
			
		case MotionEvent.ACTION_MOVE:
			final float currentX = ev.getX();
			final float currentY = ev.getY();

			float deltaX = currentX - startX;
			float deltaY = currentY - startY;
		
			// 朝不能滑出的方向移动时不拦截
			if ((deltaX > 0) && (mode == Mode.SlidingLeftOut)
					|| (deltaX < 0) && (mode == Mode.SlidingRightOut)) {
				return interceptor;
			}

			// Interception needs horizontal distance above the slop and above the vertical
			// distance. lastMotionX is reset here so the first scroll step starts from this point
			// rather than from startX.
			if ((Math.abs(deltaX) > touchSlop)
					&& (Math.abs(deltaX) > Math.abs(deltaY))) {
				lastMotionX = currentX;
				lastMotionY = currentY;
				touchState = TOUCH_MOVING;
				return true;
			}

			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			/* Release the drag */
			releaseVelocityTracker();
			touchState = TOUCH_IDLE;
			break;
		}

		interceptor = super.onInterceptTouchEvent(ev);

		return interceptor;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 动画进行中不处理触摸
		if (touchState == TOUCH_FLING) return true;

		acquireVelocityTrackerAndAddMovement(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		
		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_MOVE:
			
			final float currentX = event.getX();
			final float currentY = event.getY();

			float deltaX = currentX - startX;
			float deltaY = currentY - startY;

			// Gestures that reach here without being intercepted must still pass the same slop
			// test before scrolling starts.
			if ((touchState != TOUCH_MOVING)){
				if ((Math.abs(deltaX) > touchSlop)
						&& (Math.abs(deltaX) > Math.abs(deltaY))) {
					lastMotionX = currentX;
					lastMotionY = currentY;
					touchState = TOUCH_MOVING;
				}
			}
			
			if (touchState == TOUCH_MOVING){
				float offsetX = currentX - lastMotionX;
				// The scroll changes by the finger's move since the last event, negated so the
				// content follows the finger.
				scrollBy((int) - offsetX, 0);

				lastMotionX = currentX;
				lastMotionY = currentY;
			}
			
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			
			if (touchState == TOUCH_MOVING){
				touchState = TOUCH_FLING;
			}else{
				touchState = TOUCH_IDLE;
			}
			
			int finalPosition = 0;

			final VelocityTracker velocityTracker = this.velocityTracker;
			velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
			float initialVelocity = velocityTracker.getXVelocity(pointerId);

			// A release faster than 300 px/s in the out direction sends the content out;
			// SlidingLeftOut needs negative velocity. Otherwise a scroll beyond 200 px on the out
			// side does the same, and anything else returns to 0. E.g. a slow release at scrollX
			// 250 in SlidingLeftOut goes to getWidth(), while one at 150 returns.
			if (Math.abs(initialVelocity) > 300) {
				if ((initialVelocity < 0) && (mode == Mode.SlidingLeftOut)) {
					finalPosition = getWidth();
				} else if ((initialVelocity > 0)
						&& (mode == Mode.SlidingRightOut)) {
					finalPosition = -getWidth();
				}
			} else if (Math.abs(getScrollX()) > 200) {
				if ((getScrollX() > 0) && (mode == Mode.SlidingLeftOut)) {
					finalPosition = getWidth();
				} else if ((getScrollX() < 0) && (mode == Mode.SlidingRightOut)) {
					finalPosition = -getWidth();
				} else {
					finalPosition = 0;
				}
			}else{
				finalPosition = 0;
			}

			int duration = 300;
			startMoveContent(finalPosition, duration);
			
			releaseVelocityTracker();
			
			break;
		default:
			break;
		}

		return true;
	}
	
	private void startMoveContent(final int targetX,int duration)
	{
		// Animates scroll x from its current value to targetX. The end handler then tells cancel
		// (targetX 0) from finish (any other value).
		ValueAnimator animator = ValueAnimator.ofInt(getScrollX(), targetX);
		animator.setDuration(duration);
		
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int x = (Integer)animation.getAnimatedValue();
				scrollTo(x, 0);
			}
		});
		
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				touchState = TOUCH_FLING;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				touchState = TOUCH_IDLE;
				if (listener != null)
				{
					if (targetX == 0)
					{
						listener.onSlidingCanceled();
					}else{
						listener.onSlidingFinish();
					}
				}
				// The reset comes after the listener call, so the content snaps back only once the
				// listener has reacted.
				scrollTo(0, 0);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				touchState = TOUCH_IDLE;
			}
		});
		
		animator.start();
	}

	private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}
	
	/**
	 * Slides the content out without a touch, in the mode's direction. If the width is still 0,
	 * targetX is 0 and the listener hears cancel instead.
	 */
	public void startMoveOut()
	{
		startMoveContent(mode == Mode.SlidingLeftOut?getWidth():-getWidth(), 300);
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
			pointerId = -1;
		}
	}
}
