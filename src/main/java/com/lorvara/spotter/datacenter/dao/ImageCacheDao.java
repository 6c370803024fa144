/*
 * Empties the loco_AddressImgCache table, doing nothing when the handle is null and ignoring any
 * delete failure.
 */
package com.lorvara.spotter.datacenter.dao;

import android.database.sqlite.SQLiteDatabase;

public class ImageCacheDao {
	
	private SQLiteDatabase db = null;
	
	public ImageCacheDao(SQLiteDatabase db) {

		this.db = db;
	}
	
	public void clearImageCache() {

		try {
			if (db != null) {
				db.delete("loco_AddressImgCache", null, null);
			}
		} catch (Exception e) {

		}
	}

}
