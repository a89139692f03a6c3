/*
 * Gson model for one group of hot-text keywords, read from JSON objects with "res", "name" and
 * "data" keys. It is also Parcelable: writeToParcel writes name, resName and the keyword list in
 * that order, and the Parcel constructor reads them back in the same order.
 */
package com.alterel.xcamera.ui.emotion;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmotionGroup implements Parcelable {
	@SerializedName("res")
	private String resName;

	@SerializedName("name")
	private String name;

	/**
	 * Stays null when the JSON object has no "data" key.
	 */
	@SerializedName("data")
	private List<String> emotions;

	public String getName() {
		return name;
	}

	public List<String> getEmotions() {
		return emotions;
	}

	@Override
	public String toString() {
		return "emotionGroup name:" + name;
	}

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.resName);
		dest.writeStringList(this.emotions);
	}

	public EmotionGroup(){

	}

	/**
	 * The read order must match writeToParcel exactly, or the fields are swapped.
	 */
	protected EmotionGroup(Parcel in) {
		this.name = in.readString();
		this.resName = in.readString();
		this.emotions = in.createStringArrayList();
	}

	public static final Parcelable.Creator<EmotionGroup> CREATOR = new Parcelable.Creator<EmotionGroup>() {
		public EmotionGroup createFromParcel(Parcel source) {
			return new EmotionGroup(source);
		}

		public EmotionGroup[] newArray(int size) {
			return new EmotionGroup[size];
		}
	};
}
