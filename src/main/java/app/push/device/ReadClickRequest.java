/*
 * Posts a JSON array of click records as {"clicks": ...} and passes the server's answer straight
 * to the caller.
 */
package app.push.device;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiClient;

/**
 * 클릭 리포트 요청 처리 클래스.
 * click_list 에 쌓인 리치 팝업 링크 클릭({"msgId","linkSeq","msgPushType","workday"})을
 * clickMsg.m 으로 전송한다. 목록을 비우는 것은 호출한 쪽이 "000" 응답에서 한다.
 */
public class ReadClickRequest extends BaseRequest {

    public ReadClickRequest(Context context) {
        super(context);
    }

    public void sendClickReport(JSONArray clickArray, final ApiClient.ResponseCallback callback) {
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("clicks", clickArray);
            apiClient.post("clickMsg.m", jsonParam, callback);
        } catch (Exception e) {
            // If the body cannot be built, nothing is posted and the callback is never called.
            e.printStackTrace();
        }
    }
}
