/*
 * Uploads a file by POSTing a body string built by the caller. The target is either
 * BASE_DOWNLOAD_URL plus /hxmobile/uploadfile or a URL the caller supplies. Both methods use the
 * ImageUpLoad tag, so cancelling that tag stops either kind of upload.
 */
package com.dordator.android.request;

import com.android.volley.Request.Method;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.requestclient.NewcgListener;
import com.dordator.android.requestclient.NewcgStringRequest;

public class ImageUpLoadRequest extends HuaxiaBaseRequest{
    private static final String TAG_REQUEST_POST="ImageUpLoad";
    /**
     * Fixed at class initialisation from BASE_DOWNLOAD_URL, not BASE_URL.
     */
    private static final String IMAGE_UPLOAD_URL= GlobalPamas.BASE_DOWNLOAD_URL +"/hxmobile/uploadfile";
    
	/**
	 * 文件上传
	 */
    public void imageUpLoad(String jsonBodyJPG, final NewcgListener listener) {
    	// The body is sent unchanged; the caller must build it in the format the server accepts.
    	NewcgStringRequest request = new NewcgStringRequest(Method.POST, IMAGE_UPLOAD_URL, jsonBodyJPG,
        		listener.SuccessListener(), listener.ErrorListener());
    	request.setTag(TAG_REQUEST_POST);
    	queue.add(request);
    	
    }
	/**
	 * 文件上传
	 */
    public void imageUpLoadUrl(String jsonBodyJPG,String imageUpLoadUrl, final NewcgListener listener) {
    	// Same as imageUpLoad, except the target URL comes from the caller.
    	NewcgStringRequest request = new NewcgStringRequest(Method.POST, imageUpLoadUrl, jsonBodyJPG,
        		listener.SuccessListener(), listener.ErrorListener());
    	request.setTag(TAG_REQUEST_POST);
    	queue.add(request);
    	
    }
    
}
