/*
 * Keeps the local frequent-contact table in step with the server and posts additions and removals.
 * A sync pulls changes since a date, deletes rows the server flags as deleted, and rebuilds every
 * other entry from the local Contact row for the same person, skipping people absent from the
 * local directory. Each operation reports through its own pair of empty hooks, and a successful
 * sync passes the reply's time value to requestUpdateOk.
 */
package com.dordator.android.Logic;

import android.content.Context;

import com.dordator.android.DBmodel.Common;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.CommonDao;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.model.response.FrequentContactResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.ContactsCommonRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

/**
 * 逻辑控制器 - 常用联系人：同步到本地、增加、删除
 */
public class ContactsCommonLogic {
	private static final String TAG = "ContactsCommonLogic";

	/**
	 * The Context is used only to open CommonDao and ContactDao during a sync.
	 */
	private Context mContext;

	public ContactsCommonLogic(Context context) {
		mContext = context;
	}

	/**
	 * 取 date 之后服务器上变动的常用联系人，写入本地常用联系人表
	 */
	public void getUpdateCommon(String date) {
		new ContactsCommonRequest().commonGet(TAG, date, new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				FrequentContactResult result = parse(response);
				// A reply without a list counts as failed: nothing is written and requestUpdateOk
				// is not called.
				if (result == null || result.list == null) {
					requestUpdateError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
					return;
				}
				CommonDao commonDao = new CommonDao(mContext);
				ContactDao contactDao = new ContactDao(mContext);
				for (FrequentContactResult.FrequentContact item : result.list) {
					// Deletion is keyed by item.id, the server's frequent-contact ID, while the
					// contact lookup below uses item.user_id, the person.
					if (item.is_delete == 1) {
						commonDao.delete(item.id);
						continue;
					}
					Contact contact = contactDao.queryUserIdData(item.user_id);
					if (contact == null) {
						continue;// 本地通讯录还没有这个人
					}
					// 已有同一联系人的行时覆盖，否则新增
					commonDao.updateDate(commonDao.data(contact, item.id));
				}
				// This is reached after every item has been handled, even when some were skipped.
				// result.time is passed as is and may be null if the reply lacks it.
				requestUpdateOk(result.time);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				requestUpdateError(result);
			}
		});
	}

	/**
	 * 增加常用联系人，成功后 common 带上服务器的常用联系人id
	 */
	public void postCommon(final Common common) {
		// The request sends the person's ID (common.id), not detail_common_id, which is still
		// unknown until the server answers.
		new ContactsCommonRequest().commonPost(String.valueOf(common.id), new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				FrequentContactResult result = parse(response);
				if (result == null) {
					requestPostError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
					return;
				}
				// The caller's Common is changed in place but not saved here. Storing it with the
				// new server ID is left to the requestPostOk override.
				common.detail_common_id = result.id;
				requestPostOk(common);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				requestPostError(result);
			}
		});
	}

	/**
	 * 删除常用联系人
	 *
	 * @param id 常用联系人id（detail_common_id）
	 */
	public void deleteCommon(int id, final Common common) {
		// The request uses only id, and common is read only for its name in the log line. The
		// response body is not parsed, so any successful reply counts as deleted.
		new ContactsCommonRequest().commonDelete(id, new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				Log.log(TAG, "删除常用联系人：" + common.all_name);
				requestDeleteOk();
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				requestDeleteError(result);
			}
		});
	}

	/**
	 * This follows the same rule as ContactAllLogic.getContent: null on a parse exception or on a
	 * msg other than "ok".
	 */
	private FrequentContactResult parse(String response) {
		try {
			FrequentContactResult result = new Gson().fromJson(response, FrequentContactResult.class);
			if (result != null && "ok".equals(result.msg)) {
				return result;
			}
		} catch (Exception e) {
			Log.log(TAG, e);
		}
		return null;
	}

	public void requestUpdateOk(String date) {}
	public void requestUpdateError(RequestBaseResult result) {}
	public void requestPostOk(Common common) {}
	public void requestPostError(RequestBaseResult result) {}
	public void requestDeleteOk() {}
	public void requestDeleteError(RequestBaseResult result) {}
}
