/*
 * Tints a view's images while it is pressed by drawing a semi-transparent overlay, masked to each
 * image's own opaque pixels, over a copy of the image. A target supplies its current drawables and
 * accepts replacements. On press the controller saves the originals, builds one tinted bitmap per
 * non-null slot and hands the copies to the target. On release it restores the saved originals and
 * recycles the copies. setBubbleTarget must be called before the first onStatePressed.
 */
package com.garrilor.sdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.garrilor.sdk.R;

/**
 * 等同于在按钮点击时添加了蒙层
 */
public class BubbleController {

	BubbleTarget mTarget;
	Drawable[] mDrawable;
	/**
	 * Sized once from the first array the target returns; both targets here return the same length
	 * every time, four for the button and one for the image view.
	 */
	Bitmap[] mTempBitmap;
	/**
	 * The overlay image is loaded once per controller and stretched to each drawable's intrinsic
	 * size.
	 */
	Bitmap mTranspDraw;
	Context context;

	public BubbleController(Context context) {
		this.context = context;
		Drawable draw = context.getResources().getDrawable(
				R.drawable.transparent_bg);
		mTranspDraw = ((BitmapDrawable) draw).getBitmap();
	}

	public void onStatePressed(boolean pressed) {
		if (pressed) {
			// A press before release keeps the tinted copies already shown.
			if (mDrawable != null) {
				return;
			}
			mDrawable = mTarget.getOriginalDrawable();
			if (mTempBitmap == null) {
				mTempBitmap = new Bitmap[mDrawable.length];
			}
			Drawable[] ds = new Drawable[mDrawable.length];
			for (int i = 0; i < mDrawable.length; i++) {
				if (mDrawable[i] != null) {
					Bitmap bm = createPressedDrawable(mDrawable[i]);
					mTempBitmap[i] = bm;
					Drawable d = new BitmapDrawable(context.getResources(), bm);
					d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
					ds[i] = d;
				}
			}
			// Null slots stay null, so a button with only a left image gets back {tinted, null,
			// null, null}.
			mTarget.setDrawable(ds);
		} else {
			// mDrawable doubles as the pressed flag: it is non-null only between a press and its
			// release, so a release without a press does nothing.
			if (mDrawable != null) {
				mTarget.setDrawable(mDrawable);
				for (int i = 0; i < mTempBitmap.length; i++) {
					if (mTempBitmap[i] != null && !mTempBitmap[i].isRecycled()) {
						mTempBitmap[i].recycle();
						mTempBitmap[i] = null;
					}
				}
				mDrawable = null;
			}
		}
	}

	public void setBubbleTarget(BubbleTarget mTarget) {
		this.mTarget = mTarget;
	}

	private Bitmap createPressedDrawable(Drawable d) {
		Bitmap transBm = createTransparentDrawable(d);
		int width = d.getIntrinsicWidth();
		int height = d.getIntrinsicHeight();

		// create a new bitmap to draw
		Bitmap bm = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);

		// 1)draw the original image on the bm
		d.setBounds(0, 0, width, height);
		d.draw(canvas);

		// 2)blend the transparent image to tint the original image
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setAlpha(200);

		// Alpha 200 of 255 lays the masked overlay at about 78% opacity over the original.
		canvas.drawBitmap(transBm, null, new RectF(0, 0, width, height), paint);

		transBm.recycle();

		return bm;
	}

	private Bitmap createTransparentDrawable(Drawable d) {
		int width = d.getIntrinsicWidth();
		int height = d.getIntrinsicHeight();

		// create a new bitmap to draw
		Bitmap bm = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);

		// draw the original image on the bm
		d.setBounds(0, 0, width, height);
		d.draw(canvas);

		// let the bitmap clip with original image
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// SRC_IN keeps the overlay only where the drawn image already has alpha, so the
		// transparent margins of an icon stay transparent.
		canvas.drawBitmap(mTranspDraw, null, new RectF(0, 0, width, height),
				paint);

		return bm;
	}

	public static interface BubbleTarget {
		/**
		 * 当按钮的状态为故特状态时，获得原有的图像效果
		 */
		Drawable[] getOriginalDrawable();

		void setDrawable(Drawable[] drawable);
	}
}
