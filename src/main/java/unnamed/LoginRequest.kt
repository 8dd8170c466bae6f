/*
 * Saves the customer id in the push SDK's config, then posts it with the app key and device id to
 * loginPms.m and hands the reply to the listener.
 */
package unnamed

import android.content.Context
import api.ApiClient
import apms.ApmsSettings
import apms.ApmsStore
import org.json.JSONObject

/**
 * Logs the device's member in at the push server (loginPms.m), so that pushes can be addressed to
 * the member: the customer id is kept in the push SDK's settings, where its device requests read it.
 */
class LoginRequest(private val context: Context?) {

    interface ResultListener {
        fun onLoginReply(resultCode: String?, jsonData: JSONObject?)
    }

    fun execute(custId: String?, userData: JSONObject?, listener: ResultListener?) {
        // A null context does nothing, and the listener is not called.
        val context = context ?: return
        // The id is saved before the request, so it stays even if the login fails.
        ApmsStore.setConfigValue(context, "cust_id", custId ?: "")
        val body = JSONObject()
            .put("appKey", ApmsSettings.getAppKey(context))
            .put("uuid", ApmsSettings.getUniqueId(context))
            .put("custId", custId ?: "")
        if (userData != null) body.put("userData", userData)
        ApiClient(context).post("loginPms.m", body) { code, result -> listener?.onLoginReply(code, result) }
    }
}
