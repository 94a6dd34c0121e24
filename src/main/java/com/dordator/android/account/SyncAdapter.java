/*
 * Mirrors calendars and events from a CalDAV server into the device calendar when the system
 * triggers a sync. onPerformSync builds a CaldavController from the current login, using a
 * password derived from the user name. It then starts CalendarAsyncTask, which walks principal,
 * home set and calendars and creates missing local calendars. The task inserts or updates events
 * by comparing eTags and deletes local events the server no longer lists. The controller, URIs and
 * lists are fields shared with the task, so the controller must be set before the task runs.
 */
package com.dordator.android.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.LogManager.CommonLogManager;
import com.dordator.android.R;
import com.dordator.android.calendar.CalendarManager;
import com.dordator.android.calendar.caldav.CaldavController;
import com.dordator.android.calendar.caldav.model.CalendarEvent;
import com.dordator.android.calendar.caldav.model.DavCalendar;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.auth.AuthenticationException;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
	Context context;
	private static final String TAG = "SyncAdapter";
	public static final String url = "https://calendar.example";
	List<DavCalendar> calendarList;
	List<CalendarEvent> eventList;
	Account account;
	URI userPrincipalUri;
	URI homeSetUri;
	CaldavController caldavController;
	/**
	 * Appended to the user name before hashing to form the CalDAV password.
	 */
	String pwdPadding = "PWD_PADDING_PLACEHOLDER";
	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		this.context = context;
		Log.log(TAG, "SyncAdapter Constructor...");
		CommonLogManager.getInstance().logInfo(TAG, "SyncAdapter构造方法");
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		this.account = account;
		Log.log(TAG, "正在同步...");
		CommonLogManager.getInstance().logInfo(TAG, "onPerformSync");
		try {
			LoginDao loginDao = new LoginDao(context);
			LoginInfo loginInfo = loginDao.getCurrentUser();
			// CalDAV密码："MOA-" + 大写MD5(用户名 + 填充串)
			String userNamePadding = loginInfo.userName + pwdPadding;
			String caldavPassword = Utils.encryptByMD5(userNamePadding);
			caldavPassword = caldavPassword.toUpperCase();
			caldavPassword = "MOA-" + caldavPassword;
			// Only MalformedURLException is caught; if it is thrown, caldavController keeps its
			// value from an earlier sync, or null on the first.
			caldavController = new CaldavController(loginInfo.userName, caldavPassword, url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// Makes the application's class loader this sync thread's context loader; syncing proceeds
		// only if a loader is then present.
		Thread.currentThread().setContextClassLoader(context.getClassLoader());
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (classLoader != null) {
			syncCalendar();
		} else {
			Log.log(TAG, "classLoader == null");
			CommonLogManager.getInstance().logInfo(TAG, "onPerformSync...classLoader == null");
		}
	}

	public void syncCalendar() { // 同步日程
		CalendarAsyncTask task = new CalendarAsyncTask();
		// execute returns at once, so onPerformSync finishes before the CalDAV work does; the task
		// runs on AsyncTask's default serial background executor.
		task.execute();
	}

	@SuppressLint("StaticFieldLeak")
    class CalendarAsyncTask extends AsyncTask<Void, Void, Boolean> {
		public CalendarAsyncTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.log(TAG, "开始同步...");
			CommonLogManager.getInstance().logInfo(TAG, "开始同步");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Discovery runs in order, and each step needs the previous result: the principal
				// URI gives the calendar home set, which gives the calendar list.
				userPrincipalUri = caldavController.getUserPrincipal();
				homeSetUri = caldavController.getCalendarHomes(userPrincipalUri);
				calendarList = caldavController.getCalendarsFromSet(homeSetUri);
				AccountManager mAccountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
				Account[] accounts = mAccountManager.getAccountsByType(context.getResources().getString(R.string.sync_account_type));
				for (DavCalendar calendar : calendarList) {
					Log.log(TAG, "calendar info : " + calendar.toString());
					CommonLogManager.getInstance().logInfo(TAG, "日历信息 : " + calendar.toString());
					if (calendar.getCalendarId(context) == -1) {
						CommonLogManager.getInstance().logInfo(TAG, "日历不存在，创建日历");
						// A result of -1 means no local calendar exists yet, and the new one is
						// created under the first sync account.
						calendar.createCalendar(context, accounts[0]);
					}
					else
						CommonLogManager.getInstance().logInfo(TAG, "日历已存在，不做任何操作");
					// The calendar's event listing is fetched first, then passed to getEvents,
					// which returns the events compared below.
					eventList = caldavController.getCalendarEvents(calendar.uri);
					List<CalendarEvent> events = caldavController.getEvents(calendar.uri, eventList);
					List<String> serverEventUriList = new ArrayList<>();
					CommonLogManager.getInstance().logInfo(TAG, "检查事件是否需要新建或更新");
					for (CalendarEvent event : events) {
						// A null local tag means there is no local copy, so the event is inserted.
						// A tag that differs from the server eTag means the event changed, so it
						// is updated. An equal tag leaves the event as is.
						String localEventTag = event.getLocalEventTag(context);
						if (localEventTag == null) {
							event.insertEvent(context, accounts[0]);
							Log.log(TAG, "新增本地日程..." + event.uri + ", tag = " + event.eTag + ", summary = " + event.summary);
							CommonLogManager.getInstance().logInfo(TAG, "新增本地日程..." + event.uri + ", tag = " + event.eTag + ", summary = " + event.summary);
						}
						else if (!localEventTag.equals(event.eTag)){
							event.updateEvent(context, accounts[0]);
							Log.log(TAG, "更新本地日程..." + event.uri + ", tag = " + event.eTag + ", summary = " + event.summary);
							CommonLogManager.getInstance().logInfo(TAG, "更新本地日程..." + event.uri + ", tag = " + event.eTag + ", summary = " + event.summary);
						}
						else {
                            Log.log(TAG, "已有本地日程..." + event.uri + ", tag = " + event.eTag + ", summary = " + event.summary);
                        }
						// Every server event URI is recorded, whichever branch ran, so
						// checkLocalEvents keeps that event.
						serverEventUriList.add(event.uri.toString());
					}
					CommonLogManager.getInstance().logInfo(TAG, "检查本地有没有需要删除的事件");
					checkLocalEvents(serverEventUriList, calendar.uri.toString());
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (AuthenticationException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			Log.log(TAG, "同步结束...");
			CommonLogManager.getInstance().logInfo(TAG, "同步结束...");
			saveLastSyncTime();
		}
	}

	private void saveLastSyncTime() {
	}

	/**
	 * Deletes local events of the given calendar whose sync id is missing from the server list.
	 * For example, server URIs A and B with local sync ids A and C delete only C. Matching is
	 * exact string equality, so sync ids must be stored in the same form as event.uri.toString().
	 */
	private void checkLocalEvents(List<String> serverEventUriList, String calendarURI) {
		CalendarManager calendarManager = new CalendarManager();
		List<String> eventSyncIdList = calendarManager.getAllCalendarSyncID(context, calendarURI);
		for (String syncId : eventSyncIdList) {
			if (!serverEventUriList.contains(syncId)) {
				int rows = calendarManager.deleteEventBySyncId(context, syncId);
				Log.log(TAG, "删除本地日程..." + syncId + ", rows = " + rows);
				CommonLogManager.getInstance().logInfo(TAG, "删除本地日程..." + syncId + ", rows = " + rows);
			}
		}
	}
}
