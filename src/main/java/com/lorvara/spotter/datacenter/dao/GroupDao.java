/*
 * Stores the current user's groups in loco_Group, with each row scoped by the AppPreferences user
 * id and holding the members as a JSON array string plus status and sync flags. saveGroup uses the
 * group name as the key, inserting or updating one row. replaceAll clears the user's rows before
 * inserting a whole list with both flags at 1. queryGroups rebuilds Group objects, parsing the
 * members JSON.
 */
package com.lorvara.spotter.datacenter.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.Group;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GroupDao {

	private SQLiteDatabase db = null;

	public GroupDao(SQLiteDatabase db) {

		this.db = db;
	}

	/**
	 * Returns null, not an empty list, when db is null or the query fails.
	 */
	public List<Group> findBySyncStatus(Context context, int status, int sync) {

		return queryGroups("select * from loco_Group where status = " + status
				+ " and sync = " + sync + " and URID = "
				+ AppPreferences.getUrid(context) + ";");
	}
	
	/**
	 * Filters on the GRID column set from getGridId, not on the local row id.
	 */
	public List<Group> findByGroupId(Context context, int groupId) {

		return queryGroups("select * from loco_Group where status = 1 and sync = 1 and GRID = "
				+ groupId + " and URID = "
				+ AppPreferences.getUrid(context) + ";");
	}

	public void replaceAll(Context context, List<Group> groups) {

		if (groups == null) {
			return;
		}

		if (db == null) {
			return;
		}

		try {
			String sql = "delete from loco_Group where URID="
					+ AppPreferences.getUrid(context);
			db.execSQL(sql);
		} catch (Exception e) {
		}

		if (groups != null) {
			for (int i = 0; i < groups.size(); i++) {
				insertGroup(context, groups.get(i), 1, 1);
			}
		}
	}

	/**
	 * The new row id replaces the group's id only when the insert succeeds, since insert returns
	 * -1 on failure.
	 */
	private void insertGroup(Context context, Group group, int status, int sync) {

		if (db == null || group == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("URID", AppPreferences.getUrid(context));
		values.put("GRID", group.getGridId());
		values.put("GName", group.getGroupName());
		values.put("members", group.membersToJson().toString());
		values.put("status", status);
		values.put("sync", sync);
		long rowId = db.insert("loco_Group", null, values);
		if (rowId > 0) {
			group.setGroupId((int) rowId);
		}
	}

	/**
	 * Matches the row by name and current user and never changes the name; for example, Bob's is
	 * matched as 'Bob''s'.
	 */
	public void updateGroup(Context context, Group group, int status, int sync) {

		String sql = "update loco_Group set GRID=" + group.getGridId()
				+ ", status=" + status + ", sync=" + sync + ", members='"
				+ escapeSql(group.membersToJson().toString())
				+ "'  where GName='" + escapeSql(group.getGroupName())
				+ "'  and URID=" + AppPreferences.getUrid(context) + ";";
		db.execSQL(sql);
	}

	/**
	 * A members value that cannot be parsed has its exception swallowed, and the group is still
	 * added; a null id, URID or GRID throws.
	 */
	private List<Group> queryGroups(String sql) {

		List<Group> groups = null;
		if (db != null) {
			QueryHelper query = new QueryHelper(db);
			List<Map<String, String>> results = query.query(sql);
			if (results != null) {
				groups = new ArrayList<Group>();
				for (int i = 0; i < results.size(); i++) {
					Group group = new Group();
					group.setGroupId(Integer.valueOf(results.get(i).get("id")));
					group.setUserId(Integer.valueOf(results.get(i).get("URID")));
					group.setGroupName(results.get(i).get("GName"));
					try {
						group.parseMembers(new JSONArray(results.get(i).get(
								"members")));
					} catch (Exception e) {

					}
					group.setGridId(Integer.valueOf(results.get(i).get("GRID")));
					groups.add(group);
				}
			}
		}
		return groups;
	}

	/**
	 * Returns 1 after insert or update, and -1 when db, group or its name is null or a step
	 * throws.
	 */
	public int saveGroup(Context context, Group group, int status, int sync) {

		int ret = -1;
		if (db == null || group == null || group.getGroupName() == null) {
			return ret;
		}
		try {
			List<Group> groups = queryGroups("SELECT * from loco_Group where GName='"
					+ escapeSql(group.getGroupName()) + "' "
					+ " and URID="
					+ AppPreferences.getUrid(context) + ";");

			if (groups == null || groups.size() == 0) {
				insertGroup(context, group, status, sync);
			} else {
				updateGroup(context, group, status, sync);
				// The update matched by name, so the group takes the id of the row found above.
				group.setGroupId(groups.get(0).getGroupId());
			}
			ret = 1;
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {

		return value == null ? null : value.replace("'", "''");
	}

}
