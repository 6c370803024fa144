/*
 * Queues report records in report.db: insertRecord adds a row, loadRecords returns every row
 * together with its row id, and deleteRecords removes a batch by those ids. The helper is a lazily
 * built singleton on the application context. release closes it and drops the instance, so the
 * next getInstance reopens the database. The data methods are synchronized on the instance, so
 * inserts, loads and deletes from different threads run one at a time.
 */
package com.lorvara.spotter.datacenter.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvara.spotter.datacenter.ShareItem;

import java.util.ArrayList;
import java.util.List;

public class ReportDatabaseHelper extends SQLiteOpenHelper {
	
	private SQLiteDatabase database = null;
	
	private static final int DATABASE_VERSION = 1;
    private volatile static ReportDatabaseHelper instance = null;
    
    public static synchronized ReportDatabaseHelper getInstance(Context context) {           
        if (instance == null) {  
            synchronized (LocoDatabaseHelper.class) {  
                if (instance == null) {  
                    instance = new ReportDatabaseHelper(context.getApplicationContext());  
                }  
            }  
        }  
        return instance;  
    }
        
    /**
     * Nulling the handle makes loadRecords return an empty list after the helper is closed.
     */
    @Override
    public synchronized void close() {
    	super.close();
    	database = null;
    }
    
    public static void release() {
    	if (instance != null) {
    		instance.close();
    	}
    	instance = null;
    }
    
    private ReportDatabaseHelper(Context context) {
    	super(context, "report.db", null, DATABASE_VERSION);
    	
    	database = getWritableDatabase();
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		database = db;
		
		db.execSQL("CREATE TABLE IF NOT EXISTS report (_id integer PRIMARY KEY autoincrement, "
				 + "acttype integer, urid integer, uri varchar, contentJson varchar, extraJson varchar, creattime integer)");
	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
	}

	public synchronized void insertRecord(final ShareItem item) {
		try {
			ContentValues values = new ContentValues();
			
			// Field-to-column pairing. loadRecords reads it back the same way, with the row _id
			// going into id.
			values.put("acttype", item.actType);
			values.put("uri", item.path);
			values.put("contentJson", item.content);
			values.put("extraJson", item.title);
			values.put("creattime", item.timestamp);
			values.put("urid", item.urid);
			
			database.insert("report", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null list does nothing; an empty list opens and commits an empty transaction.
	 */
	public synchronized void deleteRecords(final List<ShareItem> items) {
		if (items != null) {
			
			database.beginTransaction();
			
			try {
				for (ShareItem item : items) {
					// id carries the _id set by loadRecords. All deletes commit together or
					// not at all.
					database.execSQL("delete from report where _id = " + item.id);
				}
				
				database.setTransactionSuccessful();
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
			}
		}
	}
	
	/**
	 * Reads every row with select *, relying on the column order from onCreate: 0 _id, 1 acttype,
	 * 2 urid, 3 uri, 4 contentJson, 5 extraJson, 6 creattime. On an error it prints the exception
	 * and returns whatever rows were read up to that point.
	 */
	public synchronized List<ShareItem> loadRecords() {
		List<ShareItem> list = new ArrayList<ShareItem>();
		
		try {
			if (database != null) {		
				Cursor cursor = database.rawQuery("select * from report", null);
				while (cursor.moveToNext()) {
					ShareItem item = new ShareItem();
					
					item.id = cursor.getInt(0);
					item.actType = cursor.getInt(1);
					item.urid = cursor.getInt(2);
					item.path = cursor.getString(3);
					item.content = cursor.getString(4);
					item.title = cursor.getString(5);
					item.timestamp = cursor.getInt(6);
					
					list.add(item);
				}
				cursor.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
}
