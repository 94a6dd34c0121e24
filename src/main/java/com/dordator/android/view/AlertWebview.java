/*
 * Shows a configured web page as an overlay that stays hidden until a page load finishes without
 * error. loadUrl() reads the address from runtime configuration, syncs cookies and starts loading.
 * The WebViewClient tracks failure for each load and hides the view on error, or when the page
 * navigates to the finish link.
 */
package com.dordator.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.utility.BaseConstants;
import com.dordator.android.utility.HttpUtils;

/**
 * 首页顶部弹窗网页：地址取自服务器配置 TOP_ALERT_URL（"-1" 表示未配置）。
 * 页面加载成功后显示，加载出错或页面跳转 hxoafinish:// 时关闭。
 */
public class AlertWebview extends WebView {

    /**
     * Reset at each page start and set on error. onPageFinished also runs after a failed load, so
     * this flag keeps a failed page from being revealed.
     */
    private boolean failed;

    public AlertWebview(Context context) {
        this(context, null);
    }

    public AlertWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden from construction so that nothing appears before a load completes cleanly.
        setVisibility(GONE);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true consumes the finish link, so the WebView never tries to load it.
                if (HttpUtils.isAgreement(url, BaseConstants.AGREEMENT_FINISH)) {
                    close();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                failed = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failed = true;
                close();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!failed) {
                    setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * 加载配置的弹窗地址；未配置时保持关闭
     */
    public void loadUrl() {
        String url = HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().TOP_ALERT_URL;
        // A null, blank or "-1" address leaves the view hidden and loads nothing.
        if (url == null || url.trim().isEmpty() || "-1".equals(url)) {
            return;
        }
        // Cookies are synced before the request is issued so that the first load carries them.
        HttpUtils.synCookies(getContext(), url);
        loadUrl(url);
    }

    /**
     * 关闭弹窗
     */
    public void close() {
        stopLoading();
        setVisibility(GONE);
    }
}
