/*
 * Sends five settings flags to "setConfig.m". When the server answers "000", it copies the same
 * five fields from the response into ApmsStore under snake_case keys. Before posting, noti_flag
 * and mkt_flag are stored locally at once when the deny flag is "Y" and either flag is being
 * turned on. The other values are stored only from a successful response. The caller's callback
 * runs after any saving, for every response code.
 */
package app.push.device;

import android.content.Context;

import apms.ApmsSettings;
import apms.ApmsStore;
import api.ApiClient;
import org.json.JSONObject;

/**
 * 설정값 동기화 요청
 *
 * JSON: {"msgFlag","notiFlag","mktFlag","etqStart","etqEnd"}.
 * setConfig.m 으로 전송하고, 성공 시 응답의 설정값을 저장한다.
 */
public class FlagSyncRequest extends BaseRequest {

    public FlagSyncRequest(Context ctx) {
        super(ctx);
    }

    /**
     * 설정 동기화 응답 처리
     */
    public static boolean handleSettingsResponse(FlagSyncRequest self, JSONObject response) {
        return self.saveSettingsFlags(response);
    }

    /**
     * getString throws when a key is missing, so keys before it stay saved, later keys are not
     * written, and false is returned.
     */
    private boolean saveSettingsFlags(JSONObject response) {
        try {
            ApmsStore.setConfigValue(context, "msg_flag", response.getString("msgFlag"));
            ApmsStore.setConfigValue(context, "noti_flag", response.getString("notiFlag"));
            ApmsStore.setConfigValue(context, "mkt_flag", response.getString("mktFlag"));
            ApmsStore.setConfigValue(context, "etq_start", response.getString("etqStart"));
            ApmsStore.setConfigValue(context, "etq_end", response.getString("etqEnd"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 설정 JSON 페이로드 빌드 */
    public JSONObject buildSettingsJson(String msgFlag, String notiFlag, String mktFlag,
                                        String etqStart, String etqEnd) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msgFlag", msgFlag);
            jsonObject.put("notiFlag", notiFlag);
            jsonObject.put("mktFlag", mktFlag);
            jsonObject.put("etqStart", etqStart);
            jsonObject.put("etqEnd", etqEnd);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** 설정 동기화 요청 전송 – setConfig.m */
    public void sendSettings(String msgFlag, String notiFlag, String mktFlag,
                              String etqStart, String etqEnd,
                              final ApiClient.ResponseCallback callback) {

        try {
            //거부 플래그가 Y 이고 알림/마케팅 수신을 켜는 경우 로컬 플래그 먼저 반영
            if("Y".equals(ApmsSettings.getDenyFlag(context)) && ("Y".equals(notiFlag) || "Y".equals(mktFlag)) ) {
                ApmsStore.setConfigValue(context, "noti_flag", notiFlag);
                ApmsStore.setConfigValue(context, "mkt_flag", mktFlag);
            }

            apiClient.post("setConfig.m",
                    buildSettingsJson(msgFlag, notiFlag, mktFlag, etqStart, etqEnd),
                    new ApiClient.ResponseCallback() {
                        @Override
                        public void onResponse(String code, JSONObject response) {
                            if ("000".equals(code)) {
                                handleSettingsResponse(FlagSyncRequest.this, response);
                            }
                            // The callback receives the raw code and response whether or not
                            // saving succeeded.
                            if (callback != null) callback.onResponse(code, response);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
