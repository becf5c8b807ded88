package com.garrilor.sdk.widget.core;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * Wraps around new API methods which might not exist on older devices. 
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	/**
	 * An implementation of View.postOnAnimation(Runnable) which calls the peer with the same name. 
	 * This method wraps around an API which doesn't exist on older devices.
	 * 
	 * @param view the view to call this method on.
	 * @param runnable the runnable to run in posting.
	 */
	public static void postOnAnimation(View view, Runnable runnable) {
		// View.postOnAnimation exists only from API 16, so callers must check the SDK level before
		// calling this.
		view.postOnAnimation(runnable);
	}
}
