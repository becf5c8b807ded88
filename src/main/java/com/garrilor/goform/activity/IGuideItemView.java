/*
 * Fixed 720x1280 reference size for placing items, with animate and view hooks.
 */
package com.garrilor.goform.activity;

import android.view.View;

public interface IGuideItemView {
	
	static final int WIDTH = 720;
	static final int HEIGHT = 1280;
	
	public void startAnimate();
	
	public View getView();

}
