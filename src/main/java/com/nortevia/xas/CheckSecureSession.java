/*
 * Posts the session cookie, auth cookie, and the app id and version taken from the XecureAppShield
 * singleton as a UTF-8 form to the check URL that singleton supplies, then reads the verdict from
 * response headers, not from the body. CSSProcess returns true only when the "checkResult" header
 * equals "OK". The "code" and "msge" header values are kept in fields so the getters can report
 * them after the call. Any failure, such as a timeout or a missing verdict header, yields false.
 */
package com.nortevia.xas;

import com.google.firebase.perf.network.FirebasePerfHttpClient;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 쿠키 유효성 체크
 */
public class CheckSecureSession {
	/**
	 * These fields are never reset between calls, so if a later response lacks "code" or "msge",
	 * the getters still return the earlier value.
	 */
	private  String mResponseCode = "";
	private  String mResponseMsg = "";
	private boolean loginSuccess = false;
	/**
	 * 쿠키 유효성 체크
	 */
	public boolean CSSProcess(String sessionCookie, String authCookie, String appId, String css_url) {

		// Value of the "checkResult" response header
		String httpResult = null;

		// 쿠키 유효성 체크
		HttpPost httpPost = null;
		HttpResponse httpResponse = null;
		HttpClient httpClient = new DefaultHttpClient();

		try {
			ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("session_id", sessionCookie));
			nameValuePairs.add(new BasicNameValuePair("auth_data", authCookie));
			nameValuePairs.add(new BasicNameValuePair("app_id",    XecureAppShield.getInstance().getAppId()));
			nameValuePairs.add(new BasicNameValuePair("app_ver",   XecureAppShield.getInstance().getAppver()));

			final HttpParams httpParams = httpClient.getParams();
			// Both limits are 5000 ms, so a stalled connect or a read gap longer than five seconds
			// throws, and the catch turns that into a false result.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000); // connect timeout
			HttpConnectionParams.setSoTimeout(httpParams, 5000); // socket timeout

			httpPost = new HttpPost(XecureAppShield.getInstance().getCheckSecureSessioinUrl());
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			// Execution goes through the Firebase Performance wrapper so the request is traced.
			httpResponse = FirebasePerfHttpClient.execute(httpClient, httpPost);

			Header[] headers = httpResponse.getAllHeaders();
			for (int j = 0; j < headers.length; j++) {
				// Header names are compared case-sensitively, and if a name appears more than
				// once, the last value wins.
				if (headers[j].getName().equals("checkResult"))
					httpResult = headers[j].getValue();
				else if (headers[j].getName().equals("code"))
					mResponseCode = headers[j].getValue();
				else if (headers[j].getName().equals("msge"))
					mResponseMsg = headers[j].getValue();
			}

			// A missing "checkResult" header throws here and is reported as a failed check
			if (httpResult.equals("OK"))
				loginSuccess = true;
			else
				loginSuccess = false;

		} catch (Exception e) {
			// The response code and message are not cleared here, so they may still hold values
			// parsed before the exception.
			loginSuccess = false;
		}

		return loginSuccess;
	}

	// 응답 코드 얻기
	public String getResponseCode() {
		return mResponseCode;
	}

	// 응답 메시지 얻기
	public String getResponseMsg() {
		return mResponseMsg;
	}
}
