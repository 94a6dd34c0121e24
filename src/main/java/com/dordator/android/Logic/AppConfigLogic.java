/*
 * Requests the app configuration, feeds a successful body into the application's runtime config
 * data, then passes the same body to updateUIBySucess; errors go straight to updateUIByError.
 */
package com.dordator.android.Logic;

import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.AppConfigRequest;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.requestclient.NewcgListener;

/**
 * APP配置接口
 * */
public class AppConfigLogic {

    private static final String TAG = "AppConfigLogic";

    /**
     * 获取APP配置内容
     * */
    public void getAppConfig() throws Exception {
        AppConfigRequest request = new AppConfigRequest();
        request.getConfig(new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                // 1、更新apprunTime及时性数据
                try {
                    // A failure to apply the data is only printed, so updateUIBySucess still
                    // receives the response even when the runtime data was not updated.
                    HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().updateRuntimeData(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 2、更新界面
                updateUIBySucess(response);
            }
        });
    }
    /**
     * 更新界面
     * */
    public void updateUIBySucess(String result){};
    /**
     * Both hooks are empty here; results only reach code that overrides them.
     */
    public void updateUIByError(RequestBaseResult result){};

    /**
     * 取消网络请求
     * */
    public void cancelRequest(){
        // Cancels whatever is pending under AppConfigRequest.TAG.
        HuaxiaBaseRequest.cancelRequest(AppConfigRequest.TAG);
    }
}
