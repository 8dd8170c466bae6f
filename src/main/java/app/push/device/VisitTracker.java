/*
 * Sends stored visit records, plus the current visit code when one is given, to "visit.m".
 * buildVisitJson reads up to "sender_count" recent records and remembers their ids in senderIds.
 * On a "000" response clearSentSenders deletes exactly those ids. Because senderIds is instance
 * state shared between building and clearing, the ids deleted are those of the most recent build
 * on this instance. The caller's callback runs after any deletion, for every code.
 */
package app.push.device;

import android.content.Context;
import android.database.Cursor;

import apms.ApmsStore;
import apms.DateUtils;
import apms.StringUtil;
import model.VisitRecord;
import api.ApiClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 방문 트래커
 *
 * DB에 쌓인 방문 기록과 현재 방문 코드를 visit.m 으로 전송하고,
 * 성공 시 전송한 레코드를 삭제한다.
 * JSON: {"sessionId","params":[{"vTime","vCode"}]}.
 */
public class VisitTracker extends BaseRequest {

    /**
     * Null until the first build, then replaced by each build with the ids just read.
     */
    public String[] senderIds = null;

    public VisitTracker(Context ctx) {
        super(ctx);

    }

    /**
     * 방문 성공 응답 처리
     */
    public static boolean handleVisitSuccess(VisitTracker self, JSONObject response) {
        return self.clearSentSenders(response);
    }

    /** 방문 JSON 페이로드 빌드 */
    private JSONObject buildVisitJson(String evtCode) {
        JSONArray params = new JSONArray();
        JSONObject json = new JSONObject();
        JSONObject postParam = new JSONObject();
        try {

            //DB에 쌓여있는 방문 기록 추가
            Cursor cursor = logDb.selectRecentVisits(Integer.valueOf(ApmsStore.getConfigValue(context, "sender_count")));
            try {
            cursor.moveToFirst();
            int count = cursor.getCount();
            // The array is sized to the cursor count, so an empty result gives an empty array, not
            // null.
            senderIds = new String[count];
            if(count > 0) {
                for (int i = 0; i < count; i++) {
                    VisitRecord sender = new VisitRecord(cursor);
                    senderIds[i] = sender.id;
                    postParam = new JSONObject();
                    postParam.put("vTime", sender.time);
                    postParam.put("vCode", sender.code);

                    params.put(postParam);
                    cursor.moveToNext();
                }
            }
            } finally {
                cursor.close();
            }

            //현재 트래픽 추가
            if(!StringUtil.isEmpty(evtCode)) {
                postParam = new JSONObject();
                // The current visit is not in the database, so success deletes only the stored
                // records.
                postParam.put("vTime", DateUtils.getCurrentTimestamp());
                postParam.put("vCode", evtCode);

                params.put(postParam);
            }
            json.put("sessionId", ApmsStore.getConfigValue(context,"session_id"));
            json.put("params", params);
        } catch (JSONException jException) {
            // On JSONException the partly built json is still returned and posted.
            jException.printStackTrace();
        }
        return json;
    }

    /** 전송 완료된 방문 레코드 삭제 */
    private boolean clearSentSenders(JSONObject payload) {
        // Null or empty senderIds means nothing was read from the database, so nothing is deleted.
        if (!StringUtil.isEmpty(senderIds)) {
            for (int i = 0; i < senderIds.length; i++) {
                logDb.deleteVisit(senderIds[i]); // 성공에 따라 제거
            }
        }
        return true;
    }

    /**
     * 방문 기록 전송 (visit.m)
     * {"sessionId","params":[]}
     */
    public void sendVisit(String evtCode, final ApiClient.ResponseCallback callback) {
        try {
            apiClient.post("visit.m", buildVisitJson(evtCode),
                    new ApiClient.ResponseCallback() {
                        @Override
                        public void onResponse(String code, JSONObject response) {
                            if ("000".equals(code)) {
                                handleVisitSuccess(VisitTracker.this, response);
                            }
                            if (callback != null) callback.onResponse(code, response);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
