package com.garrilor.sdk.utils;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class Utils {

	/**
	 * Shakes the view sideways, e.g. to point at an empty field.
	 */
	public static void shakeView(View view) {
		TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setDuration(700);
		shake.setInterpolator(new CycleInterpolator(7));
		view.startAnimation(shake);
	}

	/**
	 * Length counting 1 for an ASCII character and 2 for any other, such as a Chinese one.
	 */
	public static int getByteLength(String text) {
		if (text == null) {
			return 0;
		}
		int length = 0;
		for (int i = 0; i < text.length(); i++) {
			length += text.charAt(i) < 0x80 ? 1 : 2;
		}
		return length;
	}
}
