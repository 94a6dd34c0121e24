/*
 * Requests the level-visibility settings through SettingRequest and parses them into
 * LevelAuthResult. Only a reply that parses and has msg "ok" reaches getLevelAuthSucess; anything
 * else reaches getLevelAuthError as a server-return error.
 */
package com.dordator.android.Logic;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.LevelAuthResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.SettingRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

/**
 * 逻辑控制器 - 组织架构分级（可见职级范围）
 */
public class LevelAuthLogic {
	private static final String TAG = "LevelAuthLogic";

	public void getLevelAuth() {
		new SettingRequest().getLevelAuth(new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				LevelAuthResult result = null;
				try {
					result = new Gson().fromJson(response, LevelAuthResult.class);
				} catch (Exception e) {
					Log.log(TAG, e);
				}
				if (result != null && "ok".equals(result.msg)) {
					// Nothing is stored; the parsed object goes straight to the hook.
					getLevelAuthSucess(result);
				} else {
					getLevelAuthError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
				}
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				// A network failure passes the request layer's result on unchanged.
				getLevelAuthError(result);
			}
		});
	}

	public void getLevelAuthSucess(LevelAuthResult result) {}
	public void getLevelAuthError(RequestBaseResult result) {}
}
