/*
 * Performs one blocking GET with the app's common headers and timeouts and hands back the body
 * fully buffered. A fresh client is built for each call. The response is closed first and the
 * client next, before returning, so nothing stays open for the caller.
 */
package com.dordator.android.utility;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

import java.io.IOException;
import java.util.Map;

/**
 * 在子线程中同步请求（通讯录更新线程用）
 */
public class ConnectUtils {
    private static final String TAG = "ConnectUtils";

    /**
     * GET url，带与接口请求相同的请求头；HTTP 状态不是 200 时抛出 IOException。
     * 返回的内容已读入内存，连接已关闭。
     */
    public static HttpEntity getHttpEntity(Context context, String url) throws IOException {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(BaseConstants.CON_TIME_OUT)
                .setSocketTimeout(BaseConstants.READ_TIME_OUT)
                .build();
        // useSystemProperties lets the JVM's proxy and TLS system properties apply to this client.
        CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties()
                .setDefaultRequestConfig(config).build();
        try {
            HttpGet get = new HttpGet(url);
            for (Map.Entry<String, String> header : HttpUtils.getHeaders(context).entrySet()) {
                get.setHeader(header.getKey(), header.getValue());
            }
            CloseableHttpResponse response = client.execute(get);
            try {
                int code = response.getStatusLine().getStatusCode();
                // The exception is thrown inside the inner try, so the response and the client are
                // still closed on this path.
                if (code != 200) {
                    Log.log(TAG, "HTTP " + code + "：" + url);
                    throw new IOException("HTTP " + code);
                }
                // BufferedHttpEntity reads the whole body into memory before the finally blocks
                // close the response and client. Returning the raw entity instead would leave its
                // stream attached to a closed connection.
                return new BufferedHttpEntity(response.getEntity());
            } finally {
                response.close();
            }
        } finally {
            client.close();
        }
    }
}
