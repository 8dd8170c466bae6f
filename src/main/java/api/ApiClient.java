/*
 * Builds the server URL for a path, posts a JSON body through RequestManager's shared Volley
 * queue, and turns both a JSON answer and a failure into one (code, result) callback. post() calls
 * buildUrl() first, then hands the request to the queue and returns at once. The headers come from
 * ApmsSettings only when Volley performs the request. There is no retry and no response cache, so
 * each post() makes a single attempt.
 */
package api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import apms.ApmsLog;
import apms.ApmsSettings;
import network.RequestManager;

/**
 * The push server's client. post() sends the JSON body to the server URL of ApmsSettings plus the
 * path (a path that is already a full http(s) URL is used as it is). The server answers a JSON
 * object with its result "code" ("000" for success) beside the result's fields; the callback gets
 * that code and the whole object, on the main thread. A call that gets no JSON answer reports the
 * HTTP status (or "-1" without one) and {"msg": the error}. Each call carries the device's app key
 * and app user id as headers, by which the server knows the device.
 */
public class ApiClient {

    public interface ResponseCallback {
        void onResponse(String code, JSONObject result);
    }

    private final Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    public String buildUrl(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String serverUrl = ApmsSettings.getServerUrl(context);
        if (serverUrl.endsWith("/") && path.startsWith("/")) {
            return serverUrl + path.substring(1);
        }
        if (!serverUrl.endsWith("/") && !path.startsWith("/")) {
            return serverUrl + "/" + path;
        }
        return serverUrl + path;
    }

    public void post(String path, JSONObject body, final ResponseCallback callback) {
        final String url = buildUrl(path);
        ApmsLog.logDebug("api request " + url + " : " + body);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                body == null ? new JSONObject() : body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ApmsLog.logDebug("api response " + url + " : " + response);
                        if (callback != null) {
                            // An answer with no "code" field reaches the callback with code "",
                            // which callers comparing against "000" treat as a failure.
                            callback.onResponse(response.optString("code", ""), response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ApmsLog.logError("api error " + url + " : " + error);
                        if (callback == null) {
                            return;
                        }
                        NetworkResponse networkResponse = error.networkResponse;
                        // The HTTP status becomes text, for example "500". It is "-1" when Volley
                        // got no response at all, as on a timeout or with no connection.
                        String code = networkResponse != null ? String.valueOf(networkResponse.statusCode) : "-1";
                        JSONObject result = new JSONObject();
                        try {
                            // A null message falls back to the error's toString(), so "msg" always
                            // holds some text.
                            result.put("msg", String.valueOf(error.getMessage() != null ? error.getMessage() : error));
                        } catch (Exception e) {
                            ApmsLog.logError(e.getMessage());
                        }
                        // The callback runs even if the put failed, and then gets an empty result.
                        callback.onResponse(code, result);
                    }
                }) {
            /** Every call names the device: the app key and the app user id that deviceCert.m gave it. */
            @Override
            public Map<String, String> getHeaders() {
                // A new map is built on every call, so an app key or user id changed in
                // ApmsSettings before the request runs is the one sent.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("appKey", ApmsSettings.getAppKey(context));
                headers.put("appUserId", ApmsSettings.getUserId(context));
                return headers;
            }
        };
        // The 30000 ms timeout with 0 retries means a slow server produces an error after 30 s
        // rather than a second POST. The backoff multiplier 1 never applies.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        // The request is sent asynchronously, so post() returns before any callback runs.
        RequestManager.getInstance().getRequestQueue().add(request);
    }
}
