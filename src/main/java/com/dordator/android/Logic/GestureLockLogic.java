/*
 * Both save calls go through GestureLockRequest with listeners that forward the raw response or
 * the error to the same two empty hooks. An override therefore cannot tell from the hook alone
 * which request answered.
 */
package com.dordator.android.Logic;

import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.GestureLockRequest;
import com.dordator.android.requestclient.NewcgListener;

/**
 * 逻辑控制器 - 手势密码保存到服务器（返回 {"gesture": GestureLockEntity 或 null}）
 */
public class GestureLockLogic {

	/**
	 * 保存手势密码，空串为关闭
	 */
	public void saveGesture(String secretKey) {
		new GestureLockRequest().save(secretKey, getListener());
	}

	/**
	 * 保存上锁的模块
	 *
	 * @param moduleList 模块id，逗号分隔
	 */
	public void saveModule(String moduleList) {
		new GestureLockRequest().module(moduleList, getListener());
	}

	/**
	 * A new listener is built per call, but each one routes to the same two hooks.
	 */
	private NewcgListener getListener() {
		return new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				updateUIBySucess(response);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}
		};
	}

	public void updateUIBySucess(String response) {}
	public void updateUIByError(RequestBaseResult result) {}
}
