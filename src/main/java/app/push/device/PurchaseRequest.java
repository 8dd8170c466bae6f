/*
 * Sends purchase records to the server's purchase.m endpoint. buildPurchaseBody gathers up to
 * sender_count stored purchases, remembers their sender ids in senderIds and may append the
 * current purchase. sendPurchase posts that body, and on code "000" deleteSentRecords deletes the
 * remembered rows before the caller's callback runs.
 */
package app.push.device;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import apms.ApmsStore;
import apms.DateUtils;
import apms.StringUtil;
import api.ApiClient;
import model.SenderRecord;

/**
 * 구매 정보 전송 요청 처리 클래스.
 */
public class PurchaseRequest extends BaseRequest {

    /**
     * Shared between buildPurchaseBody and the response callback. A second send on the same
     * instance before the first response replaces the ids to be deleted.
     */
    public String[] senderIds = null;

    public PurchaseRequest(Context context) {
        super(context);
    }

    private boolean deleteSentRecords(JSONObject result) {
        if (!StringUtil.isEmpty(senderIds)) {
            for (int i = 0; i < senderIds.length; i ++) {
                loginChecker.deletePurchase(senderIds[i]);
            }
        }
        return true;
    }

    public final JSONObject buildPurchaseBody(String itemCode, String itemQuantity, String units) {
        JSONArray jsonParams = new JSONArray();
        JSONObject jsonPaid = new JSONObject();
        JSONObject jsonRequest = new JSONObject();

        try {
            // A non-numeric sender_count throws NumberFormatException, which this catch does not
            // handle. It reaches sendPurchase's catch, so nothing is sent.
            Cursor cursor = loginChecker.selectPurchaseLimit(Integer.valueOf(ApmsStore.getConfigValue(context, "sender_count")));
            cursor.moveToFirst();
            int count = cursor.getCount();
            senderIds = new String[count];
            SenderRecord record;
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    record = new SenderRecord(cursor);
                    senderIds[i] = record.senderId;
                    jsonPaid = new JSONObject();
                    jsonPaid.put("pTime", record.pTime);
                    jsonPaid.put("itemCode", record.itemCode);
                    jsonPaid.put("itemQuantity", record.itemQuantity);
                    jsonPaid.put("units", record.units);
                    jsonParams.put(jsonPaid);
                    // The cursor starts at the first row, and each SenderRecord reads the current
                    // row before the cursor advances.
                    cursor.moveToNext();
                }
            }
            cursor.close();

            // The current purchase is added only when all three fields are non-empty. It gets the
            // current timestamp, and it is never in senderIds, so no stored row is deleted for it.
            if (!StringUtil.isEmpty(itemCode) && !StringUtil.isEmpty(itemQuantity) && !StringUtil.isEmpty(units)) {
                jsonPaid = new JSONObject();
                jsonPaid.put("pTime", DateUtils.getCurrentTimestamp());
                jsonPaid.put("itemCode", itemCode);
                jsonPaid.put("itemQuantity", itemQuantity);
                jsonPaid.put("units", units);

                jsonParams.put(jsonPaid);
            }

            jsonRequest.put("sessionId", ApmsStore.getConfigValue(context, "session_id"));
            jsonRequest.put("params", jsonParams);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequest;
    }

    /**
     * 서버에 구매 정보를 전송한다.
     */
    public void sendPurchase(String itemCode, String itemQuantity, String units, final ApiClient.ResponseCallback callback) {
        try {
            apiClient.post("purchase.m", buildPurchaseBody(itemCode, itemQuantity, units), new ApiClient.ResponseCallback() {

                @Override
                public void onResponse(String code, JSONObject result) {
                    if ("000".equals(code)) {
                        // Stored purchases are deleted only after the server answers "000"; any
                        // other code keeps them for the next send.
                        deleteSentRecords(result);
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
