/*
 * Fetches the department scope for myDeptId and forwards the raw reply or error to two hooks that
 * are empty unless overridden.
 */
package com.dordator.android.Logic;

import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.DeptScopeRequest;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.requestclient.NewcgListener;

/**
 * 获取部门范围接口
 * */
public class DeptScopeLogic {

    private static final String TAG = "DeptScopeLogic";

    /**
     * 获取部门范围
     * */
    public void getDeptScope(String myDeptId) {
        DeptScopeRequest request = new DeptScopeRequest();
        // myDeptId goes after the listener unchanged; no check is made for null or empty ids.
        request.getDeptScope(new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                // 1、更新界面
                updateUIBySucess(response);
            }
        }, myDeptId);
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
        // Cancels by the literal "DeptScopeRequest" tag; only requests registered under that
        // string are stopped.
        HuaxiaBaseRequest.cancelRequest("DeptScopeRequest");
    }
}
