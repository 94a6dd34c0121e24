/*
 * Base activity that the app's screens extend, holding the setup and helpers they share. onCreate
 * prepares the download folder, window, locale, activity registry, restored login and Zoom SDK;
 * the Zoom setup finishes in onZoomSDKInitializeResult, and onDestroy removes the meeting listener
 * again. The other members are helpers used by subclasses: title-bar wiring, debounced clicks,
 * dialogs kept in the shared waitDialog field, SharedPreferences access, meeting
 * start/join/create, and the relogin and logout flows. relogin sets the "sp_is_login_out" flag
 * that onResume later reads to close any other screen that still needs a login.
 */
package com.dordator.android.activity;

import android.Manifest;
import android.app.Activity;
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
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.LogoutLogic;
import com.dordator.android.Logic.ZoomMeetingLogic;
import com.dordator.android.R;
import com.dordator.android.account.MyAccountManager;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.model.response.ZoomMeetingResult;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Downloader;
import com.dordator.android.utility.HttpUtils;
import com.dordator.android.utility.Log;
import com.dordator.android.view.CustomAlertDialog;
import com.huawei.hms.api.HuaweiApiClient;
import com.mirero.ecloud.manager.IMManager;

import java.io.File;
import java.util.List;
import java.util.Locale;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.StartMeetingOptions;
import us.zoom.sdk.ZoomError;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitializeListener;

public class BaseActivity extends Activity implements ZoomSDKInitializeListener, MeetingServiceListener {
    public final String TAG = "BaseActivity";
    /**
     * Holds the wait dialog and also the dialog from showConfirmDialog(msg, listener), so
     * dismissDialog closes whichever of the two was assigned last.
     */
    public CustomAlertDialog waitDialog;
    private TextView tv_title, tv_left;
    protected TextView tv_right;
    private Button btn_right;
    protected LinearLayout btn_back;
    public HuaXiaMOAApplication app;
    /**
     * preClickTime and preClickViewId hold the last click that was accepted; isDoubleClick
     * compares each new click against them.
     */
    private long preClickTime = 0;
    private int preClickViewId;
    /**
     * Subclasses that can run without a session set this to false, so onResume does not close them
     * after a logout.
     */
    protected boolean isNeedLogin = true;
    public HuaweiApiClient huaweiApiClient;
    /**
     * Set again on each downloaderAllzip call from its worker thread, so it refers to the most
     * recent download.
     */
    private Downloader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the folder that downloaderAllzip writes into; mkdirs does nothing if the folder
        // already exists.
        File allzip = new File("/sdcard/huaxiaOaCache/allzip/");
        allzip.mkdirs();

        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Applied before subclasses inflate their layouts, so their strings resolve in the chosen
        // language.
        setLanguage();

        app = HuaXiaMOAApplication.applicationContext;

        // Registers this screen in the application's list; finish removes it, and relogin and
        // intentToLogin close every listed screen through finishAllActivity.
        app.addActivity(this);

        // After the process has been killed, the login written by onSaveInstanceState is put back
        // into the static Constants.loginInfo, which the meeting and logout code reads.
        if (savedInstanceState != null) {
            // 自动保持系统关闭时保存的信息
            LoginInfo loginInfo = (LoginInfo) savedInstanceState.get("loginInfo");
            Constants.loginInfo = loginInfo;
        }
        // These error texts are copied on every create, so they follow the language that
        // setLanguage just applied.
        GlobalPamas.HTTP_ERROR_NETWORK = getString(R.string.text_ERROR_NETWORK);
        GlobalPamas.HTTP_ERROR_SERVER_RETURN = getString(R.string.text_ERROR_SERVER_RETURN);

        // A fresh start initializes the SDK and registers the meeting listener later in
        // onZoomSDKInitializeResult; a recreated activity registers right away.
        if (savedInstanceState == null) {
            ZoomSDK sdk = ZoomSDK.getInstance();
            sdk.initialize(this.getApplicationContext(), "YOUR_ZOOM_APP_KEY", "YOUR_ZOOM_APP_SECRET", "www.zoomus.cn", this);
        } else {
            registerMeetingServiceListener();
        }

        // When this flag is set, FLAG_SECURE stops screenshots and screen recording of this
        // window.
        if (GlobalPamas.ZX_LCCB) {
            // 防止截屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Adds this activity as a MeetingService listener; onDestroy removes it again.
     */
    public void registerMeetingServiceListener() {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        MeetingService meetingService = zoomSDK.getMeetingService();
        if (null != meetingService) {
            meetingService.addListener(this);
        }
    }


    /**
     * 解析视频会议的URL
     */
    public void zoomMeeting(Uri uri) {
        // Reads the query parameters "action", "id", "uid" and "token" from the meeting link. The
        // display name is the contact's all_name, looked up by the logged-in userID.
        String action = uri.getQueryParameter("action");
        String meetingID = uri.getQueryParameter("id");
        ContactDao cDao = new ContactDao(getApplicationContext());
        String userName = cDao.queryUserIdData(Constants.loginInfo.userID).all_name;
        Log.log(TAG, "ZOOM会议action=" + action + ",id=" + meetingID + ",userName=" + userName);
        // Only the exact action "start" uses uid and token to host the meeting. Any other value,
        // including a missing action, joins meeting id with an empty password.
        if ("start".equals(action)) {
            String uID = uri.getQueryParameter("uid");
            String token = uri.getQueryParameter("token");
            startMeeting(uID, token, meetingID, userName, "");
        } else {
            joinMeeting(meetingID, userName, "", "");
        }
    }

    public void startMeeting(String userID, String zoomToken, String meetingNo, String userName, String meetingTitle) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        // If the SDK is not initialized yet, nothing happens and nothing is logged.
        if (zoomSDK.isInitialized()) {
            MeetingService meetingService = zoomSDK.getMeetingService();
            StartMeetingOptions opts = new StartMeetingOptions();
            opts.no_driving_mode = true;

            // An empty userName falls back to the login's userName. The return code is only
            // logged, not checked.
            int ret = meetingService.startMeeting(this, userID, zoomToken, 99, meetingNo, TextUtils.isEmpty(userName) ? Constants.loginInfo.userName : userName, opts);

            Log.i(TAG, "startMeeting, ret=" + ret);
        }
    }

    public void joinMeeting(String meetingNo, String userName, String meetingPassword, String meetingTitle) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        // Same guard as startMeeting: the call is skipped while the SDK is not initialized, and
        // the result is only logged.
        if (zoomSDK.isInitialized()) {
            MeetingService meetingService = zoomSDK.getMeetingService();

            JoinMeetingOptions opts = new JoinMeetingOptions();
            opts.no_driving_mode = true;

            int ret = meetingService.joinMeeting(this, meetingNo, TextUtils.isEmpty(userName) ? Constants.loginInfo.userName : userName, meetingPassword, opts);

            Log.i(TAG, "joinMeeting, ret=" + ret);
        }
    }

    // 创建zoom会议
    public void createMeeting(List<String> userNames, String zxId) {
        // Joins the names with commas and no trailing comma, for example ["a","b","c"] becomes
        // "a,b,c"; an empty list gives "".
        StringBuffer attend = new StringBuffer();
        for (int i = 0; i < userNames.size(); i++) {
            attend.append(userNames.get(i));
            if (i != userNames.size() - 1) {
                attend.append(",");
            }
        }
        // The wait dialog stays up until one of the two callbacks below calls dismissDialog.
        showWaitDialog(getApplicationContext().getString(R.string.zoom_createing));
        ZoomMeetingLogic logic = new ZoomMeetingLogic() {
            @Override
            public void createMeetingSucess(final ZoomMeetingResult response) {
                super.createMeetingSucess(response);
                dismissDialog();
                // With a chat id and a response, the links are sent as one IM message. If joinUrl
                // is empty the text starts with the newline before the mobile link, and if both
                // links are empty nothing is sent.
                if (!TextUtils.isEmpty(zxId) && response != null) {
                    StringBuffer sb = new StringBuffer();
                    if (!TextUtils.isEmpty(response.joinUrl)) {
                        sb.append("PC端会议链接：" + response.joinUrl);
                    }
                    if (!TextUtils.isEmpty(response.appJoin)) {
                        sb.append("\n移动端会议链接：" + response.appJoin);
                    }
                    if (!TextUtils.isEmpty(sb.toString())) {
                        IMManager.getInstance().sendMsg(zxId, sb.toString());
                    }
                }

                // Asks whether to join now. positiveButtonClick shows a "later" toast and closes
                // the screen; neutralButtonClick hosts the new meeting with the returned uid,
                // token and meeting_id, then closes the screen.
                showAlertDialog(false, "", getApplicationContext().getString(R.string.zoom_isJoin), new String[]{getApplicationContext().getString(R.string.zoom_Later), getApplicationContext().getString(R.string.zoom_OK)}, new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.toast_zoom_Later), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void neutralButtonClick() {
                        ContactDao cDao = new ContactDao(getApplicationContext());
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
                // An empty hint means dealErrorMsg shows the server message in a dialog that
                // leaves the screen open.
                dealErrorMsg("", result, false);
            }
        };
        // The attendee string built above is sent together with the logged-in user's userName.
        logic.createMeeting(Constants.loginInfo.userName, attend.toString());
    }

    /**
     * 设置语言
     */
    private void setLanguage() {

        Resources resource = getResources();
        Configuration config = resource.getConfiguration();
        // The saved "Language" value: 0 follows the system locale, 1 forces Chinese, 2 forces
        // English. Any other value leaves config.locale and GlobalPamas.language as they are.
        int language = getSaveIntData("Language", 0);

        switch (language) {
            case 0:
                // GlobalPamas.language becomes 1 when the system language code contains "en". For
                // example a locale of en_US has language "en", which gives 1; anything else gives
                // 0.
                Locale locale = getResources().getConfiguration().locale;
                String lang = locale.getLanguage();
                if (lang.contains("en")) {
                    GlobalPamas.language = 1;
                } else {
                    GlobalPamas.language = 0;
                }
                config.locale = Locale.getDefault();
                break;
            case 1:
                config.locale = Locale.CHINA;
                GlobalPamas.language = 0;
                break;
            case 2:
                config.locale = Locale.ENGLISH;
                GlobalPamas.language = 1;
                break;
        }
        // Writes the chosen locale into the base context's resources, which every later getString
        // in this activity reads.
        getBaseContext().getResources().updateConfiguration(config, null);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that onCreate can restore Constants.loginInfo if the process is recreated.
        outState.putSerializable("loginInfo", Constants.loginInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        super.finish();
        // Taken out of the application's list after finishing, so finishAllActivity does not touch
        // it again.
        app.removeActivity(this);
    }

    @Override
    protected void onResume() {
        // 需要登录并且logout,则关闭
        if (isNeedLogin && getSaveBooleanData("sp_is_login_out", false)) {
            finish();
        }
        super.onResume();
    }

    public void oaSubmitSuccess(String oUrl, final String backUrl, int todo) {
        Log.log(TAG, "我是判段url包含oasubmitsuccess成功了");
        if (todo != -1) {
            setResult(Constants.READTODO_RESULTCODE);
            BaseActivity.this.showConfirmFinishDialog(BaseActivity.this.getString(R.string.text_oa_submitsuccess));
        } else {
            BaseActivity.this.showAlertDialog(false, null, BaseActivity.this.getString(R.string.text_oa_submitsuccess), new String[]{BaseActivity.this.getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
                public void positiveButtonClick() {
                    Intent intent = new Intent();
                    intent.putExtra("current", backUrl);
                    BaseActivity.this.setResult(2, intent);
                    BaseActivity.this.finish();
                }

                public void neutralButtonClick() {
                }

                public void negativeButtonClick() {
                }
            });
        }
    }

    public void phoneCall(String oUrl) {
        // The number is the text after the last "/" with every hyphen removed; for example
        // "x/12-34" gives "1234".
        final String tel = oUrl.substring(oUrl.lastIndexOf("/") + 1).replace("-", "");
        BaseActivity.this.showAlertDialog(false, null, getApplicationContext().getString(R.string.text_boda) + ":" + tel, new String[]{getApplicationContext().getString(R.string.text_cancel), getApplicationContext().getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {
            }

            @Override
            public void neutralButtonClick() {
                // Only the neutral callback dials; the other callbacks do nothing.
                BaseActivity.this.gotoCALL(tel);
            }

            @Override
            public void negativeButtonClick() {

            }
        });
    }

    /**
     * 设置EditText的内容
     */
    protected void setEditText(EditText editText, String s) {
        // A null value, or one that is empty after trimming, leaves the field unchanged.
        if (null == s)
            return;

        s = s.trim();

        if ("".equals(s))
            return;

        editText.setText(s);

        Editable text = editText.getText();
        // Moves the cursor to the end of the new text; for example "  abc " is stored as "abc"
        // with the cursor at 3.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * 通用错误信息提示 errorHint:要提示的信息 result :请求结果
     */
    public void dealErrorMsg(String errorHint, RequestBaseResult result, boolean needFinish) {
        // 特异情况处理
        switch (result.error) {
            // These four error codes bypass the normal message. Their dialog logs out of IM
            // (unless COMPANY is "1"), removes the stored accounts and calls relogin. Failures in
            // the logout and account steps are swallowed, so relogin still runs.
            case 100000:
            case 100001:
            case 100005:
            case 100008:
                showAlertDialog(false, getString(R.string.text_tishi), result.msg, new String[]{getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        if (!GlobalPamas.COMPANY.equals("1")) {
                            // 调用IM注销接口
                            try {
                                IMManager.getInstance().imLogout(Constants.loginInfo.userName, true);
                                // Resets the user id kept in the application's login info to 0
                                // after the IM logout.
                                app.getLoginInfo().setUserid(0);
                            } catch (Exception e) {
                            }
                        }

                        // 删除登录的账户信息
                        try {
                            MyAccountManager myAccountManager = new MyAccountManager();
                            myAccountManager.removeAccounts(BaseActivity.this);
                        } catch (Exception e) {
                        }
                        relogin();
                    }

                    @Override
                    public void neutralButtonClick() {
                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
                // The return keeps these codes away from the generic dialogs below. result must be
                // non-null, because the switch reads result.error.
                return;
        }

        switch (result.httpCode) {
            // An HTTP 500 replaces the server's text with the app's own 500 message before it is
            // shown.
            case 500:
                result.msg = getApplicationContext().getString(R.string.text_httpCode_500);
                break;
        }

        // In both branches needFinish decides the outcome: true shows the message and closes the
        // screen on OK, false shows it with errorHint as the title and leaves the screen open.
        if (!TextUtils.isEmpty(errorHint)) {
            String msg = result.msg;
            if (needFinish) {
                showConfirmFinishDialog(msg);
            } else {
                showConfirmDialog(errorHint, msg);
            }
        } else {
            String msg = result.msg;
            if (needFinish) {
                showConfirmFinishDialog(msg);
            } else {
                showConfirmDialog(errorHint, msg);
            }
        }
    }

    // ============================HeadMenu========================================

    /**
     * 设置标题栏的标题
     *
     * @param title 标题栏上显示的文字
     */
    public void setHeadTitle(String title) {
        // The header views are looked up on each call, so the current layout must include these
        // ids; otherwise findViewById returns null and the next call fails.
        tv_title = (TextView) findViewById(R.id.head_tv_title);
        tv_title.setText(title);
    }

    /**
     * 设置title 栏左侧返回键
     */
    public void setHeadBackBtn() {
        // Makes the back area visible and closes the screen when it is tapped, with no result set.
        btn_back = ((LinearLayout) findViewById(R.id.head_bt_back));
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * 设置title 栏左侧返回键
     */
    public void setHeadBackBtn(final int result) {
        btn_back = ((LinearLayout) findViewById(R.id.head_bt_back));
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Sets the given result code before closing, so the calling screen receives it in
                // onActivityResult.
                setResult(result);
                finish();
            }
        });
    }

    /**
     * 设置标题栏左侧标题
     *
     * @param leftText 标题栏左侧显示的文字
     */
    public void setHeadLeft(String leftText) {
        tv_left = (TextView) findViewById(R.id.head_tv_left);
        tv_left.setVisibility(View.VISIBLE);
        tv_left.setText(leftText);
    }

    /**
     * 设置标题栏右侧按钮
     */
    public void setHeadRightBtn() {
        // Only shows the button; subclasses attach their own click handling.
        btn_right = (Button) findViewById(R.id.head_bt_right);
        btn_right.setVisibility(View.VISIBLE);
    }

    /**
     * 设置标题栏右侧文字
     *
     * @param rightText 标题栏右侧显示的文字
     */
    public void setHeadRightText(String rightText) {
        tv_right = (TextView) findViewById(R.id.head_tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(rightText);
    }

    /**
     * override this method to achieve button click listener
     *
     * @param btnId the btnId which clicked
     */
    protected void onClick(int btnId) {
    }

    /**
     * @param view view attached with the target of onClick event
     */
    public void onClick(View view) {
        // Passes the view id to onClick(int) unless isDoubleClick rejects it as a repeat tap.
        final int vId = view.getId();
        if (!isDoubleClick(vId)) {
            onClick(vId);
        }
    }

    protected final boolean isDoubleClick(int clickViewId) {
        long curTime = System.currentTimeMillis();
        boolean isDoubleClick = false;
        // A tap on the same view within 500 ms of the last accepted tap is rejected, and the
        // stored time is not updated. For example, taps at 1000, 1300 and 1600 ms: 1300 is
        // rejected because 300 < 500, and 1600 is accepted because 600 ≥ 500 measured from 1000.
        if (preClickViewId == clickViewId && curTime - preClickTime < 500) {
            isDoubleClick = true;
        } else {
            preClickTime = curTime;
            preClickViewId = clickViewId;
        }
        return isDoubleClick;
    }

    /**
     * hide the keyboard of soft input view
     */
    protected final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever view currently
        // has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // =============================================================================

    /**
     * 直接呼叫拨号界面,不出询问框
     *
     * @param number 电话号码
     */
    protected void gotoCALL(String number) {
        // Without CALL_PHONE permission this only asks for it with request code 1 and does not
        // dial. Nothing in this class dials again after the user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CALL_PHONE
            }, 1);
        }else {
            Intent intent = new Intent("android.intent.action.CALL");
            intent.setData(Uri.parse("tel:" + number));
            startActivity(intent);
        }
    }

    /**
     * 跳到短信输入页面
     *
     * @param number 电话号码
     */
    protected void gotoSMS(String number) {
        // ACTION_SENDTO with an "smsto:" URI opens a message composer addressed to the number,
        // with an empty body.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("smsto:" + number));
        startActivity(smsIntent);
    }

    /**
     * 发送短信
     *
     * @param number 电话号码
     * @param boby   信息主面
     */
    protected void gotoSMS(String number, String boby) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("smsto:" + number));
        // "sms_body" is the extra that messaging apps read to prefill the message text.
        smsIntent.putExtra("sms_body", boby);
        startActivity(smsIntent);
    }

    /**
     * 发送详细信息
     *
     * @param number  电话号码
     * @param subject 信息主题
     * @param boby    信息主面
     * @param uri     多媒体文件uri
     */
    protected void gotoMMS(String number, String subject, String boby, Uri uri) {
        Intent it = new Intent(Intent.ACTION_SEND);
        it.putExtra("address", number);
        it.putExtra("compose_mode", false);
        it.putExtra("exit_on_sent", true);// 设置短信发送后是否返回原来的界面
        it.putExtra("subject", subject);
        it.putExtra("sms_body", boby);
        it.putExtra(Intent.EXTRA_STREAM, uri);
        it.setType("image/*");
        startActivity(it);
    }

    protected final void showListDialog(String title, String[] items, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setTitle(title).setItems(items, listener).create().show();
    }

    protected final CustomAlertDialog showWaitDialog() {
        return showWaitDialog(getApplicationContext().getString(R.string.text_loading));
    }

    public final CustomAlertDialog showWaitDialog(String msg) {
        // Any earlier wait dialog is dismissed first, so the waitDialog field tracks one dialog at
        // a time.
        dismissDialog();
        this.waitDialog = createAlertDialog(true, "", msg, null, null).createDialog();
        // Nothing is shown while the activity is finishing, so no dialog window is attached to a
        // screen that is closing.
        if (!isFinishing() && !waitDialog.isShowing()) {
            waitDialog.show();
        }
        return waitDialog;
    }

    protected final CustomAlertDialog showWaitDialog(Boolean ban, String msg) {
        dismissDialog();
        // ban is passed as isLoading; it is a boxed Boolean, so a null value fails when unboxed.
        this.waitDialog = createAlertDialog(ban, "", msg, null, null).createDialog();
        if (!isFinishing() && !waitDialog.isShowing()) {
            waitDialog.show();
        }
        return waitDialog;
    }

    protected final CustomAlertDialog showWaitDialog(DialogInterface.OnClickListener listener) {
        return showWaitDialog(getApplicationContext().getString(R.string.text_loading), listener);
    }

    public final CustomAlertDialog showWaitDialog(String msg, final DialogInterface.OnClickListener listener) {
        dismissDialog();
        // The single Cancel entry fires positiveButtonClick, which passes the wait dialog and 0 to
        // the caller's listener; a null listener makes Cancel do nothing here.
        this.waitDialog = createAlertDialog(true, "", msg, new String[]{getApplicationContext().getString(R.string.text_cancel)}, new CustomAlertDialog.DialogButtonClickListener() {

            @Override
            public void positiveButtonClick() {
                if (null != listener) {
                    listener.onClick(BaseActivity.this.waitDialog, 0);
                }
            }

            @Override
            public void neutralButtonClick() {

            }

            @Override
            public void negativeButtonClick() {

            }
        }).createDialog();
        if (!isFinishing() && !waitDialog.isShowing()) {
            waitDialog.show();
        }
        return waitDialog;
    }

    public final void dismissDialog() {
        // The dialog is dismissed only if it exists, is showing and the activity is not finishing;
        // otherwise the call has no effect.
        if (null != waitDialog && waitDialog.isShowing() && !isFinishing()) {
            waitDialog.dismiss();
        }
    }


    public final void showConfirmDialog(String title, String message) {
        showAlertDialog(false, title, message, new String[]{getApplicationContext().getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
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

    protected final CustomAlertDialog showConfirmDialog(String msg, final DialogInterface.OnClickListener listener) {
        // Stored in waitDialog, so a later showWaitDialog or dismissDialog also closes this
        // dialog. Only the neutral callback forwards to the listener.
        this.waitDialog = createAlertDialog(false, getApplicationContext().getString(R.string.text_tishi), msg, new String[]{getApplicationContext().getString(R.string.text_cancel), getApplicationContext().getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {


            @Override
            public void positiveButtonClick() {
            }

            @Override
            public void neutralButtonClick() {
                if (null != listener) {
                    // The listener receives whatever waitDialog holds at click time, which may be
                    // a newer dialog if another was opened in between.
                    listener.onClick(BaseActivity.this.waitDialog, 0);
                }
            }

            @Override
            public void negativeButtonClick() {

            }
        }).createDialog();
        if (!isFinishing() && !waitDialog.isShowing()) {
            waitDialog.show();
        }
        return waitDialog;
    }

    protected final void showConfirmCallDialog(String message) {

        showAlertDialog(false, null, message, new String[]{getApplicationContext().getString(R.string.text_cancel), getApplicationContext().getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {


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

    protected final void showConfirmFinishDialog(String message) {

        showAlertDialog(false, null, message, new String[]{getApplicationContext().getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {
                // Confirming closes the screen without setting a result code.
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

    protected final void showConfirmFinishDialog(final int code, String message, final Context context) {

        showAlertDialog(false, null, message, new String[]{getApplicationContext().getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {
                // A code of -1 calls toMainOrLogin only when context is a SplashActivity, and
                // otherwise does nothing. Any other code closes this screen.
                if (code == -1) {
                    if (context instanceof SplashActivity) {
                        ((SplashActivity) context).toMainOrLogin();
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void neutralButtonClick() {

            }

            @Override
            public void negativeButtonClick() {

            }
        });
    }

    protected final void showConfirmFinishDialog(String message, final int resultCode) {

        showAlertDialog(false, null, message, new String[]{getApplicationContext().getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {
                setResult(resultCode);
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

    public final void showConfirmDialog(String message) {
        showAlertDialog(false, null, message, new String[]{getApplicationContext().getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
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

    protected final void showExitDialog() {
        // The question ends with the app name between angle brackets, for example text + "<" +
        // name + ">？".
        showAlertDialog(false, null, getString(R.string.text_is_quit) + "<" + getString(R.string.app_name) + ">？", new String[]{
                getString(R.string.text_cancel),
                getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
            @Override
            public void positiveButtonClick() {
            }

            @Override
            public void neutralButtonClick() {
                // Confirming logs out of IM (unless COMPANY is "1"), ignoring any failure, then
                // goes back with onBackPressed.
                if (!GlobalPamas.COMPANY.equals("1")) {
                    // 调用IM注销接口
                    try {
                        IMManager.getInstance().imLogout(Constants.loginInfo.userName, true);
                    } catch (Exception e) {
                    }
                }

                onBackPressed();
            }

            @Override
            public void negativeButtonClick() {

            }
        });
    }

    public final void showAlertDialog(boolean isLoading, String title, String message,
                                      String[] buttonNames, CustomAlertDialog.DialogButtonClickListener listener) {
        // Unlike the wait dialogs, this dialog is not kept in a field, so dismissDialog cannot
        // close it.
        CustomAlertDialog dialog = createAlertDialog(isLoading, title, message,
                buttonNames, listener).createDialog();
        if (!isFinishing())
            dialog.show();
    }

    private CustomAlertDialog.Builder createAlertDialog(boolean isLoading, String title, String message,
                                                        String[] buttonNames, CustomAlertDialog.DialogButtonClickListener listener) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setIsLoading(isLoading);
        // Every dialog built here is non-cancelable, so it closes only through its own buttons.
        builder.setCancelable(false);
        builder.addButton(buttonNames, listener);
        return builder;
    }

    protected final void createETAlertDialog(boolean isLoading, boolean isET,
                                             String title, String message, String[] buttonNames,
                                             CustomAlertDialog.DialogETButtonClickListener listener) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setIsLoading(isLoading);
        builder.setCancelable(false);
        // Same as createAlertDialog, but the buttons come from addETButton with the isET flag and
        // the edit-text listener, and the dialog is shown at once.
        builder.addETButton(isET, buttonNames, listener);
        CustomAlertDialog dialog = builder.createDialog();
        if (!isFinishing())
            dialog.show();
    }

    // ============================= 存取数据 =============================================

    public final SharedPreferences getSP() {
        // Every save and get helper below works on this one private preferences file.
        return getSharedPreferences("huaxiaSP", Activity.MODE_PRIVATE);
    }

    public final void saveData(String key, String value) {
        // commit writes synchronously and blocks the calling thread; its true/false result is
        // ignored.
        getSP().edit().putString(key, value).commit();
    }

    public final void saveData(String key, int value) {
        getSP().edit().putInt(key, value).commit();
    }

    public final void saveData(String key, boolean value) {
        getSP().edit().putBoolean(key, value).commit();
    }

    public final void saveData(String key, float value) {
        getSP().edit().putFloat(key, value).commit();
    }

    public final void saveData(String key, long value) {
        getSP().edit().putLong(key, value).commit();
    }


    public final String getSaveStringData(String key, String defaultValue) {
        // The getters return defaultValue when the key is absent. Reading a key stored with
        // another type throws ClassCastException.
        return getSP().getString(key, defaultValue);
    }

    public final int getSaveIntData(String key, int defaultValue) {
        return getSP().getInt(key, defaultValue);
    }

    public final boolean getSaveBooleanData(String key, boolean defaultValue) {
        return getSP().getBoolean(key, defaultValue);
    }

    public final float getSaveFloatData(String key, float defaultValue) {
        return getSP().getFloat(key, defaultValue);
    }

    public final long getSaveLongData(String key, long defaultValue) {
        return getSP().getLong(key, defaultValue);
    }


    /**
     * 跳转到登录界面重新登录
     */
    public void relogin() {

        // Does nothing on the login screen itself, so calling it there cannot open another login
        // screen on top.
        if (!(this instanceof LoginActivity)){
            HttpUtils.clearCookie();
            // This flag makes onResume close any surviving screen that needs a login.
            saveData("sp_is_login_out", true);
            LoginDao loginDao = new LoginDao(this);
            LoginInfo info = loginDao.getCurrentUser();
            // Clears the stored tokens and cookies and marks the user as not current before the
            // record is handed to the login screen.
            clearLoginInfo(info);
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("LoginUser", info);
            // The login screen is started before finishAllActivity closes the screens registered
            // with the application.
            this.startActivity(intent);
            app.finishAllActivity();
        }

    }

    private void clearLoginInfo(LoginInfo info) {
        // If there is no current user, nothing is persisted and Constants.loginInfo keeps its old
        // value; the intent then carries a null "LoginUser".
        if (info != null) {
            info.isCurrentUser = 0;
            info.token = "";
            info.tokenExpire = "";
            info.cookie = "";
            info.cookieExpire = "";
            LoginDao loginDao = new LoginDao(this);
            loginDao.update(info);
            // The in-memory login is replaced with the cleared record, so later reads see empty
            // token and cookie values.
            Constants.loginInfo = info;
        }
    }

    /**
     * 退出登录
     */
    public void userQuit() {
        // When Constants.isMoni is set, the server logout is skipped.
        if (!Constants.isMoni) {
            LogoutLogic logoutLogic = new LogoutLogic(getBaseContext());
            logoutLogic.userBack();
        }
    }

    /**
     * 切换账号
     */
    protected void intentToLogin() {
        // Unlike relogin, this leaves the stored tokens and the "sp_is_login_out" flag alone and
        // passes the current user unchanged.
        this.dismissDialog();
        Intent intent = new Intent(this, LoginActivity.class);
        LoginDao loginDao = new LoginDao(this);
        LoginInfo info = loginDao.getCurrentUser();
        intent.putExtra("LoginUser", info);
        this.startActivity(intent);
        app.finishAllActivity();
    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        // The listener is registered only after a successful initialization; any error code leaves
        // the SDK without this listener.
        if(errorCode == ZoomError.ZOOM_ERROR_SUCCESS) {
            registerMeetingServiceListener();
        }
    }

    @Override
    public void onMeetingEvent(int meetingEvent, int errorCode,
                               int internalErrorCode) {
        // Meeting events are only logged; no state changes here.
        Log.i(TAG, "onMeetingEvent, meetingEvent=" + meetingEvent + ", errorCode=" + errorCode
                + ", internalErrorCode=" + internalErrorCode);
    }

    @Override
    protected void onDestroy() {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        // Only an initialized SDK has a meeting service to remove the listener from; this keeps
        // the SDK from holding a reference to the destroyed activity.
        if(zoomSDK.isInitialized()) {
            MeetingService meetingService = zoomSDK.getMeetingService();
            meetingService.removeListener(this);
        }
        super.onDestroy();
    }


    public void downloaderAllzip(final Handler mHandler, final String zipName){
        // The download runs on a plain background thread, and progress, completion and failure
        // reach mHandler as the four Constants message codes.
        new Thread(){
            @Override
            public void run() {
                try {
                    loader = new Downloader();
                    loader.setHandler(mHandler, Constants.WHAT_FILE_LENGTH, Constants.WHAT_UPDATE_PROGRESS, Constants.WHAT_COMPLETE, Constants.WHAT_FAIL);
                    // The file is written into the allzip folder created in onCreate, named by
                    // zipName, from GlobalPamas.ALLDOWNLOAD_URL.
                    loader.download(BaseActivity.this, "/sdcard/huaxiaOaCache/allzip/"+zipName, GlobalPamas.ALLDOWNLOAD_URL);
                }catch (Exception e){
                    // Any exception during setup or download is reported as WHAT_FAIL, so the
                    // handler sees a failure instead of the thread dying silently.
                    mHandler.sendEmptyMessage(Constants.WHAT_FAIL);
                }
            }
        }.start();
    }

}
