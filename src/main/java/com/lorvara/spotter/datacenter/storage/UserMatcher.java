package com.lorvara.spotter.datacenter.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.UserBase;

/**
 * Keeps a followed user in the local friend table (loco_Friend) of the signed-in user.
 */
public class UserMatcher {
	private final SQLiteDatabase db;

	public UserMatcher(SQLiteDatabase db) {
		this.db = db;
	}

	/** Inserts or updates the row of user; returns the rows written, or -1 without a database. */
	public int save(Context context, UserBase user, int status, int sync) {
		if (db == null || user == null) return -1;
		String urid = AppPreferences.getUrid(context);
		ContentValues values = new ContentValues();
		values.put("name", user.getUserName());
		values.put("nickname", user.getDisplayName());
		values.put("common", user.getCommonCount());
		values.put("status", status);
		values.put("sync", sync);
		String[] args = { user.getUserIdStr(), urid };
		int rows = db.update("loco_Friend", values, "furid=? and URID=?", args);
		if (rows > 0) return rows;
		values.put("furid", user.getUserIdStr());
		values.put("URID", urid);
		return db.insert("loco_Friend", null, values) > 0 ? 1 : -1;
	}
}
