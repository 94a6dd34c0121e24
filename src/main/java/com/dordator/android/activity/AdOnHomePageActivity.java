/*
 * Shows a full-screen web page whose URL comes from the launching intent, with a close button and
 * back key that are both disabled when the skip extra is 0. onCreate binds the views, configures
 * the WebView, installs the clients and the close listener, and only then reads the intent, so the
 * first load already goes through the custom WebViewClient. That client turns two custom link
 * schemes into actions: one closes the page, the other opens the target in HtmlViewActivity and
 * closes. The skip value read from the intent is kept in a field so that onBackPressed can check
 * it later.
 */
package com.dordator.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.dordator.android.R;
import com.dordator.android.model.Advertisement;
import com.dordator.android.utility.HttpUtils;
import com.dordator.android.utility.Log;

public class AdOnHomePageActivity extends BaseActivity {
    public final String TAG = "AdOnHomePageActivity";

    /**
     * Int extra read in initIntentData; when it is absent the value defaults to 1, and 0 hides the
     * close button and makes the back key do nothing.
     */
    public static final String BUNDLE_KEY_SKIP = "AdOnHomePageActivity.BUNDLE_KEY_SKIP";
    public static final String BUNDLE_KEY_URL = "AdOnHomePageActivity.BUNDLE_KEY_URL";

    private WebView webView_ad;
    private ProgressBar progressBar;
    private ImageButton ib_close;
    /**
     * Set once in initIntentData and read by onBackPressed; 0 means the user cannot leave except
     * through a link handled in shouldOverrideUrlLoading.
     */
    private int skip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ad_on_homepage);

        initView();

        initWebView();

        setListener();

        // Runs last because it changes ib_close visibility and starts loading, which needs the
        // views bound and the clients installed.
        initIntentData();
    }

    private void initIntentData() {
        String url = getIntent().getStringExtra(BUNDLE_KEY_URL);
        skip = getIntent().getIntExtra(BUNDLE_KEY_SKIP, 1);
        if (skip == 0) {
            ib_close.setVisibility(View.INVISIBLE);
        } else {
            ib_close.setVisibility(View.VISIBLE);
        }
        // Without a URL there is nothing to show, so the activity closes at once.
        if (url == null) {
            finishWithAnim();
        } else {
            // Called with the same URL just before it is loaded, so the first request goes through
            // the cookie step.
            HttpUtils.synCookies(AdOnHomePageActivity.this, url);
            webView_ad.loadUrl(url);
        }
    }

    private void initWebView() {
        WebSettings webSettings = webView_ad.getSettings();

        //支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        //是否支持屏幕缩放
        webSettings.setSupportZoom(true);
        //是否使用WebView内置的缩放组件
        webSettings.setBuiltInZoomControls(false);
        //特定比例下的宽度适应
        webSettings.setUseWideViewPort(true);
        //布局方式
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);

        //设置支持HTML5
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        //定位数据库路径
        String cachPath = getDir("database", MODE_PRIVATE).getPath();

        // Geolocation data is kept in the app-private "database" directory created by getDir.
        webSettings.setGeolocationDatabasePath(cachPath);
        webSettings.setGeolocationEnabled(true);
        //缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private void setListener() {

        webView_ad.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true at the end of this chain stops the WebView from loading the
                // custom-scheme URL itself.
                if (HttpUtils.isAgreement(url, "hxoaback://")) {
                    finishWithAnim();
                } else if (HttpUtils.isAgreement(url, "hxoagoto://")) {
                    Log.log(TAG, "oagoto协议跳转或下载");
                    String gotoURL = url.substring(11, url.length())
                            .replace("http/", "http://")
                            .replace("https/", "https://");
                    Intent intent = new Intent(AdOnHomePageActivity.this, HtmlViewActivity.class);
                    intent.putExtra("gotoURL", gotoURL);
                    intent.putExtra("typeID", 101);
                    intent.putExtra("boolean_collect", true);
                    startActivity(intent);
                    // The ad page closes after the new activity has been started, so
                    // HtmlViewActivity takes its place.
                    finishWithAnim();
                } else {
                    // Other URLs get the cookie call and return false, so the WebView loads them
                    // in place.
                    HttpUtils.synCookies(AdOnHomePageActivity.this, url);
                    return false;
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });


        webView_ad.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.log(TAG, "" + title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden once progress passes 90, which can happen before
                // onPageFinished fires.
                if (newProgress > 90) {
                    progressBar.setVisibility(View.GONE);
                }
            }

        });

        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        Advertisement advertisement = (Advertisement) intent.getSerializableExtra("advertisement");
        String jump_url = advertisement.jump_url;
        webView_ad.getSettings().setJavaScriptEnabled(true);
        webView_ad.loadUrl(jump_url.contains("://") ? jump_url : "https://" + jump_url);
    }

    private void initView() {
        webView_ad = (WebView) findViewById(R.id.webView_ad);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ib_close = (ImageButton) findViewById(R.id.ib_close);
    }

    private void finishWithAnim() {
        finish();
        // Applies the fade animation to the transition caused by the finish() call just before it.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // When skip is 0 the back key is ignored completely, because super.onBackPressed is never
        // called.
        if (skip != 0) {
            finishWithAnim();
        }
    }
}
