/*
 * Loads ad data and reports the chosen ad through getADSucess, passing 1 with an ADImageEntity or
 * 0 with null. getAD stores the SharedPreferences handle in sp and starts a request tagged AD_TAG.
 * A successful body is parsed and, when its msg is "ok", handed to ADUtility.analyzeAD and cached
 * under key "admag". A non-ok body or a network error falls back to that cached copy. adclicks and
 * adshowcount send counting requests whose replies are ignored, and both cancel methods drop
 * pending requests under AD_TAG.
 */
package com.dordator.android.Logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordator.android.model.ADImageEntity;
import com.dordator.android.model.ADImageListEntity;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.request.ADimageRequest;
import com.dordator.android.request.HuaxiaBaseRequest;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.utility.ADUtility;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

public class ADimageLogic {

    /**
     * Set by getAD before its request starts; analyzeAD and the error callback read it, so they
     * rely on getAD having run on this instance.
     */
    private SharedPreferences sp;
    private static final String AD_TAG = "AD_Logic";

    public void getAD(final Context mcontext) {
        ADimageRequest request = new ADimageRequest();
        // The "huaxiaSP" file and the "admag" key tie this class to the cached ad JSON; changing
        // either loses the previous cache.
        sp = mcontext.getSharedPreferences("huaxiaSP",Context.MODE_PRIVATE);
        request.get(AD_TAG, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
            String sp_adMsg = sp.getString("admag",null);
                if (sp_adMsg == null){
                    getADSucess(0,null);
                }else{
                    ADImageListEntity adList = new Gson().fromJson(sp_adMsg, ADImageListEntity.class);
                    ADImageEntity msg = new ADUtility().analyzeAD(adList,mcontext,sp,1);
                    if (msg == null){
                        getADSucess(0,null);
                    }else{
                        getADSucess(1,msg);
                    }

                }
            }

            @Override
            public void handlerSuccess(String response) {
                // Any exception while parsing or choosing, such as malformed JSON, is printed and
                // reported as getADSucess(0, null).
                try {
                    analyzeAD(response,mcontext);
                } catch (Exception e) {
                    e.printStackTrace();
                    getADSucess(0,null);
                }
            }
        });
    }

    public void getADSucess(int isShow,ADImageEntity adMsg){

    };

    public void getADError(RequestBaseResult result){

    };

    /**
     * 广告图片点击
     * @param ad_id 广告id
     */
    public void adclicks(final int ad_id){
        ADimageRequest request = new ADimageRequest();
        request.adclicks(ad_id, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
            }

            @Override
            public void handlerSuccess(String response) {
            }
        });
    }

    /**
     * 广告展示数
     * @param ad_id
     */
    public void adshowcount(int ad_id){
        ADimageRequest request = new ADimageRequest();
        request.adshowcount(ad_id, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {

            }

            @Override
            public void handlerSuccess(String response) {

            }
        });
    }
    /**
     * 取消广告请求
     */
    public static void cancelRequestADImage() {
        Log.log(AD_TAG, "取消请求新消息");
        HuaxiaBaseRequest.cancelRequest(AD_TAG);
    }

    private void analyzeAD(String adMsg,Context mcontext) throws Exception {
        ADImageListEntity adList = new Gson().fromJson(adMsg, ADImageListEntity.class);
        // A null msg throws here, and handlerSuccess turns that into getADSucess(0, null).
        if (adList.msg.equals("ok")){
            ADImageEntity msg = new ADUtility().analyzeAD(adList,mcontext,sp,1);
            if (msg == null){
                getADSucess(0,null);
            }else{
                getADSucess(1,msg);
            }
            // The body is cached only after the callback and only for an "ok" reply, so a rejected
            // reply never replaces the last good copy.
            sp.edit().putString("admag",adMsg).commit();
        }else{
        // Same fallback as handlerError: with no cache the result is 0, otherwise the cached list
        // is analysed again.
        String sp_adMsg = sp.getString("admag",null);
        if (sp_adMsg == null){
            getADSucess(0,null);
            }else{
            ADImageListEntity cachedAdList = new Gson().fromJson(sp_adMsg, ADImageListEntity.class);
            ADImageEntity msg = new ADUtility().analyzeAD(cachedAdList,mcontext,sp,1);
                if (msg == null){
                    getADSucess(0,null);
                }else{
                    getADSucess(1,msg);
                }
            }
        }
    }

    /**
     * 取消网络请求
     * */
    public void cancelRequest(){
     HuaxiaBaseRequest.cancelRequest(AD_TAG);
    }
}
