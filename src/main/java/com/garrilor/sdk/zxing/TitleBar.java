/*
 * Holds the look of a title bar (background, heights, title and two button texts and resources,
 * text sizes and colors, and four compound drawables) and lets it be passed through an Intent as a
 * Parcelable. The eight-argument constructor sets the core fields and the setters fill in the
 * rest. writeToParcel flattens all sixteen fields, and the Parcel constructor, reached through
 * CREATOR, reads them back in the same sequence.
 */
package com.garrilor.sdk.zxing;

import android.os.Parcel;
import android.os.Parcelable;

public class TitleBar implements Parcelable {

    /**
     * Starting value for the text size and color fields only; every other int field starts at
     * Java's default of 0.
     */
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
     * Sets only eight fields; text sizes and colors stay at DEFAULT_VALUE and the four drawables
     * stay at 0 until their setters run.
     */
    public TitleBar(int backgroundRes, int titleHeight, String titleText, String loadButtonText, int loadButtonRes, String backButtonText, int backButtonRes, int buttonHeight) {
        mBackgroundRes = backgroundRes;
        mTitleHeight = titleHeight;
        mTitleText = titleText;
        mLoadButtonText = loadButtonText;
        mLoadButtonRes = loadButtonRes;
        mBackButtonText = backButtonText;
        mBackButtonRes = backButtonRes;
        mButtonHeight = buttonHeight;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel values carry no names,
     * so moving or adding a read here without the matching write shifts every later field, e.g. a
     * float read where an int was written. The load and back button resources come before their
     * texts, unlike the argument order of the public constructor.
     */
    public TitleBar(Parcel source) {
        mBackgroundRes = source.readInt();
        mTitleHeight = source.readInt();
        mTitleText = source.readString();
        mLoadButtonRes = source.readInt();
        mLoadButtonText = source.readString();
        mBackButtonRes = source.readInt();
        mBackButtonText = source.readString();
        mTitleTextSize = source.readFloat();
        mTitleTextColor = source.readInt();
        mButtonTextSize = source.readFloat();
        mButtonTextColor = source.readInt();
        mDrawableLeft = source.readInt();
        mDrawableTop = source.readInt();
        mDrawableRight = source.readInt();
        mDrawableBottom = source.readInt();
        mButtonHeight = source.readInt();
    }

    public int getmButtonHeight() {
        return mButtonHeight;
    }

    public void setmButtonHeight(int mButtonHeight) {
        this.mButtonHeight = mButtonHeight;
    }

    /**
     * The four drawable values are plain ints with no default but 0, set one at a time here or all
     * together by the builder.
     */
    public int getmDrawableLeft() {
        return mDrawableLeft;
    }

    public void setmDrawableLeft(int mDrawableLeft) {
        this.mDrawableLeft = mDrawableLeft;
    }

    public int getmDrawableTop() {
        return mDrawableTop;
    }

    public void setmDrawableTop(int mDrawableTop) {
        this.mDrawableTop = mDrawableTop;
    }

    public int getmDrawableRight() {
        return mDrawableRight;
    }

    public void setmDrawableRight(int mDrawableRight) {
        this.mDrawableRight = mDrawableRight;
    }

    public int getmDrawableBottom() {
        return mDrawableBottom;
    }

    public void setmDrawableBottom(int mDrawableBottom) {
        this.mDrawableBottom = mDrawableBottom;
    }

    public int getBackgroundRes() {
        return mBackgroundRes;
    }

    public void setBackgroundRes(int backgroundRes) {
        mBackgroundRes = backgroundRes;
    }

    public int getTitleHeight() {
        return mTitleHeight;
    }

    public void setTitleHeight(int titleHeight) {
        mTitleHeight = titleHeight;
    }

    public String getTitleText() {
        return mTitleText;
    }

    public void setTitleText(String titleText) {
        mTitleText = titleText;
    }

    public int getLoadButtonRes() {
        return mLoadButtonRes;
    }

    public void setLoadButtonRes(int loadButtonRes) {
        mLoadButtonRes = loadButtonRes;
    }

    public String getLoadButtonText() {
        return mLoadButtonText;
    }

    public void setLoadButtonText(String loadButtonText) {
        mLoadButtonText = loadButtonText;
    }

    public int getBackButtonRes() {
        return mBackButtonRes;
    }

    public void setBackButtonRes(int backButtonRes) {
        mBackButtonRes = backButtonRes;
    }

    public String getBackButtonText() {
        return mBackButtonText;
    }

    public void setBackButtonText(String backButtonText) {
        mBackButtonText = backButtonText;
    }

    public float getTitleTextSize() {
        return mTitleTextSize;
    }

    public void setTitleTextSize(float titleTextSize) {
        mTitleTextSize = titleTextSize;
    }

    public int getTitleTextColor() {
        return mTitleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        mTitleTextColor = titleTextColor;
    }

    public int getButtonTextColor() {
        return mButtonTextColor;
    }

    public void setButtonTextColor(int buttonTextColor) {
        mButtonTextColor = buttonTextColor;
    }

    public float getButtonTextSize() {
        return mButtonTextSize;
    }

    public void setButtonTextSize(float buttonTextSize) {
        mButtonTextSize = buttonTextSize;
    }

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used; the three strings may be null, which writeString accepts and
     * readString returns as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mBackgroundRes);
        dest.writeInt(mTitleHeight);
        dest.writeString(mTitleText);

        dest.writeInt(mLoadButtonRes);
        dest.writeString(mLoadButtonText);

        dest.writeInt(mBackButtonRes);
        dest.writeString(mBackButtonText);

        dest.writeFloat(mTitleTextSize);
        dest.writeInt(mTitleTextColor);

        dest.writeFloat(mButtonTextSize);
        dest.writeInt(mButtonTextColor);

        dest.writeInt(mDrawableLeft);
        dest.writeInt(mDrawableTop);
        dest.writeInt(mDrawableRight);
        dest.writeInt(mDrawableBottom);

        // Written last, after the drawables, so the Parcel constructor must also read it last.
        dest.writeInt(mButtonHeight);
    }


    /**
     * Android looks this field up by the name CREATOR when rebuilding a TitleBar from a Parcel, so
     * it must keep that name and stay public and static.
     */
    public static Parcelable.Creator<TitleBar> CREATOR = new Parcelable.Creator<TitleBar>() {

        @Override
        public TitleBar createFromParcel(Parcel source) {
            return new TitleBar(source);
        }

        @Override
        public TitleBar[] newArray(int size) {
            return new TitleBar[size];
        }
    };

}
