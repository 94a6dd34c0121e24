/*
 * Builds a web page's title bar from a specially formatted URL and routes taps on its buttons back
 * into the page or out to a picker dialog. parserUrl strips TitleBarView.urlStart, splits the rest
 * into "/" segments, turns each into a TitleBarView of "&"-joined key=value pairs, and offers it
 * to four setters; each setter shows and styles its matching widget and stores the TitleBarView as
 * that widget's tag. onClick reads the tags back: plain buttons run a JavaScript function in the
 * WebView, spinner buttons launch HtmlTopDialog for a result, and the back button returns a result
 * and finishes. initHeadView must run first, since every widget field is null until then.
 */
package com.dordator.android.webview;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.android.R;
import com.dordator.android.activity.BaseFragmentActivity;
import com.dordator.android.activity.HtmlTopDialog;
import com.dordator.android.model.TitleBarView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebViewHeader implements View.OnClickListener {

    private BaseFragmentActivity activity;
    private WebView wv_content;

    private WebViewController webViewController;
    public RelativeLayout headTitleLayout2;// 头部第二种样式
    public TextView html_tv_left, html_tv_middle,html_tv_right;
    public Button html_sp_left,html_sp_middle,html_sp_right,html_btn_right;
    public Button html_btn_left,html_btn_middle,html_btn_back;

    public WebViewHeader(BaseFragmentActivity activity, WebView wv_content, WebViewController webViewController) {
        this.activity = activity;
        this.wv_content = wv_content;
        this.webViewController = webViewController;
        init();
    }

    private void init() {

    }


    /**
     * Looks up the widgets in the given root and makes this object the click listener for the
     * seven buttons; the three text views get no listener.
     */
    public void initHeadView(View view) {
        headTitleLayout2 = (RelativeLayout) view.findViewById(R.id.htmlview_head2);

        html_tv_left = (TextView) view.findViewById(R.id.htmlhead_tv_left);
        html_tv_middle = (TextView) view.findViewById(R.id.htmlhead_tv_middle);
        html_tv_right = (TextView) view.findViewById(R.id.htmlhead_tv_right);
        html_btn_left = (Button) view.findViewById(R.id.htmlhead_btn_left);
        html_btn_middle = (Button) view.findViewById(R.id.htmlhead_btn_middle);
        html_btn_right = (Button) view.findViewById(R.id.htmlhead_btn_right);
        html_sp_left = (Button) view.findViewById(R.id.htmlhead_sp_left);
        html_sp_middle = (Button) view.findViewById(R.id.htmlhead_sp_middle);
        html_sp_right = (Button) view.findViewById(R.id.htmlhead_sp_right);
        html_btn_back = (Button)view.findViewById(R.id.htmlhead_btn_back);

        html_btn_left.setOnClickListener(this);
        html_btn_middle.setOnClickListener(this);
        html_btn_right.setOnClickListener(this);
        html_sp_left.setOnClickListener(this);
        html_sp_middle.setOnClickListener(this);
        html_sp_right.setOnClickListener(this);
        html_btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.htmlnotitle_back:
                activity.finish();
                break;
            case R.id.htmlhead_btn_back://根据具体url后面的callback进行触发方法

                // The tag is the callback string stored by setTitleBack; it is put on the
                // activity's own intent, which then goes back as result data with
                // INTENT_SIGN_REQUESTCODE as the result code.
                String back_callback = (String) html_btn_back.getTag();
                if (back_callback != null){
                    activity.getIntent().putExtra(WebViewConstant.BACK_CALLBACK, back_callback);
                }

                activity.setResult(WebViewConstant.INTENT_SIGN_REQUESTCODE, activity.getIntent());
                activity.finish();
                break;
            case R.id.htmlhead_btn_left:
                // The tag stays null until a BTN segment configures this button; a callBack of
                // "save" becomes loadUrl("javascript:save();").
                TitleBarView btn_left = (TitleBarView) html_btn_left.getTag();
                if (btn_left != null) {
                    wv_content.loadUrl("javascript:" + btn_left.callBack + "();");
                }
                break;
            case R.id.htmlhead_btn_middle:
                TitleBarView btn_middle = (TitleBarView) html_btn_middle.getTag();
                if (btn_middle != null) {
                    wv_content.loadUrl("javascript:" + btn_middle.callBack + "();");
                }

                break;
            case R.id.htmlhead_btn_right:
                TitleBarView btn_right = (TitleBarView) html_btn_right.getTag();
                if (btn_right != null) {
                    // localCall is set only when the button's data had exactly two comma parts;
                    // when the second part is "collectBtnClicked", the controller's addCollect
                    // runs before the page callback.
                    if (btn_right.localCall.equals("collectBtnClicked"))
                        webViewController.addCollect();
                    wv_content.loadUrl("javascript:" + btn_right.callBack + "();");
                }
                break;
            case R.id.htmlhead_sp_left:
                TitleBarView tbv_left = (TitleBarView) html_sp_left.getTag();
                if (tbv_left != null) {
                    // The same code goes in as the request-code extra and as the activity request
                    // code, so the result arrives tagged as coming from the left spinner.
                    intent2HtmlTopDialog(tbv_left.data, WebViewConstant.INTENT_DIALOG_LEFT, tbv_left.selectedIndex, WebViewConstant.INTENT_DIALOG_LEFT);
                }
                break;
            case R.id.htmlhead_sp_middle:
                TitleBarView tbv_middle = (TitleBarView) html_sp_middle.getTag();
                if (tbv_middle != null) {
                    intent2HtmlTopDialog(tbv_middle.data, WebViewConstant.INTENT_DIALOG_MIDDLE, tbv_middle.selectedIndex, WebViewConstant.INTENT_DIALOG_MIDDLE);
                }
                break;
            case R.id.htmlhead_sp_right:
                TitleBarView tbv_right = (TitleBarView) html_sp_right.getTag();
                if (tbv_right != null) {
                    intent2HtmlTopDialog(tbv_right.data, WebViewConstant.INTENT_DIALOG_RIGHT, tbv_right.selectedIndex, WebViewConstant.INTENT_DIALOG_RIGHT);
                }
                break;
        }
    }

    /**
     * 弹出联想词等对话框
     *
     * @param data
     * @param requestCode
     */
    private void intent2HtmlTopDialog(String data, int requestCode, int selectedIndex, int dialogRequestCode) {
        // The position extra is always -1 from here; the caller decides which code marks the
        // spinner.
        Intent intent = new Intent(activity, HtmlTopDialog.class);
        intent.putExtra(WebViewConstant.INTENT_DIALOG_DATAS, data);
        intent.putExtra(WebViewConstant.INTENT_DIALOG_POSITION, -1);
        intent.putExtra(WebViewConstant.INTENT_DIALOG_REQUESTCODE, requestCode);
        intent.putExtra(WebViewConstant.INTENT_DIALOG_SELECTEDINDEX, selectedIndex);
        activity.startActivityForResult(intent, dialogRequestCode);
    }

    /**
     * 解析url
     */
    public void parserUrl(String url, String title) {
        // Each setter receives its own freshly parsed TitleBarView, so a localCall set by
        // setTitleBtnView never reaches the instances the other setters get. Because the content
        // is split on "/", "&" and "=", those characters can appear in a value only in encoded
        // form inside data, which is URL-decoded.
        String content = url.replace(TitleBarView.urlStart, "");
        String[] viewAttr = content.split("/");
        for (int i = 0; i < viewAttr.length; i++) {
            setTitleBack(parserViewAttr(viewAttr[i]));//设置返回按钮
            setTitleBtnView(parserViewAttr(viewAttr[i]));//设置标题兰的btn按钮
            setTitleLSView(parserViewAttr(viewAttr[i]));//设置标题兰的spinner按钮
            setTitleLbView(parserViewAttr(viewAttr[i]), title);//设置标题兰的textView按钮

        }

    }

    /**
     * 解析视图属性
     *
     * @param content
     * @return
     */
    private TitleBarView parserViewAttr(String content) {
        // Pairs that lack an "=" are ignored, and anything after a second "=" in one pair is
        // dropped. A style value must hold size and colour separated by a comma: "14,333333" gives
        // fontSize "14" and fontColor "#333333".
        String[] contentAttr = content.split("&");
        TitleBarView tbv = new TitleBarView();
        for (int j = 0; j < contentAttr.length; j++) {
            String[] preAttr = contentAttr[j].split("=");
            if (preAttr.length >= 2) {
                if (preAttr[0].equals(TitleBarView.CONTROLTYPE)) {
                    tbv.controlType = preAttr[1];
                } else if (preAttr[0].equals(TitleBarView.POSITION)) {
                    tbv.position = preAttr[1];
                } else if (preAttr[0].equals(TitleBarView.STYLE)) {
                    tbv.fontSize = preAttr[1].split(",")[0];
                    tbv.fontColor = "#" + preAttr[1].split(",")[1];
                } else if (preAttr[0].equals(TitleBarView.DATA)) {
                    try {
                        tbv.data = URLDecoder.decode(preAttr[1], "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        tbv.data = "";
                        e.printStackTrace();
                    }
                } else if (preAttr[0].equals(TitleBarView.CALLBACK)) {
                    tbv.callBack = preAttr[1];
                } else if (preAttr[0].equals(TitleBarView.SELECTEDINDEX)) {
                    try {
                        // A non-numeric index falls back to 0.
                        tbv.selectedIndex = Integer.parseInt(preAttr[1]);
                    } catch (NumberFormatException e) {
                        tbv.selectedIndex = 0;
                    }
                }
            }
        }
        return tbv;
    }

    /***
     * 设置头部左上角的返回按钮
     *
     * @param tbv
     */
    private void setTitleBack(TitleBarView tbv) {
        // Only the callback string is stored as the tag, not the TitleBarView, which is why
        // onClick casts the back button's tag to String.
        if (tbv.controlType.equals("back")) {
            html_btn_back.setTag(tbv.callBack);
        }
    }

    /***
     * 设置头部默认隐藏view，resutype，需要判断，根据tag判断再赋值
     *
     * @param tbv
     */
    private void setTitleBtnView(TitleBarView tbv) {
        Button htmlhead_btn = null;
        // Only a BTN segment with position L, M or R picks a button; any other segment leaves it
        // null and the method does nothing.
        if (tbv.controlType.equals(TitleBarView.BTN) && tbv.position.equals(TitleBarView.L)) {
            htmlhead_btn = html_btn_left;
        } else if (tbv.controlType.equals(TitleBarView.BTN) && tbv.position.equals(TitleBarView.M)) {
            htmlhead_btn = html_btn_middle;
        } else if (tbv.controlType.equals(TitleBarView.BTN) && tbv.position.equals(TitleBarView.R)) {
            htmlhead_btn = html_btn_right;
        }
        //如果不为空，则按照类型进行处理
        if (htmlhead_btn != null) {
            htmlhead_btn.setVisibility(View.VISIBLE);
            // Data "Save,collectBtnClicked" shows "Save" and records the local call; any other
            // number of parts shows the whole data. The text size is the style size plus 2, so
            // "14" gives 16.
            String[] datas = tbv.data.split(",");
            if (datas.length == 2) {
                tbv.localCall = datas[1];
                htmlhead_btn.setText(datas[0]);
            } else {
                htmlhead_btn.setText(tbv.data);
            }
            htmlhead_btn.setTextColor(Color.parseColor(tbv.fontColor));
            htmlhead_btn.setTextSize(Float.parseFloat(tbv.fontSize) + 2);
            htmlhead_btn.setTag(tbv);
        }
    }

    /***
     * 设置头部默认隐藏view，resutype，需要判断，根据tag判断再赋值
     *
     * @param tbv
     */
    private void setTitleLSView(TitleBarView tbv) {
        Button htmlhead_ls = null;
        if (tbv.controlType.equals(TitleBarView.LS) && tbv.position.equals(TitleBarView.L)) {
            htmlhead_ls = html_sp_left;
        } else if (tbv.controlType.equals(TitleBarView.LS) && tbv.position.equals(TitleBarView.M)) {
            htmlhead_ls = html_sp_middle;
        } else if (tbv.controlType.equals(TitleBarView.LS) && tbv.position.equals(TitleBarView.R)) {
            htmlhead_ls = html_sp_right;
        }
        if (htmlhead_ls != null) {
            htmlhead_ls.setVisibility(View.VISIBLE);
            String[] datas = tbv.data.split(",");
            // Data "A,B,C" shows "B" for index 1 and falls back to "A" for index 5. Only the upper
            // bound is checked, so the index must not be negative.
            if (tbv.selectedIndex < datas.length) {
                htmlhead_ls.setText(datas[tbv.selectedIndex]);
            } else {
                htmlhead_ls.setText(datas[0]);
            }
            htmlhead_ls.setTextColor(Color.parseColor(tbv.fontColor));
            htmlhead_ls.setTextSize(Float.parseFloat(tbv.fontSize) + 2f);
            htmlhead_ls.setTag(tbv);
        }
    }

    /***
     * 设置头部默认隐藏view，lbText
     *
     * @param tbv
     */
    private void setTitleLbView(TitleBarView tbv, String title) {
        TextView htmlhead_tv = null;
        if (tbv.controlType.equals(TitleBarView.LB) && tbv.position.equals(TitleBarView.L)) {
            htmlhead_tv = html_tv_left;
        } else if (tbv.controlType.equals(TitleBarView.LB) && tbv.position.equals(TitleBarView.M)) {
            htmlhead_tv = html_tv_middle;
        } else if (tbv.controlType.equals(TitleBarView.LB) && tbv.position.equals(TitleBarView.R)) {
            htmlhead_tv = html_tv_right;
        }

        if (htmlhead_tv != null) {
            htmlhead_tv.setVisibility(View.VISIBLE);
            // A label shows the decoded data as it is, with the same colour and plus-2 size rule
            // as the buttons.
            htmlhead_tv.setText(tbv.data);

            htmlhead_tv.setTextColor(Color.parseColor(tbv.fontColor));
            htmlhead_tv.setTextSize(Float.parseFloat(tbv.fontSize) + 2f);

            htmlhead_tv.setTag(tbv);
        }
    }

    /**
     * 获取点击下拉框点击时候的回调函数
     *
     * @param viewPosition
     * @return
     */
    public String getClickItemCallback(int viewPosition) {
        // Maps 1 to the right spinner, -1 to the left and any other value to the middle; returns
        // null when that spinner was never configured.
        TitleBarView viewTag;
        if (viewPosition == 1) {
            viewTag = (TitleBarView) html_sp_right.getTag();
        } else if (viewPosition == -1) {
            viewTag = (TitleBarView) html_sp_left.getTag();
        } else {
            viewTag = (TitleBarView) html_sp_middle.getTag();
        }
        return viewTag == null ? null : viewTag.callBack;
    }

    /**
     * 更改 HR_LS的文本
     * @param viewPosition
     * @param clickData
     */
    public void setHeadLSText(int viewPosition, String clickData) {
        // Uses the same position mapping but changes only the shown text; the tag's selectedIndex
        // is left alone, so reopening the dialog still passes the index parsed from the URL.
        if (viewPosition == 1) {
            html_sp_right.setText(clickData);
        } else if (viewPosition == -1) {
            html_sp_left.setText(clickData);
        } else {
            html_sp_middle.setText(clickData);
        }
    }

}
