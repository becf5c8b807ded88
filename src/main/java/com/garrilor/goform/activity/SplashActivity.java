/*
 * Splash screen that shows a StartImageView and shows a logo only when Constants.FIRST_RELEASE is
 * set. After a fixed delay it opens either the home screen or the guide, based on a stored
 * first-launch flag. onCreate calls init, which posts one delayed message to mHandler. The handler
 * starts the target activity and finishes this one. onPostCreate starts the image's own animation
 * 400 ms later, and onDestroy cancels the animations and drops the pending message so nothing
 * navigates after teardown.
 */
package com.garrilor.goform.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.garrilor.goform.Constants;
import com.garrilor.goform.HomepageActivity;
import com.garrilor.goform.R;
import com.garrilor.goform.widget.StartImageView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class SplashActivity extends Activity {
	
	/**
	 * Pixels per second; startAnimate divides the horizontal distance by it to get the duration.
	 */
	public static final float ANIMATE_SPEED = 61.25f;
	
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	public static final long SPLASH_DELAY_MILLIS = 3000;
	
	private StartImageView mAnimImage;
	private ObjectAnimator mAnimate;
	
	boolean isFirstIn = false;
	
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity, and the messages run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				// Only the home route cancels the image animation before leaving.
				mAnimImage.cancelAnimate();
				goHome();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mAnimImage = (StartImageView) findViewById(R.id.iv_splash);
		
		View yybLogo = findViewById(R.id.yingyongbao_logo);
		if(Constants.FIRST_RELEASE){
			yybLogo.setVisibility(View.VISIBLE);
		} else {
			yybLogo.setVisibility(View.INVISIBLE);
		}
		
		init();
	};
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Posting through the view runs the start on the UI thread after the view is attached.
		mAnimImage.postDelayed(new Runnable() {
			public void run() {
				mAnimImage.startAnimate();
			}
		}, 400);
	}
	
	private void startAnimate() {
		Drawable drawable = mAnimImage.getDrawable();
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		
		final int startX = screenWidth - width;
		final int startY = 0;
		final int endX = 0;
		final int endY = screenHeight - height;
		// Duration comes from distance over speed. Example: a 1080-wide screen and a 1500-wide
		// image give startX -420 and a distance of 420, so the duration is 420/61.25*1000, about
		// 6857 ms.
		final long duration = (long) (((endX - startX) / ANIMATE_SPEED) * 1000);
		
		// scrollTo moves content opposite to its argument, so the offsets are negated to place the
		// image at startX.
		mAnimImage.scrollTo(-startX, 0);
		
		mAnimate = ObjectAnimator.ofInt(mAnimImage, "translate", new int[]{startX, endX});
		mAnimate.setDuration(duration);
		mAnimate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				long time = animation.getCurrentPlayTime();
				// Both axes use the same elapsed-time fraction, so X moves by endX-startX and Y
				// moves from 0 to screenHeight-height together.
				float rate = time * 1.0f / duration;
				int movedX = (int)((endX - startX) * rate);
				int movedY = (int) ((endY - startY) * rate);
				
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mAnimImage.getLayoutParams();
				mAnimImage.scrollTo(-(startX + movedX), -(startY + movedY));
			}
		});
		
		mAnimate.start();
	}

	private void init() {
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// The key defaults to true when it was never written, so a fresh install goes to the
		// guide. This class only reads the flag.
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		if (!isFirstIn) {
			mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
		} else {
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}
	}
	
	private void goHome() {
		Intent intent = new Intent(this, HomepageActivity.class);
		startActivity(intent);
		// Passing 0,0 turns off the window transition for the home route only.
		overridePendingTransition(0, 0);
		finish();
	}

	private void goGuide() {
		Intent intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Left empty so that Back does nothing while the splash is showing.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	protected void onDestroy() {
		// mAnimate stays null unless startAnimate has run.
		if(mAnimate != null) {
			mAnimate.cancel();
		}
		mAnimImage.cancelAnimate();
		// Removes the pending GO_HOME or GO_GUIDE message so the redirect cannot fire after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
