/*
 * An immutable game-center user record of id, name and picture URL that can travel in a Parcel.
 */
package com.welsatix.gmsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 九城游戏中心的用户信息，在游戏与中心之间传递。
 */
public class UserInfo implements Parcelable {

	private final String userId;
	private final String userName;
	private final String pictureUrl;

	public UserInfo(String userId, String userName, String pictureUrl) {
		this.userId = userId;
		this.userName = userName;
		this.pictureUrl = pictureUrl;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in createFromParcel. All three fields are
		// strings, so a mismatch would silently swap them instead of failing.
		dest.writeString(userId);
		dest.writeString(userName);
		dest.writeString(pictureUrl);
	}

	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {

		@Override
		public UserInfo createFromParcel(Parcel source) {
			// Java evaluates constructor arguments left to right, so the three reads land in
			// userId, userName and pictureUrl in that order.
			return new UserInfo(source.readString(), source.readString(), source.readString());
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
