/*
 * Reports the end of a session as an "ssEnd" event through EventReporter, only while
 * "session_start_falg" is "Y". The payload carries the stored start time string, a formatted end
 * time and a duration computed from the stored "pref_system_start_time". On a "000" response both
 * session flags become "N" and "pref_start_time" is cleared, so later calls return early until
 * "session_start_falg" is "Y" again. A failed send leaves the flags as they were, so a later call
 * sends again.
 */
package app.push.device;

import android.content.Context;

import apms.ApmsLog;
import apms.ApmsSettings;
import apms.ApmsStore;
import apms.DateUtils;
import apms.DeviceInfo;
import api.ApiClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 세션 종료 트래커
 *
 * 세션이 시작된 상태이면 ssEnd 이벤트를 전송하고, 성공 시 세션 플래그를 초기화한다.
 * JSON: {"device","appKey","appVersion","endTime","durSeconds","startTime","jailBreak"}.
 */
public class SessionEndTracker extends BaseRequest {

    public SessionEndTracker(Context ctx) {
        super(ctx);
    }

    /**
     * 세션 종료 응답 처리
     *
     * session_start_falg/session_end_falg 를 "N", pref_start_time 을 "" 로 초기화.
     */
    public static boolean handleSessionEnd(SessionEndTracker self, JSONObject response) {
        return self.resetSessionFlags(response);
    }

    private boolean resetSessionFlags(JSONObject response) {
        ApmsStore.setConfigValue(context, "session_start_falg", "N");
        ApmsStore.setConfigValue(context, "session_end_falg", "N");
        deviceInfo.putString("pref_start_time", "");
        return true;
    }

    /** 종료 JSON 페이로드 빌드 (durSeconds: (종료 시각 − pref_system_start_time) / 1000.0) */
    public final JSONObject buildSessionEndJson(Long endTime) {
        JSONObject postData = new JSONObject();
        String startTime = null;
        String durationSeconds = null;
        try {
            // startTime is sent exactly as stored; only the end time is formatted here.
            startTime = deviceInfo.getString("pref_start_time");
            String endTimeStr = DateUtils.formatTimestamp(endTime);
            Long pref_system_start_time = deviceInfo.getLong("pref_system_start_time");
            // For example, end 1000065500 and start 1000000000 give 65500 / 1000.0 = 65.5, and the
            // cast truncates this to 65 seconds.
            Long seconds = (long) ((endTime - pref_system_start_time) / 1000.0);
            durationSeconds = String.valueOf(seconds);

            postData.put("device", DeviceInfo.getDeviceModel());
            postData.put("appKey", ApmsSettings.getAppKey(context));
            postData.put("appVersion", DeviceInfo.getAppVersion(context));
            postData.put("endTime", endTimeStr);
            postData.put("durSeconds", durationSeconds);
            postData.put("startTime", startTime);
            postData.put("jailBreak", DeviceInfo.isRooted());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return postData;
    }

    /** 세션 시작 상태일 때 세션 종료(ssEnd) 이벤트 전송 */
    public void reportSessionEnd(final ApiClient.ResponseCallback callback) {
        try {
            ApmsLog.logError(ApmsStore.getConfigValue(context, "session_start_falg"));
            // The flag is logged before the check, so the value is visible even when the method
            // returns early.
            if (!"Y".equals(ApmsStore.getConfigValue(context, "session_start_falg"))) return;

            long endTime = System.currentTimeMillis();
            EventReporter reporter = new EventReporter(context);
            // EventReporter wraps this JSON as its "data" field, and this callback is invoked from
            // the reporter's onProgressUpdate.
            reporter.sendEvent("ssEnd", buildSessionEndJson(endTime), new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String code, JSONObject response) {
                    if ("000".equals(code)) {
                        // Flags are reset only on success.
                        handleSessionEnd(SessionEndTracker.this, response);
                    }
                    if (callback != null) callback.onResponse(code, response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
