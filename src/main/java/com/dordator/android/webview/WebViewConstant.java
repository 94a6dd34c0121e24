/*
 * Collects the intent extra keys, activity request and result codes, and Handler message what
 * values shared by the web view activity, its header and its controller.
 */
package com.dordator.android.webview;

/**
 * constant
 */
public class WebViewConstant {


    /**
     * Extra keys that WebViewHeader.intent2HtmlTopDialog uses to pack the picker dialog's data,
     * position, request code and selected index.
     */
    public static final String INTENT_DIALOG_DATAS = "dialog_datas";
    public static final String INTENT_DIALOG_POSITION = "dialog_position";
    public static final String INTENT_DIALOG_REQUESTCODE = "dialog_requestCode";
    public static final String INTENT_DIALOG_SELECTEDINDEX = "dialog_selectedIndex";
    public static final String INTENT_DIALOG_CLICKDATA = "dialog_clickData";
    /**
     * 回调标识，需要跳转的网页标识
     */
    public static final String BACK_CALLBACK = "back_callback";

    /**
     * htmlview之间传递的url
     */
    public static final String HR_URL = "hrUrl";

    /**
     * The request codes in this class all differ from one another, so a single onActivityResult
     * can tell each launch apart; INTENT_SIGN_REQUESTCODE also serves the header's back button as
     * a result code.
     */
    public static final int INTENT_GESTURE_REQUESTCODE = 1001;

    /**
     * 其他，拍照和相册选择的
     */
    public static final int INTENT_LOCAL_REQUESTCODE = 1;

    /**
     * 签约
     */
    public static final int INTENT_SIGN_REQUESTCODE = 2;

    /**
     * tab到标签页的请求
     */
    public static final int INTENT_TAB_REQUESTCODE = 3;

    /**
     * 点击LS，弹出对话框，请求码
     */
    public static final int INTENT_DIALOG_LEFT = 888;
    /**
     * The three spinner codes are sent both as an extra and as the startActivityForResult code, so
     * distinct values let the result name the left, middle or right spinner.
     */
    public static final int INTENT_DIALOG_MIDDLE = 777;
    public static final int INTENT_DIALOG_RIGHT = 666;

    /**
     * 跳转到通讯录
     */
    public static final int INTENT_SELECTCONTACT_REQUESTCODE = 555;
    public static final int INTENT_SELECTCONTACT_RESULTCODE = 222;

    /**
     * 跳转到选择照片，拍照，回调
     */
    public static final int INTENT_SELECTPHOTO_REQUESTCODE = 999;

    /**
     * 跳转到扫一扫
     */
    public static final int INTENT_SWEEP_REQUESTCODE = 900;
    /**
     * 文件选择
     */
    public static final int FILECHOOSER_RESULTCODE = 1004;

    /**
     * 名片
     */
    public static final int CAMCARD_REQUESTCODE = 1006;
    /**
     * 环信回退按钮
     */
    public static final int INTENT_HXOABACK = 111;
    /**
     * 5.0文件选择
     */
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 1005;

    /**
     * Message what values; 0 to 4 and 6 to 12 below are each used once, so a Handler can switch on
     * them without overlap.
     */
    public static final int WHAT_UPDATE_PROGRESS = 1;

    public static final int WHAT_FILE_LENGTH = 0;

    /**
     * 文件下载成功WHAT值
     */
    public static final int WHAT_COMPLETE = 2;

    /**
     * 文件下载失败WHAT值
     */
    public static final int WHAT_FAIL = 3;

    /**
     * 页面加载出错后，用来消除进度条
     */
    public static final int WHAT_LOAD_ERR = 4;

    public static final int WHAT_VISIBLE_CLOSE = 10;//网页内关闭

    public static final int WHAT_VISIBLE_ADD_MISSION = 9;//新建任务

    public static final int WHAT_VISIBLE_RIGHTMARK = 11;//右上角的按钮是否可点击

    public static final int WHAT_VISIBLE_RIGHTFUNC = 12;

    public static final int WHAT_INIT_PROGRESS = 6;

    public static final int WHAT_INIT_FINISH = 7;

    public static final int LOAD_FINISH_TITLE_TIME = 8;
}
