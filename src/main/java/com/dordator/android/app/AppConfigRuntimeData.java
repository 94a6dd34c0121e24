/*
 * Holds configuration values read at runtime: service URLs, the attendance rush-hour window and a
 * refresh interval. The constructor sets built-in defaults, then, if a cache file exists in the
 * app cache directory, replays its saved JSON through updateRuntimeData. That method parses a
 * server response, overwrites only the fields whose keys appear, and writes the response back to
 * the same file so the next construction starts from it. inRushHour and getChangePwdUrl read the
 * resulting fields.
 */
package com.dordator.android.app;

import android.content.Context;

import com.dordator.android.model.AppConfig;
import com.dordator.android.model.response.AppConfigResult;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** 对从服务器返回来的配置数据进行缓存和存储*/
public class AppConfigRuntimeData {

	//itsupport(hxxx)
	public String itSupportURL1;
	public String itSupportURL2;
	public String itSupportURL3;

	//考勤-签到URL
    public String ATTENDANCE_MAKR;
    public String ATTENDANCE_STATISTICS;
    public String ATTENDANCE_MORE;
    public String ATTENDANCE_HELP;

	//刷新接口的间隔
	public int REFRESH_COOKIE_INTERVAL;

	//签到高峰时期，考勤-签到高峰时期的时间点
    public String RUSH_HOUR;
    //获取考勤签到记录
    public String ATTENDANCE_MAKRLIST;
    
    //Top弹窗地址
    public String TOP_ALERT_URL;
	/**
	 * The "-1" default matches the value getChangePwdUrl returns when no company code matches.
	 */
	public String CHANGE_PWD_URL_1;
	public String CHANGE_PWD_URL_2;
	public String CHANGE_PWD_URL_3;
	public String CHANGE_PWD_URL_5;
 
    private Context context=null;
    /**
     * Appended straight to the cache directory path, so the file sits directly inside that
     * directory.
     */
    private static final String CACHE_FILE_NAME = "/appconfig_data";

	/**
	 * Defaults come first so keys absent from the cache keep them; any failure while reading or
	 * parsing the cache is printed, and the defaults plus any fields already overwritten stay in
	 * place.
	 */
	public AppConfigRuntimeData(Context context){
		this.context=context;
    	initData();//初始化默认数据

    	try {
	    	String cacheFileFullPath = context.getCacheDir()+CACHE_FILE_NAME;
			File file=new File(cacheFileFullPath);
			if(file.exists()){
		    	String jsonData = readJsonDataFromCache();
		    	updateRuntimeData(jsonData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	private void initData(){
		this.itSupportURL1 = "http://newcrm.company.example/mobile/queryOrder/";
		this.itSupportURL2 = "http://fssccrm.company.example/hxcw";
		this.itSupportURL3 = "http://crmit.company.example/hxxx/";

        ATTENDANCE_MAKR = "http://api.company.example/1.0/attendance/mark";
        ATTENDANCE_STATISTICS = "http://api.company.example/1.0/attendance/showstatistics";
        ATTENDANCE_MORE = "http://api.company.example/1.0/attendance/todaystatistics";
        ATTENDANCE_HELP = "http://api.company.example/1.0/attendance/help";

        REFRESH_COOKIE_INTERVAL = 120 ;

        RUSH_HOUR = "08:30-09:30";

        ATTENDANCE_MAKRLIST = "http://api.company.example/1.0/attendance/marklist";

        TOP_ALERT_URL = "-1";
		CHANGE_PWD_URL_1 = "-1";
		CHANGE_PWD_URL_2 = "-1";
		CHANGE_PWD_URL_3 = "-1";
		CHANGE_PWD_URL_5 = "-1";
	}

	public void updateRuntimeData(String respJsonData)throws Exception {
    	Gson gson=new Gson();

		AppConfigResult appConfigResult=gson.fromJson(respJsonData, AppConfigResult.class);

		List<AppConfig> alist=appConfigResult.list;
		//没有数据
		if(alist==null || alist.size()==0){
			return;
		}

		// Keys not named below are ignored, and when a key appears twice its last value wins.
		for(AppConfig ac:alist){
			if("itSupportURL1".equals(ac.getConfig())){
				itSupportURL1 = ac.getValue();
			}  else if("itSupportURL2".equals(ac.getConfig())){
				itSupportURL2 = ac.getValue();
			}  else if("itSupportURL3".equals(ac.getConfig())){
				itSupportURL3 = ac.getValue();
			}
			else if("ATTENDANCE_MAKR".equals(ac.getConfig())){
				ATTENDANCE_MAKR = ac.getValue();
			}
			else if("ATTENDANCE_STATISTICS".equals(ac.getConfig())){
				ATTENDANCE_STATISTICS = ac.getValue();
			}
			else if("ATTENDANCE_MORE".equals(ac.getConfig())){
				ATTENDANCE_MORE = ac.getValue();
			}
			else if("ATTENDANCE_HELP".equals(ac.getConfig())){
				ATTENDANCE_HELP = ac.getValue();
			}
			else if("REFRESH_COOKIE_INTERVAL".equals(ac.getConfig())){
				// A non-numeric value throws here, ending the loop and skipping the save; fields
				// assigned before this entry remain changed.
				REFRESH_COOKIE_INTERVAL = Integer.parseInt(ac.getValue());
			}
			else if("RUSH_HOUR".equals(ac.getConfig())){
				RUSH_HOUR = ac.getValue();
			}
			else if("ATTENDANCE_MAKRLIST".equals(ac.getConfig())){
				ATTENDANCE_MAKRLIST = ac.getValue();
			}
			//Top弹窗
			else if("TOP_ALERT_URL".equals(ac.getConfig())){
				TOP_ALERT_URL = ac.getValue();
			}
			else if("CHANGE_PWD_URL_1".equals(ac.getConfig())){
				CHANGE_PWD_URL_1 = ac.getValue();
			}
			else if("CHANGE_PWD_URL_2".equals(ac.getConfig())){
				CHANGE_PWD_URL_2 = ac.getValue();
			}
			else if("CHANGE_PWD_URL_3".equals(ac.getConfig())){
				CHANGE_PWD_URL_3 = ac.getValue();
			}
			else if("CHANGE_PWD_URL_5".equals(ac.getConfig())){
				CHANGE_PWD_URL_5 = ac.getValue();
			}
		}

		// Saved only after every entry is applied, so the next start replays the same response; a
		// replay from cache rewrites the file with identical content.
		saveJsonData(respJsonData);

    }
    
    /**
     * Deletes any old file and writes with append off, so the file holds exactly jsonData; the
     * writers are closed even when the write fails.
     */
    public void saveJsonData(String jsonData)throws Exception{
    	String cacheFileFullPath = context.getCacheDir()+CACHE_FILE_NAME;
		File file=new File(cacheFileFullPath);
		if(file.exists()){
			file.delete();
		}

	    FileWriter fw = new FileWriter(cacheFileFullPath,false);
	    BufferedWriter bw = new BufferedWriter(fw);
	    try {
	    	bw.write(jsonData);
	    } finally {
	    	bw.close();
	    	fw.close();
	    }
    }
    
    /**
     * Lines are joined without separators, which keeps JSON meaning intact; if the path is not a
     * regular file the result is an empty string.
     */
    private String readJsonDataFromCache()throws Exception{
    	String jsonData="";
    	String cacheFileFullPath = context.getCacheDir()+CACHE_FILE_NAME;
		File file=new File(cacheFileFullPath);
		if(file.isFile()){
			FileReader fr =null;
			BufferedReader bfReader = null;
			fr =  new FileReader(file);
			bfReader = new BufferedReader(fr);
			try {
				String strData = bfReader.readLine();
				StringBuffer strBuffer=new StringBuffer();
				while (strData != null){
					strBuffer.append(strData);
					strData = bfReader.readLine();
				}
				jsonData = strBuffer.toString();
			} finally {
				fr.close();
				bfReader.close();
			}
		}

		return jsonData;
    }

	/**
	 * 签到高峰时期，考勤-签到高峰时期的时间点<br>
	 * 默认是8:30-9:30
	 * @return 当前时间是否处于高峰时期
	 */
	public boolean inRushHour() {
		// RUSH_HOUR splits on "-" into start and end times, each joined to today's date and parsed
		// to the minute. With "08:30-09:30" the result is true only strictly between today's 08:30
		// and 09:30, so exactly 08:30 gives false. A value without "-" or with unparsable times
		// throws, is printed, and yields false.
		try {
			SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
			String today = date.format(new Date(System.currentTimeMillis()));

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			String[] rushTime = this.RUSH_HOUR.split("-");

			String start = rushTime[0];
			String end = rushTime[1];

			start = today + " " + start;
			end = today + " " + end;
			//将字符串型的考勤起止时间转为long型，以便比较当前时间是否处在起止时间内
			Date d1 = dateFormat.parse(start);
			Date d2 = dateFormat.parse(end);

			long curTime = System.currentTimeMillis();
			long startTime = d1.getTime();
			long endTime = d2.getTime();

			if (curTime > startTime && curTime < endTime) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Tests each company digit in turn against GlobalPamas.COMPANY with endsWith; with COMPANY "5"
	 * the first three tests fail and CHANGE_PWD_URL_5 is returned, while an unmatched code gets
	 * "-1".
	 */
	public String getChangePwdUrl(){
		if("1".endsWith(GlobalPamas.COMPANY)){
			return CHANGE_PWD_URL_1;
		}else if("2".endsWith(GlobalPamas.COMPANY)){
			return CHANGE_PWD_URL_2;
		}else if("3".endsWith(GlobalPamas.COMPANY)){
			return CHANGE_PWD_URL_3;
		}else if("5".endsWith(GlobalPamas.COMPANY)){
			return CHANGE_PWD_URL_5;
		}
		return "-1";
	}
}
