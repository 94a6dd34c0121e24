/*
 * Embeds the shared WebViewController in a fragment that takes its page parameters from the host
 * activity's Intent. onCreateView binds the controller to the inflated view and hides its back
 * button, then applies the WebView settings and reads the Intent in the order the controller
 * needs. Later lifecycle events and activity results are passed straight on.
 */
package com.dordator.android.webview;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordator.android.R;
import com.dordator.android.activity.BaseFragmentActivity;

/**
 * 嵌在页面中的网页（如考勤统计）：参数取自所在 Activity 的 Intent（gotoURL、title、typeID 等）
 */
public class WebViewFragment extends Fragment {

    private WebViewController webViewController;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_html_view, container, false);
        // The host must be a BaseFragmentActivity or this cast fails.
        webViewController = new WebViewController((BaseFragmentActivity) getActivity());
        webViewController.initView(view);
        // 所在页面有自己的返回键
        view.findViewById(R.id.head_bt_back).setVisibility(View.GONE);
        webViewController.webViewSettings();
        webViewController.initIntentData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        webViewController.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webViewController.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed with the view; a recreated view gets a fresh controller in
        // onCreateView.
        webViewController.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webViewController.onActivityResult(requestCode, resultCode, data);
    }
}
