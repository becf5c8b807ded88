/*
 * An ImageView that draws its bitmap with filtering and animates its image matrix, snapping the
 * zoom back into the range 1 to 2 and turning the image towards a target angle. The animations are
 * never attached to the view. Instead, each onDraw samples the running animation at the current
 * wall-clock time and turns the sampled value into a step postScale or postRotate. That step is
 * measured against the last applied value kept in GalleryComputeTool.mScale or mTotalAngle, and
 * the view then invalidates to draw the next frame. A start method must create an animation before
 * onDraw does anything with it.
 */
package com.garrilor.goform.widget.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class MImageView extends ImageView {

	public static final double MIN_SHOW_SCALE = 1;
	public static final double MAX_SHOW_SCALE = 2;
	/**
	 * Angle gaps up to this many degrees turn back to the target; larger gaps turn over.
	 */
	private static float MIN_ROTATE_ANGLE = 15;

	private PaintFlagsDrawFilter mDrawFilter;

	private Animation mScaleAnimation;
	private Animation mRotateAnimation;
	private Transformation transformation = new Transformation();

	// used for keep track of the rotate center
	private float mRotateCenterX, mRotateCenterY;
	// used for keep track of the scale center
	private float mScaleCenterX, mScaleCenterY;

	/**
	 * needRotate is the full rotation planned by turnBack or turnOver, and totalAngle is how much
	 * has been applied since the rotation started.
	 */
	private float needRotate, totalAngle;
	private int destAngle;

	public MImageView(Context context) {
		super(context);
		init(context);
	}

	public MImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// set a filter to remove Bitmap jaggy
		mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The filter is set before super.onDraw so the bitmap is drawn antialiased and filtered.
		canvas.setDrawFilter(mDrawFilter);
		super.onDraw(canvas);
		// This runs after drawing, so each matrix change shows on the frame that its invalidate
		// asks for.
		animationControl();
	}

	private void animationControl() {

		if (mScaleAnimation != null) {
			if (mScaleAnimation.hasStarted() && !mScaleAnimation.hasEnded()) {
				mScaleAnimation.getTransformation(
						System.currentTimeMillis() ,
						transformation);
				final float tNeedScale = GalleryTool.getMatrixValue(
						transformation.getMatrix(), Matrix.MSCALE_X);

				// The matrix already holds the last applied scale, so only the ratio is posted:
				// with mScale 1.5 and a sample of 1.2, it posts 0.8, and 1.5 × 0.8 = 1.2.
				float scale = (float) (tNeedScale / GalleryComputeTool.mScale);
				getImageMatrix().postScale(scale, scale, mScaleCenterX,
						mScaleCenterY);

				// Both animations share this Transformation, so it is reset after each sample.
				transformation.clear();
				GalleryComputeTool.mScale = tNeedScale;
				invalidate();
			}
		}

		if (mRotateAnimation != null) {
			// Before start or after the end, the gap left between needRotate and totalAngle is
			// applied once, so the image lands on the planned angle even if frames skipped the
			// last value.
			if (mRotateAnimation.hasStarted() == false
					|| mRotateAnimation.hasEnded()) {
				// rotate to the position
				float angleOffset = (needRotate - totalAngle);

				if (angleOffset != 0) {
					getImageMatrix().postRotate(angleOffset, mRotateCenterX, mRotateCenterY);
					totalAngle += angleOffset;
					invalidate();
				}
				return;
			}

			mRotateAnimation.getTransformation(System.currentTimeMillis(),
					transformation);
			final float cosine = GalleryTool.getMatrixValue(
					transformation.getMatrix(), Matrix.MSCALE_X);

			// MSCALE_X of a rotation is its cosine, and acos gives only 0 to 180, so the sign and
			// wrap come from the previous angle: cosine 0.5 gives 60, which becomes -60 after -50,
			// or 300 after 200.
			float tTotalAngle = (float) Math.toDegrees(Math.acos(cosine));
			if (GalleryComputeTool.mTotalAngle < 0) {
				tTotalAngle = -tTotalAngle;
			}
			if (GalleryComputeTool.mTotalAngle > 180) {
				tTotalAngle = 360 - tTotalAngle;
			} else if (GalleryComputeTool.mTotalAngle < -180) {
				tTotalAngle = -360 - tTotalAngle;
			}

			// This local shadows the field and holds only this frame's step.
			final float needRotate = (float) (tTotalAngle - GalleryComputeTool.mTotalAngle);
			totalAngle += needRotate;
			getImageMatrix().postRotate(needRotate, mRotateCenterX, mRotateCenterY);
			GalleryComputeTool.mTotalAngle = tTotalAngle;
			// A value within 2 degrees of ±360 is reset to 0 to keep the angle inside one turn.
			if (Math.abs(Math.abs(GalleryComputeTool.mTotalAngle) - 360) < 2) {
				GalleryComputeTool.mTotalAngle = 0;
			}

			transformation.clear();
			invalidate();

		}
	}

	public void startMyScaleAnimation( float x, float y) {
		mScaleCenterX = x;
		mScaleCenterY = y;

		// Only a scale outside [1, 2] animates; otherwise it returns and leaves mScaleAnimation as
		// it was.
		if (GalleryComputeTool.mScale < MIN_SHOW_SCALE) {
			mScaleAnimation = new ScaleAnimation(
					(float) GalleryComputeTool.mScale, (float) MIN_SHOW_SCALE,
					(float) GalleryComputeTool.mScale, (float) MIN_SHOW_SCALE,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
		} else if (GalleryComputeTool.mScale > MAX_SHOW_SCALE) {
			mScaleAnimation = new ScaleAnimation(
					(float) GalleryComputeTool.mScale, (float) MAX_SHOW_SCALE,
					(float) GalleryComputeTool.mScale, (float) MAX_SHOW_SCALE,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
		} else {
			return;
		}

		// With a start time of -1, the first getTransformation below fixes the start, so
		// hasStarted is already true at the next onDraw.
		mScaleAnimation.setStartTime(-1);
		mScaleAnimation.setDuration(100);
		mScaleAnimation.setFillAfter(false);
		mScaleAnimation.start();
		mScaleAnimation.getTransformation(System.currentTimeMillis(),
				transformation);
		transformation.clear();
		invalidate();
	}

	/**
	 * start a rotate animation that snaps the image towards the given angle
	 * 
	 * @param direction the target angle
	 * @param x the rotate center x
	 * @param y the rotate center y
	 */
	public void startMyRotateAnimation(int direction, float x, float y) {
		totalAngle = 0;
		mRotateCenterX = x;
		mRotateCenterY = y;
		// caculate the angle will be rotate to this angle
		int degree = (int) (direction - GalleryComputeTool.mTotalAngle % 360.0);

		if (Math.abs(degree) > MIN_ROTATE_ANGLE) {
			turnOver(degree, direction);
		} else {
			turnBack(direction);
		}

		mRotateAnimation.setStartTime(-1);
		mRotateAnimation.setDuration(100);
		mRotateAnimation.setFillAfter(false);
		mRotateAnimation.start();
		mRotateAnimation.getTransformation(System.currentTimeMillis(),
				transformation);
		transformation.clear();
		invalidate();
	}

	/**
	 * call this method when need turn back the image
	 * 
	 * @param direction the target angle
	 */
	private void turnBack(int direction) {
		destAngle = direction;
		mRotateAnimation = new RotateAnimation(
				(float) GalleryComputeTool.mTotalAngle % 360.0F, destAngle,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		needRotate = (float) (destAngle - GalleryComputeTool.mTotalAngle);

	}

	/**
	 * call this method when need turn over the image
	 * 
	 * @param degree the angle difference to the target
	 * @param direction the target angle
	 */
	private void turnOver(int degree, int direction) {
		if (degree > 0) {
			// With direction 180 and degree 200, destAngle = 90 × (200 / 90 = 2) = 180; with
			// degree 120 the factor is 1 and it stays 90.
			destAngle = direction - 90;
			if (degree / 90 != 0) {
				destAngle *= degree / 90;
			}
			mRotateAnimation = new RotateAnimation(
					(float) GalleryComputeTool.mTotalAngle % 360.0F, destAngle,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			needRotate = (float) (destAngle - GalleryComputeTool.mTotalAngle);
		} else {
			destAngle = direction + 90;
			if (degree / 90 != 0) {
				destAngle *= Math.abs(degree / 90);
			}
			// Unlike the positive branch, the start angle here is not reduced modulo 360.
			mRotateAnimation = new RotateAnimation(
					(float) (GalleryComputeTool.mTotalAngle), destAngle,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			needRotate = (float) (destAngle - GalleryComputeTool.mTotalAngle);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are used whatever their mode, so the drawable's size never affects
		// measurement.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(width, height);
	}
	
	
	
	public void zoomTo(double scale, float x, float y) {
		// The zoom applies at once, relative to the current matrix, and does not update
		// GalleryComputeTool.mScale.
		getImageMatrix().postScale((float) scale, (float) scale, x, y);
		invalidate();
	}
	
	public void rotateTo(double angle, float px, float py) {
		// This rotates by angle degrees from the current matrix rather than to an absolute angle.
		getImageMatrix().postRotate((float) angle, px, py);
		invalidate();
	}

}
