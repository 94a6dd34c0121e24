// Stand-in for Huawei's HMS agent (com.huawei.android.hms.agent.HMSAgent): no HMS service can be bound, so connect and getToken answer with error codes.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {

    /** 未初始化 */
    public static final int HMSAGENT_NO_INIT = -1000;
    /** HMS 服务缺失（无法绑定） */
    public static final int SERVICE_MISSING = 1;
    /** 未连接 HMS */
    public static final int APICLIENT_NOT_CONNECTED = -1004;

    private static Application application;

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        application = app;
        return app != null;
    }

    public static void destroy() {
        application = null;
    }

    /**
     * The activity is ignored and nothing is bound here, where the real agent connects to the HMS
     * service. Only an error code is posted back on the main thread.
     */
    public static void connect(Activity activity, final ConnectHandler handler) {
        final int rst = application == null ? HMSAGENT_NO_INIT : SERVICE_MISSING;
        if (handler != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onConnect(rst);
                }
            });
        }
    }

    public static final class Push {

        private Push() {
        }

        /**
         * No token is ever delivered in this stub; the real agent passes a token to the app's push
         * receiver after a success code.
         */
        public static void getToken(final GetTokenHandler handler) {
            final int rtn = application == null ? HMSAGENT_NO_INIT : APICLIENT_NOT_CONNECTED;
            if (handler != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResult(rtn);
                    }
                });
            }
        }
    }
}
