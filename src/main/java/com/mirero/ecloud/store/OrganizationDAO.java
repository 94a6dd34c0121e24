/*
 * Stores users in im_user and each user's common contacts and common groups. Every call fetches
 * the writable database from the shared DatabaseHelper. saveUser and updateOnlineStatus upsert by
 * running an update keyed on user_id and inserting only when no row matched. The two getters
 * return a fallback value for users they do not know.
 */
package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirero.ecloud.ECloudApp;

import java.util.Map;

/**
 * IM 用户（im_user）和常用联系人、常用群组的存取。
 */
public class OrganizationDAO {

	private static OrganizationDAO instance;

	public static synchronized OrganizationDAO getInstance() {
		if (instance == null) {
			instance = new OrganizationDAO();
		}
		return instance;
	}

	/**
	 * Each call asks the helper again, and SQLiteOpenHelper hands back its already-open database
	 * after the first open.
	 */
	private SQLiteDatabase db() {
		return DatabaseHelper.getInstance(ECloudApp.i()).getWritableDatabase();
	}

	/** 记下（或更新）一个用户的名字和账号 */
	public void saveUser(int userid, String username, String usercode) {
		// If usercode is null it is left out of the values, so an update keeps the stored
		// usercode.
		ContentValues v = new ContentValues();
		v.put("user_id", userid);
		v.put("username", username);
		if (usercode != null) {
			v.put("usercode", usercode);
		}
		SQLiteDatabase db = db();
		// An update that matches 0 rows means the user is new, so the insert then creates the row
		// with the same values.
		if (db.update(DatabaseHelper.TABLE_USER, v, "user_id = ?", new String[] {String.valueOf(userid)}) == 0) {
			db.insert(DatabaseHelper.TABLE_USER, null, v);
		}
	}

	/** 用户名，不认识的用户返回 null */
	public String getUserName(int userid) {
		Cursor c = db().rawQuery("SELECT username FROM im_user WHERE user_id = ?", new String[] {String.valueOf(userid)});
		try {
			// An unknown user gives an empty cursor, so moveToFirst fails and the method returns
			// null. The cursor is closed in either case.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** 在线状态：userid → 状态（0 离线，1 在线） */
	public void updateOnlineStatus(Map<Integer, Integer> status) {
		SQLiteDatabase db = db();
		// Each entry is upserted on its own. A user seen here for the first time gets a row with
		// only user_id and online_status set.
		for (Map.Entry<Integer, Integer> e : status.entrySet()) {
			ContentValues v = new ContentValues();
			v.put("online_status", e.getValue());
			v.put("user_id", e.getKey());
			if (db.update(DatabaseHelper.TABLE_USER, v, "user_id = ?", new String[] {String.valueOf(e.getKey())}) == 0) {
				db.insert(DatabaseHelper.TABLE_USER, null, v);
			}
		}
	}

	public int getOnlineStatus(int userid) {
		Cursor c = db().rawQuery("SELECT online_status FROM im_user WHERE user_id = ?", new String[] {String.valueOf(userid)});
		try {
			// A user with no row reads as 0, the same value as offline.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public void addCommonContact(int userid, int contactid) {
		ContentValues v = new ContentValues();
		v.put("userid", userid);
		v.put("contactid", contactid);
		// With CONFLICT_IGNORE, adding an existing (userid, contactid) pair leaves the old row in
		// place and raises no error.
		db().insertWithOnConflict(DatabaseHelper.TABLE_COMMON_CONTACT, null, v, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void addCommonGroup(int userid, String groupid, String groupname) {
		ContentValues v = new ContentValues();
		v.put("userid", userid);
		v.put("groupid", groupid);
		v.put("groupname", groupname);
		// With CONFLICT_REPLACE, an existing (userid, groupid) row is deleted and a new one is
		// inserted with the new name and a new _id.
		db().insertWithOnConflict(DatabaseHelper.TABLE_COMMON_GROUP, null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateCommonGroupName(int userid, String groupid, String groupname) {
		ContentValues v = new ContentValues();
		v.put("groupname", groupname);
		// The name changes only if the row already exists; when nothing matches, nothing is
		// inserted.
		db().update(DatabaseHelper.TABLE_COMMON_GROUP, v, "userid = ? AND groupid = ?",
				new String[] {String.valueOf(userid), groupid});
	}
}
