/*
 * Hosts the in-app web pages by creating a WebViewController and forwarding lifecycle, key and
 * activity-result events to it. In onCreate the layout is inflated and set first. The controller
 * then binds that view, configures the WebView and reads the intent extras, in that order.
 * Subclasses can supply another controller through createController.
 */
package com.dordator.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.dordator.android.R;
import com.dordator.android.webview.WebViewController;

/**
 * 应用内网页：消息、待办、工作台应用、帮助、修改密码、广告等。
 * 参数见 WebViewController.initIntentData（gotoURL、moduleName、typeID、isRead、notificationID 等）。
 */
public class HtmlViewActivity extends BaseFragmentActivity {

    public final String TAG = "HtmlViewActivity";
    protected WebViewController webViewController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_html_view, null);
        setContentView(view);
        // 登录页的帮助、修改密码在未登录时打开
        isNeedLogin = false;
        // createController runs inside onCreate, so an override cannot use subclass fields that
        // are only set after super.onCreate returns.
        webViewController = createController();
        webViewController.initView(view);
        webViewController.webViewSettings();
        webViewController.initIntentData();
    }

    /**
     * 子类可换成处理更多交互协议的控制器
     */
    protected WebViewController createController() {
        return new WebViewController(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webViewController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webViewController.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees the key first; the default handling runs only when the controller
        // does not consume it.
        return webViewController.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webViewController.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webViewController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Hides any open keyboard before the page closes.
        hideKeyboard();
        super.finish();
    }
}
