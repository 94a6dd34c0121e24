/*
 * Sends attendance calls to the server. The reads cover whether attendance can be used, check-in
 * locations (all, or for one date), the user's records, the configuration and the approval count.
 * The writes post check-in records and marks. Every method builds one Volley string request, tags
 * it with the class TAG so all attendance traffic can be cancelled as a group, and adds it to the
 * inherited queue; results reach the caller only through the listener. The four write methods all
 * POST JSON to the same record URL and differ in the fields they send. Log calls are wrapped so a
 * logging exception is printed and the request still goes out.
 */
package com.dordator.android.request;

import android.content.Context;

import com.android.volley.Request.Method;
import com.dordator.android.LogManager.LogManager;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;
import com.dordator.android.utility.Utils;
import com.google.gson.JsonObject;

public class AttendanceRequest extends HuaxiaBaseRequest {
	// to display log on the console
	public static final String TAG = "AttendanceRequest";

	/**
	 * Asks whether attendance can be used. Like the other GETs here, it sends a null body and
	 * leaves parsing of the reply to the listener.
	 */
	public void getIsCanUse(final NewcgListener listener) {
		String url = GlobalPamas.ATTENDANCE_IS_CAN_USE;

		NewcgStringRequest request = new NewcgStringRequest(Method.GET, url, null, listener.SuccessListener(),
				listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}

	/** 获取考勤位置 */
	public void getLocation(final NewcgListener listener) {
		// If the log manager throws, the exception is only printed, so a logging problem never
		// stops the request below.
		try {
			LogManager.getInstance().logInfo(TAG, "getLocation");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = GlobalPamas.ATTENDANCE_LOCATION_URL;

		NewcgStringRequest request = new NewcgStringRequest(Method.GET, url, null, listener.SuccessListener(),
				listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}

	/** 按日期获取考勤位置 */
	public void getLocationFromTime(final NewcgListener listener, String time) {
		try {
			LogManager.getInstance().logInfo(TAG, "getLocationFromTime...time = " + time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The date is appended as given; for time T the URL is ATTENDANCE_LOCATION_URL?date=T. A
		// null time is concatenated as the text null.
		String url = GlobalPamas.ATTENDANCE_LOCATION_URL + "?date=" + time;

		NewcgStringRequest request = new NewcgStringRequest(Method.GET, url, null, listener.SuccessListener(),
				listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}

	/** 获取个人考勤记录 */
	public void getRecord(final NewcgListener listener) {
		String url = GlobalPamas.ATTENDANCE_GET_RECORD_URL;

		NewcgStringRequest request = new NewcgStringRequest(Method.GET, url, null, listener.SuccessListener(),
				listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}

	/** 获取考勤配置 */
	public void getConfig(final NewcgListener listener) {
		String url = GlobalPamas.ATTENDANCE_GET_CONFIG_URL;

		NewcgStringRequest request = new NewcgStringRequest(Method.GET, url, null, listener.SuccessListener(),
				listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * 上传考勤记录
	 *
	 * @param listener
	 *            进行相关回调
	 * @param locationId
	 *            位置id
	 * @param isFirstSignIn
	 *            true：上班打卡；false：下班打卡
	 * @param dateTime
	 *            打卡时间
	 */
	public void postRecord(final Context context, final NewcgListener listener, final int locationId,
			final boolean isFirstSignIn, final String dateTime) {
		try {
			LogManager.getInstance().logInfo(TAG, "postRecord...locationId = " + locationId + ", isFirstSignIn = "
					+ isFirstSignIn + ", dateTime = " + dateTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These defaults are kept if a lookup throws. Because getIMEI runs first, an exception
		// there skips getDevice too, and both fields are sent as unknown.
		String IMEI = "unknown";
		String device = "unknown";
		try {
			IMEI = Utils.getIMEI(context);
			device = Utils.getDevice();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = GlobalPamas.ATTENDANCE_POST_RECORD_URL;

		JsonObject jsonBody = new JsonObject();
		// postRecord, updatedMark and updateRecord send status 0, while addMark sends status 2.
		jsonBody.addProperty("status", 0);
		jsonBody.addProperty("location_id", locationId);
		// true maps to sign 1 and false to sign 2, so a call with isFirstSignIn false posts sign
		// 2.
		jsonBody.addProperty("sign", isFirstSignIn ? 1 : 2);
		jsonBody.addProperty("phone_type", device);
		jsonBody.addProperty("phone_sign", IMEI);
		jsonBody.addProperty("datetimes", dateTime);

		// Gson writes the properties in insertion order. For locationId 5 and a first sign-in the
		// body starts {"status":0,"location_id":5,"sign":1,... and then carries the device,
		// identifier and time fields.
		NewcgStringRequest request = new NewcgStringRequest(Method.POST, url, jsonBody.toString(),
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);

	}

	/**
	 * 标记异常记录
	 *
	 * @param listener
	 *            相关回调
	 * @param recordId
	 *            修改的记录id
	 * @param isFirstSignIn
	 *            true:上班状态; false:下班状态
	 * @param mark
	 *            标记原因
	 */
	public void updatedMark(final NewcgListener listener, final int recordId, final boolean isFirstSignIn,
			final String mark) {
		try {
			LogManager.getInstance().logInfo(TAG,
					"postRecord...recordId = " + recordId + ", isFirstSignIn = " + isFirstSignIn + ", mark = " + mark);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Posts to the same URL as postRecord. This body carries the record id, status, sign and
		// mark, but no location, device or time fields.
		String url = GlobalPamas.ATTENDANCE_POST_RECORD_URL;

		JsonObject jsonBody = new JsonObject();
		// The id names the record being marked, so a different recordId changes which record the
		// mark applies to.
		jsonBody.addProperty("id", recordId);
		jsonBody.addProperty("status", 0);
		jsonBody.addProperty("sign", isFirstSignIn ? 1 : 2);
		jsonBody.addProperty("mark", mark);

		NewcgStringRequest request = new NewcgStringRequest(Method.POST, url, jsonBody.toString(),
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * 增加异常记录
	 *
	 * @param listener
	 *            相关回调
	 * @param isFirstSignIn
	 *            true:上班状态; false:下班状态
	 * @param mark
	 *            标记原因
	 */
	public void addMark(final NewcgListener listener, final boolean isFirstSignIn, final String mark) {
		String url = GlobalPamas.ATTENDANCE_POST_RECORD_URL;

		JsonObject jsonBody = new JsonObject();
		// Unlike the other writes, this body has no id, sends status 2, and carries only sign and
		// mark.
		jsonBody.addProperty("status", 2);
		jsonBody.addProperty("sign", isFirstSignIn ? 1 : 2);
		jsonBody.addProperty("mark", mark);

		NewcgStringRequest request = new NewcgStringRequest(Method.POST, url, jsonBody.toString(),
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * 更新考勤记录
	 *
	 * @param listener
	 *            相关回调
	 * @param recordId
	 *            更新的记录id
	 * @param locationId
	 *            位置id
	 * @param isFirstSignIn
	 *            true：上班打卡；false：下班打卡
	 * @param dateTime
	 *            更改后打卡时间
	 */
	public void updateRecord(final Context context, final NewcgListener listener, final int recordId,
			final int locationId, final boolean isFirstSignIn, final String dateTime) {
		try {
			LogManager.getInstance().logInfo(TAG, "postRecord...recordId = " + recordId + ", locationId = " + locationId
					+ ", isFirstSignIn = " + isFirstSignIn + ", dateTime = " + dateTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = GlobalPamas.ATTENDANCE_POST_RECORD_URL;

		// Same fallback as in postRecord: a failed lookup leaves unknown in one or both device
		// fields instead of aborting the update.
		String IMEI = "unknown";
		String device = "unknown";
		try {
			IMEI = Utils.getIMEI(context);
			device = Utils.getDevice();
		} catch (Exception e) {
			e.printStackTrace();
		}

		JsonObject jsonBody = new JsonObject();
		// The body is postRecord's body plus the id of the record to change, so the new location
		// and time are tied to that record.
		jsonBody.addProperty("id", recordId);
		jsonBody.addProperty("status", 0);
		jsonBody.addProperty("location_id", locationId);
		jsonBody.addProperty("sign", isFirstSignIn ? 1 : 2);
		jsonBody.addProperty("phone_type", device);
		jsonBody.addProperty("phone_sign", IMEI);
		jsonBody.addProperty("datetimes", dateTime);

		NewcgStringRequest request = new NewcgStringRequest(Method.POST, url, jsonBody.toString(),
				listener.SuccessListener(), listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}

	/**
	 * 考勤审核数量
	 */
	public void getApprovalNum(final NewcgListener listener) {
		// A GET for the attendance approval count, under the same class tag as every other call
		// here.
		String url = GlobalPamas.ATTENDANCE_APPROVAL_NUM_URL;
		NewcgStringRequest request = new NewcgStringRequest(Method.GET, url, null, listener.SuccessListener(),
				listener.ErrorListener());
		request.setTag(TAG);
		queue.add(request);
	}
}
