/*
 * Fetches the signed-in user's profile, writes it into the local contact table and then passes it
 * to updateUIBySucess. Failures go to updateUIByError; both hooks are empty and meant to be
 * overridden. A response counts as valid only when it parses and its rn field equals "1". The
 * database write happens before the success hook runs, so an override already sees the updated
 * contact table.
 */
package com.dordator.android.Logic;

import android.content.Context;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.model.MyProfileEntity;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.MyProfileRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

/**
 * 逻辑控制器 - 获取个人资料，并写入本地联系人表
 */
public class MyProfileLogic {
	private static final String TAG = "MyProfileLogic";
	private static final String TAG_REQUEST_GET = "MyProfileGet";

	private Context mContext;

	public MyProfileLogic(Context mContext) {
		this.mContext = mContext;
	}

	public void profile() {
		MyProfileRequest request = new MyProfileRequest(mContext);
		request.myProfileGet(TAG_REQUEST_GET, new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				MyProfileEntity profile = null;
				try {
					profile = new Gson().fromJson(response, MyProfileEntity.class);
				} catch (Exception e) {
					Log.log(TAG, e);
				}
				if (profile == null || !"1".equals(profile.rn)) {
					updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
					return;
				}
				// 本人的联系人记录：有则更新，无则插入
				ContactDao dao = new ContactDao(mContext);
				// The lookup is by the profile id, so a repeated fetch updates the existing row
				// instead of inserting a second one.
				Contact contact = dao.queryUserIdData(profile.id);
				if (contact != null) {
					dao.updateProfile(contact, profile);
				} else {
					dao.insertProfile(profile);
				}
				updateUIBySucess(profile);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}
		});
	}

	/**
	 * 更新界面
	 */
	public void updateUIBySucess(MyProfileEntity profile) {}
	public void updateUIByError(RequestBaseResult result) {}
}
