/*
 * Adds flags, the company code "5" that getChangePwdUrl matches, and a manual version-check
 * address built from the download page at class load.
 */
package com.dordator.android.app;

/**
 * 公共的资源文件（变量）
 */
public class GlobalPamas extends BaseGlobalPamas{
	//是否请求桌面数据的标志位
	public static boolean isRequestDeskTop = true;
	public static boolean ZX_LCCB = false;
	public static String COMPANY = "5";

	/**
	 *  下载地址
	 */
	public static String DOWNLOAD_PAGE_URL = "https://a.company.example/zx";
	
	public static String MANUAL_CHECKVERSION_URL = GlobalPamas.DOWNLOAD_PAGE_URL+"/checkversion.json";
	
	
}
