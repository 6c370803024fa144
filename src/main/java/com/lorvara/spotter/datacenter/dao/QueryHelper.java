/*
 * Runs a raw SQL query and returns each row as a map from column name to text, which the DAOs
 * parse back into their own types. Returns null when anything throws, and an empty list when no
 * rows match.
 */
package com.lorvara.spotter.datacenter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryHelper {

	private SQLiteDatabase db;

	public QueryHelper(SQLiteDatabase db) {
		this.db = db;
	}

	public List<Map<String, String>> query(String sql) {

		return query(sql, null);
	}

	public List<Map<String, String>> query(String sql, String[] selectionArgs) {

		List<Map<String, String>> data = null;

		try {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			data = new ArrayList<Map<String, String>>();

			while (cursor.moveToNext()) {
				Map<String, String> record = new HashMap<String, String>();
				int cols = cursor.getColumnCount();
				for (int i = 0; i < cols; i++) {
					String colName = cursor.getColumnName(i);
					String value = null;
					// Numbers become decimal text, so 42 gives "42" and 1.5 gives "1.5"; SQL NULL
					// hits the default branch and is stored as a null value.
					switch (cursor.getType(i)) {
					case Cursor.FIELD_TYPE_INTEGER:
						value = String.valueOf(cursor.getLong(i));
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						value = String.valueOf(cursor.getDouble(i));
						break;
					case Cursor.FIELD_TYPE_STRING:
						value = cursor.getString(i);
						break;
					case Cursor.FIELD_TYPE_BLOB:
						value = String.valueOf(cursor.getBlob(i));
						break;
					default:
						break;
					}
					record.put(colName, value);
				}
				data.add(record);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}

		return data;
	}

}
