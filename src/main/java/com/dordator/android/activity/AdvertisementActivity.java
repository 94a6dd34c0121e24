/*
 * Shows the jump_url of the Advertisement passed in the intent inside a WebView, with every link
 * opened in that same view. The back key first steps back through the WebView history, and the
 * back layout closes the activity. The progress bar is clamped so that it shows between 30 and 90
 * while the page loads and disappears at 100.
 */
package com.dordator.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dordator.android.R;
import com.dordator.android.model.Advertisement;
import com.dordator.android.utility.Log;

public class AdvertisementActivity extends BaseActivity {
    public final String TAG = "AdvertisementActivity";

    private WebView webView_ad;
    private ProgressBar pb_bar;
    private LinearLayout ll_work_back_ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ad);
        // Applies the entry animation to the transition into this activity.
        overridePendingTransition(R.anim.icon_in_out, R.anim.icon_big_out);

        initView();

        // initData must run after initView because it uses ll_work_back_ad and webView_ad.
        initData();

        setListener();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through pages while the WebView has history; only when none is
        // left does the default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView_ad.canGoBack()) {
            webView_ad.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setListener() {

        ll_work_back_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        webView_ad.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView; returning true means the load above
                // replaces the default handling.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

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

                pb_bar.setVisibility(View.VISIBLE);
                // The real value is set first and then clamped; for example 10 shows as 30 and 95
                // shows as 90.
                pb_bar.setProgress(newProgress);
                if (newProgress < 30) {
                    pb_bar.setProgress(30);
                }
                if (newProgress > 90) {
                    pb_bar.setProgress(90);
                }
                Log.log(TAG, "加载进度=" + newProgress);
                // At 100 the bar was just clamped to 90, so it is set to 100 and then hidden.
                if (newProgress == 100) {
                    pb_bar.setProgress(100);
                    pb_bar.setVisibility(View.GONE);
                }
            }

        });
    }

    private void initData() {
        ll_work_back_ad.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        // Requires the "advertisement" extra; a missing extra or a null jump_url throws.
        Advertisement advertisement = (Advertisement) intent.getSerializableExtra("advertisement");
        String jump_url = advertisement.jump_url;
        webView_ad.getSettings().setJavaScriptEnabled(true);
        webView_ad.loadUrl(jump_url.contains("://") ? jump_url : "https://" + jump_url);
    }

    private void initView() {
        pb_bar = (ProgressBar) findViewById(R.id.pb_bar);
        ll_work_back_ad = (LinearLayout) findViewById(R.id.ll_work_back_ad);
        webView_ad = (WebView) findViewById(R.id.webView_ad);
    }
}
