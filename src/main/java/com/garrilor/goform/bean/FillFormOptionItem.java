/*
 * Parcelable holder of one option's name, so options can be passed between components.
 */
package com.garrilor.goform.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of a list question ("option_array" in the form JSON); the chosen name is the answer.
 */
public class FillFormOptionItem implements Parcelable {
	private String option_name;

	public FillFormOptionItem() {
	}

	public String getOption_name() {
		return option_name;
	}

	public void setOption_name(String option_name) {
		this.option_name = option_name;
	}

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only option_name is written, and createFromParcel reads it back in the same order. Any
		// field added later must be written and read in matching order.
		dest.writeString(option_name);
	}

	public static final Parcelable.Creator<FillFormOptionItem> CREATOR = new Parcelable.Creator<FillFormOptionItem>() {
		public FillFormOptionItem createFromParcel(Parcel in) {
			FillFormOptionItem item = new FillFormOptionItem();
			// Sets the field directly on a new item with the default constructor.
			item.option_name = in.readString();
			return item;
		}

		public FillFormOptionItem[] newArray(int size) {
			return new FillFormOptionItem[size];
		}
	};
}
