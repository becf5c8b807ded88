/*
 * Re-exports Universal Image Loader's rounded-corner displayer in this package, passing
 * roundPixels to the parent unchanged.
 */
package com.garrilor.sdk.image.display;

/**
 * Shows the bitmap with corners rounded by roundPixels.
 */
public class RoundedBitmapDisplayer extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer {

	public RoundedBitmapDisplayer(int roundPixels) {
		super(roundPixels);
	}
}
