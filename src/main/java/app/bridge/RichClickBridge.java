/*
 * Exposes two methods to JavaScript in a WebView through @JavascriptInterface. A rich click
 * becomes a JSON entry that is appended to the stored "click_list" preference. A read report for
 * the message is then sent, followed by a click report carrying the whole list read back from that
 * preference, not just this click. Only a "000" reply code resets the stored list to an empty
 * string.
 */
package app.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import api.ApiClient;
import apms.ApmsLog;
import apms.ApmsSettings;
import apms.DateUtils;
import apms.PrefsHelper;
import app.push.device.ReadClickRequest;
import app.push.device.ReadReportRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class RichClickBridge {
    public final Context context;

    public RichClickBridge(Context context) {
        this.context = context;
    }

    /**
     * Static accessor that the anonymous callback in addRichClick uses to reach this bridge's
     * context.
     */
    public static Context getContext(RichClickBridge bridge) {
        return bridge.context;
    }

    @JavascriptInterface
    public void addRichClick(String msgId, String linkSeq, String msgPushType) {
        ApmsLog.logDebug("call onRichClick");
        JSONObject json = new JSONObject();

        // A failed put is only logged, and the entry is still appended with whatever fields were
        // set before the failure.
        try {
            json.put("msgId", msgId);
            json.put("linkSeq", linkSeq);
            json.put("msgPushType", msgPushType);
            json.put("workday", DateUtils.getCurrentTimestamp());
        } catch (Exception e) {
            ApmsLog.logError(e.getMessage());
        }

        ApmsLog.logVerbose(String.format("msgId:%s,linkSeq:%s,pushMsgId:%s", msgId, linkSeq, msgPushType));

        // The append must happen before the click report below reads "click_list" back, or the new
        // click would not be sent.
        ApmsSettings.appendPrefJsonArray(context, "click_list", json);

        ApmsLog.logVerbose("clickList:" + ApmsSettings.getPrefJsonArray(context, "click_list"));

        JSONArray param = new JSONArray();
        param.put(ApmsSettings.buildWorkdayMessage(msgId));

        // The read report is sent with a null callback, so its outcome is not checked here.
        new ReadReportRequest(context).sendReadReport(param, null);

        new ReadClickRequest(context).sendClickReport(ApmsSettings.getPrefJsonArray(context, "click_list"), new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String code, JSONObject result) {
                // Any code other than "000" leaves the stored list in place, so the next call
                // sends those entries again.
                if ("000".equals(code)) {
                    new PrefsHelper(getContext(RichClickBridge.this)).putString("click_list", "");
                }
            }
        });
    }

    /**
     * Always answers true to the calling page and only logs the call.
     */
    @JavascriptInterface
    public boolean isReplaceLink() {
        ApmsLog.logDebug("call isReplaceLink");
        return true;
    }
}
