/*
 * Asks the server to create a Zoom meeting for a creator and a comma-separated attendee list. The
 * outcome goes to createMeetingSucess or createMeetingError, which are empty and meant to be
 * overridden. A reply that fails to parse or whose msg is not "ok" becomes a server-return error,
 * so the error hook gets both network and content failures.
 */
package com.dordator.android.Logic;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.model.response.ZoomMeetingResult;
import com.dordator.android.request.ZoomMeetingRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

/**
 * 逻辑控制器 - 创建ZOOM会议
 */
public class ZoomMeetingLogic {
	private static final String TAG = "ZoomMeetingLogic";

	/**
	 * @param userName 创建人
	 * @param attend   参会人，逗号分隔
	 */
	public void createMeeting(String userName, String attend) {
		new ZoomMeetingRequest().createMeeting(userName, attend, new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				ZoomMeetingResult result = null;
				try {
					result = new Gson().fromJson(response, ZoomMeetingResult.class);
				} catch (Exception e) {
					Log.log(TAG, e);
				}
				if (result != null && "ok".equals(result.msg)) {
					createMeetingSucess(result);
				} else {
					createMeetingError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
				}
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				createMeetingError(result);
			}
		});
	}

	public void createMeetingSucess(ZoomMeetingResult result) {}
	public void createMeetingError(RequestBaseResult result) {}
}
