/*
 * Blurs bitmaps with a separable box blur. The bitmap is shrunk, copied into a mutable ARGB_8888
 * bitmap unless reuse is allowed, and passed three times through a row pass into a temporary array
 * and a column pass back, so the result ends in the original array. The cropping overload clips
 * its rectangle and feeds the crop to the scaling overload.
 */
package com.garrilor.goform.common;

import android.graphics.Bitmap;

/**
 * Image helpers.
 */
public class LxImageUtils {

	/**
	 * Blurs bitmaps for frosted backgrounds: the picture is shrunk first, then box-blurred three
	 * times over (close to a Gaussian blur), so large radii stay cheap.
	 */
	public static class FastBlur {

		/**
		 * Shrinks the bitmap by scale (8 gives an eighth of each side) and blurs the result. The
		 * small blurred bitmap is returned; callers stretch it as a background. With scale <= 1
		 * the bitmap is blurred at full size, in place when canReuseInBitmap is set and it is
		 * mutable.
		 */
		public static Bitmap doBlurWithScale(Bitmap sentBitmap, int radius,
				boolean canReuseInBitmap, float scale) {
			if (sentBitmap == null) {
				return null;
			}
			if (scale <= 1) {
				return doBlur(sentBitmap, radius, canReuseInBitmap);
			}
			// Each side is divided by scale and rounded, keeping at least one pixel: 800 by 600 at
			// scale 8 gives 100 by 75, and a side of 5 at scale 8 gives 1.
			int w = Math.max(1, Math.round(sentBitmap.getWidth() / scale));
			int h = Math.max(1, Math.round(sentBitmap.getHeight() / scale));
			Bitmap small = Bitmap.createScaledBitmap(sentBitmap, w, h, true);
			// createScaledBitmap can hand back the same bitmap when the size does not change;
			// reuse is then refused, so the caller's bitmap is never blurred in place.
			return doBlur(small, radius, small != sentBitmap);
		}

		/**
		 * Crops the rectangle (left, top)-(right, bottom), clipped to the bitmap, then shrinks and
		 * blurs it as above. Returns null for a null bitmap or an empty rectangle.
		 */
		public static Bitmap doBlurWithScale(Bitmap sentBitmap, int radius, int left,
				int top, int right, int bottom, int scale) {
			if (sentBitmap == null) {
				return null;
			}
			left = Math.max(0, left);
			top = Math.max(0, top);
			right = Math.min(sentBitmap.getWidth(), right);
			bottom = Math.min(sentBitmap.getHeight(), bottom);
			if (right <= left || bottom <= top) {
				return null;
			}
			Bitmap part = Bitmap.createBitmap(sentBitmap, left, top, right - left, bottom - top);
			// A real crop is reused because only this method holds it, while a crop covering the
			// whole bitmap may come back as the caller's own bitmap and is copied instead.
			return doBlurWithScale(part, radius, part != sentBitmap, scale);
		}

		private static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
			Bitmap bitmap = (canReuseInBitmap && sentBitmap.isMutable()) ? sentBitmap
					: sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
			if (bitmap == null || radius < 1) {
				return bitmap;
			}
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int[] pix = new int[w * h];
			int[] tmp = new int[w * h];
			bitmap.getPixels(pix, 0, w, 0, 0, w, h);
			for (int pass = 0; pass < 3; pass++) {
				// Rows are h lines of w pixels that start w apart, with neighbours 1 apart;
				// columns are w lines of h pixels that start 1 apart, with neighbours w apart.
				boxBlur(pix, tmp, h, w, w, 1, radius);
				boxBlur(tmp, pix, w, h, 1, w, radius);
			}
			bitmap.setPixels(pix, 0, w, 0, 0, w, h);
			return bitmap;
		}

		/**
		 * Averages each pixel with the radius pixels on both sides along a line, each channel
		 * apart, with the edge pixel repeated past the ends. lines lines of len pixels start
		 * lineStep apart; pixels within a line lie step apart.
		 */
		private static void boxBlur(int[] in, int[] out, int lines, int len, int lineStep,
				int step, int radius) {
			// The window holds 2 * radius + 1 pixels, so radius 2 averages 5 pixels.
			int div = 2 * radius + 1;
			for (int line = 0; line < lines; line++) {
				int base = line * lineStep;
				int sa = 0, sr = 0, sg = 0, sb = 0;
				for (int i = -radius; i <= radius; i++) {
					int p = in[base + clamp(i, len) * step];
					// Alpha uses an unsigned shift, so an opaque alpha of 0xFF stays 255 instead
					// of turning negative.
					sa += p >>> 24;
					sr += (p >> 16) & 0xff;
					sg += (p >> 8) & 0xff;
					sb += p & 0xff;
				}
				for (int i = 0; i < len; i++) {
					out[base + i * step] = ((sa / div) << 24) | ((sr / div) << 16)
							| ((sg / div) << 8) | (sb / div);
					// The running sum slides one pixel: the pixel leaving at i - radius is
					// subtracted and the one entering at i + radius + 1 is added, with clamping
					// repeating the edge pixels, so each line costs about len steps whatever the
					// radius.
					int pOut = in[base + clamp(i - radius, len) * step];
					int pIn = in[base + clamp(i + radius + 1, len) * step];
					sa += (pIn >>> 24) - (pOut >>> 24);
					sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
					sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
					sb += (pIn & 0xff) - (pOut & 0xff);
				}
			}
		}

		private static int clamp(int i, int len) {
			return i < 0 ? 0 : (i >= len ? len - 1 : i);
		}
	}
}
