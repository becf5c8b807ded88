/*
 * Implements the library's BitmapDisplayer by drawing a circular crop into a new bitmap, setting
 * that bitmap on the view and returning it instead of the input.
 */
package com.garrilor.sdk.image.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * Shows the middle square of the bitmap cut to a circle.
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView) {
		// The side of the square crop is the shorter edge, so a 300x200 bitmap gives 200.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// ARGB_8888 keeps an alpha channel, so pixels outside the circle stay transparent.
		Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Shifts the shader so that the crop is centred: for 300x200 the offset is (-50, 0), which
		// shows columns 50 to 249.
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		imageView.setImageBitmap(circle);
		return circle;
	}
}
