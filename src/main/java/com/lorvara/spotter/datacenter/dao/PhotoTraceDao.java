/*
 * Records where the device's photos were taken and reports the distinct places as geohashes.
 * saveFrom replaces the loco_PhotoTrace rows with one per located photo, holding its 5-, 6- and
 * 7-character geohash prefixes and coordinates. getGeohashesDetailed groups the rows by the prefix
 * column for the requested precision and returns a JSON array string. The static helpers wrap a
 * temporary instance around a given database.
 */
package com.lorvara.spotter.datacenter.dao;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;

import com.lorvara.spotter.datacenter.LocationInfo;
import com.lorvara.util.GeoHash;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PhotoTraceDao {
	
	private SQLiteDatabase db = null;
	
	public PhotoTraceDao(SQLiteDatabase db) {

		this.db = db;
	}
	
	/**
	 * Returns null when db is null, the query fails or no rows come back. tags holds the prefixes
	 * of length 5, 6 and 7, so precision p sits at index p - 5.
	 */
	private List<LocationInfo> queryTraces(String sql) {
		
		List<LocationInfo> details = null;
		
		if (db != null) {
			QueryHelper query = new QueryHelper(db);
			List<Map<String, String>> results = query.query(sql);
			if (results != null && results.size() != 0) {
				details = new ArrayList<LocationInfo>();
				for(int i = 0; i < results.size(); i++) {
					LocationInfo detail = new LocationInfo();
					String[] tags = new String[3]; 
					tags[0] = results.get(i).get("geohash5");
					tags[1] = results.get(i).get("geohash6");
					tags[2] = results.get(i).get("geohash7");
					detail.setTags(tags);
					detail.setLatitude(Double.valueOf(results.get(i).get("lat")).doubleValue());
					detail.setLongitude(Double.valueOf(results.get(i).get("lng")).doubleValue());
					details.add(detail);
				}
			}
		}
		
		return details;
	}
	
	public String getGeohashes(int tagLevel) {
		
		return getGeohashesDetailed(tagLevel, false);
	}
	
	/**
	 * After clamping (9 becomes 7 and 3 becomes 5), each group yields one entry: the prefix alone,
	 * or with withLoc a [hash, lat, lng] array taken from one row of that group. No traces gives
	 * "[]".
	 */
	public String getGeohashesDetailed(int tagLevel, boolean withLoc) {
		
		// geohash columns exist for precisions 5 to 7 only
		if (tagLevel > 7) {
			tagLevel = 7;
		}
		if (tagLevel < 5) {
			tagLevel = 5;
		}
		
		JSONArray tags = new JSONArray();
		
		String sql = "SELECT * from loco_PhotoTrace group by geohash" + tagLevel;
		
		List<LocationInfo> details = queryTraces(sql);
		
		if (details != null && details.size() > 0) {
			for (int i = 0; i < details.size(); i++) {
				if (withLoc) {
					JSONArray tag = new JSONArray();
					try {
						// Putting a double throws for NaN or infinite values; such an entry is
						// dropped and the loop goes on.
						tag.put(details.get(i).getTags()[tagLevel - 5]);
						tag.put(details.get(i).getLatitude());
						tag.put(details.get(i).getLongitude());
						tags.put(tag);
					} catch (Exception e) {

					}
				} else {
					tags.put(details.get(i).getTags()[tagLevel - 5]);
				}
			}
		}
		return tags.toString();
	}
	
	public static String getGeohashesFrom(SQLiteDatabase db, int tagLevel) {
		
		PhotoTraceDao dao = new PhotoTraceDao(db);
		return dao.getGeohashes(tagLevel);
	}
	
	public static String getGeohashesDetailedFrom(SQLiteDatabase db, int tagLevel, boolean withLoc) {
		
		PhotoTraceDao dao = new PhotoTraceDao(db);
		return dao.getGeohashesDetailed(tagLevel, withLoc);
	}

	/** Writes the device's photos that carry a place (the media store's latitude and longitude) as the traces. */
	public static void saveFrom(SQLiteDatabase db, ContentResolver resolver) {
		Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"latitude", "longitude"}, "latitude IS NOT NULL", null, null);
		if (c == null) return;
		try {
			if (db == null) return;
			db.delete("loco_PhotoTrace", null, null);
			while (c.moveToNext()) {
				if (c.isNull(0)) continue;
				// All three prefixes are cut from one hash, so geohash5 always begins geohash6,
				// which in turn begins geohash7.
				String hash = GeoHash.encode(c.getDouble(0), c.getDouble(1));
				db.execSQL("INSERT INTO loco_PhotoTrace (geohash7, geohash6, geohash5, lat, lng, state) VALUES (?, ?, ?, ?, ?, 1)",
						new Object[] {hash.substring(0, 7), hash.substring(0, 6), hash.substring(0, 5), c.getDouble(0), c.getDouble(1)});
			}
		} finally {
			c.close();
		}
	}
}
