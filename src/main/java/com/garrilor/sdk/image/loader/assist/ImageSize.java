/*
 * Subclasses the library's ImageSize and passes width and height unchanged to its constructor.
 */
package com.garrilor.sdk.image.loader.assist;

/**
 * The size an image is decoded for.
 */
public class ImageSize extends com.nostra13.universalimageloader.core.assist.ImageSize {

	public ImageSize(int width, int height) {
		super(width, height);
	}
}
