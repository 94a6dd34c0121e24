/*
 * Drives the work platform screen. It loads the platform's entries, stores them in the local
 * database for the current user, and fetches badge counts, meeting counts and platform ads, each
 * under its own request tag. Every reply goes as a raw string to updateUIBySucess and every
 * failure to updateUIByError, so a screen using several calls on one instance must tell the
 * replies apart itself. workPlatform alone also parses and saves the data through saveDeskTopData
 * and signals a successful save with updateUISucess(true) before the raw-string hook.
 */
package com.dordator.android.Logic;

import android.content.Context;
import android.text.TextUtils;

import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.DesktopRequest;
import com.dordator.android.request.GetDesktopRequest;
import com.dordator.android.request.HideDesktopRequest;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.request.WorkPlatformADRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class DesktopLogic{

    
    public String TAG = "DesktopLogic";
	//验证token
	public String DESKTOP_REQUEST_TAG = "get_desktop_request_tag";
    public String GET_BADGE_REQUEST_TAG = "get_desktopbadge_request_tag";
    public String GET_MEETING_REQUEST_TAG = "get_desktopmeeting_request_tag";
	public String HIDE_BADGE_REQUEST_TAG = "hide_desktopbadge_request_tag";
	public String GET_AD_REQUEST_TAG = "get_desktopad_request_tag";

	/**
	 * Issues the same request as workPlatform but skips saving, so it only passes the reply on.
	 */
	public void VerifyToken(){
		DesktopRequest request = new DesktopRequest();
		request.get(DESKTOP_REQUEST_TAG,new NewcgListener() {
			@Override
			public void handlerError(RequestBaseResult result) {
               updateUIByError(result);

			}

			 @Override
			public void handlerSuccess(String response) {
                 updateUIBySucess(response);

			}
		});
	}

    /**
     * 请求工作平台数据
     *
     * @param context * 上下文
     */
    public void workPlatform(final Context context) {
        DesktopRequest request = new DesktopRequest();
        request.get(DESKTOP_REQUEST_TAG, new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                Log.log(TAG, "请求工作平台数据==" + response);
                //1.保存数据
                if (saveDeskTopData(context, response)) {
                    updateUISucess(true);
                }
                //更新界面
                updateUIBySucess(response);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        });
    }

    /**
     * 保存工作平台数据
     *
     * @param context  * 上下文
     * @param response * 数据结果
     * @return *
     */
    public boolean saveDeskTopData(Context context, String response) {
        DesktopDao desktopDao = new DesktopDao(context);

        List<Desktop> list = new ArrayList<>();
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(response)) {
            try {

                list = gson.fromJson(response, new TypeToken<List<Desktop>>() {
                }.getType());

                // Rows are stored against the logged-in user read from context.
                int userID = LoginInfo.getCurrentUserID(context);

                desktopDao.insert(list, userID);

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 更新角标
     */
    public void getDesktopBadgeView() {
        // Badge counts use GetDesktopRequest under GET_BADGE_REQUEST_TAG and reach the same hook
        // as the platform data.
        GetDesktopRequest request = new GetDesktopRequest();
        request.get(GET_BADGE_REQUEST_TAG, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);

            }

            @Override
            public void handlerSuccess(String response) {
                updateUIBySucess(response);

            }
        });
    }

    /**
     * 会议数量
     */
    public void getMeeting() {
        GetDesktopRequest request = new GetDesktopRequest();
        request.getMeeting(GET_MEETING_REQUEST_TAG, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);

            }

            @Override
            public void handlerSuccess(String response) {
                // The meeting list reply is logged in full before being forwarded.
                Log.log(TAG, "工作平台会议列表==" + response);
                updateUIBySucess(response);

            }
        });
    }

    /**
     * 去掉角标
     *
     * @param id * 请求参数
     */
    public void hideDesktopBadgeView(String id) {
        HideDesktopRequest request = new HideDesktopRequest();
        // id is sent as given to clear that entry's badge; the reply is forwarded unparsed.
        request.get(HIDE_BADGE_REQUEST_TAG, id, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);

            }

            @Override
            public void handlerSuccess(String response) {

                updateUIBySucess(response);
            }
        });
    }

    /**
     * 平台广告（结果同样交给 updateUIBySucess）
     */
    public void getPlatformAD() {
        new WorkPlatformADRequest().workPlatform(GET_AD_REQUEST_TAG, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }

            @Override
            public void handlerSuccess(String response) {
                updateUIBySucess(response);
            }
        });
    }

    /**
     * 取消网络请求
     * */
    public void cancelRequest(){
        // Only DESKTOP_REQUEST_TAG is cancelled; badge, meeting, hide and ad requests keep
        // running.
        HuaxiaBaseRequest.cancelRequest(DESKTOP_REQUEST_TAG);
    }

    /**
     * 更新我的工作平台界面
     */
    public void updateUISucess(boolean result) {
    }
    /**
     * 更新界面
     * */
    public void updateUIByError(RequestBaseResult result){};
    /**
     * Empty hooks, like updateUISucess, so nothing reaches the screen unless a caller overrides
     * them.
     */
    public void updateUIBySucess(String result){};
}
