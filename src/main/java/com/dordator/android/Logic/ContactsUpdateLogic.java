/*
 * Requests contact changes for the given time and passes the raw reply to updateUIBySucess, or the
 * error to updateUIByError followed by a log line with its HTTP code.
 */
package com.dordator.android.Logic;

import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.ContactsUpdateRequest;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;

/**
 * 更新通讯录接口
 * */
public class ContactsUpdateLogic {
    /**
     * Passed as the request tag and reused by cancelRequest and logging, so changing it moves all
     * three together.
     */
    final String TAG = "ContactsUpdateLogic";

    /**
     * 更新通讯录
     * */
    public void update(String time){
        ContactsUpdateRequest request = new ContactsUpdateRequest();
        request.updateContacts(TAG, time, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                updateUIBySucess(response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
                // Logged after the hook runs, so an exception thrown by an override skips this
                // line.
                Log.log(TAG, "下载联系人失败：" + result.httpCode);
            }
        });
    }

    public void updateUIBySucess(String response){}
    public void updateUIByError(RequestBaseResult result){}

    /**
     * 取消网络请求
     * */
    public void cancelRequest(){
        HuaxiaBaseRequest.cancelRequest(TAG);
    }
}
