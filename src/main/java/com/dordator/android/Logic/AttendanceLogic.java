/*
 * Wraps each attendance call (availability, allowed clock-in locations, records, rules, pending
 * approval count, clocking in and appeals) in a fresh AttendanceRequest. Its listener forwards the
 * raw response string to updateUIBySucess or the error result to updateUIByError. No parsing
 * happens here, and all methods share those two hooks, so a caller that runs several requests on
 * one instance must tell the replies apart itself. Pending requests are cancelled together through
 * AttendanceRequest.TAG.
 */
package com.dordator.android.Logic;

import android.content.Context;

import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.AttendanceRequest;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.requestclient.NewcgListener;

/**
 * 考勤接口
 */
public class AttendanceLogic {
    private static final String TAG = "AttendanceLogic";

    /**
     * 判断是否可用
     */
    public void getIsCanUse() {
        AttendanceRequest request = new AttendanceRequest();
        request.getIsCanUse(new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                // 1、更新界面
                updateUIBySucess(response);
            }
        });
    }

    /**
     * 获取打卡范围
     * */
    public void getLocation() {
        AttendanceRequest request = new AttendanceRequest();
        request.getLocation(new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                // 1、更新界面
                updateUIBySucess(response);
            }
        });
    }

    /**
     * 获取打卡范围 - 根据日期
     * */
    public void getLocationFromTime(String time) {
        AttendanceRequest request = new AttendanceRequest();
        request.getLocationFromTime(new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                // 1、更新界面
                updateUIBySucess(response);
            }
        }, time);
    }

    /**
     * 获取打卡记录
     * */
    public void getRecord() {
        AttendanceRequest request = new AttendanceRequest();
        request.getRecord(new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                // 1、更新界面
                updateUIBySucess(response);
            }
        });
    }

    /**
     * 获取知晓规则
     * */
    public void getConfig() {
        AttendanceRequest request = new AttendanceRequest();
        request.getConfig(new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                // 1、更新界面
                updateUIBySucess(response);
            }
        });
    }

    /**
     * 获取审核未批次数--左上角
     * */
    public void getApprovalNum() {
        AttendanceRequest request = new AttendanceRequest();
        request.getApprovalNum(new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                // 1、更新界面
                updateUIBySucess(response);
            }
        });
    }

    /**
     * 新增打卡
     * */
    public void postRecord(Context context, int location_id, boolean is_first, String sign_clock) {
        AttendanceRequest request = new AttendanceRequest();
        request.postRecord(context, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                // 1、更新界面
                updateUIBySucess(response);
            }
        }, location_id, is_first, sign_clock);
    }

    /**
     * 更新申诉
     * */
    public void updateMark(int record_id, boolean is_first, String mark) {
        AttendanceRequest request = new AttendanceRequest();
        request.updatedMark(new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                // 1、更新界面
                updateUIBySucess(response);
            }
        }, record_id, is_first, mark);
    }

    /**
     * 申述
     * */
    public void addMark(boolean is_first, String mark) {
        AttendanceRequest request = new AttendanceRequest();
        request.addMark(new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                // 1、更新界面
                updateUIBySucess(response);
            }
        }, is_first, mark);
    }

    /**
     * 更新考勤
     * **/
    public void updateRecord(Context context, int recordId, int locationId, boolean is_first, String signClock) {
        AttendanceRequest request = new AttendanceRequest();
        request.updateRecord(context, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                // 1、更新界面
                updateUIBySucess(response);
            }
        }, recordId, locationId, is_first, signClock);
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
        // Cancels by AttendanceRequest.TAG; any pending request registered under that tag is
        // dropped, regardless of which method started it.
        HuaxiaBaseRequest.cancelRequest(AttendanceRequest.TAG);
    }
}
