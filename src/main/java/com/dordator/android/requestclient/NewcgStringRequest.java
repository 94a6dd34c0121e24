/*
 * A Volley StringRequest that can also carry a body. The constructor stores the body and disables
 * retries, and getHeaders supplies the shared headers. getBody encodes the text with the project
 * charset, and parseNetworkResponse decodes the reply with that same charset regardless of the
 * server's Content-Type. The decoded string goes to the listener given at construction.
 */
package com.dordator.android.requestclient;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.dordator.android.app.HuaXiaMOAVolley;
import com.dordator.android.utility.BaseConstants;
import com.dordator.android.utility.HttpUtils;
import com.dordator.android.utility.Log;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 字符串请求：JSON 请求体（utf-8），带客户端信息与 access_token 的请求头，响应按 utf-8 解码
 */
public class NewcgStringRequest extends StringRequest {

    private static final String TAG = "NewcgStringRequest";

    /**
     * Callers pass null for GET and DELETE; getBody then returns null, so no body is written.
     */
    private final String mBody;

    public NewcgStringRequest(int method, String url, String body, Response.Listener<String> listener,
                              Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mBody = body;
        // 不重试：提交类接口（登录、打卡）重发会重复执行
        setRetryPolicy(new DefaultRetryPolicy(BaseConstants.READ_TIME_OUT, 0, 1f));
        Log.log(TAG, method + " " + url);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley calls this when the request is sent, not when it is built.
        return HttpUtils.getHeaders(HuaXiaMOAVolley.getContext());
    }

    @Override
    public String getBodyContentType() {
        // This is returned even for bodyless requests; Volley applies it only when getBody returns
        // data.
        return "application/json; charset=" + BaseConstants.PROTOCOL_CHARSET;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mBody == null) {
            return null;
        }
        try {
            return mBody.getBytes(BaseConstants.PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            // The fallback uses the platform's default charset.
            return mBody.getBytes();
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, BaseConstants.PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // Cache headers are parsed as usual; only the charset handling differs from the parent
        // class.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
