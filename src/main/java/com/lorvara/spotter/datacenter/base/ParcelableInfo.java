package com.lorvara.spotter.datacenter.base;

import android.os.Parcel;

import com.lorvara.callback.ParcelableEntity;

import org.json.JSONObject;

/**
 * A model read from JSON through its @JsonKey fields and carried in a Parcel through the same
 * fields. parseJson, fromJson and parse run in that order, so a subclass may hook any of them;
 * readJson fills the annotated fields only.
 */
public abstract class ParcelableInfo extends ParcelableEntity {

	@Override
	public void parseJson(JSONObject root) {
		if (root != null) fromJson(root);
	}

	public void fromJson(JSONObject json) {
		parse(json);
	}

	public void parse(JSONObject json) {
		readJson(json);
	}

	public final void readJson(JSONObject json) {
		super.parseJson(json);
	}

	/** Fills this item from a Parcel written by writeToParcel. */
	public void readFromParcel(Parcel parcel) {
		readFields(parcel);
	}

	/** The static CREATOR of the runtime class. */
	@Override
	@SuppressWarnings("unchecked")
	public Creator<? extends ParcelableEntity> getCreator() {
		try {
			return (Creator<? extends ParcelableEntity>) getClass().getField("CREATOR").get(null);
		} catch (Exception e) {
			return null;
		}
	}

	/** The CREATOR of a ParcelableInfo class: a new item filled from the Parcel. */
	public static class InfoCreator<T extends ParcelableInfo> implements Creator<T> {
		private final Class<T> type;

		public InfoCreator(Class<T> type) {
			this.type = type;
		}

		@Override
		public T createFromParcel(Parcel source) {
			try {
				T item = type.newInstance();
				item.readFromParcel(source);
				return item;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		public T[] newArray(int size) {
			return (T[]) java.lang.reflect.Array.newInstance(type, size);
		}
	}
}
