/*
 * Sends one file as a multipart/form-data POST over HttpURLConnection and blocks until the reply
 * arrives. The request carries the shared headers and a single part: a boundary line, the part
 * headers, the raw file bytes and the closing boundary. Only status 200 counts as success; the
 * reply body is then read fully and decoded as UTF-8.
 */
package com.dordator.android.utility;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 考勤日志文件上传（multipart/form-data，文件字段名 file），在子线程中调用
 */
public class AttendanceFileUpload {
    private static final String TAG = "AttendanceFileUpload";
    /**
     * The part header line and the closing line below must both use this same value.
     */
    private static final String BOUNDARY = "----HuaxiaLogBoundary";

    /**
     * 把本地文件 path 以 fileName 为文件名上传到 GlobalPamas.UPLOAD_FILE
     *
     * @return 服务器返回的内容
     * @throws IOException 文件读不到或HTTP状态不是200
     */
    public String upload2(String path, String fileName) throws IOException {
        File file = new File(path);
        HttpURLConnection conn = (HttpURLConnection) new URL(GlobalPamas.UPLOAD_FILE).openConnection();
        try {
            conn.setConnectTimeout(BaseConstants.CON_TIME_OUT);
            conn.setReadTimeout(BaseConstants.READ_TIME_OUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // The shared headers are set first, so the multipart Content-Type set next replaces
            // any Content-Type they include.
            for (Map.Entry<String, String> header : HttpUtils.getHeaders(HuaXiaMOAApplication.getAppContext()).entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            OutputStream out = conn.getOutputStream();
            // Part header for the field file: fileName "log.txt" produces filename="log.txt",
            // followed by a blank line before the file bytes.
            out.write(("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // If path does not exist, this throws FileNotFoundException after the connection has
            // been set up; the finally block still disconnects.
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            // The leading CRLF ends the file data, and the trailing "--" marks the last part.
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();

            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Any code other than 200, including other 2xx codes, is thrown as an IOException,
                // and the body is not read.
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream resp = conn.getInputStream();
            try {
                copy(resp, body);
            } finally {
                resp.close();
            }
            String result = body.toString("UTF-8");
            Log.log(TAG, "上传" + fileName + "：" + result);
            return result;
        } finally {
            // Runs both on success and on any exception.
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }
}
