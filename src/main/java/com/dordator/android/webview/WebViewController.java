package com.dordator.android.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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
import com.dordator.android.activity.BaseFragmentActivity;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.dbDao.MyCollectDao;
import com.dordator.android.model.TitleBarView;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.HttpUtils;
import com.dordator.android.utility.Log;

/**
 * 应用内网页（HtmlViewActivity、WebViewActivity、WebViewFragment 共用）：
 * 读取调用方放进 Intent 的参数，带 Cookie 加载地址，把打开的消息标为已读，
 * 处理网页与客户端的交互协议（标题栏、后退、关闭、新开网页、提交成功），收藏当前网页。
 */
public class WebViewController {
    private static final String TAG = "WebViewController";

    protected final BaseFragmentActivity activity;
    private WebView wv_content;
    private ProgressBar progressBar;
    private View headBar, noTitleBack;
    private TextView tv_title;
    private WebViewHeader webViewHeader;

    private String gotoURL, moduleName, title, source, pageTitle;
    private int typeID, isRead, notificationID, bizModuleID, todoType, toUserID;
    /** 从哪里打开：1 待办 2 待阅 3 已办 4 消息中心网页行，-1 其他；提交成功时决定如何返回 */
    private int todoFlag;
    private boolean help;

    public WebViewController(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * 微信开放平台登记：本工程不含微信SDK，网页中的微信功能不可用，这里只记日志
     */
    public void regToWx() {
        Log.log(TAG, "未集成微信SDK，不登记微信");
    }

    public void initView(View view) {
        wv_content = (WebView) view.findViewById(R.id.wv_content);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        headBar = view.findViewById(R.id.head_bar);
        tv_title = (TextView) view.findViewById(R.id.head_tv_title);
        webViewHeader = new WebViewHeader(activity, wv_content, this);
        webViewHeader.initHeadView(view);
        noTitleBack = view.findViewById(R.id.htmlnotitle_back);
        noTitleBack.setOnClickListener(webViewHeader);
        View back = view.findViewById(R.id.head_bt_back);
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
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.log(TAG, "shouldOverrideUrlLoading-->" + url);
                return overrideUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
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
                if (TextUtils.isEmpty(tv_title.getText())) {
                    tv_title.setText(t);
                }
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

        tv_title.setText(!TextUtils.isEmpty(moduleName) ? moduleName : !TextUtils.isEmpty(source) ? source : title);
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
            activity.getSettings();
        }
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
        if (url.startsWith(TitleBarView.urlStart)) {
            headBar.setVisibility(View.GONE);
            webViewHeader.headTitleLayout2.setVisibility(View.VISIBLE);
            webViewHeader.parserUrl(url, pageTitle);
        } else if (HttpUtils.isAgreement(url, Constants.AGREEMENT_BACK)) {
            if (wv_content.canGoBack()) {
                wv_content.goBack();
            } else {
                activity.finish();
            }
        } else if (HttpUtils.isAgreement(url, Constants.AGREEMENT_FINISH)) {
            activity.finish();
        } else if (HttpUtils.isAgreement(url, Constants.AGREEMENT_GOTO)) {
            // hxoagoto://http/host/path 新开一页；那一页提交成功后回到本页当前地址
            Constants.WEBVIEWS_BACKURL = wv_content.getUrl();
            Intent intent = new Intent(activity, HtmlViewActivity.class);
            intent.putExtra("gotoURL", url.substring(Constants.AGREEMENT_GOTO.length())
                    .replace("http/", "http://").replace("https/", "https://"));
            intent.putExtra("typeID", 101);
            activity.startActivityForResult(intent, WebViewConstant.INTENT_SIGN_REQUESTCODE);
        } else if (HttpUtils.isAgreement(url, Constants.AGREEMENT_SUCCESS)) {
            activity.oaSubmitSuccess(url, Constants.WEBVIEWS_BACKURL, todoFlag);
        } else {
            HttpUtils.synCookies(activity, url);
            return false;
        }
        return true;
    }

    /**
     * 收藏当前网页（本机，按用户和地址只存一条）
     */
    public void addCollect() {
        String name = !TextUtils.isEmpty(title) ? title : pageTitle;
        MyCollectEntity mce = HttpUtils.addCollect(activity, gotoURL, name,
                !TextUtils.isEmpty(source) ? source : moduleName);
        MyCollectDao dao = new MyCollectDao(activity);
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
     * 标题栏下拉框选中一项：改按钮文字并回调网页；下一页返回时执行它带回的回调或打开它带回的地址
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        if (requestCode == WebViewConstant.INTENT_DIALOG_LEFT || requestCode == WebViewConstant.INTENT_DIALOG_MIDDLE
                || requestCode == WebViewConstant.INTENT_DIALOG_RIGHT) {
            int position = requestCode == WebViewConstant.INTENT_DIALOG_LEFT ? -1
                    : requestCode == WebViewConstant.INTENT_DIALOG_RIGHT ? 1 : 0;
            Button sp = position < 0 ? webViewHeader.html_sp_left
                    : position > 0 ? webViewHeader.html_sp_right : webViewHeader.html_sp_middle;
            int index = data.getIntExtra(WebViewConstant.INTENT_DIALOG_SELECTEDINDEX, 0);
            ((TitleBarView) sp.getTag()).selectedIndex = index;
            webViewHeader.setHeadLSText(position, data.getStringExtra(WebViewConstant.INTENT_DIALOG_CLICKDATA));
            HttpUtils.loadClickItemJSData(webViewHeader.getClickItemCallback(position),
                    "{\"index\":" + index + "}", wv_content);
            return;
        }
        String callback = data.getStringExtra(WebViewConstant.BACK_CALLBACK);
        String current = data.getStringExtra("current");
        if (callback != null) {
            wv_content.loadUrl("javascript:" + callback + "();");
        } else if (!TextUtils.isEmpty(current)) {
            HttpUtils.loadUrl(activity, current, wv_content);
        }
    }
}
