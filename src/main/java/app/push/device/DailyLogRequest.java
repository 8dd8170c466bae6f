/*
 * Sends one day's API and private logs to the server in a single body, and removes that date's
 * logs only when the server answers "000". The caller's callback gets the server's code either
 * way.
 */
package app.push.device;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiClient;
import model.LogRecord;

/**
 * 일일 로그 전송 요청 처리 클래스.
 * 하루치 API 로그("A")와 개인 로그("P")를 collectLog.m 으로 전송하고, 성공하면 그 날짜의 로그를 지운다.
 */
public class DailyLogRequest extends BaseRequest {

    public DailyLogRequest(Context context) {
        super(context);
    }

    /**
     * For "A" each entry carries api, param and result; any other flag gives privateLog. Both add
     * date and time.
     */
    public JSONArray selectLogs(String flag, String date) {
        JSONArray logs = new JSONArray();
        Cursor cursor = logDb.selectLogs(flag, date);
        // With no cursor, the array stays empty and is still sent.
        if (cursor == null) {
            return logs;
        }
        try {
            while (cursor.moveToNext()) {
                LogRecord record = new LogRecord(cursor);
                JSONObject log = new JSONObject();
                log.put("date", record.date);
                log.put("time", record.time);
                if ("A".equals(flag)) {
                    log.put("api", record.api);
                    log.put("param", record.param);
                    log.put("result", record.result);
                } else {
                    log.put("privateLog", record.privateLog);
                }
                logs.put(log);
            }
        } catch (Exception e) {
            // On a failure partway through, the rows read so far are returned.
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return logs;
    }

    public void send(final String date, final ApiClient.ResponseCallback callback) {
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("date", date);
            // Both arrays are read for the same date before anything is posted.
            jsonParam.put("apiLogs", selectLogs("A", date));
            jsonParam.put("privateLogs", selectLogs("P", date));
            apiClient.post("collectLog.m", jsonParam, new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String code, JSONObject result) {
                    // Any other code, including "" or an HTTP status, leaves the logs in place for
                    // a later send.
                    if ("000".equals(code)) {
                        logDb.deleteLogsByDate(date);
                    }
                    if (callback != null) callback.onResponse(code, result);
                }
            });
        } catch (Exception e) {
            // If building the body fails, nothing is posted and the callback is never called.
            e.printStackTrace();
        }
    }
}
