/*
 * Collects title bar settings through chained setters, each returning the builder itself, and on
 * build packs them into a TitleBar attached to the Intent given at construction. Fields and
 * defaults mirror TitleBar's, so unset text sizes and colors arrive as -1, and unset resources,
 * heights and drawables arrive as 0.
 */
package com.garrilor.sdk.zxing;

import android.content.Intent;

public class TitleBarBuilder {

    private static final int DEFAULT_VALUE = -1;

    private int mBackgroundRes;

    private int mTitleHeight;

    private String mTitleText;

    private float mTitleTextSize = DEFAULT_VALUE;

    private int mTitleTextColor = DEFAULT_VALUE;

    private String mLoadButtonText;

    private int mLoadButtonRes;

    private String mBackButtonText;

    private int mBackButtonRes;

    private float mButtonTextSize = DEFAULT_VALUE;

    private int mButtonTextColor = DEFAULT_VALUE;

    private int mButtonHeight;

    private int mDrawableLeft;

    private int mDrawableTop;

    private int mDrawableRight;

    private int mDrawableBottom;

    /**
     * Kept from construction and handed back by build, so the caller gets back the same Intent
     * instance it passed in.
     */
    private Intent intent;

    public TitleBarBuilder(Intent intent) {
        super();
        this.intent = intent;
    }

    public TitleBarBuilder setTitleText(String titleText) {
        mTitleText = titleText;
        return this;
    }

    public TitleBarBuilder setTitleBackgroundRes(int backgroundRes) {
        mBackgroundRes = backgroundRes;
        return this;
    }

    public TitleBarBuilder setTitleHeight(int titleHeight) {
        mTitleHeight = titleHeight;
        return this;
    }

    public TitleBarBuilder setLoadButtonRes(int loadButtonRes) {
        mLoadButtonRes = loadButtonRes;
        return this;
    }

    public TitleBarBuilder setLoadButtonText(String loadButtonText) {
        mLoadButtonText = loadButtonText;
        return this;
    }

    public TitleBarBuilder setBackButtonRes(int backButtonRes) {
        mBackButtonRes = backButtonRes;
        return this;
    }

    public TitleBarBuilder setBackButtonText(String backButtonText) {
        mBackButtonText = backButtonText;
        return this;
    }

    public TitleBarBuilder setTitleTextSize(float titleTextSize) {
        mTitleTextSize = titleTextSize;
        return this;
    }

    public TitleBarBuilder setTitleTextColor(int titleTextColor) {
        mTitleTextColor = titleTextColor;
        return this;
    }

    public TitleBarBuilder setButtonTextSize(float buttonTextSize) {
        mButtonTextSize = buttonTextSize;
        return this;
    }

    public TitleBarBuilder setButtonTextColor(int buttonTextColor) {
        mButtonTextColor = buttonTextColor;
        return this;
    }

    public TitleBarBuilder setButtonHeight(int buttonHeight) {
        mButtonHeight = buttonHeight;
        return this;
    }

    /**
     * Sets all four drawable values in one call; pass 0 for a side that should keep the default
     * value.
     */
    public TitleBarBuilder setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        mDrawableLeft = left;
        mDrawableTop = top;
        mDrawableRight = right;
        mDrawableBottom = bottom;
        return this;
    }

    /**
     * Uses the eight-argument constructor for the core fields and setters for the rest, since that
     * constructor takes no sizes, colors or drawables. The TitleBar goes under the extra key
     * "title", which the reading side must use. Calling build again replaces that extra with a new
     * snapshot of the builder's current values.
     */
    public Intent build() {
        TitleBar title = new TitleBar(mBackgroundRes, mTitleHeight, mTitleText, mLoadButtonText, mLoadButtonRes, mBackButtonText, mBackButtonRes, mButtonHeight);
        title.setTitleTextSize(mTitleTextSize);
        title.setTitleTextColor(mTitleTextColor);
        title.setButtonTextSize(mButtonTextSize);
        title.setButtonTextColor(mButtonTextColor);
        title.setmDrawableLeft(mDrawableLeft);
        title.setmDrawableTop(mDrawableTop);
        title.setmDrawableRight(mDrawableRight);
        title.setmDrawableBottom(mDrawableBottom);
        this.intent.putExtra("title", title);
        return intent;
    }
}
