/*
 * Builds an analytics event payload from device, app and stored config values and posts it from an
 * AsyncTask. sendEvent starts a ReportTask, whose doInBackground builds the payload through
 * buildPayload and buildEventJson, records it in the static lastPayload and posts it with a
 * ReportCallback. On code "000" the response goes to handleReportSuccess; on any other code the
 * task's own payload is serialized into an EventRecord and inserted through cartDb. Either way,
 * the code and response reach the caller's callback through publishProgress and onProgressUpdate.
 * For "view" events the current page is written to "page_view_last", which becomes lastPage on the
 * next view event.
 */
package app.push.device;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import apms.ApmsSettings;
import apms.ApmsStore;
import apms.DeviceInfo;
import apms.StringUtil;
import apms.TasConfig;
import model.EventRecord;
import api.ApiClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event Reporter
 * 이벤트 페이로드를 만들어 비동기로 전송하고, 전송 실패 시 이벤트를 DB에 저장한다.
 */
public class EventReporter extends BaseRequest {

    /**
     * Static, so it is shared by all instances. It holds the payload most recently built by any
     * ReportTask. Each ReportTask keeps its own payload for the failure path.
     */
    public static JSONObject lastPayload = null;

    public EventReporter(Context context) {
        super(context);
    }

    /** 마지막으로 만든 이벤트 페이로드 */
    public static JSONObject getLastPayload() { return lastPayload; }

    /**
     * Static entry point to the instance builder, used by ReportTask from its background thread.
     */
    public static JSONObject buildPayload(EventReporter self, String eventType, JSONObject data) {
        return self.buildEventJson(eventType, data);
    }

    /**
     * Returns the value it stored, so the assignment can also be used as an expression.
     */
    public static JSONObject setLastPayload(JSONObject lastPayload) {
        return EventReporter.lastPayload = lastPayload;
    }

    /**
     * 전송 성공 응답 처리. 아무 작업 없이 false 를 반환한다.
     */
    public static boolean handleReportSuccess(EventReporter self, JSONObject response) {
        // ReportCallback calls this only for code "000" and ignores the returned value.
        return self.shouldRetry(response);
    }

    private boolean shouldRetry(JSONObject response) {
        return false;
    }

    /** 이벤트 전송 JSON 페이로드 빌드 */
    public final JSONObject buildEventJson(String eventType, JSONObject data) {
        // The system, data and pageInfo objects are added as serialized strings, not as nested
        // JSON objects.
        JSONObject postData = new JSONObject();
        JSONObject system = new JSONObject();
        try {
            postData.put("sid", "tas");
            postData.put("p", "a");
            // The timestamp is epoch milliseconds written as a decimal string.
            postData.put("ts", String.valueOf(System.currentTimeMillis()));
            postData.put("t", eventType);
            postData.put("maId", ApmsSettings.getUniqueId(context));
            postData.put("ssId", TasConfig.getUuid());
            // Screen width and height in pixels come from the current display metrics and are sent
            // as strings.
            postData.put("cw", String.valueOf(context.getResources().getDisplayMetrics().widthPixels));
            postData.put("ch", String.valueOf(context.getResources().getDisplayMetrics().heightPixels));
            postData.put("key", TasConfig.getChannelKey(context));
            postData.put("userId", ApmsStore.getConfigValue(context,"user_id"));

            // The inner catch lets a failure while filling system still produce a payload; system
            // then holds only the fields put before the failure.
            try {
                system.put("appVer", DeviceInfo.getAppVersion(context));
                system.put("osVer", "Android "+DeviceInfo.getOsVersion());
                system.put("device", DeviceInfo.getDeviceModel());
                system.put("carrierName", TasConfig.getNetworkOperatorName(context));
                system.put("locale", TasConfig.getLocaleTag(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postData.put("system", system.toString());
            // A null data throws NullPointerException, which this method does not catch, so it
            // reaches the catch in doInBackground.
            postData.put("data", data.toString());

            // View events need "pageName" in data; if it is missing, getString throws
            // JSONException and the method returns null.
            if ("view".equals(eventType)) {
                JSONObject pageInfo = new JSONObject();
                JSONObject currPage = new JSONObject();
                JSONObject lastPage = new JSONObject();
                currPage.put("pathname", data.getString("pageName"));
                currPage.put("timestamp", System.currentTimeMillis());

                // lastPage is the currPage JSON saved by the previous view event, or an empty
                // object when none is stored.
                String lastPageValue = ApmsStore.getConfigValue(context, "page_view_last");
                if(StringUtil.isEmpty(lastPageValue)) {
                    lastPage = new JSONObject();
                } else {
                    lastPage = new JSONObject(lastPageValue);
                }
                pageInfo.put("currPage", currPage);
                pageInfo.put("lastPage", lastPage);
                pageInfo.put("pagename", data.getString("pageName"));
                pageInfo.put("pagetitle", data.getString("pageName"));
                pageInfo.put("hostname", "app://" + context.getPackageName());
                // inflowId is added only when a push message id is stored.
                if(!StringUtil.isEmpty(ApmsStore.getConfigValue(context,"push_msg_id"))) {
                    pageInfo.put("inflowId", ApmsStore.getConfigValue(context, "push_msg_id"));
                }

                // The page is saved before the payload is sent, so this view becomes the next
                // view's lastPage even if sending fails.
                ApmsStore.setConfigValue(context, "page_view_last", currPage.toString());

                postData.put("pageInfo", pageInfo.toString());
            }
            return postData;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 이벤트 전송 (비동기)
     */
    public void sendEvent(String eventType, JSONObject data, ApiClient.ResponseCallback callback) {
        // Each call creates a new task, because an AsyncTask instance can be executed only once.
        ReportTask task = new ReportTask(eventType, data, callback);
        task.execute();
    }

    /**
     * Report Task
     *
     * 이벤트 페이로드를 만들어 전송하고, 결과를 onProgressUpdate 로 콜백에 전달한다.
     */
    private class ReportTask extends AsyncTask<String, Object, Boolean> {
        private final String eventType;
        private final JSONObject data;
        private final ApiClient.ResponseCallback callback;
        /**
         * Written in doInBackground and read later by ReportCallback; volatile makes the write
         * visible to whichever thread runs the callback.
         */
        private volatile JSONObject payload;

        ReportTask(String eventType, JSONObject data, ApiClient.ResponseCallback callback) {
            this.eventType = eventType;
            this.data = data;
            this.callback = callback;
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                String baseUrl = TasConfig.getTasServerUrl(context);
                String path = TasConfig.getImageName(context);
                // The URL is the two config values joined directly, with no separator added.
                String url = baseUrl + path;

                // 저장된 이벤트 레코드 순회 (읽은 레코드는 사용하지 않음)
                Cursor cursor = cartDb.selectEvents();
                cursor.moveToFirst();
                int count = cursor.getCount();
                if(count > 0) {
                    for (int i = 0; i < count; i++) {
                        new EventRecord(cursor);
                        cursor.moveToNext();
                    }
                }
                cursor.close();

                // The payload is built on the background thread and kept in this task, so the
                // failure path can store it.
                payload = buildPayload(EventReporter.this, eventType, data);
                setLastPayload(payload);

                // Returning true only means the post was handed to apiClient; the outcome arrives
                // later through ReportCallback, not through this value.
                apiClient.post(url, payload, new ReportCallback(this));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onProgressUpdate(Object... values) {
            // values always come from publishResult as {code, response}.
            String code = (String) values[0];
            JSONObject response = (JSONObject) values[1];

            if (callback != null) {
                callback.onResponse(code, response);
            }
        }

        void publishResult(Object[] objects) {
            publishProgress(objects);
        }

        class ReportCallback implements ApiClient.ResponseCallback {
            private final ReportTask reportTask;
            public ReportCallback(ReportTask reportTask) {
                this.reportTask = reportTask;
            }
            @Override
            public void onResponse(String code, JSONObject _jsonObject) {
                // Only "000" counts as success; any other code, null included, takes the storing
                // path.
                if("000".equals(code)) {
                    handleReportSuccess(EventReporter.this, _jsonObject);
                } else { //전송 실패한 이벤트를 DB에 저장
                    EventRecord put_cart = new EventRecord();
                    put_cart.key = reportTask.eventType;
                    // When buildEventJson returned null, no record is inserted.
                    if (reportTask.payload != null) {
                        put_cart.value = reportTask.payload.toString();
                        cartDb.insertEvent(put_cart);
                    }
                }
                //onProgressUpdate 로 결과 전달
                reportTask.publishResult(new Object[]{code, _jsonObject});
            }
        }
    }
}
