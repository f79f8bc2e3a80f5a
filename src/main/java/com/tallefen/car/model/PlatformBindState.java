/*
 * Parcelable pair of a third-party type and a UID, both strings. writeToParcel writes the type and
 * then the UID, and the Parcel constructor reads them back in that same order. CREATOR is the
 * static factory that Android uses to rebuild instances, or arrays of them, from a Parcel.
 */
package com.tallefen.car.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlatformBindState implements Parcelable {
	//邮箱登录 0  微信登录 1 QQ登录 2 微博登录 3
	private String thirdpartType;
	private String thirdpartUID;
	public String getThirdpartType() {
		return thirdpartType;
	}
	public void setThirdpartType(String thirdpartType) {
		this.thirdpartType = thirdpartType;
	}
	public String getThirdpartUID() {
		return thirdpartUID;
	}
	public void setThirdpartUID(String thirdpartUID) {
		this.thirdpartUID = thirdpartUID;
	}
	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries only two strings and no special objects such as
		// file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.thirdpartType);
		dest.writeString(this.thirdpartUID);
	}

	public PlatformBindState() {
	}

	/**
	 * The read order must match writeToParcel. Swapping either side would put the UID into
	 * thirdpartType and the type into thirdpartUID.
	 */
	protected PlatformBindState(Parcel in) {
		this.thirdpartType = in.readString();
		this.thirdpartUID = in.readString();
	}

	/**
	 * Android looks up a public static field named CREATOR to unparcel this type, so the field
	 * name cannot change.
	 */
	public static final Parcelable.Creator<PlatformBindState> CREATOR = new Parcelable.Creator<PlatformBindState>() {
		@Override
		public PlatformBindState createFromParcel(Parcel source) {
			return new PlatformBindState(source);
		}

		@Override
		public PlatformBindState[] newArray(int size) {
			return new PlatformBindState[size];
		}
	};
}
