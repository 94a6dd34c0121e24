/*
 * Asks the server whether a newer app version exists, either automatically through check or on
 * demand through manualCheck; the two differ only in the request class used. Both parse a
 * non-empty body into CheckVersionResult with Gson and hand it to updateUIBySucess. An empty or
 * unparsable body becomes an error built by getBaseErrorResult from
 * GlobalPamas.HTTP_ERROR_SERVER_RETURN, and network failures pass straight to updateUIByError.
 */
package com.dordator.android.Logic;

import android.annotation.SuppressLint;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.CheckVersionResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.CheckVersionRequest;
import com.dordator.android.request.ManualCheckVersionRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

/**
 * 逻辑控制器 - 检查版本更新
 */
public class CheckVersionLogic {
	//标签，打印日志时用
	public static final String TAG = "CheckVersionLogic";
	

	/**
	 * 自动检测
	 * */
	@SuppressLint("NewApi")
	public void check(){
		CheckVersionRequest ckRequest = new CheckVersionRequest();
		ckRequest.checkVersion(new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				Log.log(TAG, "checkVersion==" + response); 
				CheckVersionResult result = null;
				try {
					// A null response makes isEmpty throw inside the try, so it ends up on the
					// same error path as an empty body.
					if(!response.isEmpty()){
						Gson  g = new Gson();
						result = g.fromJson(response, CheckVersionResult.class);
						Log.log(TAG, "md5的值：" + result.md5); 
					}					
				} catch (Exception e) {
					// Swallowing the exception leaves result null, which the check below turns
					// into an error callback.
					Log.log(TAG, e);
				}
				
				if(result!=null){
					updateUIBySucess(result);
				}
				else{
					updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
				}
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				Log.log(TAG, "handlerError==" + result.msg); 
				updateUIByError(result);
			}
		});
	}
	
	/**
	 * 检测更新 - 手动
	 * */
	@SuppressLint("NewApi")
	public void manualCheck(){
		// Only the request class differs from check; the response handling below is identical.
		ManualCheckVersionRequest ckRequest = new ManualCheckVersionRequest();
		ckRequest.checkVersion(new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				Log.log(TAG, "checkVersion==" + response); 
				CheckVersionResult result = null;
				try {
					if(!response.isEmpty()){
						Gson  g = new Gson();
						result = g.fromJson(response, CheckVersionResult.class);
						Log.log(TAG, "md5的值：" + result.md5); 
					}					
				} catch (Exception e) {
					Log.log(TAG, e);
				}
				
				if(result!=null){
					updateUIBySucess(result);
				}
				else{
					updateUIByError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
				}
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				Log.log(TAG, "handlerError==" + result.msg); 
				updateUIByError(result);
			}
		});
	}
	
	/**
	 * 更新界面
	 */
	public void updateUIBySucess(CheckVersionResult result){}
	/**
	 * Empty hooks; overriding them is the only way to see the outcome.
	 */
	public void updateUIByError(RequestBaseResult result){}

}
