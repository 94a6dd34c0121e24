package com.mirero.ecloud.store;

import android.database.Cursor;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ec.model.Platform;

/**
 * 服务号（im_platform）的读取。
 */
public class PlatFormDao {

	private static PlatFormDao instance;

	public static synchronized PlatFormDao getInstance() {
		if (instance == null) {
			instance = new PlatFormDao();
		}
		return instance;
	}

	/** 按服务号编号取服务号，没有时返回 null */
	public Platform getServivce(int id) {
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
