// Stand-in for the Zoom meeting SDK's ZoomSDK (us.zoom.sdk): checks the keys locally and hands out the meeting service.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class ZoomSDK {

    private static ZoomSDK instance;

    private MeetingService meetingService;

    private ZoomSDK() {
    }

    public static synchronized ZoomSDK getInstance() {
        if (instance == null) {
            instance = new ZoomSDK();
        }
        return instance;
    }

    /**
     * 结果在主线程回调；参数缺失时返回 ZOOM_ERROR_INVALID_ARGUMENTS，未初始化
     */
    public void initialize(Context context, String appKey, String appSecret, String webDomain,
                           final ZoomSDKInitializeListener listener) {
        final int result;
        if (context == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)
                || TextUtils.isEmpty(webDomain)) {
            result = ZoomError.ZOOM_ERROR_INVALID_ARGUMENTS;
        } else {
            // Any non-empty key and secret succeed in this stub, whereas the real SDK checks them
            // with Zoom's service and reports bad ones as an error.
            synchronized (this) {
                if (meetingService == null) {
                    meetingService = new MeetingService();
                }
            }
            result = ZoomError.ZOOM_ERROR_SUCCESS;
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onZoomSDKInitializeResult(result, 0);
                }
            });
        }
    }

    public synchronized boolean isInitialized() {
        return meetingService != null;
    }

    /**
     * 未初始化时为 null
     */
    public synchronized MeetingService getMeetingService() {
        return meetingService;
    }
}
