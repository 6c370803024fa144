package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

/** The CREATOR of SpotJumper: reads the fields in the order writeToParcel writes them. */
class SpotJumperCreator implements Parcelable.Creator<SpotJumper> {
	@Override
	public SpotJumper createFromParcel(Parcel in) {
		SpotJumper jumper = new SpotJumper();
		jumper.lat = in.readDouble();
		jumper.lng = in.readDouble();
		jumper.description = in.readString();
		jumper.typeCode = in.readString();
		jumper.level = in.readInt();
		jumper.favorites = in.readInt();
		jumper.extra = in.readString();
		jumper.kind = in.readInt();
		jumper.spotId = in.readString();
		jumper.flag = in.readInt();
		jumper.address = in.readString();
		jumper.remark = in.readString();
		return jumper;
	}

	@Override
	public SpotJumper[] newArray(int size) {
		return new SpotJumper[size];
	}
}
