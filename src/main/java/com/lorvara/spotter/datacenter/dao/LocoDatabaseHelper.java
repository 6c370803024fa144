/*
 * Owns a named SQLite database at schema version 4, holding tables for notes, addresses, search
 * history, groups, sync times, photo traces, an address image cache, photo posts and friends. One
 * instance is shared. Its constructor opens the writable database, so creation or upgrade runs
 * immediately, and getDatabase hands that handle to callers. close shuts the database and clears
 * the instance, so the next getInstance opens it again, under whatever name that call passes.
 */
package com.lorvara.spotter.datacenter.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocoDatabaseHelper extends SQLiteOpenHelper {
	static String TAG = "DataBaseHelper";
    private SQLiteDatabase database = null;
     
    /**
     * Set by getInstance and cleared by close; it stays null if the constructor throws, in which
     * case getInstance returns null.
     */
    private static LocoDatabaseHelper instance = null;
    
    /**
     * The name is used only when the instance is created; later calls with a different name get
     * the database that is already open.
     */
    public static LocoDatabaseHelper getInstance(Context context, String name) {           
        if (instance == null) {            
            synchronized (LocoDatabaseHelper.class) {            
                if (instance == null) {
                	try {
						instance = new LocoDatabaseHelper(context, name);
					} catch (Exception e) {
						e.printStackTrace();
						instance = null;
					}  
                }
            }
        }
        return instance;
    }
    
	private LocoDatabaseHelper(Context context, String name) {
		super(context, name, null, 4);
				
		this.database = getWritableDatabase();
		
	}
		
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			if (db == null) {
				db = database;
			}
		
			// All tables and indexes are created inside one try block, so a failure stops the
			// remaining statements. The three helper tables at the end are created here too, so a
			// fresh version-4 database matches an upgraded one.
			db.execSQL("CREATE TABLE IF NOT EXISTS [loco_Note] (id integer PRIMARY KEY autoincrement, NOID integer, Sticks integer," 
														     + " Title varchar, URID integer, Level integer, CreatedTime integer," 
														     + " landmark varchar, contents text, tags varchar," 
														     + " lat real, lng real, status integer, sync integer default 0);");
				
			db.execSQL("CREATE TABLE IF NOT EXISTS [loco_Address] (id integer primary key autoincrement, ABID int, URID int, landmark varchar, lat real, lng real, hash varchar, image varchar, status int, type int default 1, fnum int default 0, tag int default 0);");

			db.execSQL("CREATE TABLE IF NOT EXISTS [loco_SearchGeo] (id INTEGER PRIMARY KEY autoincrement, URID int, GeoName varchar(1024), GeoAddress TEXT," 
		  		   													 + " GeoLat REAL(8,5), GeoLng REAL(8,5), State INTEGER DEFAULT 1," 
		  		   													 + " UpdatedTime datetime);");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS [loco_Group] (id INTEGER PRIMARY KEY autoincrement, URID int, GRID int, GName varchar(256), members TEXT, status integer default 1, sync integer default 0);");
		  
			db.execSQL("CREATE TABLE IF NOT EXISTS [loco_Sync] (id INTEGER PRIMARY KEY autoincrement, URID int, synctime integer, type integer); ");			
		  
			db.execSQL("CREATE TABLE IF NOT EXISTS [loco_PhotoTrace] (id INTEGER PRIMARY KEY autoincrement," 
																   + " geohash7 varchar(7), geohash6 varchar(6), geohash5 varchar(5),"                            
																   + " lat real, lng real, state integer); ");			
			
			// These index statements have no IF NOT EXISTS, so this method expects a database
			// where the indexes do not yet exist.
			db.execSQL("CREATE INDEX index_UpdatedTime ON loco_SearchGeo (UpdatedTime ASC);");
			db.execSQL("CREATE INDEX index_CreatedTime ON loco_Note (CreatedTime ASC);");
			db.execSQL("CREATE INDEX index_lat ON loco_Note (lat ASC);");
			db.execSQL("CREATE INDEX index_lng ON loco_Note (lng ASC);");
			db.execSQL("CREATE INDEX index_status ON loco_Note (status ASC);");
			
			db.execSQL("CREATE INDEX index_trace_geo7 ON loco_PhotoTrace (geohash7 ASC);");
			db.execSQL("CREATE INDEX index_trace_geo6 ON loco_PhotoTrace (geohash6 ASC);");
			db.execSQL("CREATE INDEX index_trace_geo5 ON loco_PhotoTrace (geohash5 ASC);");
			
			createAddressImgCacheTable(db);
			
			createPhotoPostTable(db);
			
			createFriendTable(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step checks oldVersion on its own, so an old database passes through every later
		// step; going from 1 to 4 creates all three tables.
		if (oldVersion < 2) {
			createAddressImgCacheTable(db);
		}
		if (oldVersion < 3) {
			createPhotoPostTable(db);
		}
		if (oldVersion < 4) {
			createFriendTable(db);
		}
	}
	
	private void createAddressImgCacheTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS [loco_AddressImgCache] (key varchar, value varchar);");
		} catch (Exception e) {
		}
	}
	
	private void createPhotoPostTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS [loco_PhotoPost] (ctime integer, lat integer, lng integer, urid integer, count integer);");
		} catch (Exception e) {
		}
	}
	
	private void createFriendTable(SQLiteDatabase db) {
		try {
			// The drop recreates loco_Friend empty whenever this runs, including on an upgrade to
			// version 4.
			db.execSQL("drop table if exists loco_Friend");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS [loco_Friend] (id integer PRIMARY KEY autoincrement," 
		   			 + " URID integer, name varchar, furid integer, nickname varchar," 
		   			 + " common integer, status integer, sync integer default 0);");
		} catch (Exception e) {
		}
	}
	
	public SQLiteDatabase getDatabase() {
		return database;
		
	}
	
	/**
	 * Once instance is cleared, a later getInstance builds a new helper and reopens the database.
	 */
	@Override
	public synchronized void close() {
		super.close();
		if (database != null) {
			database.close(); 				
		}
		instance = null;
	}
}
