/*
 * Keeps the current user's friend list in loco_Friend, with each row scoped by the AppPreferences
 * user id and carrying status and sync flags. replaceAll clears that user's rows and reinserts a
 * list with both flags at 1, while saveFriend inserts or updates one friend keyed by furid. Reads
 * go through queryFriends, which turns QueryHelper's string maps into User objects.
 */
package com.lorvara.spotter.datacenter.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendDao {

	private SQLiteDatabase db = null;

	public FriendDao(SQLiteDatabase db) {

		this.db = db;
	}

	/**
	 * Sorted by name; an empty list, never null, comes back when nothing matches.
	 */
	public List<User> findBySyncStatus(Context context, int status, int sync) {

		return queryFriends("select * from loco_Friend where status = "
				+ status + " and sync = " + sync + " and URID = "
				+ AppPreferences.getUrid(context) + " order by name asc;");
	}

	/**
	 * The term is wrapped in % on both ends, so it matches anywhere in name or nickname, not just
	 * at the start: "an" finds both "Dana" and "Brian". Only rows with status and sync both 1 are
	 * searched.
	 */
	public List<User> searchFriends(Context context, String startOfName) {

		String term = escapeSql(startOfName);
		return queryFriends("select * from loco_Friend"
				+ " where status = 1 and sync = 1 and (name like '%"
				+ term + "%' or nickname like '%"
				+ term + "%') and URID = "
				+ AppPreferences.getUrid(context) + ";");
	}

	/**
	 * Writes one placeholder per friend, so three friends give "?,?,?" with their urids bound as
	 * arguments. A null or empty list drops the exclusion and lists every active, synced friend.
	 */
	public List<User> findExcluding(Context context, List<User> friends) {

		String furids = "";
		String[] args = null;
		if (friends != null && friends.size() > 0) {
			args = new String[friends.size()];
			for (int i = 0; i < friends.size(); i++) {
				furids += "?";
				args[i] = friends.get(i).getUrid();
				if (i != friends.size() - 1) {
					furids += ",";
				}
			}
		}

		String sql = "";

		if (!furids.equals("")) {
			sql = "select * from loco_Friend where status = 1 and URID = "
					+ AppPreferences.getUrid(context) + " and furid not in ("
					+ furids + ") and sync = 1 order by name asc;";
			return queryFriends(sql, args);
		} else {
			sql = "select * from loco_Friend where status = 1 and URID = "
					+ AppPreferences.getUrid(context)
					+ " and sync = 1 order by name asc;";
		}

		return queryFriends(sql);
	}

	/**
	 * The current user's rows are deleted first, with any failure ignored. Each friend is then
	 * inserted with status and sync 1 and gets its new row id. A null list leaves the table as it
	 * was.
	 */
	public void replaceAll(Context context, List<User> friends) {

		if (friends == null) {
			return;
		}

		if (db == null) {
			return;
		}

		try {
			String sql = "delete from loco_Friend where URID="
					+ AppPreferences.getUrid(context);
			db.execSQL(sql);
		} catch (Exception e) {
		}

		if (friends != null) {
			for (int i = 0; i < friends.size(); i++) {
				insertFriend(context, friends.get(i), 1, 1);
			}
		}
	}

	private void insertFriend(Context context, User friend, int status, int sync) {

		if (db == null || friend == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put("URID", AppPreferences.getUrid(context));
		values.put("furid", friend.getUrid());
		values.put("name", friend.getUsername());
		values.put("nickname", friend.getDisplayName());
		values.put("status", status);
		values.put("sync", sync);
		values.put("common", friend.getCommon());
		long rowId = db.insert("loco_Friend", null, values);
		if (rowId > 0) {
			friend.setId((int) rowId);
		}
	}

	/**
	 * Matches on furid for the current user only, binding furid as a parameter; null names are
	 * stored as empty strings. db is not checked here, which saveFriend does before calling.
	 */
	private void updateFriend(Context context, User friend, int status, int sync) {

		String furid = friend.getUrid();

		String sql = "update loco_Friend set name='"
				+ (friend.getUsername() == null ? "" : escapeSql(friend.getUsername())) + "', nickname='"
				+ (friend.getDisplayName() == null ? "" : escapeSql(friend.getDisplayName())) + "', status=" + status
				+ ", sync=" + sync + ", common=" + friend.getCommon()
				+ " where furid=? and URID="
				+ AppPreferences.getUrid(context) + ";";
		db.execSQL(sql, new Object[] { furid });
	}

	private List<User> queryFriends(String sql) {

		return queryFriends(sql, null);
	}

	private List<User> queryFriends(String sql, String[] args) {

		List<User> friends = new ArrayList<User>();
		if (db != null) {
			QueryHelper query = new QueryHelper(db);
			List<Map<String, String>> results = query.query(sql, args);
			if (results != null) {
				for (int i = 0; i < results.size(); i++) {
					User friend = new User();
					friend.setId(Integer.valueOf(results.get(i).get("id")));
					friend.setUrid(results.get(i).get("furid"));
					friend.setUsername(results.get(i).get("name"));
					friend.setNickname(results.get(i).get("nickname"));
					friend.setCommon(Integer.valueOf(results.get(i).get(
							"common")));
					friends.add(friend);
				}
			}
		}
		return friends;
	}

	/**
	 * Returns 1 after the insert or update and -1 when db or friend is null or a step throws;
	 * repeated calls for one furid do not add more rows.
	 */
	public int saveFriend(Context context, User friend, int status, int sync) {
		int ret = -1;
		if (db == null || friend == null) {
			return ret;
		}
		try {
			List<User> friends = queryFriends("SELECT * from loco_Friend where furid=?"
					+ " and URID="
					+ AppPreferences.getUrid(context) + ";",
					new String[] { friend.getUrid() });
			if (friends == null || friends.size() == 0) {
				insertFriend(context, friend, status, sync);
			} else {
				updateFriend(context, friend, status, sync);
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

		// For example, O'Neil becomes O''Neil, and null stays null.
		return value == null ? null : value.replace("'", "''");
	}

}
