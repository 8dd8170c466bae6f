/*
 * Sends a batch of read receipts to readMsg.m. When the server answers "000", each reported
 * message is marked read in MessageDb before the response is passed to the caller's callback.
 */
package app.push.device;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import apms.ApmsSettings;
import apms.ApmsStore;
import api.ApiClient;
import app.storage.MessageDb;
import model.LocationInfo;

/**
 * 읽음 리포트 요청 처리 클래스.
 */
public class ReadReportRequest extends BaseRequest {

    /**
     * 생성자
     */
    public ReadReportRequest(Context context) {
        super(context);
    }

    private boolean acceptResponse(JSONObject result) {
        return true;
    }

    /**
     * 읽음 리포트 요청 본문을 만든다.
     * 위치 수집이 켜져 있으면 위치 정보도 함께 담는다.
     */
    public JSONObject buildReadBody(JSONArray readArray) {
        // The coordinates come from the stored LocationInfo, not from a fresh fix.
        LocationInfo locationInfo = new LocationInfo(context);

        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("reads", readArray);

            // location
            if (ApmsStore.getConfigValue(context, "location_flag").equals("Y")) {
                JSONArray geoAddr = ApmsSettings.getLocationInfo(context, locationInfo.lat, locationInfo.lng);
                jsonRequest.put("lat", locationInfo.lat);
                jsonRequest.put("lng", locationInfo.lng);
                jsonRequest.put("geoAddr", geoAddr);
            }
            return jsonRequest;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 서버에 Read Report 결과 전송.
     * 성공하면 read_list의 msgId에 해당하는 메시지를 읽음으로 처리한다.
     */
    public void sendReadReport(final JSONArray readArray, final ApiClient.ResponseCallback callback) {
        try {
            JSONObject jsonParam = buildReadBody(readArray);

            apiClient.post("readMsg.m", jsonParam, new ApiClient.ResponseCallback() {

                @Override
                public void onResponse(String code, JSONObject result) {
                    if ("000".equals(code)) {
                        MessageDb messageDb = MessageDb.getInstance(context);
                        for (int i = 0; i < readArray.length(); i++) {
                            try {
                                // Each entry is marked separately; an entry that is not an object
                                // or lacks msgId is skipped, and the rest are still marked.
                                messageDb.markMessageRead(readArray.getJSONObject(i).getString("msgId"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        acceptResponse(result);
                    }
                    if (callback != null) callback.onResponse(code, result);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
