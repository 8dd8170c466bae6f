/*
 * Sends queued cart records, plus an optional current item, to cart.m and then deletes the sent
 * rows. buildCartBody reads up to sender_count rows and records their ids in senderIds. send posts
 * that body and, on reply code 000, deletes those ids. The callback reads senderIds when the reply
 * arrives, so it deletes the ids of this object's latest build.
 */
package request;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import apms.ApmsStore;
import apms.DateUtils;
import apms.StringUtil;
import app.push.device.BaseRequest;

/**
 * 장바구니 정보 전송 요청 처리 클래스.
 * DB(TBL_CART)에 쌓인 장바구니 기록과 현재 항목을 cart.m 으로 전송하고, 성공 시 전송한 레코드를 삭제한다.
 * JSON: {"sessionId","params":[{"cTime","itemCode","itemQuantity"}]}.
 */
public class CartRequest extends BaseRequest {

    /**
     * Holds the row ids carried by the latest body, and is null before the first build.
     */
    public String[] senderIds = null;

    public CartRequest(Context context) {
        super(context);
    }

    public final JSONObject buildCartBody(String itemCode, String itemQuantity) {
        JSONArray jsonParams = new JSONArray();
        JSONObject jsonRequest = new JSONObject();
        try {
            // A missing or non-numeric sender_count throws NumberFormatException. This catch does
            // not take it, so send's catch swallows it and nothing is posted.
            Cursor cursor = logDb.selectCartLimit(Integer.valueOf(ApmsStore.getConfigValue(context, "sender_count")));
            // On an empty cursor the count is 0 and the loop adds nothing.
            cursor.moveToFirst();
            int count = cursor.getCount();
            senderIds = new String[count];
            for (int i = 0; i < count; i++) {
                senderIds[i] = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                JSONObject jsonCart = new JSONObject();
                jsonCart.put("cTime", cursor.getString(cursor.getColumnIndexOrThrow("TIME")));
                jsonCart.put("itemCode", cursor.getString(cursor.getColumnIndexOrThrow("KEY")));
                jsonCart.put("itemQuantity", cursor.getString(cursor.getColumnIndexOrThrow("QUANTITY")));
                jsonParams.put(jsonCart);
                cursor.moveToNext();
            }
            cursor.close();

            // The current item is added only when both values are non-empty, stamped with the
            // current time. It has no row, so its id is not in senderIds.
            if (!StringUtil.isEmpty(itemCode) && !StringUtil.isEmpty(itemQuantity)) {
                JSONObject jsonCart = new JSONObject();
                jsonCart.put("cTime", DateUtils.getCurrentTimestamp());
                jsonCart.put("itemCode", itemCode);
                jsonCart.put("itemQuantity", itemQuantity);
                jsonParams.put(jsonCart);
            }

            jsonRequest.put("sessionId", ApmsStore.getConfigValue(context, "session_id"));
            jsonRequest.put("params", jsonParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequest;
    }

    /**
     * 서버에 장바구니 정보를 전송한다.
     */
    public void send(String itemCode, String itemQuantity, final ApiClient.ResponseCallback callback) {
        try {
            apiClient.post("cart.m", buildCartBody(itemCode, itemQuantity), new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String code, JSONObject result) {
                    // Only the ids this body carried are deleted, so rows queued while the request
                    // ran stay for the next send.
                    if ("000".equals(code) && !StringUtil.isEmpty(senderIds)) {
                        for (String senderId : senderIds) {
                            logDb.deleteCart(senderId);
                        }
                    }
                    // The caller hears every reply code, after any rows are deleted.
                    if (callback != null) callback.onResponse(code, result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
