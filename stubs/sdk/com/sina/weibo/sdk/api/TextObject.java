// Stand-in for the Weibo 3.x SDK's TextObject: the text of a share, passed as an Intent extra.
package com.sina.weibo.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

public class TextObject implements Parcelable {
	public String text;

	public TextObject() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
	}

	public static final Creator<TextObject> CREATOR = new Creator<TextObject>() {
		@Override
		public TextObject createFromParcel(Parcel in) {
			TextObject object = new TextObject();
			object.text = in.readString();
			return object;
		}

		@Override
		public TextObject[] newArray(int size) {
			return new TextObject[size];
		}
	};
}
