/*
 * Sends a click-count statistic with the given param and forwards the raw reply or error to the
 * two hooks, which do nothing unless overridden.
 */
package com.dordator.android.Logic;

import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.ClickStatisticsRequest;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.requestclient.NewcgListener;

/**
 * 点击时作数字统计的接口
 */
public class ClickStatistixsLogic {

    private static final String TAG = "ClickStatistixsLogic";

    /**
     * 发送统计请求
     * */
    public void requestClickStat(String param) {
        // param is passed after the listener exactly as received.
        ClickStatisticsRequest request = new ClickStatisticsRequest();
        request.requestClickStat(new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                // 1、更新界面
                updateUIBySucess(response);
            }
        }, param);
    }

    /**
     * 更新界面
     * */
    public void updateUIBySucess(String result){};
    public void updateUIByError(RequestBaseResult result){};

    /**
     * 取消网络请求
     * */
    public void cancelRequest(){
        // Cancels by the literal "ClickStatisticsRequest" tag, so it only affects requests
        // registered under that exact string.
        HuaxiaBaseRequest.cancelRequest("ClickStatisticsRequest");
    }
}
