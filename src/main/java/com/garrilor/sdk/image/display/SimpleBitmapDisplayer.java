/*
 * Sets the bitmap on the view unchanged and returns the same instance, so no copy or transform is
 * made.
 */
package com.garrilor.sdk.image.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * Shows the bitmap as it is.
 */
public class SimpleBitmapDisplayer implements BitmapDisplayer {

	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView) {
		imageView.setImageBitmap(bitmap);
		return bitmap;
	}
}
