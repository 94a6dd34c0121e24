/*
 * Application subclass that, at startup, sets up the app's shared runtime objects and third-party
 * SDKs, and keeps a process-wide list of open activities. attachBaseContext installs MultiDex
 * first. onCreate then fills the static applicationContext, Volley, HMS and the attendance and
 * config runtime data, followed by the log managers, the Baidu map SDK unless GlobalPamas.ZX_LCCB
 * is set, and the X5 web core. Activities join and leave the list through addActivity and
 * removeActivity, and the finish methods close entries from its newest end.
 */
package com.dordator.android.app;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.baidu.mapapi.SDKInitializer;
import com.dordator.android.LogManager.CommonLogManager;
import com.dordator.android.LogManager.LogManager;
import com.dordator.android.attendance.AttendanceRuntimeData;
import com.dordator.android.utility.DeptPermissionManager;
import com.dordator.android.utility.Log;
import com.huawei.android.hms.agent.HMSAgent;
import com.tencent.smtt.sdk.QbSdk;
import com.mirero.ecloud.ECloudApp;

import java.util.ArrayList;

public class HuaXiaMOAApplication extends ECloudApp {

    public final String TAG = "HuaXiaMOAApplication";

    /**
     * Static handle to the running application, assigned in init; it stays null until onCreate has
     * run, so getAppContext and direct readers see null before then.
     */
    public static HuaXiaMOAApplication applicationContext;

    /**
     * Ordered from oldest (index 0) to newest, with no duplicate check. The finish methods only
     * call finish() and never remove entries, so the list shrinks only through removeActivity.
     */
    public ArrayList<Activity> acts;

    //配置文件
    private AppConfigRuntimeData appConfigRuntimeData;

    //考勤
    private AttendanceRuntimeData attendanceRuntimeData;

    private DeptPermissionManager deptPermissionManager;

    @Override
    public void onCreate() {
        super.onCreate();

        init();

        LogManager.init(this);

        CommonLogManager.init(this);

        // 百度地图初始化
        if (!GlobalPamas.ZX_LCCB) {
            //在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext
            SDKInitializer.initialize(this);
        }

        // When the X5 view initialisation reports back, the callback allows downloads without
        // Wi-Fi, disallows third-party app downloads and logs whether it succeeded.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean success) {
                QbSdk.setDownloadWithoutWifi(true);
                QbSdk.disAllowThirdAppDownload();
                // 腾讯X5内核加载成功或失败回调
                Log.log(TAG, "PreInitCallback...onViewInitFinished..." + success);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(this,  cb);
    }

    private void init() {
        acts = new ArrayList<>();
        // 获取ApplicationContext
        applicationContext = this;

        // applicationContext is assigned on the previous line so the Volley helper receives a
        // non-null application.
        HuaXiaMOAVolley.init(applicationContext);
        //初始化华为公共API
        HMSAgent.init(this);

        attendanceRuntimeData = new AttendanceRuntimeData();

        appConfigRuntimeData = new AppConfigRuntimeData(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        HMSAgent.destroy();
    }

    /**
     * attachBaseContext runs before onCreate, so installing MultiDex here makes classes in
     * secondary dex files loadable for everything onCreate touches.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 多dex加载
        MultiDex.install(this);
    }

    /**
     * @return ApplicationContext
     */
    public static Context getAppContext() {
        return applicationContext;
    }

    /**
     * 向堆栈上添加Activity
     */
    public void addActivity(Activity act){
        acts.add(act);
        Log.log(TAG,"Activity进栈"+acts.size());
    }

    /**
     * 从堆栈上移除Activity
     */
    public void removeActivity(Activity act){

        if(acts.contains(act)) {
            Log.log(TAG, "Activity栈内" + acts.size());
            acts.remove(act);
            Log.log(TAG, "Activity出栈" + acts.size());
        }
    }

    /**
     * 关闭所有Activity
     */
    public void finishAllActivity() {
        // Walks from newest to oldest and finishes every non-null entry; the list itself is left
        // unchanged.
        for (int i = acts.size() - 1; i >= 0; i--) {
            Activity act = acts.get(i);
            if (act != null) {
                act.finish();
            }
        }
    }

    /**
     * 关闭所有WebActivity
     */
    public void finishWebActivity() {
        // Stops at index 2, so the two oldest entries stay open; with three entries only index 2
        // is finished, and with two or fewer nothing is.
        for (int i = acts.size() - 1; i >= 2; i--) {
            Activity act = acts.get(i);
            if (act != null) {
                act.finish();
            }
        }
    }

    /**
     * 关闭所有WebActivity且是指定的数量
     */
    public void finishWebActivityForCount(int  count) {
        // Entries above index lastKept are finished. Size 6 and count 2 give lastKept = 3, so
        // indices 5 and 4 close. If count exceeds size - 1, this falls back to keeping the two oldest.
        int  lastKept = acts.size() - 1 - count;
        // When count equals size - 1, lastKept is 0 and only the oldest entry survives; a negative
        // count makes lastKept at least size, so nothing closes.
        if (count>acts.size() - 1) {
            finishWebActivity();
        }else {
            for (int i = acts.size() - 1; i >lastKept; i--) {
                Activity act = acts.get(i);
                if (act != null) {
                    act.finish();
                }
            }
        }
    }

    /**
     * 关闭MainActivity之外的所有activity
     */
    public void finishNoMainActivity() {
        Log.log(TAG, "关掉所有非MainActivity");
        // Every index except the last is finished, so only the newest entry stays open; with size
        // 4, indices 2, 1 and 0 close.
        for (int i = acts.size()-1; i >= 0; i--) {
            if (i != acts.size()-1) {
                Activity act = acts.get(i);
                if (act != null) {
                    act.finish();
                }
            }
        }
    }

    public AttendanceRuntimeData getAttendanceRuntimeData() {
        return attendanceRuntimeData;
    }

    public void setAttendanceRuntimeData(AttendanceRuntimeData attendanceRuntimeData) {
        this.attendanceRuntimeData = attendanceRuntimeData;
    }

    public AppConfigRuntimeData getAppConfigRuntimeData() {
        return appConfigRuntimeData;
    }

    public void setAppConfigRuntimeData(AppConfigRuntimeData appConfigRuntimeData) {
        this.appConfigRuntimeData = appConfigRuntimeData;
    }

    public DeptPermissionManager getDeptPermissionManager() {
        return deptPermissionManager;
    }

    public void setDeptPermissionManager(DeptPermissionManager deptPermissionManager) {
        this.deptPermissionManager = deptPermissionManager;
    }
}
