/*
 * Gson model of the server's hot-text version config, read from "MD5" and "versionCode" keys. It
 * is parcelled as versionCode then md5, and the Parcel constructor reads them back in that order.
 */
package com.alterel.xcamera.ui.emotion;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class EmotionVersion implements Parcelable{
	@SerializedName("MD5")
	public String md5;

	@SerializedName("versionCode")
	public long versionCode;

	public long getVersionCode() {
		return versionCode;
	}

	public String getMd5() {
		return md5;
	}

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.versionCode);
		dest.writeString(this.md5);
	}

	public EmotionVersion() {

	}

	protected EmotionVersion(Parcel in) {
        this.versionCode = in.readLong();
        this.md5 = in.readString();
    }

	public static final Creator<EmotionVersion> CREATOR = new Creator<EmotionVersion>() {
		public EmotionVersion createFromParcel(Parcel source) {
			return new EmotionVersion(source);
		}

		public EmotionVersion[] newArray(int size) {
			return new EmotionVersion[size];
		}
	};

	/**
	 * A missing "versionCode" key leaves 0, which fails this check, as does a null or empty MD5.
	 */
	public boolean isValid() {
		return getVersionCode() > 0 && !TextUtils.isEmpty(md5);
	}
}
