/*
 * Supplies the shared helpers that let a WebView screen talk to the server and handle what it
 * sends back. A page load first copies the stored login cookie and client identity values (device
 * id, device type, company, app version, access token) into the WebView cookie store, then loads
 * the URL, adding the same values as request headers when Constants.isMoni is set. Other helpers
 * pull a callback name or attachment file name out of intercepted URLs and call back into page
 * JavaScript. The rest classify and place downloaded files under the app cache, build favourite
 * records, and mark messages read in the local database, clamping unread counters at zero.
 */
package com.dordator.android.utility;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.DBmodel.Message;
import com.dordator.android.DBmodel.MyCollectEntity;
import com.dordator.android.DBmodel.UnreadMessage;
import com.dordator.android.Logic.MessagesLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.dbDao.MessageOperateDao;
import com.dordator.android.dbDao.UnreadMessageOperateDao;
import com.dordator.android.model.FileType;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * HttpUtils操作工具类
 */
public class HttpUtils {
    /**
     * Tag passed to Log.log by every logging call in this class.
     */
    private static final String TAG = "HttpUtils";
    public static boolean isRemove = false;

    /**
     * 设置cookies
     *
     * @param context
     * @param url
     */
    @SuppressWarnings("deprecation")
    public static void synCookies(Context context, String url) {
        // 获取主机地址
        String host = Utils.getHost(url);
        // createInstance has to run before CookieSyncManager.getInstance() is used for the sync at
        // the end of this method.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Starts empty, so after the single append below it holds exactly the stored cookie
        // string.
        StringBuffer cookieBuffer = new StringBuffer();

        LoginDao loginDao = new LoginDao(context);
        String cookieCas = loginDao.getCookie();
        String domin = ".dordator.com";
        // The company-domain cookies are written only when a login cookie is stored; with no
        // stored cookie and a host under the company domain, the method sets nothing and only
        // syncs.
        if(!TextUtils.isEmpty(cookieCas)){
            Log.log(TAG, "getCookie==" + (TextUtils.isEmpty(cookieCas) ? "empty" : "***"));
            cookieBuffer.append(cookieCas);
            // The stored value is a "name=value; name=value" header string, so each piece split on
            // ";" is set as one cookie.
            String[] cookieStr = cookieBuffer.toString().split(";");

            for (String string : cookieStr) {
                cookieManager.setCookie(domin, string.trim());
            }


            if (Constants.isMoni) {
                String client_id = Constants.client_id == "" ? Utils
                        .getDevice() : Constants.client_id;
                String device_type = Constants.device_type == "" ? "android"
                        : Constants.device_type;
                String company = Constants.company == "" ? "" : Constants.company;
                String client_version = Constants.client_version == "" ? Utils
                        .getVersionName(): Constants.client_version;

                cookieManager.setCookie(domin, "client_id=" + client_id);
                cookieManager.setCookie(domin, "device=" + device_type);
                cookieManager.setCookie(domin, "company=" + company);
                cookieManager.setCookie(domin, "client_version=" + client_version);
            }else{
                cookieManager.setCookie(domin, "client_id="+Utils.getDevice());
                cookieManager.setCookie(domin, "device="+"android");
                cookieManager.setCookie(domin, "company="+GlobalPamas.COMPANY);
                cookieManager.setCookie(domin, "client_version="+Utils.getVersionName());

                // The language cookie is sent only in the non-isMoni branch, and only when
                // language is 1.
                if(GlobalPamas.language == 1){
                    cookieManager.setCookie(domin, "language="+"en");

                }

            }
            // Token and content type are set last in both branches, so they overwrite any
            // same-named cookie from the stored string.
            cookieManager.setCookie(domin, "access_token="+ LoginInfo.getCurrentUserToken(context));
            cookieManager.setCookie(domin, "Content-Type=application/json");
        }

        // Hosts outside the company domain get the same set of cookies under their own host name,
        // even when nothing is stored. Host "dordator.com" (no leading dot) does not contain
        // ".dordator.com", so it also takes this path.
        if (!host.contains(domin)) {
            String[] cookieStr = TextUtils.isEmpty(cookieCas) ? new String[0] : cookieCas.split(";");
            for (String string : cookieStr) {
                cookieManager.setCookie(host,string.trim());
            }

            if (Constants.isMoni) {
                String client_id = Constants.client_id == "" ? Utils
                        .getDevice() : Constants.client_id;
                String device_type = Constants.device_type == "" ? "android"
                        : Constants.device_type;
                String company = Constants.company == "" ? "" : Constants.company;
                String client_version = Constants.client_version == "" ? Utils
                        .getVersionName()
                        : Constants.client_version;

                cookieManager.setCookie(host, "client_id="
                        + client_id);
                cookieManager.setCookie(host, "device=" + device_type);
                cookieManager.setCookie(host, "company=" + company);
                cookieManager.setCookie(host, "client_version=" + client_version);
            }else{

                cookieManager.setCookie(host, "client_id="+Utils.getDevice());
                cookieManager.setCookie(host, "device="+"android");
                cookieManager.setCookie(host, "company="+GlobalPamas.COMPANY);
                cookieManager.setCookie(host, "client_version="+Utils.getVersionName());

                if(GlobalPamas.language == 1){
                    cookieManager.setCookie(host, "language="+"en");
                }
            }
            cookieManager.setCookie(host, "access_token="+ LoginInfo.getCurrentUserToken(context));
            cookieManager.setCookie(host, "Content-Type=application/json");
        }
        // Read back only for the log line below; the value is not used otherwise.
        String mycookie = cookieManager.getCookie(url);
        Log.log(TAG, "cookieManager==" + (TextUtils.isEmpty(mycookie) ? "empty" : "***"));

        // Pushes the cookies just set to persistent storage before the caller loads the page.
        CookieSyncManager.getInstance().sync();

    }

    /**
     * Copies only the stored login cookie pieces onto the given host. There are no identity or
     * token cookies, and no sync call. An empty stored string splits into one empty piece, which
     * is still passed to setCookie.
     */
    @SuppressWarnings("deprecation")
    public static void synCookiesWithHost(Context context, String host) {

        StringBuffer cookieBuffer = new StringBuffer();
        LoginDao loginDao = new LoginDao(context);
        String cookieCas = loginDao.getCookie();
        Log.log(TAG, "getCookie==" + (TextUtils.isEmpty(cookieCas) ? "empty" : "***"));
        cookieBuffer.append(cookieCas);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        String[] cookieStr = cookieBuffer.toString().split(";");

        for (String string : cookieStr) {
            cookieManager.setCookie(host, string.trim());
        }
        Log.log(TAG, "cookieBuffer==" + (cookieBuffer.length() == 0 ? "empty" : "***"));
        Log.log(TAG, "cookieManager==" + cookieManager.toString());
    }

    /**
     * Removes every cookie for every host, including those written by synCookies.
     */
    @SuppressWarnings("deprecation")
    public static void clearCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }



    /**
     * 在webview loadUrl的时候加载access_token Header
     *
     * @return
     */
    public static HashMap<String, String> getHeaders(Context context) {
        // Holds the same identity values as the cookies in synCookies, for use as extra headers in
        // WebView.loadUrl.
        HashMap<String, String> headers = new HashMap<String, String>();
        if(Constants.isMoni) {
            String client_id = Constants.client_id == "" ? Utils.getDevice() : Constants.client_id;
            String device_type = Constants.device_type == "" ? "android" : Constants.device_type;
            String client_version = Constants.client_version == "" ? Utils.getVersionName() : Constants.client_version;
            String company = Constants.company == "" ? "" : Constants.company;

            headers.put("client_id", client_id);
            headers.put("device", device_type);
            headers.put("client_version", client_version);
            headers.put("company", company);
        }else {
            headers.put("client_id", Utils.getDevice());
            headers.put("device", "android");
            headers.put("client_version", Utils.getVersionName());
            headers.put("company", GlobalPamas.COMPANY);
        }

        headers.put("access_token", LoginInfo.getCurrentUserToken(context));
        headers.put("Content-Type", "application/json");
        // Unlike the cookies, the language header is added in both modes whenever language is 1.
        if(GlobalPamas.language == 1){
            headers.put("language", "en");
        }
        return headers;
    }
    /**
     * Cookies are synced before loading so the page's first request already carries them. Extra
     * headers are passed only in isMoni mode. Any exception shows a short toast and finishes the
     * calling activity.
     */
    public static void loadUrl(Activity context, String url, WebView webview) {
        try {
            // 先设置Cookie
            synCookies(context, url);
            if (Constants.isMoni) {
                webview.loadUrl(url, getHeaders(context));
            } else {
                webview.loadUrl(url);
            }
            Log.log(TAG, "loadUrl-->" + url);
        } catch (Exception e) {
            Log.log(TAG, "HtmlViewActivity加载html过大异常" + e.toString());
            Toast.makeText(
                    context,
                    context.getString(R.string.htmlview_loadUrl_error),
                    Toast.LENGTH_SHORT).show();
            context.finish();
        }

    }




    /**
     * 判断oaUrl 是否是融合接口
     *
     * @param oUrl
     * @return
     */
    public static boolean isAgreement(String oUrl, String agreement) {
        return oUrl.contains(agreement);
    }

    /**
     * 如果是点击列表条目 接口 招唤前端JS方法
     *
     * @param url
     * @param urlStr
     * @param separator
     * @return
     */
    public static String getJSMethod(String url, String urlStr, String separator) {
        // Uses the first piece of url split on separator (a regex) that contains urlStr, and
        // returns the text between its first and second "=". Example: url "a?x=1&method=showList",
        // separator "&", urlStr "method" gives piece "method=showList", result "showList". If no
        // piece matches or it has no "=", indexing [1] throws ArrayIndexOutOfBoundsException.
        String methor;
        String dataStr = "";
        String[] spStr = url.split(separator);
        for (String str : spStr) {
            if (str.contains(urlStr)) {
                dataStr = str;
                break;
            }

        }
        methor = dataStr.split("=")[1];
        Log.log(TAG, "methor-->" + methor);
        return methor;
    }

    /**
     * 生成收藏记录
     *
     * @param context
     * @param js_url
     * @param titile_name
     * @param title
     * @return
     */
    public static MyCollectEntity addCollect(Context context, String js_url, String titile_name, String title) {
        // Concatenating with "" turns the numeric user id into the string that toUserID holds.
        String uid = "" + LoginInfo.getCurrentUserID(context);
        String time = Utils.getCurrentTime();
        // Only builds the entity. Saving it is left to the caller.
        MyCollectEntity mce = new MyCollectEntity();
        mce.collectionTime = time;
        mce.detailUrl = js_url;
        // A null or blank name falls back to the current time string, so the record always has a
        // title.
        if (titile_name != null && !titile_name.trim().equals("")) {
            mce.title = titile_name;
        } else {
            mce.title = time;
        }
        mce.toUserID = uid;
        mce.source = title;
        mce.type = title;
        return mce;
    }

    /**
     * 获取文件夹路径
     *
     * @param context
     * @return
     */
    public static String getCacheFileDir(Context context) {
        // The cache directory File is turned into its path string, giving "<cacheDir>/filecache/".
        return context.getCacheDir() + "/filecache/";
    }

    /**
     * 切割文件名 创建文件真实路径 创建文件夹
     *
     * @param context
     * @param title
     * @param js_url
     * @param myFileNameGBK
     * @param end
     * @return
     */
    public static String dealFile(Context context, String title, String js_url, String myFileNameGBK, String end) {

        // With no logged-in user the name stays empty, which yields a ".../filecache//docment/"
        // segment.
        String loginName = "";
        if (Constants.loginInfo != null) {
            loginName = Constants.loginInfo.userName;
        }

        String path = "";
        if (title == null) {
            path = HttpUtils.getCacheFileDir(context) + loginName + "/docment/" + myFileNameGBK;
        } else {
            path = HttpUtils.getCacheFileDir(context) + loginName + "/docment/" + title.replace(":", "_").replace("、", "") + "/" + myFileNameGBK;
        }
        File dir;

        if (title == null) {
            dir = new File(HttpUtils.getCacheFileDir(context) + loginName + "/docment/");
        } else {
            dir = new File(HttpUtils.getCacheFileDir(context) + loginName + "/docment/" + title.replace(":", "_").replace("、", ""));
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // If something that is not a directory sits at the folder path, it is deleted and the
        // folder is created in its place.
        if (!dir.isDirectory()) {
            dir.delete();// 删除原文
            dir.mkdirs();
        }

        // An empty .nomedia file tells the Android media scanner to skip this folder, so cached
        // images and audio stay out of the gallery and music apps.
        File nomedia = new File(dir, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return path;

    }

    /**
     * 判断是否为要求文件
     *
     * @param end
     * @return
     */
    public static boolean isTypeTrue(String end) {
        // Substring tests, so "docx" passes via "doc" and "jpeg" via "jpg". The test is
        // case-sensitive: "PDF" fails. Archive types such as "zip" are rejected here even though
        // getFileType names them.
        return end.contains("doc") ||
                end.contains("pdf") ||
                end.contains("xls") ||
                end.contains("ppt") ||
                end.contains("jpg") ||
                end.contains("jpeg") ||
                end.contains("png") ||
                end.contains("txt") ||
                end.contains("text") ||
                end.contains("gif") ||
                end.contains("bmp") ||
                end.contains("pic") ||
                end.contains("text") ||
                end.contains("mp3") ||
                end.contains("m4a") ||
                end.contains("amr") ||
                end.contains("wav");
    }

    /**
     * Starts from the text type (code 1). The first matching branch wins, so order matters: "docx"
     * gets code 2, "jpeg" gets 6, "mp3" gets 7, "zip" gets 8, and an unmatched ending such as
     * "exe" gets 9.
     */
    public static FileType getFileType(Context context, String end, String path) {
        FileType fType = new FileType();
        fType.tName = context.getString(R.string.htmlview_file_txt);
        fType.tCode = 1;
        if (end.contains("doc")) {
            fType.tName = context.getString(R.string.htmlview_file_doc);
            fType.tCode = 2;
        } else if (end.contains("pdf")) {
            fType.tName = context.getString(R.string.htmlview_file_pdf);
            fType.tCode = 3;
        } else if (end.contains("xls")) {
            fType.tName = context.getString(R.string.htmlview_file_xls);
            fType.tCode = 4;
        } else if (end.contains("ppt")) {
            fType.tName = context.getString(R.string.htmlview_file_ppt);
            fType.tCode = 5;
        } else if (end.contains("txt") || end.contains("text")) {
            //已经是fType定义的值  此处无需做任何操作
        } else if (end.contains("jpg") ||
                end.contains("jpeg") ||
                end.contains("png") ||
                end.contains("gif") ||
                end.contains("bmp") ||
                end.contains("pic")) {
            fType.tName = context.getString(R.string.htmlview_file_pic);
            fType.tCode = 6;
        } else if (end.contains("mp3") ||
                end.contains("m4a") ||
                end.contains("amr") ||
                end.contains("wav")) {
            fType.tName = context.getString(R.string.htmlview_file_audio);
            fType.tCode = 7;
        } else if (end.contains("rar") ||
                end.contains("zip") ||
                end.contains("mpp")) {
            fType.tName = context.getString(R.string.htmlview_file_zip);
            fType.tCode = 8;
        } else {
            fType.tName = context.getString(R.string.htmlview_file_xx);
            fType.tCode = 9;
        }
        return fType;
    }

    /**
     * Calls the page function named callBack with dataJson as its single string argument. A null
     * callBack does nothing. A null dataJson becomes the text "null".
     */
    public static void loadClickItemJSData(String callBack, String dataJson, WebView wv) {
        if (callBack != null) {
            // 数据放进脚本的单引号字符串：反斜杠、单引号和换行先转义
            String jsData = "javascript:" + callBack + "('" + String.valueOf(dataJson).replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r") + "');";
            // Backslashes are escaped first so that the backslashes added for quotes and line
            // breaks are not doubled. Example: data "it's" runs callBack('it\'s').
            wv.loadUrl(jsData);
        }
    }

    /**
     * 提交失败重新发送
     *
     * @param oUrl url
     * @return
     */
    public static String oaSubmitFailed(String oUrl) {
        // Strips every occurrence of the prefix and returns the rest of the URL unchanged.
        return oUrl.replace("oasubmitfailed://", "");
    }

    /**
     * A msgID of -1 means there is no message to report, so no call is made.
     */
    public static void callReadInterface(int msgID) {
        if (msgID != -1) {
            MessagesLogic logic = new MessagesLogic();
            logic.read(msgID);
        }
    }

    public static void setMessageIsRead(Context context, int msgID) {
        // 刷新数据库的message表已读字段
        MessageOperateDao msgDao = new MessageOperateDao(context);
        int userID = LoginInfo.getCurrentUserID(context);
        // The lookup is by message id and the current user's id. If no row matches, nothing is
        // changed.
        Message msg = msgDao.queryMessage(msgID,
                userID);
        if (msg != null) {
            msg.is_read = 1;
            msgDao.update(msg);
        }
    }

    /**
     * 通知栏未读数-1
     *
     * @param context
     * @param is_read
     * @param module_id
     * @param ToDoType
     * @param user_id
     * @param type_id
     */
    public static void subUnreadCount(Context context, int is_read, int module_id, int ToDoType, int user_id, int type_id) {
        // Messages already read (is_read 1) must not lower the counter a second time.
        if (is_read != 1) {
            UnreadMessageOperateDao unreadMSGDao = new UnreadMessageOperateDao(context);
            UnreadMessage unread = null;
            try {
                unread = unreadMSGDao.queryUnreadMessage(module_id,
                        user_id, ToDoType);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (unread != null) {

                if (type_id == 101) {// 全部已读
                    unread.count = 0;
                } else {
                    // The decrement is clamped: a count of 0 becomes -1 and is then reset to 0, so
                    // the stored count never goes negative.
                    unread.count--;
                    unread.count = (unread.count >= 0 ? unread.count : 0);
                }
                unreadMSGDao.updateUnreadMessage(unread);
            }

        }

    }

    public static String dowloadOrintent(String url, String end) {
        String myFileNameUTF_8 = "";
        String fixedUrl = url.substring(11, url.length()).replace("http/", "http://").replace("https/", "https://");
        // 附件链接为 hxoagoto://http/主机/路径#文件名，看 # 后文件名的扩展名（整条地址最后的“.”可能在主机名里，如 oa.company.example/doc）
        String name = fixedUrl.substring(fixedUrl.lastIndexOf("#") + 1);
        // Without "#", lastIndexOf gives -1, so name is the whole URL, but the contains check
        // fails and "" is returned. For "r.pdf" the extension "pdf" passes, so "r.pdf" is
        // returned.
        if (fixedUrl.contains("#") && isTypeTrue(name.substring(name.lastIndexOf(".") + 1))) {
            myFileNameUTF_8 = name;
        }
        return myFileNameUTF_8;
    }
}
