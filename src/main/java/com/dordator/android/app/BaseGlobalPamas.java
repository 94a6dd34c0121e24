/*
 * Shared application state kept in public static fields: list views, scroll and click positions,
 * department ids, feature flags, error messages and the service endpoints. Static fields are set
 * once, in the order written, when the class loads, so each URL is composed from the base fields
 * above it. Changing isCondition or a base URL later does not rebuild any derived URL. Every field
 * is mutable and visible to all callers, so an assignment anywhere changes the value for the whole
 * process.
 */
package com.dordator.android.app;

import android.net.Uri;
import android.widget.ListView;

import com.dordator.android.model.SubscribeMsg;
import com.dordator.android.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 全局参数基类，GlobalPamas 继承此类
 * */

public class BaseGlobalPamas {

public  static ListView Lv_all,Lv_search;
	
	public static int language=0;
	/**
	 * 判断入口 
	 */
	public static String oa_url = "";
	
	public static float bg_heignt =0;
	
	/**
	 * 中心办公切换
	 */
	public static int changeId = 0;

	/**
	 * 中心办公是否切换
	 */
	public static int change_common = 0;
	
	/**
	 * 当前组织机构ID
	 */
	public static int deptID = 0;
	/**
	 * 父组织机构--弹窗中使用
	 */

	public static int deptParentID = -1;
	
	/*
	 * 点击条目，用到滚动监听
	 */
	public static int click_position = -1;
	
	/*
	 * 滚动列表scroll_position == -1不跳转
	 */
	
	public static int scroll_position = 0;

	public static int scroll_right_position = 0; // 用于全公司滚动定位
	
	
	/**
	 * 用户所在组织机构ID
	 */
	public static int userDeptID = -1;
	
	
	/**
	 * 搜索点击标志位：
	 */
	public static boolean is_search_on = false;
	
	// 中心办公集合
	public static List<String> names=new ArrayList<String>();
	public static List<String> userNames=new ArrayList<String>();
	public static List<Integer> ids=new ArrayList<Integer>();
	//办公域
	public static String partner="";
	//用于判断是否需要显示OA单点入口
	public static String url_names="";
	//用于判断是否需要显示集成
	public static String oa="";
	//用于判断是否需要升级
	public static String key="";

	
	/**
	 * Created at class load, so these maps are empty rather than null until some code reassigns
	 * them.
	 */
	public static Map<Integer, Boolean> map_all = new HashMap<Integer, Boolean>();
	public static Map<Integer, Boolean> map_search = new HashMap<Integer, Boolean>();
	
	// 用于判读是否需要显示个人RTX以及群组RTX的指定标志
	public static String  rtxGroup = "";
	// 用于判读是否需要显示"本公司通讯录"的指定标志
	public static String  addressBook = "";
	public static String transmit = "";
	
	//是否是选择联系人
	public static boolean AB_IS_SLT_USER=false;

	/**
	 * Starts null; readers must handle null until some code assigns a list.
	 */
	public static  List<Integer> listNoCheck = null;

	
	public static int transmitInt = 0;
	
	//人员显示范围的标志位
	public static String top = "";
	
	public static String range = "";
	public static String rangeFlag = "";
	//二维码扫码后校验 
	public static String scan_approved = "approved";//标志符
	public static String scan_approved_position = "";//标志位
	
	//华为Token
	public static String HW_DECICE_TOKEN = null;
	//http error
	public static String HTTP_ERROR_SERVER_RETURN = "服务器返回数据异常";
	public static String HTTP_ERROR_NETWORK = "网络不给力";
	
	//多选图片 用来检测uri返回的是否是图片
	public static ArrayList<String> filePaths = null;
	
	//全局的uri
	public static Uri SCHEME = null;
	
	//最大名字的text
	public static int ZxMaxNum = 0;
	
	/**未分组标志**/
	public static int level_Min = Integer.MIN_VALUE;
	/**
	 * The two sentinels sit at the int extremes, so any ordinary level value compares between
	 * them.
	 */
	public static int level_Max = Integer.MAX_VALUE;
	
	/**消息订阅**/
	public static SubscribeMsg subMsg = new SubscribeMsg();
	
	public static int adShowNum = 0;
	
	/**
	 * 是否使用正式环境域名
	 */
	public static boolean isCondition=true;  
	/**
	 * The host is picked by isCondition at class load: when true, BASE_URL_MY_HTTP uses http and
	 * BASE_URL_MY https on the production host; when false both use the test host over http.
	 */
	public static String BASE_URL_MY_HTTP = isCondition ? "http://api.company.example/": "http://tapi.company.example/";
	public static String BASE_URL_MY = isCondition ?  "https://api.company.example/": "http://tapi.company.example/";
	
	/**
	 * Declared after BASE_URL_MY, so it copies the value already chosen; BASE_URL then adds "1.0",
	 * and most endpoints below add a path such as "/desktop" to it.
	 */
	public static String BASE_DOWNLOAD_URL = BASE_URL_MY;
	
	public static String BASE_URL = BASE_URL_MY + "1.0";
	
	// 版本更新 
	public static String CHECKVERSION_URL = BASE_URL_MY + "version/check";
	
	// 帮助
	public static String HELP_URL = BASE_URL_MY_HTTP + "help";
	
	// 扫码成功，回传人员信息
	public static String SCAN_SUCCESS = BASE_URL_MY + "1.0/scansuccess";
	
	//获取桌面接口
	public static String DESKTOP_URL = BASE_URL + "/desktop";
	
	//已读未读数量
	public static String GETDESKTOPBADGE = BASE_URL + "/desktop/relabel";
	
	//会议未读数量
	public static String GETDESKTOPMEETINF = BASE_URL_MY + "cp/meeting/message";
	
	//隐藏未读数量
	public static String HIDEDESKTOPBADGE = BASE_URL + "/desktop/relabel/read";
	
    //设置手势密码
	public static String GESTURELOCK_SAVE = BASE_URL + "/gesture/save";
	
	//手势密码安全模块
	public static String GESTURELOCK_MODULE = BASE_URL + "/gesture/module";
	
	//创建会议
	public static String CREATEMEETING_URL =isCondition ? "http://time.company.example/cloud/api/then":BASE_URL_MY + "sc/cloud/api/then";
	//我的会议列表
	public static String MY_MEETING_URL =isCondition ? "https://time.company.example/cloud/api/index?title=no":"http://tapi.company.example/sc/cloud/api/index?title=no";
	
	//设置列表
	public static String SETTING_URL = BASE_URL + "/my/settings";
	
	//组织架构分级调用
	public static String LEVELAUTH_URL = BASE_URL + "/levelAuth";
	
	//获取通讯录新老标示
	public static String ISALL_URL = BASE_URL + "/contact/isall?date=";
	
	//获取通讯录总数据量
	public static String VERSIONNUM_URL = BASE_URL + "/contact/versionnum";
	
	//获取全量通讯录
	public static String ALLDOWNLOAD_URL = BASE_URL + "/contact/alldownload";
	
	//获取增量通讯录
	public static String ContactUpDate_URL = BASE_URL + "/contact/updated?date=";
	
	
	
	//今日要闻内容
	public static String MSG_URL = BASE_URL + "/message";
		
		//今日要闻获取新数据
		public static String MSG_DIFF_URL = MSG_URL + "/newdiff";
		
		//今日要闻消息已读
		public static String MSG_READ_URL = MSG_URL + "/read?id=";
		
		//今日要闻把所有消息标为已读
		public static String MSG_ALLREAD_URL = MSG_URL + "/allread";
		
		//获取待阅所有数据
		public static String MSG_ALLTODO_URL = MSG_URL + "/gettodolistall";
		
		//获取分页数据
		public static String MSG_SYNCTODO_URL = MSG_URL + "/getsyncmessage";
		
	//登录接口（DELETE 为退出登录）
		public static String LOGIN_URL = BASE_URL + "/login";
		
	//模拟登陆接口
		public static String MONI_URL = BASE_URL_MY + "simulate/load";
		
	//广告列表接口
		public static String AD_URL = BASE_URL + "/ad/adlist";
		
		//显示量统计
		public static String AD_SHOWCOUNT_URl = BASE_URL + "/ad/adshowcount?id=";
		
		//点击量统计
		public static String AD_CLICKS_URL = BASE_URL + "/ad/adclicks?id=";
		
	//周年纪念接口
		public static String ANNIVERSARY_URL = BASE_URL + "/anniversary/show";
		
	//config配置接口
		public static String APP_CONFIG_URL = BASE_URL + "/getappconfig";
	
	//修改密码接口
		public static String CHANGE_PWD_URL = BASE_URL_MY + "modifypassword?username=";
		
		//考勤侧滑404状态
		public static String ATTENDANCE_404_URL = BASE_URL + "/attendance/404";
		
		//考勤sso验证
		public static String ATTENDANCE_IS_CAN_USE = BASE_URL + "/attendance/iscanuse";
		
		//考勤定位
		public static String ATTENDANCE_LOCATION_URL = BASE_URL + "/attendance/location";
		
		//获取考勤记录
		public static String ATTENDANCE_GET_RECORD_URL = BASE_URL + "/attendance/getrecord";
		
		//获取考勤（白名单，半径）
		public static String ATTENDANCE_GET_CONFIG_URL = BASE_URL + "/attendance/getconfig";
		
		/**
		 * Built like the other attendance entries, BASE_URL plus a path; URLs in this class that
		 * end in "=" expect the caller to append the value, such as an id, date, status or
		 * username.
		 */
		public static String ATTENDANCE_POST_RECORD_URL = BASE_URL + "/attendance/postrecord";
		
		public static String ATTENDANCE_APPROVAL_NUM_URL = BASE_URL + "/attendance/approvalnum";
		
		//刷新接口
		public static String REFRESH_COOKIE = BASE_URL + "/refreshcookie";
		
		//上传日志文件
		public static String UPLOAD_FILE = BASE_URL + "/uploadlogfile";

		//通讯录处权限
		public static String DEPT_SCOPE = BASE_URL + "/personowndeptscope";
		//点击统计
		public static String CLICK_STATISTICS = BASE_URL + "/clickstatistics";
	//即时通讯的打开接口	
	public static String OPEN_HX_IM = BASE_URL_MY + "openhx?status=";
	//OA的URL
	public static String BASE_URL_OA ="http://oa.company.example";
	/***
	 * 用于显示上次成功同步联系人的时间
	 */
	public static String DEFALUT_TIME =  "20181116040041";
	/*
	 * 用于检测更新消息时候的时间
	 */
	public static String MESSAGE_TIME = Utils.getMessageTime();
	
	/**
	 * Kept as fixed strings, unlike MESSAGE_TIME above, which Utils.getMessageTime fills once at
	 * class load.
	 */
	public static String LAST_IMPORT_DB_TIME = "20150601095344";
	
	public static String SCAN_UPDATE_TIME = "20150201120000";
	
	/*
	 * 扫码登陆用到网址
	 */
	public static String SCAN_URL = "sso.company.example/";
	public static String SCAN_SIGN_URL = "hr/activity/sign?";
	public static String SCAN_APPROVE = "mobile=1";
	
	/**
	 * A bare domain with no scheme or path, unlike the full URLs above.
	 */
	public static String SCAN_BASE = "company.example";  

}
