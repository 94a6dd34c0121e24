/*
 * Writes and reads service-account rows in im_platform, keyed by the id the caller passes. save
 * replaces the whole row, and getService turns one row into a Platform object or returns null.
 */
package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ec.model.Platform;

/**
 * 服务号（im_platform）的存取。
 */
public class PlatFormDao {

	private static PlatFormDao instance;

	public static synchronized PlatFormDao getInstance() {
		if (instance == null) {
			instance = new PlatFormDao();
		}
		return instance;
	}

	/** 记下（或更新）一个服务号（1026） */
	public void save(int id, String pid, String title, String desc) {
		// imgpath is not put into the values. Because a replace deletes the old row first, saving
		// again clears any stored imgpath.
		ContentValues v = new ContentValues();
		v.put("_id", id);
		v.put("pid", pid);
		v.put("title", title);
		v.put("description", desc);
		DatabaseHelper.getInstance(ECloudApp.i()).getWritableDatabase().insertWithOnConflict(DatabaseHelper.TABLE_PLATFORM,
				null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 按服务号编号取服务号，没有时返回 null */
	public Platform getService(int id) {
		// The columns are read back by position, so the SELECT order 0–4 must match the getters
		// that follow.
		Cursor c = DatabaseHelper.getInstance(ECloudApp.i()).getWritableDatabase().rawQuery(
				"SELECT _id, pid, title, description, imgpath FROM im_platform WHERE _id = ?",
				new String[] {String.valueOf(id)});
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			Platform p = new Platform();
			p.setId(c.getInt(0));
			p.setPid(c.getString(1));
			p.setTitle(c.getString(2));
			p.setDesc(c.getString(3));
			p.setImgpath(c.getString(4));
			return p;
		} finally {
			c.close();
		}
	}
}
