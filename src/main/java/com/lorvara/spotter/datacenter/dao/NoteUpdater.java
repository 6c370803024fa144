package com.lorvara.spotter.datacenter.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lorvara.spotter.datacenter.NoteInfo;

/**
 * Writes the state of a fetched note into the local note table (loco_Note).
 */
public class NoteUpdater {
	private final SQLiteDatabase db;

	public NoteUpdater(SQLiteDatabase db) {
		this.db = db;
	}

	/** Sets status and sync of the note's row; returns the rows changed, or -1 without a database. */
	public int update(NoteInfo note, int status, int sync) {
		if (db == null || note == null) return -1;
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("sync", sync);
		return db.update("loco_Note", values, "NOID=?", new String[] { String.valueOf(note.getNoId()) });
	}
}
