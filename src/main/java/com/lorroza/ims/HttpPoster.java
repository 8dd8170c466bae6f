/*
 * Sends one POST with a UTF-8 body and returns the response body as a single string. Blank lines
 * are dropped and line breaks are not kept. A non-200 status or an IOException is only logged and
 * yields an empty string, so callers cannot tell an empty reply from a failure by the return
 * value.
 */
package com.lorroza.ims;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 통신 중계 모듈을 세션을 제어
 * - Thread 환경과 Main 환경에서 모두 사용될 수 있다.
 */
@SuppressWarnings({"SpellCheckingInspection", "unused"})
class HttpPoster {

    private static final String logTag = "g";	         // 로거용 Tag 명칭

    public HttpPoster() {
    }

    /**
     * 서버 통신 수행 Thread
     */
	public static String httpPost(String url, String request_msg){

    	HttpURLConnection conn = null;
        // Empty default, so every failure path still returns a non-null string.
        String responseString = new String();

        try {

            // The URL must open an HttpsURLConnection, or the cast throws ClassCastException,
            // which the IOException handler below does not catch. Firebase instrumentation wraps
            // the connection so the request is measured.
            conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());

            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Each timeout is 30000 ms, that is 30 seconds.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            conn.setUseCaches (false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/html;charset=utf-8");

            // A failed body write is logged, and the request still goes on to connect and read the
            // status.
            try {

            	OutputStream os = conn.getOutputStream();
                if( request_msg != null ) os.write(request_msg.getBytes("UTF-8"));

                os.flush();

            } catch (IOException e) {
            	AppUtil.logMessage(true, "e", logTag, AppConstants.noticeMessageG);
            }


            conn.connect();
            int code = conn.getResponseCode();

            if( code == HttpURLConnection.HTTP_OK ){

                try {

                    BufferedReader reader = new BufferedReader(
                    		new InputStreamReader(conn.getInputStream()));

                    StringBuffer sb = new StringBuffer(); // string buffer 생성

                    String line;

                    // response reading
                    while((line = reader.readLine()) != null) {
                        // Example: the lines "a", "" and "b" produce "ab", because empty lines are
                        // skipped and no newline is appended.
                        if(!line.equals("")) sb.append(line);  // 공백이 아닐때 read
                    }

                    responseString = sb.toString();

                } catch (IOException e) {

                	AppUtil.logMessage(true, "e", logTag, AppConstants.noticeMessageG);

                }

            } else {

            	AppUtil.logMessage(true, "e", logTag, "Http Error:::ResponseCode=" + code);

            }

        } catch(IOException e) {

            AppUtil.logMessage(true, "e", "", AppConstants.noticeMessageG);

        } finally {

            // Runs on every path, including early failures, so the connection is always released.
            if (conn != null) conn.disconnect();
        }

        return responseString;
    }


}
