/*
 * Hosts a web page screen and hands its resume, pause, destroy, key and activity-result callbacks
 * to a WebViewController, which does the page work.
 */
package com.dordator.android.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.dordator.android.R;
import com.dordator.android.activity.BaseFragmentActivity;
import com.dordator.android.utility.Constants;

/**
 * webview
 */
public class WebViewActivity extends BaseFragmentActivity {

    private WebViewController webViewController;
    public final String TAG = "WebViewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_html_view, null);
        setContentView(view);
        overridePendingTransition(R.anim.icon_in_out, R.anim.icon_big_out);
        isNeedLogin = false;
        // The controller is built before initView receives the inflated root, and its settings and
        // intent-data steps run only after that, in this order.
        webViewController = new WebViewController(this);
        webViewController.regToWx();

        webViewController.initView(view);

        // Static shared state, reset on each creation so a value left by an earlier web screen is
        // not carried into this one.
        Constants.WEBVIEWS_BACKURL ="";

        webViewController.webViewSettings();
        webViewController.initIntentData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webViewController.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller gets the first chance at each key; only keys it does not consume reach
        // the default handling.
        if (webViewController.onKeyDown(keyCode, event)) {
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webViewController.onPause();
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
        // Hides the soft keyboard before the window goes away.
        hideKeyboard();
        super.finish();
    }
}
