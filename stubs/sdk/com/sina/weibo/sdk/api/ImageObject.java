// Stand-in for the Weibo 3.x SDK's ImageObject: the image of a share as JPEG bytes, passed as an Intent extra.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

public class ImageObject implements Parcelable {
	public byte[] imageData;

	public ImageObject() {
	}

	/** Keeps the bitmap as JPEG bytes; a null bitmap leaves no image. */
	public void setImageObject(Bitmap bitmap) {
		if (bitmap == null)
			return;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		imageData = out.toByteArray();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(imageData);
	}

	public static final Creator<ImageObject> CREATOR = new Creator<ImageObject>() {
		@Override
		public ImageObject createFromParcel(Parcel in) {
			ImageObject object = new ImageObject();
			object.imageData = in.createByteArray();
			return object;
		}

		@Override
		public ImageObject[] newArray(int size) {
			return new ImageObject[size];
		}
	};
}
