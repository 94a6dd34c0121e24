/*
 * Drives one WebView for a host screen: initView binds the views and header, webViewSettings
 * installs the page and chrome clients, and initIntentData reads the launch extras, marks the
 * message read and loads the first address, so they must run in that order. Every navigation
 * passes through overrideUrl, which either handles an interaction-protocol link natively or syncs
 * cookies and lets the page load anything else. Links that open another screen save the page's
 * callback name in jsCallback, and file inputs save their ValueCallback. onActivityResult, which
 * the host must forward along with lifecycle and back-key events, hands results back through them.
 */
package com.dordator.android.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.DBmodel.MyCollectEntity;
import com.dordator.android.R;
import com.dordator.android.activity.AddressBookActivity;
import com.dordator.android.activity.BaseFragmentActivity;
import com.dordator.android.activity.CaptureActivity;
import com.dordator.android.activity.ContactsDetailsActivity;
import com.dordator.android.activity.GestureLockActivity;
import com.dordator.android.activity.HXAudioPlayerActivity;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.activity.SelectPhotoDialog;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.attendance.ShowLocationActivity;
import com.dordator.android.calendar.CalendarManager;
import com.dordator.android.calendar.MyCalendarEvent;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.MyCollectDao;
import com.dordator.android.model.TitleBarView;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.ImageUpLoadRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Downloader;
import com.dordator.android.utility.HttpUtils;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.CustomAlertDialog;
import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用内网页（HtmlViewActivity、WebViewActivity、WebViewFragment 共用）：
 * 读取调用方放进 Intent 的参数，带 Cookie 加载地址，把打开的消息标为已读，
 * 处理网页与客户端的交互协议（格式见 BaseConstants 的 AGREEMENT_*），收藏当前网页。
 */
public class WebViewController {
    private static final String TAG = "WebViewController";

    /**
     * Host activity: its Intent supplies the page parameters and it starts every result screen, so
     * its onActivityResult must be forwarded here for callbacks to reach the page.
     */
    protected final BaseFragmentActivity activity;
    private WebView wv_content;
    private ProgressBar progressBar;
    private View headBar, noTitleBack;
    private TextView tv_title;
    private WebViewHeader webViewHeader;

    /**
     * Launch values read by initIntentData. pageTitle comes from the page itself through
     * onReceivedTitle and is the title fallback for the header parser and for collecting.
     */
    private String gotoURL, moduleName, title, source, pageTitle;
    /**
     * Message context from the Intent. notificationID -1 means the page was not opened from a
     * notification, and toUserID defaults to the logged-in user.
     */
    private int typeID, isRead, notificationID, bizModuleID, todoType, toUserID;
    /** 从哪里打开：1 待办 2 待阅 3 已办 4 消息中心网页行，-1 其他；提交成功时决定如何返回 */
    private int todoFlag;
    private boolean help;
    /** 协议链接打开的页面返回时，结果交给网页的这个函数（链接的 callback 参数） */
    private String jsCallback;
    /**
     * File inputs waiting for a choice, one field per platform path; onActivityResult answers
     * whichever is set and then clears both.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> filesCallback;

    public WebViewController(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * 微信开放平台登记：本工程不含微信SDK，网页中的微信功能不可用，这里只记日志
     */
    public void regToWx() {
        Log.log(TAG, "未集成微信SDK，不登记微信");
    }

    /**
     * Binds the views and builds the header. Must run before webViewSettings and initIntentData,
     * which both use the fields set here.
     */
    public void initView(View view) {
        wv_content = (WebView) view.findViewById(R.id.wv_content);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        headBar = view.findViewById(R.id.head_bar);
        tv_title = (TextView) view.findViewById(R.id.head_tv_title);
        webViewHeader = new WebViewHeader(activity, wv_content, this);
        webViewHeader.initHeadView(view);
        noTitleBack = view.findViewById(R.id.htmlnotitle_back);
        // The floating back button shown for title=no pages shares the header's click handling,
        // while the toolbar back button below just finishes the host.
        noTitleBack.setOnClickListener(webViewHeader);
        View back = view.findViewById(R.id.head_bt_back);
        // Forced visible here; WebViewFragment hides it again after this call because its host has
        // its own back key.
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public void webViewSettings() {
        WebSettings settings = wv_content.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        // Pinch zoom stays available without on-screen zoom buttons, and wide viewport with
        // overview mode fits the page to the screen width.
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.log(TAG, "shouldOverrideUrlLoading-->" + url);
                // Each navigation the page starts goes through overrideUrl; returning true keeps
                // the WebView from loading the link itself.
                return overrideUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress bar is visible only between page start and finish or error, and
                // onProgressChanged fills it in the meantime.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressBar.setVisibility(View.GONE);
            }
        });
        wv_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String t) {
                pageTitle = t;
                // initIntentData sets tv_title first, so the page's title is shown only when the
                // Intent gave no name; pageTitle is still recorded every time.
                if (TextUtils.isEmpty(tv_title.getText())) {
                    tv_title.setText(t);
                }
            }

            /** 网页的 <input type=file>（Android 5.0 起） */
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Held until onActivityResult answers it under the Android 5 request code;
                // returning true tells the WebView the chooser is handled here.
                filesCallback = callback;
                activity.startActivityForResult(params.createIntent(), WebViewConstant.FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
                return true;
            }

            /** 网页的 <input type=file>（Android 5.0 以前由系统按名字调用） */
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                fileCallback = callback;
                activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                        .setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType), WebViewConstant.FILECHOOSER_RESULTCODE);
            }
        });
    }

    public void initIntentData() {
        Intent it = activity.getIntent();
        gotoURL = it.getStringExtra("gotoURL");
        moduleName = it.getStringExtra("moduleName");
        title = it.getStringExtra("title");
        source = it.getStringExtra(Constants.MYCOLLECT_SOURCE);
        typeID = it.getIntExtra("typeID", 0);
        isRead = it.getIntExtra("isRead", 0);
        notificationID = it.getIntExtra("notificationID", -1);
        bizModuleID = it.getIntExtra("bizModuleID", 0);
        todoType = it.getIntExtra("todoType", 0);
        toUserID = it.getIntExtra("toUserID", LoginInfo.getCurrentUserID(activity));
        todoFlag = it.getIntExtra("todo_intent_flag", -1);
        help = it.getBooleanExtra(Constants.INTENT_KEY_HELP, false);

        // Title priority is moduleName, then source, then title. For example, an empty moduleName
        // with source "Mail" shows "Mail", whatever title holds.
        tv_title.setText(!TextUtils.isEmpty(moduleName) ? moduleName : !TextUtils.isEmpty(source) ? source : title);
        // The collect action appears in the header's right slot only when the caller asked for it
        // with MYCOLLECT_BOOLEAN.
        if (it.getBooleanExtra(Constants.MYCOLLECT_BOOLEAN, false)) {
            TextView tv_collect = (TextView) headBar.findViewById(R.id.head_tv_right);
            tv_collect.setVisibility(View.VISIBLE);
            tv_collect.setText(R.string.msg_collect);
            tv_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCollect();
                }
            });
        }
        // 不登录也能打开的页面（登录页的帮助、修改密码、启动广告）不取设置
        if (it.getBooleanExtra("isgetsetting", true)) {
            // Defaults to true, so only callers that pass false skip the host's settings request.
            activity.getSettings();
        }
        // Without an address nothing is loaded and nothing is marked read, though the title and
        // collect button are already set up.
        if (TextUtils.isEmpty(gotoURL)) {
            return;
        }
        // 网页自带标题时（title=no）隐藏原生标题栏，只留浮动返回键
        if (gotoURL.contains("title=no")) {
            headBar.setVisibility(View.GONE);
            noTitleBack.setVisibility(View.VISIBLE);
        }
        // 从消息打开时标为已读
        if (notificationID != -1 || todoFlag != -1) {
            // The server and local read calls are made only for a real notification not yet read
            // (isRead other than 1). The unread count is adjusted for any message or to-do entry,
            // with isRead and the module, to-do and user ids passed through.
            if (notificationID != -1 && isRead != 1) {
                HttpUtils.callReadInterface(notificationID);
                HttpUtils.setMessageIsRead(activity, notificationID);
            }
            HttpUtils.subUnreadCount(activity, isRead, bizModuleID, todoType, toUserID, typeID);
        }
        // 帮助页在登录前也会打开，不带登录 Cookie
        if (help) {
            wv_content.loadUrl(gotoURL);
        } else {
            HttpUtils.loadUrl(activity, gotoURL, wv_content);
        }
    }

    /**
     * 网页跳转：交互协议由客户端处理（返回 true），其他地址同步 Cookie 后由网页自己加载
     */
    protected boolean overrideUrl(String url) {
        // Branches are tried top to bottom and the first match wins. Links starting with
        // TitleBarView.urlStart configure the web header instead of navigating: the native bar is
        // hidden, the header's second layout is shown, and the link is parsed together with the
        // current page title.
        if (url.startsWith(TitleBarView.urlStart)) {
            headBar.setVisibility(View.GONE);
            webViewHeader.headTitleLayout2.setVisibility(View.VISIBLE);
            webViewHeader.parserUrl(url, pageTitle);
        } else if (HttpUtils.isAgreement(url, Constants.AGREEMENT_BACK)) {
            // The back protocol steps back in the page history and closes the host only when there
            // is nothing to go back to.
            if (wv_content.canGoBack()) {
                wv_content.goBack();
            } else {
                activity.finish();
            }
        } else if (HttpUtils.isAgreement(url, Constants.AGREEMENT_FINISH)) {
            activity.finish();
        } else if (HttpUtils.isAgreement(url, Constants.AGREEMENT_GOTO) && !TextUtils.isEmpty(HttpUtils.dowloadOrintent(url, null))) {
            openAttachment(url);
        } else if (HttpUtils.isAgreement(url, Constants.AGREEMENT_GOTO)) {
            // hxoagoto://http/host/path 新开一页；那一页提交成功后回到本页当前地址
            Constants.WEBVIEWS_BACKURL = wv_content.getUrl();
            Intent intent = new Intent(activity, HtmlViewActivity.class);
            intent.putExtra("gotoURL", url.substring(Constants.AGREEMENT_GOTO.length())
                    .replace("http/", "http://").replace("https/", "https://"));
            intent.putExtra("typeID", 101);
            // The result comes back through the final BACK_CALLBACK or current handling in
            // onActivityResult, since this request code has no branch of its own.
            activity.startActivityForResult(intent, WebViewConstant.INTENT_SIGN_REQUESTCODE);
        } else if (HttpUtils.isAgreement(url, Constants.AGREEMENT_SUCCESS)) {
            activity.oaSubmitSuccess(url, Constants.WEBVIEWS_BACKURL, todoFlag);
        } else if (HttpUtils.isAgreement(url, Constants.AGREEMENT_FAILED)) {
            oaSubmitFailed(HttpUtils.oaSubmitFailed(url));
        } else if (HttpUtils.isAgreement(url, Constants.AGREEMENT_PHOTO)) {
            Intent intent = new Intent(activity, SelectPhotoDialog.class);
            // Only parameters present in the link are forwarded, each parsed as an int; absent
            // ones are simply not put in the Intent.
            for (String key : new String[]{"photoNum", "picType", "picSize", "picWH"}) {
                if (Uri.parse(url).getQueryParameter(key) != null) {
                    intent.putExtra(key, Integer.parseInt(Uri.parse(url).getQueryParameter(key)));
                }
            }
            startForPage(url, intent, WebViewConstant.INTENT_SELECTPHOTO_REQUESTCODE);
        } else if (HttpUtils.isAgreement(url, Constants.AGREEMENT_SWEEP)) {
            startForPage(url, new Intent(activity, CaptureActivity.class), WebViewConstant.INTENT_SWEEP_REQUESTCODE);
        } else if (HttpUtils.isAgreement(url, Constants.AGREEMENT_CONTACT)) {
            startForPage(url, new Intent(activity, AddressBookActivity.class).putExtra(Constants.PASS_ADDRESSBOOK, Constants.PASS_V_OA),
                    WebViewConstant.INTENT_SELECTCONTACT_REQUESTCODE);
        } else if (HttpUtils.isAgreement(url, Constants.AGREEMENT_PERSON)) {
            // The link's host is the user id: a host of 42 opens the details of the local contact
            // stored with user id 42.
            activity.startActivity(new Intent(activity, ContactsDetailsActivity.class).putExtra(Constants.PASS_To_ASD,
                    new ContactDao(activity).queryUserIdData(Integer.parseInt(Uri.parse(url).getHost()))));
        } else if (HttpUtils.isAgreement(url, Constants.AGREEMENT_GESTURE)) {
            startForPage(url, new Intent(activity, GestureLockActivity.class).putExtra("gesturelock_sort", 104),
                    WebViewConstant.INTENT_GESTURE_REQUESTCODE);
        } else if (HttpUtils.isAgreement(url, Constants.AGREEMENT_TAB)) {
            // The host is the tab index. CLEAR_TOP with SINGLE_TOP brings an existing MainActivity
            // forward and removes the screens above it instead of stacking a new one.
            activity.startActivity(new Intent(activity, MainActivity.class).putExtra(MainActivity.EXTRA_TAB,
                    Integer.parseInt(Uri.parse(url).getHost())).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else if (HttpUtils.isAgreement(url, Constants.AGREEMENT_SCHEDULE)) {
            addToCalendar(Uri.parse(url));
        } else if (url.startsWith(Constants.AGREEMENT_TEL)) {
            // Matched by prefix rather than isAgreement; ACTION_DIAL only fills in the dialer, so
            // no call is placed without the user.
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
        } else if (HttpUtils.isAgreement(url, Constants.AGREEMENT_CLIP)) {
            ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText(null, Uri.parse(url).getQueryParameter("text")));
            Toast.makeText(activity, R.string.htmlview_copied, Toast.LENGTH_SHORT).show();
        } else if (HttpUtils.isAgreement(url, Constants.AGREEMENT_SAVEPHOTO)) {
            String src = Uri.parse(url).getQueryParameter("url");
            final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    System.currentTimeMillis() + "_" + Uri.parse(src).getLastPathSegment());
            download(src, file.getPath(), new Runnable() {
                @Override
                public void run() {
                    // The media scan broadcast makes the saved picture visible to gallery apps.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    Toast.makeText(activity, R.string.htmlview_photo_saved, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (HttpUtils.isAgreement(url, Constants.AGREEMENT_LOCATION)) {
            Uri u = Uri.parse(url);
            String user = u.getQueryParameter("username");
            // lat and lng must be present and numeric for Double.parseDouble; a missing username
            // falls back to the logged-in user's name.
            activity.startActivity(new Intent(activity, ShowLocationActivity.class)
                    .putExtra(ShowLocationActivity.KEY_LATITUDE, Double.parseDouble(u.getQueryParameter("lat")))
                    .putExtra(ShowLocationActivity.KEY_LONGITUDE, Double.parseDouble(u.getQueryParameter("lng")))
                    .putExtra(ShowLocationActivity.KEY_ADDRESS, u.getQueryParameter("address"))
                    .putExtra(ShowLocationActivity.KEY_USERNAME, user != null ? user : Constants.loginInfo.userName));
        } else {
            // Any other address is an ordinary page: its cookies are synced, and returning false
            // lets the WebView load it.
            HttpUtils.synCookies(activity, url);
            return false;
        }
        return true;
    }

    /**
     * 打开协议对应的页面，记下网页的回调（callback 参数），页面返回时在 onActivityResult 回传结果
     */
    private void startForPage(String url, Intent intent, int requestCode) {
        // jsCallback is overwritten on every call, so only the most recently opened page is
        // answered; without a callback= parameter it becomes null.
        jsCallback = url.contains("callback=") ? HttpUtils.getJSMethod(url, "callback=", "[?&]") : null;
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 提交失败：告诉用户，用户确认后重新打开网页给出的重发地址
     */
    private void oaSubmitFailed(final String resendUrl) {
        activity.showAlertDialog(false, null, activity.getString(R.string.text_oa_submitfailed),
                new String[]{activity.getString(R.string.text_cancel), activity.getString(R.string.text_resend)},
                new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                    }

                    @Override
                    public void neutralButtonClick() {
                        // Only the neutral button acts, reloading the resend address with cookies;
                        // the positive and negative buttons do nothing here.
                        HttpUtils.loadUrl(activity, resendUrl, wv_content);
                    }

                    @Override
                    public void negativeButtonClick() {
                    }
                });
    }

    /**
     * 日程链接 hxoaschedule://add?... 加到手机的“移动办公”日历
     */
    private void addToCalendar(Uri uri) {
        MyCalendarEvent event = new MyCalendarEvent();
        event.title = uri.getQueryParameter("title");
        event.description = uri.getQueryParameter("description");
        event.location = uri.getQueryParameter("location");
        event.startTime = Utils.getTimeLong(uri.getQueryParameter("start"));
        event.endTime = Utils.getTimeLong(uri.getQueryParameter("end"));
        // allday counts only when it is exactly "1"; any other value, or none, gives a timed
        // event.
        event.allDay = "1".equals(uri.getQueryParameter("allday")) ? 1 : 0;
        String remind = uri.getQueryParameter("remind");
        // remind must be all digits: remind=15 sets hasAlarm and previousMinutes 15, while an
        // empty, missing or non-numeric value leaves the event without an alarm.
        if (remind != null && remind.matches("\\d+")) {
            event.hasAlarm = 1;
            event.previousMinutes = Integer.parseInt(remind);
        }
        long eventID = new CalendarManager().insertMobileOaEvent(activity, event);
        // A non-negative event id counts as added; anything else shows the failure message.
        Toast.makeText(activity, eventID >= 0 ? R.string.msg_schedule_added : R.string.msg_schedule_failed,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 附件：带登录 Cookie 下载到 dealFile 的路径，按 getFileType 的类型打开（音频在 HXAudioPlayerActivity，其他交给手机上的应用）
     */
    private void openAttachment(String url) {
        // The file name comes from dowloadOrintent and is URL-decoded, so a%20b.pdf becomes "a
        // b.pdf".
        String name = Uri.decode(HttpUtils.dowloadOrintent(url, null));
        // The extension is the lower-cased text after the last dot, so Report.PDF gives pdf; a
        // name without a dot yields the whole name.
        final String end = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        final String path = HttpUtils.dealFile(activity, null, url, name, end);
        String fileUrl = url.substring(Constants.AGREEMENT_GOTO.length()).replace("http/", "http://").replace("https/", "https://");
        download(fileUrl.substring(0, fileUrl.lastIndexOf('#')), path, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, HXAudioPlayerActivity.class).putExtra(HXAudioPlayerActivity.KEY_FILE_PATH, path);
                // The player intent remains only when getFileType reports type code 7. Every other
                // type is opened by ACTION_VIEW on a FileProvider content Uri, with read
                // permission granted and the MIME type looked up from the extension.
                if (HttpUtils.getFileType(activity, end, path).tCode != 7) {
                    intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                                    new File(path)), MimeTypeMap.getSingleton().getMimeTypeFromExtension(end));
                }
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Thrown when no installed app handles the intent; the user gets a message
                    // instead.
                    activity.showConfirmDialog(activity.getString(R.string.htmlview_no_openFile_msg2));
                }
            }
        });
    }

    /**
     * 后台线程带登录 Cookie（synCookiesWithHost）下载到 path，成功后在界面线程执行 done
     */
    private void download(final String fileUrl, final String path, final Runnable done) {
        // Cookies for the file's host are synced and the wait dialog is shown on the calling
        // thread before the background download starts.
        HttpUtils.synCookiesWithHost(activity, Uri.parse(fileUrl).getHost());
        activity.showWaitDialog("");
        new Thread() {
            @Override
            public void run() {
                final boolean ok = new Downloader().downloadWithoutHandler(activity, path, fileUrl);
                // The dialog and done must be handled on the UI thread; done runs only when the
                // download reports success.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissDialog();
                        if (ok) {
                            done.run();
                        } else {
                            Toast.makeText(activity, R.string.htmlview_download_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 上传选好的一张照片（ImageUpLoadRequest，请求体 {"name":文件名,"content":Base64}），上传接口的应答交给网页
     */
    private void upload(String name, final String callback) {
        File file = new File(Constants.CACHE_STORE_PATH + "picture/" + name);
        // The buffer is sized from the file length and readFully must fill it completely,
        // otherwise an IOException ends the upload.
        byte[] jpg = new byte[(int) file.length()];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(jpg);
            in.close();
        } catch (IOException e) {
            // On a read error the photo is skipped and the page's callback is never called.
            Log.log(TAG, e);
            return;
        }
        Map<String, String> body = new HashMap<String, String>();
        body.put("name", name);
        body.put("content", Base64.encodeToString(jpg, Base64.NO_WRAP));
        new ImageUpLoadRequest().imageUpLoad(new Gson().toJson(body), new NewcgListener() {
            @Override
            public void handlerSuccess(String response) {
                // The upload response is passed unchanged to the page's callback; on error only
                // the user sees a message.
                HttpUtils.loadClickItemJSData(callback, response, wv_content);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                activity.dealErrorMsg(activity.getString(R.string.text_add_error), result, false);
            }
        });
    }

    /**
     * 收藏当前网页（本机，按用户和地址只存一条）
     */
    public void addCollect() {
        // The name prefers the Intent title over the page's title, and the source prefers source
        // over moduleName.
        String name = !TextUtils.isEmpty(title) ? title : pageTitle;
        MyCollectEntity mce = HttpUtils.addCollect(activity, gotoURL, name,
                !TextUtils.isEmpty(source) ? source : moduleName);
        MyCollectDao dao = new MyCollectDao(activity);
        // An entry already stored for the same user and detail address is not saved again.
        if (dao.queryCollect(mce.toUserID, mce.detailUrl) != null) {
            Toast.makeText(activity, R.string.msg_collect_exist, Toast.LENGTH_SHORT).show();
        } else {
            dao.saveCollect(mce);
            Toast.makeText(activity, R.string.msg_collect_ok, Toast.LENGTH_SHORT).show();
        }
    }

    public void onResume() {
        wv_content.onResume();
    }

    public void onPause() {
        wv_content.onPause();
    }

    public void onDestroy() {
        wv_content.stopLoading();
        wv_content.destroy();
    }

    /**
     * 返回键先在网页内后退
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_content.canGoBack()) {
            wv_content.goBack();
            return true;
        }
        return false;
    }

    /**
     * 标题栏下拉框选中一项：改按钮文字并回调网页；下一页返回时执行它带回的回调或打开它带回的地址；
     * 协议链接打开的页面（选文件、手势、选人、照片、扫一扫）返回时把结果交给网页
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WebViewConstant.FILECHOOSER_RESULTCODE || requestCode == WebViewConstant.FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            // A cancelled or empty result is delivered as null, which still releases the pending
            // file input.
            Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            if (fileCallback != null) {
                fileCallback.onReceiveValue(uri);
            }
            if (filesCallback != null) {
                // The single chosen Uri is wrapped in a one-element array for the Android 5
                // callback.
                filesCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            }
            fileCallback = null;
            filesCallback = null;
            return;
        }
        if (requestCode == WebViewConstant.INTENT_GESTURE_REQUESTCODE) {
            // The gesture check result reaches the page as "1" for RESULT_OK and "0" otherwise.
            HttpUtils.loadClickItemJSData(jsCallback, resultCode == Activity.RESULT_OK ? "1" : "0", wv_content);
            return;
        }
        // 选人页面把选中的人留在 GlobalPamas（离开时才清空）
        if (requestCode == WebViewConstant.INTENT_SELECTCONTACT_REQUESTCODE) {
            // Only the contact result code sends data. The three GlobalPamas lists are read in
            // parallel by index, so entry i joins ids[i], names[i] and userNames[i] into
            // {"id":…,"name":…,"username":…} in that key order.
            if (resultCode == WebViewConstant.INTENT_SELECTCONTACT_RESULTCODE) {
                List<Map<String, Object>> people = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < GlobalPamas.ids.size(); i++) {
                    Map<String, Object> p = new LinkedHashMap<String, Object>();
                    p.put("id", GlobalPamas.ids.get(i));
                    p.put("name", GlobalPamas.names.get(i));
                    p.put("username", GlobalPamas.userNames.get(i));
                    people.add(p);
                }
                HttpUtils.loadClickItemJSData(jsCallback, new Gson().toJson(people), wv_content);
            }
            return;
        }
        // The remaining cases need the returned Intent; a result without one is ignored.
        if (data == null) {
            return;
        }
        if (requestCode == WebViewConstant.INTENT_SELECTPHOTO_REQUESTCODE) {
            // Each chosen photo is uploaded separately, so the page's callback runs once per
            // photo.
            for (String name : data.getStringArrayListExtra(Constants.PASS_PHOTO_PATH)) {
                upload(name, jsCallback);
            }
            return;
        }
        if (requestCode == WebViewConstant.INTENT_SWEEP_REQUESTCODE) {
            HttpUtils.loadClickItemJSData(jsCallback, data.getStringExtra(CaptureActivity.KEY_RESULT), wv_content);
            return;
        }
        if (requestCode == WebViewConstant.INTENT_DIALOG_LEFT || requestCode == WebViewConstant.INTENT_DIALOG_MIDDLE
                || requestCode == WebViewConstant.INTENT_DIALOG_RIGHT) {
            // Request codes map to header positions: LEFT is -1, RIGHT is 1 and MIDDLE is 0, which
            // also selects the matching button.
            int position = requestCode == WebViewConstant.INTENT_DIALOG_LEFT ? -1
                    : requestCode == WebViewConstant.INTENT_DIALOG_RIGHT ? 1 : 0;
            Button sp = position < 0 ? webViewHeader.html_sp_left
                    : position > 0 ? webViewHeader.html_sp_right : webViewHeader.html_sp_middle;
            // The chosen index is stored on the button's TitleBarView tag and sent to the page.
            // For example, index 2 gives {"index":2}; a missing index counts as 0.
            int index = data.getIntExtra(WebViewConstant.INTENT_DIALOG_SELECTEDINDEX, 0);
            ((TitleBarView) sp.getTag()).selectedIndex = index;
            webViewHeader.setHeadLSText(position, data.getStringExtra(WebViewConstant.INTENT_DIALOG_CLICKDATA));
            HttpUtils.loadClickItemJSData(webViewHeader.getClickItemCallback(position),
                    "{\"index\":" + index + "}", wv_content);
            return;
        }
        // Any other result, including pages opened by goto links, either calls the page function
        // named in BACK_CALLBACK with no arguments or reloads the returned current address with
        // cookies; the callback wins when both are set.
        String callback = data.getStringExtra(WebViewConstant.BACK_CALLBACK);
        String current = data.getStringExtra("current");
        if (callback != null) {
            wv_content.loadUrl("javascript:" + callback + "();");
        } else if (!TextUtils.isEmpty(current)) {
            HttpUtils.loadUrl(activity, current, wv_content);
        }
    }
}
