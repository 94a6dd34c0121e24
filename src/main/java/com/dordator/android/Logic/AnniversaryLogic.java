/*
 * Sends one request and passes the raw response string, unparsed, to updateUIBySucess, or the
 * request layer's error to updateUIByError. Both hooks are empty until a caller overrides them.
 */
package com.dordator.android.Logic;

import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.AnniversaryRequest;
import com.dordator.android.requestclient.NewcgListener;

/**
 * 逻辑控制器 - 周年庆模块配置（原始 JSON 交给界面解析）
 */
public class AnniversaryLogic {

	public void getAnniversary() {
		new AnniversaryRequest().get(new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				updateUIBySucess(response);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}
		});
	}

	public void updateUIBySucess(String result) {}
	public void updateUIByError(RequestBaseResult result) {}
}
