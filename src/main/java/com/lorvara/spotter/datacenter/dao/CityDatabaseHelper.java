/*
 * Keeps a local SQLite database, city.db, with two tables: a flat city table where each row holds
 * a district (region) together with its city and province, and a useraddress table of saved
 * addresses keyed by user id. When the database is first created, the city table is filled from
 * the bundled areas.json asset; databases created at version 1 gain the useraddress table on
 * upgrade. A single instance opens the writable database once in its constructor, and all queries
 * and writes go through that shared handle. Lookups return TagItem objects, and each stored
 * address is turned back into province, city and district items by resolving its region id through
 * getAreaChain.
 */
package com.lorvara.spotter.datacenter.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvara.spotter.datacenter.Address2;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.util.FileUtils;
import com.lorvara.util.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityDatabaseHelper extends SQLiteOpenHelper{

	private Context context = null;
	private SQLiteDatabase database = null;
	
	private final static String DATABASE_NAME = "city.db";
	private final static int DATABASE_VERSION = 2;
	
    /**
     * Double-checked lazy singleton; volatile lets threads that skip the lock see the fully
     * constructed helper.
     */
    private volatile static CityDatabaseHelper instance = null;           
    
	/**
	 * Only the context from the first call is kept; later contexts are ignored once the instance
	 * exists.
	 */
	public static CityDatabaseHelper getInstance(Context context) {  
        if (instance == null) {  
            synchronized (CityDatabaseHelper.class) {  
                if (instance == null) {
                	instance = new CityDatabaseHelper(context);  
                }
            }
        }
        return instance;  
	}
	
	private CityDatabaseHelper(Context context) {		
		super(context, DATABASE_NAME, null, DATABASE_VERSION);		
		this.context = context;
		
		// Opening the writable database here runs onCreate or onUpgrade at once, so the schema and
		// the imported area rows exist before any query method is called.
		this.database = getWritableDatabase();		
	}

	private void createCityTable(SQLiteDatabase db) {
		try {
			// Dropping first means every call leaves an empty city table, ready for the import
			// that follows in onCreate.
			db.execSQL("drop table IF EXISTS city");
			
			// Column positions are 0 region_id, 1 region_name, 2 city_id, 3 city_name, 4
			// province_id and 5 province_name. getAreaChain reads select * by these indices, so
			// the order must stay. country_id defaults to '1', which is the value the province and
			// city queries filter on.
			db.execSQL("CREATE TABLE IF NOT EXISTS city (region_id varchar, region_name varchar, "
					 + "city_id varchar NOT NULL, city_name varchar, province_id varchar NOT NULL, province_name varchar, " 
					 + "province_type varchar default '0', "
					 + "country_id varchar default '1', country_name varchar)"); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void createUserAddressTable(SQLiteDatabase db) {
		try {
			// The drop means any saved addresses are discarded whenever this runs, including when
			// it is called from onUpgrade.
			db.execSQL("drop table IF EXISTS useraddress");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS useraddress (_md5 varchar, _urid varchar, "
					  + "_id varchar, _name varchar, _phone varchar, _regionid varchar, "
					  + "_street varchar, _type integer DEFAULT 0, _remark varchar)"); 
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table must exist before the import, because importAreas inserts into it within the
		// same onCreate call.
		createCityTable(db);
		
        try {
            // Any failure reading or parsing the asset is swallowed, which leaves the city table
            // empty while the useraddress table below is still created.
            InputStream caStream = context.getAssets().open("areas.json");
            String json = FileUtils.readStream(caStream);
            JSONArray jsonArray = new JSONArray(json);
            importAreas(db, jsonArray);
        } catch (Exception e) {            
        }
        
        createUserAddressTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version-1 database already has the city table and lacks only the address table. A
		// fresh version-2 database gets both tables in onCreate and never reaches this method.
		if (oldVersion <= 1) {
			createUserAddressTable(db);
		}
	}
	
	/**
	 * Walks the province → cities → dists JSON tree and writes one row per district. A city with
	 * no dists array gets a single row whose region columns are null. Example: a province with two
	 * cities, one with three districts and one without dists, yields four rows.
	 */
	private void importAreas(SQLiteDatabase db, JSONArray jsonArray) {
		if (db == null || jsonArray == null) {
			return;
		}
		
        // The whole import runs in one transaction. Any exception skips setTransactionSuccessful,
        // so endTransaction rolls everything back and no partial data remains.
        db.beginTransaction();
        
        try {                     
            // One ContentValues object is reused, so it is cleared before each row to keep columns
            // from the previous row out.
            ContentValues values = new ContentValues();
            int len = jsonArray.length();
            
            for (int i = 0; i < len; i++) {
                JSONObject province = jsonArray.optJSONObject(i);
                if (province == null) {
                    continue;
                }
                
                String provinceName = province.optString("prname");
                String provinceId = province.optString("prid");
                // A missing type falls back to 0, the same as the column default.
                int provinceType = province.optInt("type", 0);

                // A province without a cities array contributes no rows.
                JSONArray cities = province.optJSONArray("cities");
                if (cities == null) {
                    continue;
                }
                
                int citySize = cities.length();
                for (int j = 0; j < citySize; j++) {
                    JSONObject city = cities.optJSONObject(j);
                    if (city == null) {
                        continue;
                    }
                    
                    String cityName = city.optString("ctname");
                    String cityId = city.optString("ctid");

                    JSONArray districts = city.optJSONArray("dists");
                    if (districts == null) {
                    	// region_id and region_name stay unset here; getDistricts later drops
                    	// these rows through its empty check.
                    	values.clear();
                    	
                        values.put("city_id", cityId);
                        values.put("city_name", cityName);
                                                
                        values.put("province_id", provinceId);
                        values.put("province_name", provinceName);
                        values.put("province_type", provinceType);
                        
                        db.insert("city", null, values);
                        
                        continue;
                    }
                    
                    int districtSize = districts.length();
                    for (int k = 0; k < districtSize; k++) { 
                        JSONObject district = districts.optJSONObject(k);
                        if (district == null) {
                            continue;
                        }
                        
                        String districtName = district.optString("diname");
                        String districtId = district.optString("diid");

                        values.clear();
                        values.put("region_id", districtId);
                        values.put("region_name", districtName);
                        
                        values.put("city_id", cityId);
                        values.put("city_name", cityName);
                        
                        values.put("province_id", provinceId);
                        values.put("province_name", provinceName);
                        values.put("province_type", provinceType);
                        
                        db.insert("city", null, values);
                    }
                }
            }
            
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();               
        }
	}
	
	/**
	 * DISTINCT collapses the many district rows of each province into a single entry, and
	 * province_type is carried into tagType.
	 */
	public List<TagItem> getProvinces() {
		List<TagItem> provinces = new ArrayList<TagItem>();
		
		if (database != null) {
			String sql = "select distinct province_id, province_name, province_type from city where country_id = '" + "1" + "'";
			
			Cursor cursor = database.rawQuery(sql, null);
			
			while (cursor.moveToNext()) {
				TagItem province = new TagItem();
				province.setTagId(cursor.getString(0));
				province.setTagName(cursor.getString(1));	
				province.setTagType(cursor.getString(2));
				
				provinces.add(province);
			}
			cursor.close();
		}
		
		return provinces;
	}
	
	/**
	 * String.valueOf turns a null id into the text "null", which is bound in place of SQL NULL.
	 */
	public List<TagItem> getCities(String provinceId) {
		List<TagItem> cities = new ArrayList<TagItem>();
		
		if (database != null) {
			String countryId = "1";
			String sql = "select distinct city_id, city_name from city where country_id = '" + countryId + "' and province_id = ?";
			
			Cursor cursor = database.rawQuery(sql, new String[] {String.valueOf(provinceId)});
			
			while (cursor.moveToNext()) {
				TagItem city = new TagItem();
				city.setTagId(cursor.getString(0));
				city.setTagName(cursor.getString(1));	
				
				cities.add(city);
			}
			cursor.close();
		}
		
		return cities;
	}
	
	/**
	 * For a city without districts, the row with a null region_id is still returned by the query
	 * but is dropped by the empty check, so such a city gives an empty list.
	 */
	public List<TagItem> getDistricts(String provinceId, String cityId) {
		List<TagItem> districts = new ArrayList<TagItem>();
		
		if (database != null) {
			String countryId = "1";
			String sql = "select distinct region_id, region_name from city where country_id = '" + countryId + "' and province_id = ? and city_id = ?";
			
			Cursor cursor = database.rawQuery(sql, new String[] {String.valueOf(provinceId), String.valueOf(cityId)});
			
			while (cursor.moveToNext()) {
				if (StringUtil.isNotEmpty(cursor.getString(0))) {
					TagItem district = new TagItem();
					district.setTagId(cursor.getString(0));
					district.setTagName(cursor.getString(1));	
					
					districts.add(district);	
				}
			}
			cursor.close();
		}
		
		return districts;
	}

	public TagItem getProvince(String id) {
		TagItem tag = null;
		
		if (database != null) {
			String countryId = "1";
			String sql = "select distinct province_id, province_name from city where country_id = '" + countryId + "' and province_id = ?";
			
			Cursor cursor = database.rawQuery(sql, new String[] {String.valueOf(id)});
			
			// Only the first matching row is used. The result is null when the id is unknown or
			// the database handle is null.
			if (cursor.moveToNext()) {                           
				tag = new TagItem();
				tag.setTagId(cursor.getString(0));
				tag.setTagName(cursor.getString(1));				
			}
			cursor.close();
		}
		
		return tag;
	}
	
	/**
	 * Unlike getProvince, this lookup and getDistrict do not filter on country_id.
	 */
	public TagItem getCity(String id) {
		TagItem tag = null;
		
		if (database != null) {
			String sql = "select distinct city_id, city_name from city where city_id = ?";
			
			Cursor cursor = database.rawQuery(sql, new String[] {String.valueOf(id)});
			
			if (cursor.moveToNext()) {
				tag = new TagItem();
				tag.setTagId(cursor.getString(0));
				tag.setTagName(cursor.getString(1));				
			}
			cursor.close();
		}
		
		return tag;
	}
	
	public TagItem getDistrict(String id) {
		TagItem tag = null;
		
		if (database != null) {
			String sql = "select distinct region_id, region_name from city where region_id = ?";
			
			Cursor cursor = database.rawQuery(sql, new String[] {String.valueOf(id)});
			
			if (cursor.moveToNext()) {
				tag = new TagItem();
				tag.setTagId(cursor.getString(0));
				tag.setTagName(cursor.getString(1));				
			}
			cursor.close();
		}
		
		return tag;
	}

	
	/**
	 * Resolves a district id into [province, city, district], in that order, from the first row
	 * whose region_id matches. It returns null, not an empty list, when nothing matches; the
	 * indices follow the column order set in createCityTable.
	 */
	public List<TagItem> getAreaChain(String districtId) {
		List<TagItem> chain = null;
		
		if (database != null) {
			String sql = "select * from city where region_id = ?";
			
			Cursor cursor = database.rawQuery(sql, new String[] {String.valueOf(districtId)});
			
			if (cursor.moveToNext()) {
				chain = new ArrayList<TagItem>();
				
				
				TagItem province = new TagItem();
				province.setTagId(cursor.getString(4));
				province.setTagName(cursor.getString(5));
				chain.add(province);
				
				TagItem city = new TagItem();
				city.setTagId(cursor.getString(2));
				city.setTagName(cursor.getString(3));
				chain.add(city);
				
				TagItem district = new TagItem();
				district.setTagId(cursor.getString(0));
				district.setTagName(cursor.getString(1));
				chain.add(district);
			}
			cursor.close();
		}
		
		return chain;
	}
	
	/*
	 * user address	 
	 */
	
	public ArrayList<Address2> getUserAddresses(String userId) {
		
		// Rows whose _type is 1 (set by setDefaultAddress) sort ahead of those with 0.
		String sql = "select * from useraddress where "
				   + " _urid = ?"
				   + " order by _type desc";
				
		return queryUserAddresses(sql, new String[] {String.valueOf(userId)});
	}
	
	/**
	 * Columns are read by position: 3 _name, 4 _phone, 5 _regionid, 6 _street and 7 _type; _md5,
	 * _urid and _id at 0 to 2 are not read back.
	 */
	private ArrayList<Address2> queryUserAddresses(String sql, String[] args) {
		ArrayList<Address2> addresses = new ArrayList<Address2>();
		
		if (database != null) {
			
			Cursor cursor = database.rawQuery(sql, args);
			
			while (cursor.moveToNext()) {
				Address2 address = new Address2();
				
				address.setName(cursor.getString(3));
				address.setPhone(cursor.getString(4));
				
				// Each row runs its own getAreaChain query. If the region id cannot be resolved,
				// the address gets no province, city or district.
				List<TagItem> region = getAreaChain(cursor.getString(5));
				if (region != null && region.size() == 3) {
					address.setProvince(region.get(0));
					address.setCity(region.get(1));
					address.setDistrict(region.get(2));
				}
				
				address.setAddress(cursor.getString(6));
				
				// _type comes back as the extra string, mirroring insertAddress, which stores
				// extra in _type.
				address.setExtra(cursor.getString(7));
				
				addresses.add(address);
			}
			
			cursor.close();
		}
		
		return addresses;
	}
	
	/**
	 * The signature goes into _md5 and, together with the user id, is the key that updateAddress
	 * and deleteAddress match on. Exceptions are printed and otherwise ignored.
	 */
	public void insertAddress(String urId, Address2 address) {
		if (address == null || database == null) {
			return;
		}
		
		try {
			ContentValues values = new ContentValues();
			
			values.put("_urid", urId);
			
			values.put("_name", address.getName());
			values.put("_phone", address.getPhone());
			values.put("_regionid", address.getDistrictName());
			values.put("_street", address.getAddress());	
			values.put("_type", address.getExtra());
			values.put("_md5", address.getSignature());
			
			database.insert("useraddress", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * The md5 argument selects the row while the current signature is written to _md5, so an
	 * edited address is re-keyed under its new signature.
	 */
	public void updateAddress(String urId, String md5, Address2 address) {
		if (address == null || database == null) {
			return;
		}
		
		try {
			ContentValues values = new ContentValues();
			
			values.put("_urid", urId);
			
			values.put("_name", address.getName());
			values.put("_phone", address.getPhone());
			values.put("_regionid", address.getDistrictName());
			values.put("_street", address.getAddress());	
			values.put("_type", address.getExtra());
			values.put("_md5", address.getSignature());
			
			database.update("useraddress", values, 
							"_urid = ?"
						  + " and _md5 = ?", new String[] {String.valueOf(urId), String.valueOf(md5)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Matches on the address's current signature, so that signature must equal the _md5 stored for
	 * the row.
	 */
	public void deleteAddress(String urId, Address2 address) {
		if (address == null || database == null) {
			return;
		}
		
		try {
			
			String sql = "delete from useraddress where _md5 = ?"
						+ " and  _urid = ?";
			database.execSQL(sql, new Object[] {String.valueOf(address.getSignature()), String.valueOf(urId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets _type to 0 on all of the user's addresses, then marks this one with 1 through
	 * updateAddress, so afterwards only rows with this signature carry 1. As a side effect, the
	 * passed address's extra is changed to "1".
	 */
	public void setDefaultAddress(String urId, Address2 address) {
		if (address == null) {
			return;
		}
		
		try {			
			ContentValues values = new ContentValues();
			values.put("_type", 0);
			database.update("useraddress", values, "_urid = ?", new String[] {String.valueOf(urId)});
			
			address.setExtra("1");
			updateAddress(urId, address.getSignature(), address);
			
		} catch (Exception e) {		
		}
	}
}
