/*
 * Serves as the shared base for the app's screens: every subclass gets Zoom meeting start/join,
 * confirm and wait dialogs, login-expiry handling, click debouncing and SharedPreferences helpers.
 * onCreate applies the saved language, registers the activity with the application and restores
 * Constants.loginInfo after recreation; onSaveInstanceState writes it back. The Zoom SDK is
 * initialized only on a fresh create, and this activity is registered as meeting listener either
 * in onZoomSDKInitializeResult or directly on recreation, then removed in onDestroy. Logging out
 * goes through relogin, which sets the "sp_is_login_out" preference that onResume checks to close
 * any other open screen that needs a login.
 */
package com.dordator.android.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.SettingLogic;
import com.dordator.android.Logic.ZoomMeetingLogic;
import com.dordator.android.R;
import com.dordator.android.account.MyAccountManager;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.model.response.SettingsResult;
import com.dordator.android.model.response.ZoomMeetingResult;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Downloader;
import com.dordator.android.utility.HttpUtils;
import com.dordator.android.utility.Log;
import com.dordator.android.view.CustomAlertDialog;
import com.dordator.android.view.CustomAlertDialog.Builder;
import com.dordator.android.view.CustomAlertDialog.DialogButtonClickListener;
import com.mirero.ecloud.manager.IMManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.StartMeetingOptions;
import us.zoom.sdk.ZoomError;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitializeListener;

public class BaseFragmentActivity extends FragmentActivity implements
        ZoomSDKInitializeListener, MeetingServiceListener {
    /**
     * Log tag used by every Log call in this class, including calls made for subclasses.
     */
    public final String TAG = "BaseFragmentActivity";
    /**
     * Set in onCreate from the application's static context; finish and the logout paths use it to
     * track and close activities.
     */
    public HuaXiaMOAApplication app;
    /**
     * Holds only the most recently created wait dialog; each showWaitDialog call replaces it, so
     * dismissDialog can only close the latest one.
     */
    public CustomAlertDialog waitDialog;
    protected LinearLayout btn_back;

    /**
     * When true, onResume closes this screen once "sp_is_login_out" is set; a subclass sets it to
     * false to stay open after logout.
     */
    protected boolean isNeedLogin = true;

    /**
     * 当前点击的View控件的ID
     */
    private int preClickViewId;
    /**
     * Time in milliseconds of the last accepted click; together with preClickViewId it drives
     * isDoubleClick.
     */
    private long preClickTime = 0;
    /**
     * Passed unchanged as the int argument between the token and meeting number in
     * MeetingService.startMeeting.
     */
    private static final int STYPE = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before any content is added to the window, so it stays
        // ahead of the subclass's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The locale is applied before any string is read below, so the getString calls already
        // use the chosen language.
        setLanguage();
        app = HuaXiaMOAApplication.applicationContext;
        app.addActivity(this);

        // After process death Constants.loginInfo is empty; the copy saved in onSaveInstanceState
        // is put back before anything reads it.
        if (savedInstanceState != null) {
            LoginInfo loginInfo = (LoginInfo) savedInstanceState.get("loginInfo");
            Constants.loginInfo = loginInfo;
        }
        // These global error texts are refreshed on every create so they follow the current
        // language.
        GlobalPamas.HTTP_ERROR_NETWORK = getString(R.string.text_ERROR_NETWORK);
        GlobalPamas.HTTP_ERROR_SERVER_RETURN = getString(R.string.text_ERROR_SERVER_RETURN);
        // A fresh create initializes the SDK, and the listener is added later in
        // onZoomSDKInitializeResult; on recreation the SDK is already set up, so the listener is
        // added at once.
        if (savedInstanceState == null) {
            ZoomSDK sdk = ZoomSDK.getInstance();
            sdk.initialize(getApplicationContext(), "YOUR_ZOOM_APP_KEY", "YOUR_ZOOM_APP_SECRET", "www.zoomus.cn", this);
        } else {
            //如果是Android系统重新创建此Activity,则注册监听器
            registerMeetingServiceListener();
        }
        // FLAG_SECURE is set per window, so every screen deriving from this class gets it when the
        // flag is on.
        if (GlobalPamas.ZX_LCCB) {
            //屏蔽截图和录屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 注册监听
     */
    private void registerMeetingServiceListener() {
        // getMeetingService can return null before the SDK is ready; the check keeps the listener
        // from being added then.
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        MeetingService meetingService = zoomSDK.getMeetingService();
        if (meetingService != null) {
            meetingService.addListener(this); //监听会议相关事件
        }
    }

    /**
     * zoomMeeting
     *
     * @param uri
     */
    public void zoomMeeting(Uri uri) {
        // Only the "action" value "start" starts a meeting, and it also needs "uid" and "token".
        // Anything else, or no "action", joins meeting "id". Constants.loginInfo must be set and
        // the contact lookup must find the user.
        String action = uri.getQueryParameter("action");
        // With no "id" parameter meetingID is null and is passed on as is.
        String meetingID = uri.getQueryParameter("id");

        ContactDao cDao = new ContactDao(getApplicationContext());
        // The display name comes from the local contact table by the logged-in user's ID; a
        // missing contact row throws here before any meeting call.
        String userName = cDao.queryUserIdData(Constants.loginInfo.userID).all_name;
        Log.log(TAG, "ZOOM会议action=" + action + ",id=" + meetingID + ",userName=" + userName);
        if ("start".equals(action)) {
            String uID = uri.getQueryParameter("uid");
            String token = uri.getQueryParameter("token");
            startMeeting(uID, token, meetingID, userName, "");
        } else {
            joinMeeting(meetingID, userName, "", "");
        }
    }

    /**
     * 开始会议
     *
     * @param userID    用户ID
     * @param zoomToken zoom的唯一验证
     */
    public void startMeeting(String userID, String zoomToken, String meetingNo, String userName, String meetingTitle) {
        // When the SDK is not initialized the method returns without any call or log, so the user
        // sees nothing happen.
        ZoomSDK zoomSDK = ZoomSDK.getInstance();

        if (zoomSDK.isInitialized()) {
            MeetingService meetingService = zoomSDK.getMeetingService();

            //关闭驾驶模式
            StartMeetingOptions opts = new StartMeetingOptions();
            // no_driving_mode turns off the SDK's driving-mode screen for this meeting.
            opts.no_driving_mode = true;

            // An empty or null name falls back to the logged-in user's userName.
            if (TextUtils.isEmpty(userName)) {//如果userName为空，就从本地取
                userName = Constants.loginInfo.userName;
            }
            // ret is the SDK's result code; it is only logged, not checked or shown.
            int ret = meetingService.startMeeting(getApplicationContext(), userID, zoomToken, STYPE, meetingNo, userName, opts);
            Log.i(TAG, "startMeeting, ret=" + ret);
        }
    }

    /**
     * 加入会议
     *
     * @param meetingNo
     * @param userName
     */
    public void joinMeeting(String meetingNo, String userName, String meetingPassword, String meetingTitle) {
        // Mirrors startMeeting: nothing happens unless the SDK has finished initializing.
        ZoomSDK zoomSDK = ZoomSDK.getInstance();

        if (zoomSDK.isInitialized()) {

            MeetingService meetingService = zoomSDK.getMeetingService();

            JoinMeetingOptions opts = new JoinMeetingOptions();
            opts.no_driving_mode = true;

            if (TextUtils.isEmpty(userName)) {//如果userName为空，就从本地取
                userName = Constants.loginInfo.userName;
            }

            // The meeting password is passed as given; zoomMeeting passes "" for it.
            int ret = meetingService.joinMeeting(getApplicationContext(), meetingNo, userName, meetingPassword, opts);
            Log.i(TAG, "joinMeeting, ret=" + ret);

        }
    }


    private void setLanguage() {
        // 获取应用程序资源管理引用
        Resources resource = getResources();
        // 获取设置对象
        Configuration config = resource.getConfiguration();
        // "Language" preference: 0 follows the system, 1 forces Chinese, 2 forces English;
        // GlobalPamas.language becomes 0 for Chinese and 1 for English.
        int language = getSaveIntData("Language", 0);
        switch (language) {
            case 0:
                // 设置语言类型
                Locale locale = getResources().getConfiguration().locale;
                String lang = locale.getLanguage();
                // Any system language code containing "en" counts as English, e.g. "en" gives
                // GlobalPamas.language = 1 and "zh" gives 0.
                if (lang.contains("en")) {
                    GlobalPamas.language = 1;
                } else {
                    GlobalPamas.language = 0;
                }
                config.locale = Locale.getDefault();
                break;
            case 1:
                GlobalPamas.language = 0;
                config.locale = Locale.CHINA;
                break;
            case 2:
                GlobalPamas.language = 1;
                config.locale = Locale.ENGLISH;
                break;
            // Other stored values leave both the locale and GlobalPamas.language untouched, but
            // the configuration is still written back below.
            default:
                break;
        }
        // 更新配置
        getBaseContext().getResources().updateConfiguration(config, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved before super so the login is in the bundle that onCreate reads after the system
        // recreates the activity.
        outState.putSerializable("loginInfo", Constants.loginInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * 创建ZOOM会议
     */
    public void createMeeting(final List<String> userNames, final String chatId) {
        // Joins the names with commas and no trailing separator, e.g. ["a","b","c"] gives "a,b,c";
        // an empty list gives "".
        StringBuffer attend = new StringBuffer();
        for (int i = 0; i < userNames.size(); i++) {
            attend.append(userNames.get(i));
            if (i != userNames.size() - 1) {
                attend.append(",");
            }
        }
        // The wait dialog is dismissed in both the success and the error callback.
        showWaitDialog(getApplicationContext().getString(R.string.zoom_createing));
        ZoomMeetingLogic logic = new ZoomMeetingLogic() {
            @Override
            public void createMeetingSucess(final ZoomMeetingResult response) {
                super.createMeetingSucess(response);
                dismissDialog();
                // Links go to the chat only when chatId is given; each link is added only if
                // present, and nothing is sent if both are empty.
                if (!TextUtils.isEmpty(chatId) && response != null) {
                    //把创建返回的URL数据发给聊天对方
                    StringBuffer sb = new StringBuffer();
                    if (!TextUtils.isEmpty(response.joinUrl)) {
                        sb.append("PC端会议链接：" + response.joinUrl);
                    }
                    if (!TextUtils.isEmpty(response.appJoin)) {
                        sb.append("\n移动端会议链接：" + response.appJoin);
                    }

                    if (!TextUtils.isEmpty(sb.toString())) {
                        IMManager.getInstance().sendMsg(chatId, sb.toString());
                    }
                }
                // The first button name (Later) fires positiveButtonClick and the second (OK)
                // fires neutralButtonClick, the same mapping used by phoneCall and showExitDialog.
                String[] btnstrings = new String[]{getApplicationContext().getString(R.string.zoom_Later), getApplicationContext().getString(R.string.zoom_OK)};
                showAlertDialog(false, "", getApplicationContext().getString(R.string.zoom_isJoin), btnstrings, new CustomAlertDialog.DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.toast_zoom_Later), Toast.LENGTH_SHORT).show();
                        // Both choices close this screen after acting, so it does not stay on the
                        // creation page.
                        finish();
                    }

                    @Override
                    public void neutralButtonClick() {
                        ContactDao cDao = new ContactDao(getApplicationContext());
                        // The name is looked up again at click time, so Constants.loginInfo must
                        // still be set when the user presses OK.
                        String userName = cDao.queryUserIdData(Constants.loginInfo.userID).all_name;
                        startMeeting(response.uid, response.token, response.meeting_id, userName, "");
                        finish();
                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
            }

            @Override
            public void createMeetingError(RequestBaseResult result) {
                super.createMeetingError(result);
                dismissDialog();
                // An empty hint with needFinish false shows the server message in a plain confirm
                // dialog, or sends session-expiry codes to the relogin flow.
                dealErrorMsg("", result, false);
            }
        };
        // The meeting is created under the logged-in userName with the joined attendee string.
        logic.createMeeting(Constants.loginInfo.userName, attend.toString());
    }

    @Override
    public void finish() {
        super.finish();
        // Removed from the application's list after super.finish so a later finishAllActivity does
        // not reach this activity again.
        app.removeActivity(this);
    }

    /**
     * Cached after the first setHeadTitle; each call still looks the view up again.
     */
    private TextView tv_title;

    public void setHeadTitle(String text) {
        // Requires a layout with head_tv_title, so it must be called after setContentView or
        // findViewById returns null and setText throws.
        tv_title = (TextView) findViewById(R.id.head_tv_title);
        tv_title.setText(text);
    }

    public void setHeadBackBtn() {
        // Shows the header back button, which is hidden in the layout until this is called, and
        // makes it close the screen.
        btn_back = (LinearLayout) findViewById(R.id.head_bt_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onClick(View v) {
        // Forwards only clicks that pass the debounce; subclasses override onClick(int) and
        // register this activity as the click listener.
        if (!isDoubleClick(v.getId())) {
            onClick(v.getId());
        }
    }

    /**
     * 此方法已经判断是不是为快速点击了(500ms内重复点击)
     *
     * @param vId 点击控件的ID
     */
    protected void onClick(int vId) {

    }


    /**
     * 判断是不是快速点击了,500ms内重复点击认为是
     *
     * @param clickViewId
     * @return true:快速点击
     */
    protected final boolean isDoubleClick(int clickViewId) {
        // Example: view 5 at 1000 ms then again at 1300 ms gives 300 < 500, so true; the stored
        // time stays 1000, so a third click at 1600 ms (600 ms later) is accepted.
        long curTime = System.currentTimeMillis();
        if (preClickViewId == clickViewId) {
            if (curTime - preClickTime < 500) {
                return true;
            }
        }
        // A click on a different view is always accepted and becomes the new reference point.
        preClickTime = curTime;
        preClickViewId = clickViewId;
        return false;
    }

    @Override
    protected void onResume() {
        // 已退出登录时关闭当前页面
        if (isNeedLogin) {
            // relogin and reloginAndFinishAll set this flag, so every screen that still needs a
            // login closes itself when it comes back to the foreground.
            if (getSaveBooleanData("sp_is_login_out", false)) {
                finish();
            }
        }
        // super.onResume is still called after finish, as Android requires it in every onResume.
        super.onResume();
    }

    /**
     * 显示简单的提示信息
     *
     * @param message
     */
    public final void showConfirmDialog(String title, String message) {
        showAlertDialog(false, title, message, new String[]{getString(R.string.text_ok)}, new DialogButtonClickListener() {

            @Override
            public void positiveButtonClick() {

            }

            @Override
            public void neutralButtonClick() {

            }

            @Override
            public void negativeButtonClick() {

            }
        });
    }

    /**
     * 比较两个证件号码的第7、8位是否不同
     *
     * @param one 一个身份证号码
     * @param two 一个身份证号码
     * @return true:表示不相等
     */
    public boolean cpmpare(String one, String two) {
        boolean flag = false;
        // Takes characters 7 and 8 (indexes 6 and 7) of each string as a number, e.g.
        // "12345678..." gives 78; strings shorter than 8 throw StringIndexOutOfBoundsException and
        // non-digits throw NumberFormatException.
        String first = one.substring(6, 8);
        String second = two.substring(6, 8);
        int firstA = Integer.parseInt(first);
        int secondA = Integer.parseInt(second);
        // Because both parts are parsed, "07" and "7 " style differences are not the issue; "07"
        // and "07" give equal values and false.
        if (firstA != secondA)
            flag = true;
        else
            flag = false;
        return flag;
    }

    /**
     * 处理错误消息
     *
     * @param errorHint  错误标题，传空串表示不显示标题
     * @param result     错误信息类
     * @param needFinish 点击确定后是否关闭当前页面
     */
    public void dealErrorMsg(String errorHint, RequestBaseResult result, boolean needFinish) {
        // result.error holds the server's business code; the four codes below all mean the session
        // can no longer be used.
        switch (result.error) {
            case 100000://没有登录数据(连用户名密码都没有,一般不会出现这种情况,只是防止万一)
            case 100001://登录信息过期(用户名密码过期)
            case 100005://用户名已在其他设备登录
            case 100008://用户在其它设备上修改了密码
                // The IM logout runs unless COMPANY is "1"; any exception is swallowed so account
                // removal and the dialog below still happen.
                if (!GlobalPamas.COMPANY.equals("1")) {
                    try {
                        IMManager.getInstance().imLogout(Constants.loginInfo.userName, true);
                        app.getLoginInfo().setUserid(0);
                    } catch (Exception e) {

                    }

                }
                // Removes the system account entries through MyAccountManager; a failure is
                // ignored so the user still gets the relogin prompt.
                try {
                    MyAccountManager myAccountManager = new MyAccountManager();
                    myAccountManager.removeAccounts(this);
                } catch (Exception e) {

                }
                // 重新登录
                showAlertDialog(false, getString(R.string.text_tishi), result.msg, new String[]{getString(R.string.text_ok)}, new DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {
                        // The dialog cannot be cancelled, so OK is the only way out and always
                        // leads to relogin.
                        relogin();
                    }

                    @Override
                    public void neutralButtonClick() {

                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
                break;
            default:
                // Only HTTP 500 replaces the server message with a local text; other codes keep
                // result.msg as it is.
                switch (result.httpCode) {//根据HTTP响应码显示不同的提示信息
                    case 500:
                        result.msg = getApplicationContext().getString(R.string.text_httpCode_500);
                        break;
                }
                if (!TextUtils.isEmpty(errorHint)) {
                    // needFinish decides the OK button's action: close the screen or just close
                    // the dialog.
                    if (needFinish) {
                        showConfirmFinishDialog(result.msg);
                    } else {
                        showConfirmDialog(errorHint, result.msg);
                    }
                } else {
                    if (needFinish) {
                        showConfirmFinishDialog(result.msg);
                    } else {
                        showConfirmDialog(errorHint, result.msg);
                    }
                }
                break;
        }
    }

    /**
     * 重新登录
     */
    public void relogin() {
        // Cookies are cleared first so no request made after this point still carries the old
        // session.
        HttpUtils.clearCookie();
        // This flag makes every other open screen that needs a login close itself in onResume.
        saveData("sp_is_login_out", true);
        LoginDao loginDao = new LoginDao(this);
        // The current user is read before clearing so LoginActivity can receive that user in the
        // "LoginUser" extra; it may be null.
        LoginInfo loInfo = loginDao.getCurrentUser();
        clearLoginInfo(loInfo);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("LoginUser", loInfo);
        startActivity(intent);
        // Only this activity is finished here; the others close through the flag check in
        // onResume.
        finish();
    }

    /**
     * 重新登录并关闭掉打开的所有页面
     */
    public void reloginAndFinishAll() {
        HttpUtils.clearCookie();
        saveData("sp_is_login_out", true);
        LoginDao loginDao = new LoginDao(this);
        LoginInfo loInfo = loginDao.getCurrentUser();
        clearLoginInfo(loInfo);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("LoginUser", loInfo);
        startActivity(intent);
        // Unlike relogin, all tracked activities are closed at once through the application
        // instead of waiting for onResume.
        app.finishAllActivity();
    }

    /**
     * 清除登录信息
     */
    private void clearLoginInfo(LoginInfo loInfo) {
        // With no current user there is nothing to clear, and Constants.loginInfo keeps its old
        // value.
        if (loInfo == null) {
            return;
        }
        // Tokens and cookies are blanked and the row is marked as not current, then written to the
        // database.
        loInfo.isCurrentUser = 0;
        loInfo.token = "";
        loInfo.tokenExpire = "";
        loInfo.cookie = "";
        loInfo.cookieExpire = "";
        LoginDao loginDao = new LoginDao(this);
        loginDao.update(loInfo);
        // The in-memory login is replaced with the cleared copy so later requests see the same
        // state as the database.
        Constants.loginInfo = loInfo;
    }

    /**
     * 显示列表对话框
     */
    protected final void showListDialog(String title, final String[] items, DialogInterface.OnClickListener listener) {
        // Uses the platform AlertDialog, so it follows the system dialog style and, unlike the
        // custom dialogs below, can be cancelled.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(items, listener)
                .create()
                .show();
    }

    /**
     * 显示等待框
     */
    protected final CustomAlertDialog showWaitDialog() {
        return showWaitDialog(getString(R.string.text_msg_loading));
    }

    public final CustomAlertDialog showWaitDialog(String text) {
        // A loading dialog with no buttons; since createAlertDialog turns off cancelling, only
        // dismissDialog closes it.
        waitDialog = createAlertDialog(true, "", text, null, null).createDialog();
        // Not shown while the activity is finishing, which avoids showing a window for a closing
        // activity.
        if (!isFinishing() && !waitDialog.isShowing()) waitDialog.show();
        return waitDialog;
    }

    protected final CustomAlertDialog showWaitDialog(final DialogInterface.OnClickListener listener) {
        return showWaitDialog(getString(R.string.text_msg_loading), listener);
    }

    public final CustomAlertDialog showWaitDialog(String text, final DialogInterface.OnClickListener listener) {
        String[] buttonNames = new String[]{
                getString(R.string.text_cancel)
        };
        DialogButtonClickListener buttonClickListener = new DialogButtonClickListener() {

            @Override
            public void positiveButtonClick() {
                // The single Cancel button reports to the caller's listener with the wait dialog
                // and which = 0; the dialog itself is left for the caller to dismiss.
                if (listener != null) listener.onClick(waitDialog, 0);
            }

            @Override
            public void neutralButtonClick() {

            }

            @Override
            public void negativeButtonClick() {

            }
        };
        waitDialog = createAlertDialog(true, "", text, buttonNames, buttonClickListener).createDialog();
        if (!isFinishing() && !waitDialog.isShowing()) waitDialog.show();
        return waitDialog;
    }

    public final void dismissDialog() {
        // Does nothing when no wait dialog was created, when it is already hidden, or when the
        // activity is finishing.
        if (waitDialog != null && waitDialog.isShowing() && !isFinishing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * 显示简单的提示信息
     *
     * @param message
     */
    public final void showConfirmDialog(String message) {
        // Same as the two-argument version but passes a null title.
        showAlertDialog(false, null, message, new String[]{getString(R.string.text_ok)}, new DialogButtonClickListener() {

            @Override
            public void positiveButtonClick() {

            }

            @Override
            public void neutralButtonClick() {

            }

            @Override
            public void negativeButtonClick() {

            }
        });
    }

    /**
     * 显示带取消和确定按钮的提示框
     */
    protected final void showConfirmCallDialog(String message) {
        // Both buttons only close the dialog; no callback does anything.
        showAlertDialog(false, null, message, new String[]{getString(R.string.text_cancel), getString(R.string.text_ok)}, new DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {

            }

            @Override
            public void neutralButtonClick() {

            }

            @Override
            public void negativeButtonClick() {

            }
        });
    }

    /**
     * 弹出框点击确定按钮直接结束当前Activity
     *
     * @param message
     */
    protected final void showConfirmFinishDialog(String message) {
        showAlertDialog(false, null, message, new String[]{getString(R.string.text_ok)}, new DialogButtonClickListener() {

            @Override
            public void positiveButtonClick() {
                // OK closes the whole screen, so callers use this when the page cannot go on after
                // the message.
                finish();
            }

            @Override
            public void neutralButtonClick() {

            }

            @Override
            public void negativeButtonClick() {

            }
        });
    }

    /**
     * 退出系统并清空历史搜索和搜索辅助信息
     */
    protected final void showExitDialog() {
        // The message is the quit text followed by the app name in angle brackets and a question
        // mark.
        showAlertDialog(false, null, getString(R.string.text_is_quit) + "<" + getString(R.string.app_name2) + ">？", new String[]{getString(R.string.text_cancel), getString(R.string.text_ok)}, new DialogButtonClickListener() {

            @Override
            public void positiveButtonClick() {
            }

            @Override
            public void neutralButtonClick() {
                // The shared department, selection and name lists are reset so a later start does
                // not reuse the old picks.
                GlobalPamas.deptID = 0;
                GlobalPamas.changeId = 0;
                GlobalPamas.click_position = -1;//如果为-1,说明以前没点击过
                GlobalPamas.scroll_right_position = 0;
                GlobalPamas.names = null;
                GlobalPamas.ids = null;
                GlobalPamas.userNames = null;
                // The lists are given new empty ArrayLists, so code reading them after exit finds
                // empty lists, not null.
                GlobalPamas.names = new ArrayList<>();
                GlobalPamas.userNames = new ArrayList<>();
                GlobalPamas.ids = new ArrayList<>();
                if (!GlobalPamas.COMPANY.equals("1")) {
                    try {
                        IMManager.getInstance().imLogout(Constants.loginInfo.userName, true);
                    } catch (Exception e) {

                    }
                }
                // Closes every tracked activity; the process itself is not ended here.
                app.finishAllActivity();
            }

            @Override
            public void negativeButtonClick() {

            }
        });
    }

    /**
     * 显示弹出框
     *
     * @param isLoading     是否显示加载圈
     * @param title         标题
     * @param message       消息
     * @param buttonNames   按钮名称
     * @param buttonClicked 按钮点击回调接口
     */
    public final void showAlertDialog(boolean isLoading, String title, String message, String[] buttonNames, DialogButtonClickListener buttonClicked) {
        // The dialog is shown right after it is built and no reference is kept, so only its
        // buttons can close it.
        CustomAlertDialog alertDialog = createAlertDialog(isLoading, title, message, buttonNames, buttonClicked).createDialog();
        alertDialog.show();
    }

    /**
     * 创建弹出框Builder对象
     *
     * @param isLoading
     * @param title
     * @param message
     * @param buttonNames
     * @param buttonClicked
     * @return
     */
    private CustomAlertDialog.Builder createAlertDialog(boolean isLoading, String title, String message, String[] buttonNames, DialogButtonClickListener buttonClicked) {
        Builder dialogBuilder = new Builder(this);
        dialogBuilder.setMessage(message);
        dialogBuilder.setTitle(title);
        dialogBuilder.setIsLoading(isLoading);
        // Every custom dialog here ignores the back key and outside taps; the user has to press a
        // button.
        dialogBuilder.setCancelable(false);
        // Button names and listener are passed as given; the wait dialog passes null for both.
        dialogBuilder.addButton(buttonNames, buttonClicked);
        return dialogBuilder;
    }


    /**
     * 隐藏键盘
     */
    protected final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token is used so the keyboard is hidden no matter which view has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 获取SharedPreferences
     */
    public final SharedPreferences getSP() {
        // Every helper below reads and writes this one private preferences file.
        return getSharedPreferences("huaxiaSP", MODE_PRIVATE);
    }

    /**
     * 保存String数据到SharedPreferences
     *
     * @param key   key
     * @param value value
     */
    public final void saveData(String key, String value) {
        // commit writes at once and blocks until done, so a value saved here is readable by the
        // next line.
        getSP().edit().putString(key, value).commit();
    }

    /**
     * 保存int数据到SharedPreferences
     *
     * @param key   key
     * @param value value
     */
    public final void saveData(String key, int value) {
        getSP().edit().putInt(key, value).commit();
    }

    /**
     * 保存boolean数据到SharedPreferences
     *
     * @param key   key
     * @param value value
     */
    public final void saveData(String key, boolean value) {
        getSP().edit().putBoolean(key, value).commit();
    }

    /**
     * 保存float数据到SharedPreferences
     *
     * @param key   key
     * @param value value
     */
    public final void saveData(String key, float value) {
        getSP().edit().putFloat(key, value).commit();
    }

    /**
     * 保存long数据到SharedPreferences
     *
     * @param key   key
     * @param value value
     */
    public final void saveData(String key, long value) {
        getSP().edit().putLong(key, value).commit();
    }


    /**
     * 从SharedPreferences获取String数据
     *
     * @param key          key
     * @param defaultValue defaultValue
     */
    public final String getSaveStringData(String key, String defaultValue) {
        // The default is returned when the key is missing; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return getSP().getString(key, defaultValue);
    }

    /**
     * 从SharedPreferences获取int数据
     *
     * @param key          key
     * @param defaultValue defaultValue
     */
    public final int getSaveIntData(String key, int defaultValue) {
        return getSP().getInt(key, defaultValue);
    }

    /**
     * 从SharedPreferences获取boolean数据
     *
     * @param key          key
     * @param defaultValue defaultValue
     */
    public final boolean getSaveBooleanData(String key, boolean defaultValue) {
        return getSP().getBoolean(key, defaultValue);
    }

    /**
     * 从SharedPreferences获取float数据
     *
     * @param key          key
     * @param defaultValue defaultValue
     */
    public final float getSaveFloatData(String key, float defaultValue) {
        return getSP().getFloat(key, defaultValue);
    }

    /**
     * 从SharedPreferences获取long数据
     *
     * @param key          key
     * @param defaultValue defaultValue
     */
    public final long getSaveLongData(String key, long defaultValue) {
        return getSP().getLong(key, defaultValue);
    }

    /**
     * 退出系统，返回登录界面
     */
    public void quitActivity(Context context) {
        // The context is used only to build the intent; only this activity is finished, others
        // stay open.
        Intent login = new Intent(context, LoginActivity.class);
        startActivity(login);
        finish();
    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        // On any other error code no listener is added and the meeting methods keep doing nothing,
        // because isInitialized stays false.
        if (errorCode == ZoomError.ZOOM_ERROR_SUCCESS) {
            //注册监听
            registerMeetingServiceListener();
        }
    }

    @Override
    public void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode) {
        // Meeting events are only logged; subclasses override this to react to them.
        Log.i(TAG, "onMeetingEvent, meetingEvent=" + meetingEvent + ", errorCode=" + errorCode + ", internalErrorCode=" + internalErrorCode);
    }

    @Override
    protected void onDestroy() {
        //A MeetingServiceListener must be removed generally in Activity.onDestroy().
        //(A MeetingServiceListener 一般在Activity.onDestroy()时 remove掉.)
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        // The listener is only removed when the SDK is initialized, since getMeetingService is not
        // used before then.
        if (zoomSDK.isInitialized()) {
            MeetingService ms = zoomSDK.getMeetingService();
            ms.removeListener(this);
        }

        super.onDestroy();
    }


    public void downloaderAllzip(final Handler mHandler, final String zipName) {
        // The download runs on a new thread each call, so the handler is the only path back to the
        // UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    Downloader loader = new Downloader();
                    // An exception in the download is reported to the handler as WHAT_FAIL, the
                    // last code given to setHandler.
                    loader.setHandler(mHandler, Constants.WHAT_FILE_LENGTH, Constants.WHAT_UPDATE_PROGRESS, Constants.WHAT_COMPLETE, Constants.WHAT_FAIL);
                    // The file is saved under the allzip cache folder with zipName as its name,
                    // from the fixed ALLDOWNLOAD_URL.
                    loader.download(BaseFragmentActivity.this, "/sdcard/huaxiaOaCache/allzip/" + zipName, GlobalPamas.ALLDOWNLOAD_URL);
                } catch (Exception e) {
                    // Any exception that escapes download ends as the same WHAT_FAIL message the
                    // handler gets for a failed download.
                    mHandler.sendEmptyMessage(Constants.WHAT_FAIL);
                }
            }
        }.start();
    }

    /***
     * 获取系统配置
     */
    public void getSettings() {
        SettingLogic sLogic = new SettingLogic() {
            @Override
            public void updateUIBySucess(SettingsResult settingsResult) {
            }

            @Override
            public void updateUIByError(RequestBaseResult rbResult) {
                // Errors show with the standard prompt title, or go to relogin for session-expiry
                // codes.
                dealErrorMsg(getString(R.string.text_tishi), rbResult, false);
            }
        };
        sLogic.get();
    }


    /**
     * 跳转到拨打电话界面
     *
     * @param oUrl
     */
    public void phoneCall(String oUrl) {
        // Takes the text after the last "/" and drops dashes, e.g. "tel:/010-1234-5678" gives
        // "01012345678"; with no "/" lastIndexOf gives -1 and the whole string is used.
        final String tel = oUrl.substring(oUrl.lastIndexOf("/") + 1).replace("-", "");

        showAlertDialog(false, null, getApplicationContext().getString(R.string.text_boda) + ":" + tel, new String[]{getApplicationContext().getString(R.string.text_cancel), getApplicationContext().getString(R.string.text_ok)}, new DialogButtonClickListener() {

            @Override
            public void positiveButtonClick() {
                // 取消
            }

            @Override
            public void neutralButtonClick() {
                // The second button (OK) places the call; the first (Cancel) only closes the
                // dialog.
                gotoCALL(tel);
            }

            @Override
            public void negativeButtonClick() {
            }
        });
    }

    protected void gotoCALL(String number) {
        // Without CALL_PHONE permission it asks for it with request code 1 and returns, so this
        // attempt places no call.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            //申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {
            //弹出拨打电话界面
            Intent it = new Intent(Intent.ACTION_CALL);
            // ACTION_CALL dials at once, with no dialer screen in between.
            it.setData(Uri.parse("tel:" + number));
            startActivity(it);
        }

    }

    /**
     * oa提交成功处理
     *
     * @param oUrl
     * @param backUrl
     * @param todo
     */
    public void oaSubmitSuccess(String oUrl, final String backUrl, int todo) {
        Log.log(TAG, "我是判段url包含oasubmitsuccess成功了");
        if (todo != -1) {
            // The result is set before the dialog so it holds even if the screen is closed another
            // way.
            setResult(Constants.READTODO_RESULTCODE);
            showConfirmFinishDialog(getString(R.string.text_oa_submitsuccess));
        } else {
            showAlertDialog(false, null, getString(R.string.text_oa_submitsuccess), new String[]{getString(R.string.text_ok)}, new DialogButtonClickListener() {

                @Override
                public void positiveButtonClick() {
                    Intent data = new Intent();
                    data.putExtra("current", backUrl);
                    // The result is only set when the user presses OK, right before the screen
                    // closes.
                    setResult(2, data);
                    finish();
                }

                @Override
                public void neutralButtonClick() {

                }

                @Override
                public void negativeButtonClick() {

                }
            });
        }
    }

}
