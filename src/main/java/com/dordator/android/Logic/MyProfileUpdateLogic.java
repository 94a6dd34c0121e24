/*
 * Sends signature and address changes to the server and, when the reply parses with msg "ok",
 * copies them into the local contact record and calls updatePf; any other outcome reaches
 * updateUIByError. setHXIMopen toggles IM access and hands the raw reply to updateHXIM. Both
 * requests and the local update use the context given to the constructor.
 */
package com.dordator.android.Logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.MyProfileRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

/**
 * 逻辑控制器 - 更新个人资料
 */
public class MyProfileUpdateLogic {
	//标签，打印日志时用
	private final String TAG = "MyProfileUpdateLogic";
	private Context mContext;

	public MyProfileUpdateLogic(Context mContext) {
		this.mContext = mContext;
	}

	@SuppressLint("NewApi")
	public void updateProfile(int userID, final String signature, final String addr) {
		MyProfileRequest request = new MyProfileRequest(mContext);
		request.myProfilePut(signature, addr, new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				RequestBaseResult result = null;
				try {
					if (!response.isEmpty()) {
						Gson g = new Gson();
						result = g.fromJson(response, RequestBaseResult.class);
						Log.log(TAG, "修改个人信息" + result.msg);

						// The local row is changed only after the server accepted the edit, so a
						// rejected update leaves local data untouched.
						if ("ok".equals(result.msg)) {
							ContactDao dao = new ContactDao(mContext);
							dao.updateProfile(signature, addr);
						}
					}
				} catch (Exception e) {
					// If the local update throws after an "ok" reply, result still holds "ok", so
					// updatePf runs anyway.
					Log.log(TAG, e);
				}

				// updatePf runs only when the server answered msg "ok".
				if (result != null && "ok".equals(result.msg)) {
					updatePf();
				} else {
					// An empty body, a parse failure or a rejected update is reported as HTTP_ERROR_SERVER_RETURN.
					updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
				}
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}
		});
	}

	/**
	 * 是否允许IM通信
	 */
	@SuppressLint("NewApi")
	public void setHXIMopen(int open){
		MyProfileRequest request = new MyProfileRequest(mContext);
		request.setHXIMopen(open, new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				// The reply is not parsed here; updateHXIM gets the body as received.
				updateHXIM(response);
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

	public void updateUIByError(RequestBaseResult result){}
	public void updatePf(){}
	public void updateHXIM(String response){}
}
