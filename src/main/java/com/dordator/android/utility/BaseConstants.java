/*
 * Collects the app's shared constants in one class with only static members: file-system folders
 * on external storage, preference keys, intent extra keys and result codes, SQLite table and
 * column names, URL prefixes that web pages use to call into the client, and codes for scan
 * targets and notification sorting. Most members are final, but a few, such as loginInfo, the
 * device fields, WEBVIEWS_BACKURL, notifiyIntentId, isMoni and SCAN_APPROVED, are writable
 * statics. They act as process-wide state with no locking, and they lose their values whenever the
 * process restarts.
 */
package com.dordator.android.utility;

import com.dordator.android.DBmodel.LoginInfo;

/**
 * <ul>
 * <li>描述：(Bundle传递数据的标识)</li>
 * </ul>
 */
public class BaseConstants {

    /**
     * All three flags are compile-time constants, so javac copies their values into every class
     * that reads them and drops any if-block guarded by a false one. Changing a value here needs
     * those classes rebuilt, and the same holds for every static final primitive or string literal
     * in this class.
     */
    public final static boolean IS_DEBUG = false;
    public final static boolean IS_SHOW_DEBUG_INFO = true;
    public final static boolean IS_ZIP = false;

    //本地广告图片文件夹
    public static final String AD_PHOT = "/sdcard/huaxiaOaCache/ad/";
    //照片文件夹
    public static final String PHOT = "/sdcard/huaxiaOaCache/picture/";
    //缓存文件夹
    public static final String CACHE_STORE_PATH = "/sdcard/huaxiaOaCache/";
    //网络请求编码
    public static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Starts and ends with a slash, so it reads as a folder segment to join under some base path,
     * not a full path like the sdcard folders above.
     */
    public static final String PATH_DOCUMENT_DIR = "/docment/";

    /**
     * Writable and shared by the whole process; it starts null and holds only what code assigns,
     * so readers must handle null.
     */
    public static LoginInfo loginInfo; //登录成功的用户

    public static final String PATH_ALLZIP_DIR = "/sdcard/huaxiaOaCache/allzip/";//存放包含所有文件zip的目录，不进图库扫描
    /**
     * Android's media scanner skips any folder that holds a file with this name, which is how a
     * folder such as PATH_ALLZIP_DIR can be kept out of the gallery.
     */
    public static final String NOMEDIA_FILE = ".nomedia";

    /**
     * Not final, so any code may overwrite it and every reader sees the last value written.
     */
    public static String WEBVIEWS_BACKURL = "";
    /**
     * Concatenated from CACHE_STORE_PATH at compile time, giving /sdcard/huaxiaOaCache/communal/;
     * moving the cache folder moves this one too.
     */
    public static final String COMMUNAL_PATH = CACHE_STORE_PATH + "communal/";

    public static final String INTENT_KEY_SIGN_URL = "signUrl";
    public static final String INTENT_KEY_HELP = "help";
    /**
     * Six writable fields declared in one statement, each starting as an empty string; they are
     * shared process-wide with no synchronization.
     */
    public static String device_type = "",//设备类型 android 手机
            client_id = "",
            device_token = "",
            client_version = "",
            os_version = "",
            company = "";
    /**
     * This and the next flag are writable statics that keep Java's defaults of 0 and false until
     * code assigns them.
     */
    public static int notifiyIntentId;
    public static boolean isMoni = false;
    /**
     * 客户端动作，注册推送后，发送此广播
     */
    public static final String UPGRADE_ACTION = "action_add_zx_id";

    /**
     * 收到推送消息广播
     */
    public static final String ACTION_MESSAGE_RECEIVER = "action_message_receiver";

    /**
     * 进入todo的标识
     */
    public static final String INTENT_FLAG_TODO = "todo_intent_flag";

    /**
     * 从消息进入查看后返回的结果码
     */
    public static final int READMESSAGE_RESULTCODE = 1;

    /**
     * todo进入查看，在阅读要返回到todolist时，返回的结果码
     */
    public static final int READTODO_RESULTCODE = 2;

    /**
     * session过期，重新登录
     */
    public static final String AGREEMENT_FAILED = "oasubmitfailed://";

    /**
     * session过期，登录成功后，刷新页面
     */
    public static final String AGREEMENT_REFRESH = "refresh=0";

    /**
     * 带有用户信息标签，跳转必须带cookie登陆
     */
    public static final String AGREEMENT_INTERFACE = "hxinterface";

    /**
     * 数据库文件名
     */
    public static final String SP_DB = "SQLiteDatabase";

    /**
     * sharepref简称
     */
    public static final String SP_NAME = "huaxiaSP";

    /**
     * 有无广告   广告栏是否关闭
     */
    public static final String SP_ADMAG = "admag";

    /**
     * 上一次广告栏关闭时 是否登录
     */
    public static final String SP_LVMIN = "lvmin";

    /**
     * 上一次广告栏关闭时  是否关闭不再提示
     */
    public static final String SP_LVMAX = "lvmax";

    /**
     * AD的时间
     */
    public static final String SP_ADTIME = "adtime";

    /**
     * AD是否显示
     */
    public static final String SP_ADSHOW = "adshow";

    /**
     * Its value uses camel case and has no documentation, so match the exact spelling when reading
     * data stored under it.
     */
    public static final String SP_OPENID = "openId";

    /**
     * 登出用户id
     */
    public static final String SP_IS_LOGIN_OUT = "sp_is_login_out";

    /**
     * 待办 是否全部提示
     */
    public static final String SP_ISALLTODO = "isAllToDo";

    /**
     * 消息是否置顶
     */
    public static final String SP_MESSAGE_AUTO_ONTOP_122 = "message_auto_ontop_122";
    /**
     * Paired with the key above; each numeric suffix names a separate stored flag with its own
     * value.
     */
    public static final String SP_MESSAGE_AUTO_ONTOP_1 = "message_auto_ontop_1";

    /**
     * The next key adds an _unMatch suffix to this one, so the two values are stored side by side.
     */
    public static final String SP_GESTURELOCK = "gesturelock";

    public static final String SP_GESTURELOCK_UNMATCH = "gesturelock_unMatch";

    /**
     * 登录华信IM
     */
    public static final String SP_OPEN_HXIM = "is_open_hxIM";

    /**
     * 第一次初始化数据库的时候
     */
    public static final String FIRST = "first_Import_database";

    /**
     * 各个模块是否上锁
     */
    public static final String MODULE_LIST_LOCK = "module_list_lock";
    /**
     * 各个moudle 首选项 lock
     */
    public static final String ALL_GESTURELOCK = "all_gesturelock";

    /**
     * 上次待办多次弹出界面
     */
    public static final String SP_APPROVAL_POP_LAST_SHOW_TIME = "approval_pop_last_show_time";

    /**
     * 是否屏蔽消息
     */
    public static final String ALL_SWITCH = "all_switch";

    /**
     * 上次退出时间
     */
    public static final String GESTURELOCK_TIME = "gesturelock_time";
    /**
     * 是否退出应用
     */
    public static final String GESTURELOCK_ISQUIT = "gesturelock_isquit";
    /**
     * 是否启用
     */
    public static final String GESTURELOCK_ISCB = "gesturelock_iscb";
    /**
     * 第几个功能的锁
     */
    public static final String GESTURELOCK_SORT = "gesturelock_sort";

    //应用跳转
    public static final String INTENT_KEY_2DEPTLIST = "detail2deptlist";
    /**
     * 同步联系人时间
     */
    public static final String SP_UDATE_CONTACT_TIME = "update_contact_time";

    /**
     * 上一次刷新cookie的时间
     */
    public static final String SP_LAST_REFRESH_COOKIE_TIME = "lastRefreshCookieTime";

    /**
     * 上一次同步通讯录
     */
    public static final String SP_FIX_REDMINE_1099 = "fix_redmine_1099";

    /**
     * 上一次同步通讯录
     */
    public static final String SP_ACCOUNT_LAST_SYNC_TIME = "account_last_sync_time";

    /**
     * 第几次tab里蒙层也删除
     */
    public static final String SP_TODOTOREAD_COVER = "html";

    /**
     * 消息推送上次拉取消息的时间
     */
    public static final String SP_MESSAGE_PUSH_LAST_TIME = "sp_message_push_last_time";

    /**
     * 消息推送上次返回的条数
     */
    public static final String SP_MODULE_NUM = "sp_module_num";

    /**
     * 华为推送 device token
     */
    public static final String SP_HW_DECICETOKEN = "hw_decicetken";

    /**
     * 消息推送上次返回的时间
     */
    public static final String SP_MESSAGE_LAST_PUSH_TIME = "msg_push_time";

    /**
     * 是否进行系统设置
     */
    public static final String INTENT_KEY_ISGETSETTING = "isgetsetting";

    /**
     * 考勤设备人员
     */
    public static final String SP_ATTENDANCE_DEVICE_PERSON = "attendance_device_person";
    /**
     * Companion to the key above, keeping the time under its own key next to the person data.
     */
    public static final String SP_ATTENDANCE_DEVICE_BY_PERSON_TIME = "attendance_device_person_time";

    /**
     * 语言SP
     */
    public static final String SP_LANGUAGE = "Language";

    /**
     * 开启非域网
     */
    public static final String SP_USE_MOBILE_NETWORK = "sp_use_mobile_network";


    /**
     * 悬浮进入webview标识
     */
    public static final String INTENT_WEBVIEW_LOADURL = "webview_loadurl";

    // 数据库主键列
    public static final String COLUMN_ID = "_id";

    /**
     * Named in camel case, unlike the upper-case style of the other constants; the string equals
     * the field name.
     */
    public static final String isUpdateDB = "isUpdateDB";

    /**
     * 从代办列表点进入阅读时候的跳转
     */
    public static final int INTENT_TYPE_TODO = 1;//待办

    /**
     * The jump types are 1, 2 and 3 and must stay distinct, since a receiver can tell them apart
     * only by value.
     */
    public static final int INTENT_TYPE_TOREAD = 2;//待阅
    public static final int INTENT_TYPE_DONE = 3;

    /**
     * Only MYCOLLECT_DATE has a string that differs from the plain lower-camel form of its name.
     * MYCOLLECT_TO_USER_ID shares its toUserID string with the contact, unread and notification
     * columns below.
     */
    public static final String MYCOLLECT_SOURCE = "source";
    public static final String MYCOLLECT_TITLE = "title";
    public static final String MYCOLLECT_DATE = "MyCollectDate";  //网络返回时间
    public static final String MYCOLLECT_TYPE = "type";
    public static final String MYCOLLECT_BOOLEAN = "boolean_collect";
    public static final String MYCOLLECT_TO_USER_ID = "toUserID";
    public static final String MYCOLLECT_DETAILURL = "detailUrl";
    public static final String MYCOLLECT_IMAGENAME = "imageName";
    public static final String MYCOLLECT_COLLECTIONTIME = "collectionTime";

    //拍照
    public static final String TAKEPHOTO_PHOTOES = "photos";
    public static final String TAKEPHOTO_PIC_SIZE = "picSize";
    public static final String TAKEPHOTO_PIC_WH = "picWH";
    public static final String TAKEPHOTO_PIC_TYPE = "picType";
    public static final String TAKEPHOTO_PHOTONUM = "photoNum";

    public static final String ZOOM_KEY = "YOUR_ZOOM_KEY";
    public static final String ZOOM_SECRET = "YOUR_ZOOM_SECRET";
    public static final String ZOOM_DOMAIN = "www.zoomus.cn";
    public static final String CamCard_APPID = "";


    /**
     * Holds the same string as INTENT_KEY_2DEPTLIST, so the two constants compare equal.
     */
    public final static String INTENT_VALUE_2DEPTLIST = "detail2deptlist";

    /* >>>> 更新最新包重写业务常量 */
    /**
     * 下载更新状态
     */
    public static final int WHAT_FILE_LENGTH = 0;
    /**
     * The download states run 0, 1, 2, 3 (file length, progress, complete, fail) and must stay
     * unique so a switch on them reaches exactly one case each.
     */
    public static final int WHAT_UPDATE_PROGRESS = 1;
    public static final int WHAT_COMPLETE = 2;
    public static final int WHAT_FAIL = 3;

    /* >>>> 所有手机通用变量定义 */
    /**
     * 连接超时
     */
    public final static int CON_TIME_OUT = 10 * 1000;

    /**
     * 读取超时
     */
    public final static int READ_TIME_OUT = 30 * 1000;

    /**
     * 保存消息结果码
     */
    public static final int SAVE_MESSAGE = 2001;
    /**
     * The codes 2001 and 2002 do not overlap with the result codes 1 and 2 defined earlier in this
     * class.
     */
    public static final int SAVE_MESSAGE_ERR = 2002;

    /* LoginUser表字段 */
    public static final String LOGINUSER_COLUMN_USERID = "userID";
    /**
     * Columns of the LoginUser table named by TABLENAME_LOGINUSER; the token and the cookie each
     * have their own expiry column.
     */
    public static final String LOGINUSER_COLUMN_USERNAME = "userName";
    public static final String LOGINUSER_COLUMN_TOKEN = "token";
    public static final String LOGINUSER_COLUMN_TOKENEXPIRE = "tokenExpire";
    public static final String LOGINUSER_COLUMN_COOKIE = "cookie";
    public static final String LOGINUSER_COLUMN_COOKIEEXPIRE = "cookieExpire";
    public static final String LOGINUSER_COLUMN_ISAUTOLOGIN = "isAutoLogin";
    public static final String LOGINUSER_COLUMN_ISCURRENTUSER = "isCurrentUser";
    public static final String LOGINUSER_COLUMN_USERICON = "userIcon";

    /**
     * deptID is also the value of CONTACT_DEPT_ID, so the department and contact tables share that
     * column name for a department id.
     */
    public static final String DEPARTMENT_DEPTID = "deptID";
    public static final String DEPARTMENT_DEPTNAME = "deptName";
    public static final String DEPARTMENT_PARENTID = "parentID";
    public static final String DEPARTMENT_ISDELETE = "isDelete";

    /**
     * Several strings here repeat in other tables (userID, title, isDelete, updateTime), so the
     * constant's prefix, not its value, tells which table it belongs to.
     */
    public static final String CONTACT_USER_ID = "userID";
    public static final String CONTACT_FULLPINYINNAME = "fullPinYinName";
    public static final String CONTACT_FULLNAME = "fullName";
    public static final String CONTACT_FIRST_NAME = "firstName";
    public static final String CONTACT_LAST_NAME = "lastName";
    public static final String CONTACT_DEPT_ID = "deptID";
    public static final String CONTACT_DEPT_NAME = "deptName";
    public static final String CONTACT_GENDER = "gender";
    public static final String CONTACT_USERICON = "userIcon";
    public static final String CONTACT_USERICONBIG = "userIconBig";
    public static final String CONTACT_JOBLEVEL = "jobLevel";
    public static final String CONTACT_BIRTHDAY = "birthday";
    public static final String CONTACT_TITLE = "title";
    public static final String CONTACT_SIGN = "sign";
    public static final String CONTACT_ADDRESS = "address";
    public static final String CONTACT_PHONE = "phone";
    public static final String CONTACT_EMAIL = "email";
    public static final String CONTACT_WORK_PHONE = "workPhone";
    public static final String CONTACT_STATUS = "status";
    public static final String CONTACT_ISDELETE = "isDelete";
    public static final String CONTACT_DELETETIME = "deleteTime";
    public static final String CONTACT_UNAVAILABLE = "unavailable";
    public static final String CONTACT_UPDATETIME = "updateTime";
    public static final String CONTACT_ZX_ID = "zx_id";
    public static final String CONTACT_TOUSERID = "toUserID";
    public static final String CONTACT_PERSON_CODE_MDM = "person_code_mdm";

    /**
     * The contact and message search history constants hold identical strings, so both tables have
     * the same column layout under different table names.
     */
    public static final String CONTACTSEARCHHISTORY_USERID = "userID";
    public static final String CONTACTSEARCHHISTORY_KEYWORD = "keyword";
    public static final String CONTACTSEARCHHISTORY_COUNT = "count";
    public static final String CONTACTSEARCHHISTORY_TIME = "time";

    public static final String MESSAGESEARCHHISTORY_USERID = "userID";
    public static final String MESSAGESEARCHHISTORY_KEYWORD = "keyword";
    public static final String MESSAGESEARCHHISTORY_COUNT = "count";
    public static final String MESSAGESEARCHHISTORY_TIME = "time";

    /**
     * Same string as COLUMN_ID, the primary key column.
     */
    public static final String UNREADMESSAGE_ID = "_id";
    public static final String UNREADMESSAGE_TOUSERID = "toUserID";
    public static final String UNREADMESSAGE_TYPEID = "typeID";
    public static final String UNREADMESSAGE_TITLE = "title";
    public static final String UNREADMESSAGE_SENDTIME = "sendTime";
    public static final String UNREADMESSAGE_CONTENT = "content";
    public static final String UNREADMESSAGE_MODULENAME = "moduleName";
    public static final String UNREADMESSAGE_ORDERINTOP = "orderInTop";
    public static final String UNREADMESSAGE_TODOTYPE = "todoType";
    public static final String UNREADMESSAGE_UPDATETIME = "updateTime";
    public static final String UNREADMESSAGE_MODULEICON = "moduleIcon";
    public static final String UNREADMESSAGE_COUNT = "count";
    public static final String UNREADMESSAGE_GOTOURL = "gotoURL";
    public static final String UNREADMESSAGE_BIZMODULEID = "bizModuleID";
    public static final String UNREADMESSAGE_GOTOMODE = "gotoMode";

    /**
     * A notification row has this _id key and also a separate notificationID column.
     */
    public static final String NOTIFICATION_ID = "_id";
    public static final String NOTIFICATION_NOTIFICATIONID = "notificationID";
    public static final String NOTIFICATION_TOUSERID = "toUserID";
    public static final String NOTIFICATION_FROMUSERID = "fromUserID";
    public static final String NOTIFICATION_TITLE = "title";
    public static final String NOTIFICATION_CONTENT = "content";
    public static final String NOTIFICATION_SENDTIME = "sendTime";
    public static final String NOTIFICATION_ISTOPOFTOP = "isTopOfTop";
    public static final String NOTIFICATION_ISTOP = "isTop";
    public static final String NOTIFICATION_ISREAD = "isRead";
    public static final String NOTIFICATION_TODOTYPE = "todoType";
    public static final String NOTIFICATION_URGENTTYPE = "urgentType";
    public static final String NOTIFICATION_TYPEID = "typeID";
    public static final String NOTIFICATION_GOTOMODE = "gotoMode";
    public static final String NOTIFICATION_BIZMODULEID = "bizModuleID";
    public static final String NOTIFICATION_BIZENTITYID = "bizEntityID";
    public static final String NOTIFICATION_GOTOURL = "gotoURL";
    /**
     * Shares the string html with the preference key SP_TODOTOREAD_COVER, so a search by string
     * finds both.
     */
    public static final String NOTIFICATION_HTML = "html";

    /**
     * Columns of the Dashboard table named by TABLENAME_DESKTOP; the constant prefix and the table
     * name differ.
     */
    public final static String DESKTOP_USERID = "userID";
    public final static String DESKTOP_TYPEID = "typeID";
    public final static String DESKTOP_MODULENAME = "moduleName";
    public final static String DESKTOP_DASHBOARDICON = "dashboardIcon";
    public final static String DESKTOP_NOTIFICATTIONICON = "notificationIcon";
    public final static String DESKTOP_ORDERINDEX = "orderIndex";
    public final static String DESKTOP_BIZMODULEID = "bizModuleID";
    public final static String DESKTOP_MODULEDESCRIPTION = "moduleDescription";
    public final static String DESKTOP_GOTOURL = "gotoURL";
    public final static String DESKTOP_PARAMETER = "parameter";
    public final static String DESKTOP_MEMO = "memo";

    /**
     * The table name for these columns is kept here with them, not in the table-name list below.
     */
    public static final String NOTIFICATIONTYPE_TYPEID = "typeID";
    public static final String NOTIFICATIONTYPE_TYPENAME = "typeName";
    public static final String TABLENAME_NOTIFICATIONTYPE = "NotificationType";

    //表名
    public static final String TABLENAME_UNREADMESSAGE = "UnreadNotificationStat";
    /**
     * Several constant names differ from the tables they name: UNREADMESSAGE maps to
     * UnreadNotificationStat, MESSAGESEARCHHISTORY to NotificationSearchHistory, DESKTOP to
     * Dashboard and MYCOLLECT to MyCollectionListLM.
     */
    public static final String TABLENAME_NOTIFICATIONSETTING = "NotificationSetting";
    public static final String TABLENAME_NOTIFICATION = "Notification";
    public static final String TABLENAME_FREQUENTCOTACT = "FrequentContact";
    public static final String TABLENAME_CONTACT = "Contact";
    public static final String TABLENAME_DEPARTMENT = "Department";
    public static final String TABLENAME_CONTACTSEARCHHISTORY = "ContactSearchHistory";
    public static final String TABLENAME_MESSAGESEARCHHISTORY = "NotificationSearchHistory";
    public static final String TABLENAME_LOGINUSER = "LoginUser";
    public static final String TABLENAME_DESKTOP = "Dashboard";
    public static final String TABLENAME_MYCOLLECT = "MyCollectionListLM";

    /*
     * 网页与客户端交互链接的格式（WebViewController 处理）。callback 为网页的 JS 函数名，结果以 javascript:callback('结果') 交回：
     * hxoaphoto://?callback=f[&photoNum=&picType=&picSize=&picWH=]  选照片或拍照并上传（/hxmobile/uploadfile），交回上传接口的应答
     * hxoasweep://sweep/?callback=f              扫一扫，交回扫出的文字
     * hxoacontact://?callback=f                  通讯录选人，交回 [{"id":人员id,"name":姓名,"username":登录名}]
     * hxoaperson://人员id                        人员详情
     * hxoagesture://?callback=f                  验证手势密码，交回 1（通过）或 0
     * hxoatab://序号                             回到首页的模块（0 消息 1 平台 2 联系人 3 IT服务 4 之信 5 我）
     * hxoaschedule://add?title=&start=yyyy-MM-dd HH:mm:ss&end=&location=&description=&allday=0|1&remind=分钟  加到手机日历
     * tel:号码                                    拨号
     * hxoacopy://?text=文字                      复制到剪贴板
     * hxoasavephoto://?url=图片地址              图片存到相册
     * hxoalocation://?lat=&lng=[&address=&username=]  在地图上显示位置
     * oasubmitfailed://重发地址                   提交失败，用户确认后打开重发地址
     * hxoagoto://http/主机/路径#文件名.扩展名       附件：下载后按类型打开（音频在 HXAudioPlayerActivity）
     * 其余（hxoagofunc、hxapptransfer、mobileoacfld、hxoacamcard、hxsign、hxoashare、hxoasubscribemsg、hxinterface）不处理。
     */
    /*
     * 以下是网页与客户端交互的协议定义,[AGREEMENT_TAB]表示带用户信息跳转,用来跳转到mainfrgment 相应的模块
     * */
    public static final String AGREEMENT_TAB = "hxoatab://";

    /**
     * 网页导航协议：后退、跳转、关闭等
     */
    public static final String AGREEMENT_BACK = "hxoaback://";
    /**
     * Most prefixes here end in ://, so a starts-with check against one matches only that scheme.
     * AGREEMENT_ADD is a query pair, not a scheme, so it appears inside a URL rather than at its
     * start.
     */
    public static final String AGREEMENT_GOTO = "hxoagoto://";
    public static final String AGREEMENT_HXOAGOFUNC = "hxoagofunc://";
    public static final String AGREEMENT_HXAPPTRANSFER = "hxapptransfer://";
    public static final String AGREEMENT_MOBILEOACFLD = "mobileoacfld://";
    public static final String AGREEMENT_SIGN = "hxsign://";//签到
    public static final String AGREEMENT_FINISH = "hxoafinish://";
    public static final String AGREEMENT_ADD = "hxoaadd=true";//right 的Text置为“add”

    public static final String AGREEMENT_GESTURE = "hxoagesture";    //屏幕手势接口
    public static final String AGREEMENT_CONTACT = "hxoacontact://";    //进入联系人模块
    public static final String AGREEMENT_SCHEDULE = "hxoaschedule://";    //进入日程模块
    public static final String AGREEMENT_SUBSCRIBEMSG = "hxoasubscribemsg://subscribemsg/";    //进入，无右按钮，确定关注功能
    public static final String AGREEMENT_PHOTO = "hxoaphoto://";
    public static final String AGREEMENT_SHARE = "hxoashare://share/";
    public static final String AGREEMENT_SWEEP = "hxoasweep://sweep/";
    /**
     * Has no slashes, matching the tel:number form in the link table above.
     */
    public static final String AGREEMENT_TEL = "tel:";
    public static final String AGREEMENT_CAMCARD = "hxoacamcard://";
    /**
     * These two are plain words with no scheme marker, unlike the link prefixes around them.
     */
    public static final String AGREEMENT_CLOSE = "webviews";
    public static final String AGREEMENT_RANGE = "range";
    /**
     * Shares the oasubmit stem with AGREEMENT_FAILED; the two differ only in success versus
     * failed.
     */
    public static final String AGREEMENT_SUCCESS = "oasubmitsuccess://"; //提交成功
    public static final String AGREEMENT_PERSON = "hxoaperson://";
    public static final String AGREEMENT_CLIP = "hxoacopy://"; // 复制内容到粘贴板
    public static final String AGREEMENT_LOCATION = "hxoalocation://"; // 地图定位
    public static final String AGREEMENT_SAVEPHOTO = "hxoasavephoto://"; //保存图片

    /*
     * 以下是第三方扫一扫跳转
     * */
    public static final int PASS_V_OA = 1001;    //oa  一般用来扫登录
    /**
     * The codes 1001, 1004 and 1005 each pair with one of the string tags below.
     */
    public static final int PASS_V_ZOOM = 1004;     //zoom
    public static final int PASS_V_IM = 1005;        //IM
    public static final String PASS_S_OA = "oa";
    public static final String PASS_S_IM = "im";
    public static final String PASS_S_ZOOM = "zoom";
    public static final String PASS_To_ASD = "asd";
    /**
     * Keys for the chosen picture path and the sign path passed along with a scan result.
     */
    public static final String PASS_PHOTO_PATH = "photo_path";  //选取图片的path
    public static final String PASS_SIGN_PATH = "sign_path";
    public static final String PASS_ADDRESSBOOK = "pass_addressbook"; //扫描来的通讯录内容

    /* scan sign */
    public final static String PASS_SCAN_APPROVED = "approved";
    /**
     * Not final, unlike PASS_SCAN_APPROVED, so code may change it. Its starting value 101 equals
     * SORT_OFF, so a receiver that gets both cannot tell them apart by value.
     */
    public static int SCAN_APPROVED = 101;

    //通知
    public final static int SORT_OFF = 101;     //不置顶
    /**
     * Sort states run 101 to 104 in steps of one from SORT_OFF; because 101 is shared with
     * SCAN_APPROVED, tell them apart by context rather than value.
     */
    public final static int SORT_ON = 102;     //置顶
    public final static int SORT_UPDATE = 103;     //更新
    public final static int SORT_VERIFY = 104;     //校验
}
