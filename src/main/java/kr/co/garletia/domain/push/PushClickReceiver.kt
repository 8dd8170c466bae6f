package kr.co.garletia.domain.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import apms.ApmsSettings
import apms.PrefsHelper
import app.brivatia.Logger
import app.push.device.ReadReportRequest
import kr.co.garletia.present.main.MainActivity
import model.PushMessage
import org.json.JSONObject

/**
 * The app's click receiver (apms.properties noti_receiver_class): PushReceiver hands it a tapped
 * push notification. It opens MainActivity with the push's callback data, as the popup's open
 * button does, and queues the message's read report (read_list), which it sends at once; a list
 * that fails to go stays queued for the next send or registration.
 */
class PushClickReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val extras = intent.extras ?: return
        val message = PushMessage(extras)
        Logger.debug("PushClickReceiver", "clicked: " + message.messageId)

        val callbackData = extras.getString("l")
            ?: message.data?.let { runCatching { JSONObject(it).optString("l") }.getOrNull() }
        val open = Intent(context, MainActivity::class.java)
            .setAction(MainActivity.ACTION_PUSH)
            .putExtras(extras)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        if (!callbackData.isNullOrEmpty()) open.putExtra(MainActivity.EXTRA_PUSH, callbackData)
        context.startActivity(open)

        if (message.messageId.isNullOrEmpty()) return
        ApmsSettings.appendPrefJsonArray(context, "read_list", ApmsSettings.buildWorkdayMessage(message.messageId))
        ReadReportRequest(context).sendReadReport(ApmsSettings.getPrefJsonArray(context, "read_list")) { code, _ ->
            if (code == "000") PrefsHelper(context).putString("read_list", "")
        }
    }
}
