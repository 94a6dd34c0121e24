/*
 * Adapts Volley's two callbacks to one abstract pair. On success the response string is handed
 * over untouched; on failure the error is first turned into a RequestBaseResult. A subclass
 * implements handlerSuccess and handlerError and passes SuccessListener() and ErrorListener() into
 * a request. Each call creates a new wrapper bound to this same listener object.
 */
package com.dordator.android.requestclient;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.BaseConstants;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;

/**
 * 请求回调：成功交给 handlerSuccess（原始字符串），失败整理成 RequestBaseResult
 * （httpCode 为 HTTP 状态码，error/msg 取自服务器返回的 JSON）交给 handlerError
 */
public abstract class NewcgListener {

    private static final String TAG = "NewcgListener";

    public abstract void handlerSuccess(String response);

    public abstract void handlerError(RequestBaseResult result);

    public Response.Listener<String> SuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handlerSuccess(response);
            }
        };
    }

    public Response.ErrorListener ErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handlerError(getErrorResult(error));
            }
        };
    }

    /**
     * 只带提示信息的错误结果
     */
    public RequestBaseResult getBaseErrorResult(String msg) {
        RequestBaseResult result = new RequestBaseResult();
        result.msg = msg;
        return result;
    }

    /**
     * Three outcomes. With no response, only the network message is set. With a body that parses,
     * the server's fields are used. With a body that is empty or unparsable, a blank result gets
     * the server-return message. Example: a 401 whose body is {"msg":""} ends with msg =
     * HTTP_ERROR_SERVER_RETURN and httpCode 401.
     */
    private RequestBaseResult getErrorResult(VolleyError error) {
        if (error.networkResponse == null) {
            // 没有响应：连接失败、超时
            Log.log(TAG, "网络错误：" + error);
            // httpCode is not assigned on this path.
            return getBaseErrorResult(GlobalPamas.HTTP_ERROR_NETWORK);
        }
        RequestBaseResult result = null;
        try {
            // An unsupported charset or invalid JSON lands in the catch below and leaves result
            // null. An empty body also makes Gson return null.
            String body = new String(error.networkResponse.data, BaseConstants.PROTOCOL_CHARSET);
            Log.log(TAG, "HTTP " + error.networkResponse.statusCode + "：" + body);
            result = new Gson().fromJson(body, RequestBaseResult.class);
        } catch (Exception e) {
            Log.log(TAG, e);
        }
        if (result == null) {
            result = new RequestBaseResult();
        }
        if (TextUtils.isEmpty(result.msg)) {
            result.msg = GlobalPamas.HTTP_ERROR_SERVER_RETURN;
        }
        // This is set last, so the real HTTP status replaces any httpCode value the parsed body
        // may have held.
        result.httpCode = error.networkResponse.statusCode;
        return result;
    }
}
