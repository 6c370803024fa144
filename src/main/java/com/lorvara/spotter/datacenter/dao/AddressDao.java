/*
 * Stores the current user's places in loco_Address, each keyed by the AppPreferences user id and a
 * 9-character geohash prefix of its coordinates. findByLocation and deleteByLocation recompute
 * that prefix from a coordinate pair, so any point inside the same geohash cell matches the stored
 * place. queryAddresses turns QueryHelper's string maps back into SpotItem2 objects.
 */
package com.lorvara.spotter.datacenter.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.SpotItem2;
import com.lorvara.util.GeoHash;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddressDao {
	
	private SQLiteDatabase db = null;
	
	public AddressDao(SQLiteDatabase db) {

		this.db = db;
	}
	
	/**
	 * Returns null when db is null or the query fails, and an empty list when no rows match; a
	 * null in ABID, lat, lng or fnum makes the number parsing throw.
	 */
	private List<SpotItem2> queryAddresses(String sql) {

		List<SpotItem2> addresses = null;
		if (db != null) {
			QueryHelper query = new QueryHelper(db);
			List<Map<String, String>> results = query.query(sql);
			if (results != null) {
				addresses = new ArrayList<SpotItem2>();
				for (int i = 0; i < results.size(); i++) {
					SpotItem2 address = new SpotItem2();
					address.setAbId(Integer.valueOf(results.get(i).get(
							"ABID")).intValue());
					address.setLandmark(results.get(i).get("landmark"));
					address.setLatitude(Double.valueOf(results.get(i).get(
							"lat")).doubleValue());
					address.setLongitude(Double.valueOf(results.get(i).get(
							"lng")).doubleValue());
					address.setLocType(results.get(i).get("tag"));
					address.setFanCount(Integer.valueOf(results.get(i).get(
							"fnum")).intValue());
					address.setImageUrl(results.get(i).get("image"));
					addresses.add(address);
				}
			}
		}
		return addresses;
	}
	
	/**
	 * Returns 0 once stored and -1 when db or address is null, when the insert yields no row
	 * (insert returns -1 rather than throwing), or when any step throws.
	 */
	public int insertAddress(Context context, SpotItem2 address) {
		
		int ret = -1;
		if (db == null || address == null) {
			return ret;
		}
		try {
			ContentValues cv = new ContentValues();
			cv.put("ABID", address.getAbId());
			cv.put("URID", AppPreferences.getUrid(context));
			cv.put("landmark", address.getLandmark());
			cv.put("lat", address.getLatitude());
			cv.put("lng", address.getLongitude());
			// only the first 9 geohash characters are stored and matched
			cv.put("hash", GeoHash.encode(address.getLatitude(), address.getLongitude()).substring(0, 9));
			cv.put("tag", address.getLocType());
			cv.put("fnum", address.getFanCount());
			cv.put("image", address.getImageUrl());
			long rowId = db.insert("loco_Address", null, cv);
			if (rowId < 0) {
				return ret;
			}
			ret = 0;
		} catch (Exception e) {
			e.printStackTrace();
			return ret;
		}
		return ret;
	}
	
	/**
	 * Returns the first match, or null when none matches or the query fails.
	 */
	public SpotItem2 findByLocation(Context context, double latitude, double longitude) {
		
		List<SpotItem2> addresses = queryAddresses("SELECT * from loco_Address where URID="
				+ AppPreferences.getUrid(context) 
				+ " and hash='" 
				+ GeoHash.encode(latitude, longitude).substring(0, 9)
				+ "'");
		
		return (addresses != null && addresses.size() > 0) ? addresses.get(0) : null;
	}
	
	/**
	 * Removes every user's rows, not only the current user's.
	 */
	public void clearAll() {
		db.execSQL("delete from loco_Address;");
	}
	
	/**
	 * Returns the count of deleted rows, or -1 when db is null.
	 */
	public int deleteByLocation(Context context, double latitude, double longitude) {
		
		if (db == null) {
			return -1;
		}
		
		return db.delete("loco_Address", "URID=" 
				+ AppPreferences.getUrid(context) + " and hash='" 
				+ GeoHash.encode(latitude, longitude).substring(0, 9)
				+ "'", null);
	}

	// the names that screens call these members by
	public int save(Context context, SpotItem2 address) { return insertAddress(context, address); }
}
