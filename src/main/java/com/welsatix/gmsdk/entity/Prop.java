/*
 * A game-center item identified only by its id string, which is the single value written to a
 * Parcel and read back, so a Prop can cross process boundaries.
 */
package com.welsatix.gmsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏中心发放的道具，以id区分。
 */
public class Prop implements Parcelable {

	private final String id;

	public Prop(String id) {
		this.id = id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
	}

	public static final Parcelable.Creator<Prop> CREATOR = new Parcelable.Creator<Prop>() {

		@Override
		public Prop createFromParcel(Parcel source) {
			return new Prop(source.readString());
		}

		@Override
		public Prop[] newArray(int size) {
			return new Prop[size];
		}
	};
}
