/*
 * Reads and writes the message-switch settings. Both calls share one listener, which parses a
 * SettingsResult and hands it to the overridable updateUIBySucess hook, or builds a server-return
 * error for updateUIByError. A put therefore has to answer with the same result type as a get.
 */
package com.dordator.android.Logic;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.model.response.SettingsResult;
import com.dordator.android.request.SettingRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

import java.util.List;

/**
 * 逻辑控制器 - 设置（消息开关）的获取与修改，获取也用于校验登录是否有效
 */
public class SettingLogic {
	private static final String TAG = "SettingLogic";

	public void get() {
		new SettingRequest().getSettings(getListener());
	}

	/**
	 * 修改消息开关
	 */
	public void update(List<SettingsResult.Setting> settings) {
		new SettingRequest().putSettings(settings, getListener());
	}

	private NewcgListener getListener() {
		return new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				SettingsResult result = null;
				try {
					result = new Gson().fromJson(response, SettingsResult.class);
				} catch (Exception e) {
					Log.log(TAG, e);
				}
				// Only the presence of rn is checked here, not its value, so any parsed reply with
				// a non-null rn reaches the success hook, which must judge rn itself.
				if (result != null && result.rn != null) {
					updateUIBySucess(result);
				} else {
					updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
				}
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}
		};
	}

	/**
	 * 更新界面
	 */
	public void updateUIBySucess(SettingsResult result) {}
	public void updateUIByError(RequestBaseResult result) {}
}
