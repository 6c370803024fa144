package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

/** The CREATOR of SpotJumper: reads the fields in the order writeToParcel writes them. */
class SpotJumperCreator implements Parcelable.Creator<SpotJumper> {
	@Override
	public SpotJumper createFromParcel(Parcel in) {
		SpotJumper s = new SpotJumper();
		s.lat = in.readDouble();
		s.lng = in.readDouble();
		s.description = in.readString();
		s.typeCode = in.readString();
		s.level = in.readInt();
		s.favorites = in.readInt();
		s.extra = in.readString();
		s.kind = in.readInt();
		s.spotId = in.readString();
		s.flag = in.readInt();
		s.address = in.readString();
		s.remark = in.readString();
		return s;
	}

	@Override
	public SpotJumper[] newArray(int size) {
		return new SpotJumper[size];
	}
}
