package com.mirero.ecloud.utils;

import android.util.Log;

/**
 * IM 调试日志：掉线/丢消息相关、数据库升级相关和一般日志分别用自己的标签。
 */
public final class DBLog {

	private static final String TAG_LOSE = "IM-lose";
	private static final String TAG_V39 = "IM-db";

	private DBLog() {
	}

	/** 连接、掉线和消息丢失相关 */
	public static void writeLoseMesage(String msg) {
		Log.i(TAG_LOSE, msg);
	}

	/** 数据库复制与升级相关 */
	public static void write_V39_Mesage(String msg) {
		Log.i(TAG_V39, msg);
	}

	public static void HXlog(String tag, String msg) {
		Log.i(tag == null || tag.length() == 0 ? "IM" : tag, msg);
	}
}
