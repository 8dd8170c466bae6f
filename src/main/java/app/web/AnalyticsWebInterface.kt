/*
 * Receives analytics calls from JavaScript in a web view and passes them to Braze and Firebase
 * Analytics. brazeEvent picks a branch from a type string. Custom attributes are set on the
 * current Braze user one key at a time. Custom events are logged with or without properties.
 * Purchases are parsed by logPurchaseEvent. logEvent first refreshes user properties through
 * TrackerManager, then turns the JSON payload into a Bundle with jsonToBundle and logs it to
 * Firebase. The three clients are created once in init and shared by every call.
 */
package app.web

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.webkit.JavascriptInterface
import app.analytics.TrackerManager
import app.brivatia.Logger
import com.braze.Braze
import com.braze.BrazeUser
import com.braze.models.outgoing.BrazeProperties
import com.google.firebase.analytics.FirebaseAnalytics
import java.math.BigDecimal
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AnalyticsWebInterface(context: Context) {

    private val tag: String = "AnalyticsWebInterface"

    /**
     * These are nullable, so every call reaches the clients through safe calls, although init
     * always assigns them.
     */
    private var session: TrackerManager? = null
    private var analytics: FirebaseAnalytics? = null
    private var braze: Braze? = null

    init {
        analytics = FirebaseAnalytics.getInstance(context)
        session = TrackerManager(context)
        braze = Braze.getInstance(context)
    }

    //Basic operation
    @JavascriptInterface
    fun brazeEvent(type: String, objectID: String, customJsonString: String) {
        // Any exception is caught here and only logged, including a malformed JSON string in the
        // CustomEvent branch. An unrecognised type does nothing.
        try {
            when(type) {
                "CustomAttribute"       -> {
                    // A JSON parse error here skips every attribute without logging. For each key,
                    // the current user is requested separately and the attribute is set inside
                    // that callback.
                    try {
                        val json = JSONObject(customJsonString)
                        json.keys().forEach { key ->
                            val value = json.get(key)
                            braze.let { hookBraze ->
                                hookBraze?.getCurrentUser { brazeUser ->
                                    setCustomAttribute(value, this@AnalyticsWebInterface, key, brazeUser)
                                }
                            }
                        }
                    } catch (e: JSONException) {
                    }
                }
                "CustomEvent"           -> {
                    // An empty string or exactly "{}" logs the event with no properties, and
                    // {"a":1} attaches property a. Text such as "{ }" still takes the first
                    // branch.
                    if(!TextUtils.isEmpty(customJsonString) && customJsonString != "" && customJsonString != "{}") {
                        braze?.logCustomEvent(objectID, BrazeProperties(JSONObject(customJsonString)))
                        Logger.instance.debug(tag, "brazeEvent() - CustomEvent > 1")
                    }else {
                        braze?.logCustomEvent(objectID)
                        Logger.instance.debug(tag, "brazeEvent() - CustomEvent > 2")
                    }
                }
                "PurchaseEvent"         -> {
                    logPurchaseEvent(customJsonString)
                }
            }
        }catch (e: Exception) {
            Logger.instance.debug(tag, "brazeEvent() - e : $e")
        }
    }

    private fun logPurchaseEvent(customJsonString: String) {
        // An empty string returns without logging any purchase.
        if(TextUtils.isEmpty(customJsonString)) {
            return
        }

        // These defaults apply when a key is absent: quantity 0, no price, and an empty currency
        // and product id.
        var quantity = 0
        var param_price: BigDecimal? = null
        var param_currency = ""
        var productId = ""
        val customData = JSONObject()

        // Any parse failure drops the whole purchase silently. For example, a quantity of "2.5"
        // fails in toInt.
        try {
            val json = JSONObject(customJsonString)
            json.keys().forEach { key ->
                val value = json.get(key)
                if(key != null) {
                    when(key) {
                        "quantity"      -> quantity = value.toString().toInt()
                        "price"         -> param_price = BigDecimal(value.toString())
                        "currency"      -> param_currency = value.toString()
                        "product_id"    -> productId = value.toString()
                        else -> {
                            // Keys other than the four purchase fields are passed through
                            // unchanged as purchase properties.
                            customData.put(key, value)
                        }
                    }
                }else {
                    customData.put(key, value)
                }
            }
            // The price stays null when the payload has no "price" key.
            braze?.logPurchase(
                productId,
                param_currency,
                param_price,
                quantity,
                BrazeProperties(customData)
            )
        }catch (e: Exception) {
        }
    }

    private companion object {
        /**
         * Chooses the typed Braze setter from the runtime type of the JSON value. A nested
         * JSONObject is rebuilt from its string form. Anything else, such as a JSONArray or
         * JSONObject.NULL, is stored as its toString text.
         */
        private fun setCustomAttribute(value: Any?, webInterface: AnalyticsWebInterface, key: String, brazeUser: BrazeUser) {
            if(value is Boolean) {
                Logger.instance.debug(webInterface.tag, "brazeEvent() - CustomAttribute > key : $key, value is Boolean")
                brazeUser.setCustomUserAttribute(key, value)
            }else if(value is Int) {
                brazeUser.setCustomUserAttribute(key, value)
            }else if(value is Float) {
                brazeUser.setCustomUserAttribute(key, value)
            }else if(value is Long) {
                brazeUser.setCustomUserAttribute(key, value)
            }else if(value is Double) {
                brazeUser.setCustomUserAttribute(key, value)
            }else if(value is JSONObject) {
                brazeUser.setCustomUserAttribute(key, JSONObject(value.toString()))
            }else if(value is String) {
                brazeUser.setCustomUserAttribute(key, value)
            }else {
                brazeUser.setCustomUserAttribute(key, value.toString())
            }
            Logger.instance.debug(webInterface.tag, "brazeEvent() - CustomAttribute > key : $key, value : $value")
        }
    }

    //GA Part
    private fun jsonToBundle(json: String): Bundle {
        // Builds the Firebase event parameters; empty input gives an empty Bundle.
        if(TextUtils.isEmpty(json)) {
            return Bundle()
        }
        var bundle = Bundle()
        // A JSONException anywhere throws away the keys already added and returns an empty Bundle.
        // A NumberFormatException or ClassCastException is not caught here and reaches the caller.
        try {
            json.let { JSONObject(it) }.let { i ->
                i.keys().forEach { key ->
                    val data = i.get(key)
                    when(key) {
                        "items"         -> {
                            // "items" must be a JSON array of objects, and each object becomes a
                            // nested Bundle in a Parcelable array under the same key.
                            val jsonArray = data as JSONArray
                            val bundleArray: Array<Parcelable?> = arrayOfNulls(jsonArray.length())
                            for(j in 0 until jsonArray.length()) {
                                val jsonObject = jsonArray.getJSONObject(j)
                                val tmp = Bundle()
                                jsonObject.keys().forEach { key2 ->
                                    val value = jsonObject.get(key2)
                                    when(key2) {
                                        "price"             -> {
                                            // An empty price counts as 0, and an empty quantity or
                                            // index counts as 1. So {"price":"","quantity":""}
                                            // gives price 0.0 and quantity 1.
                                            val num = if(value.toString() == "") "0" else value.toString()
                                            tmp.putDouble(key2, num.toDouble())
                                        }
                                        "quantity", "index" -> {
                                            val num = if(value.toString() == "") "1" else value.toString()
                                            tmp.putInt(key2, num.toInt())
                                        }
                                        else                -> tmp.putString(key2, value.toString())
                                    }
                                }
                                bundleArray[j] = tmp
                            }
                            bundle.putParcelableArray(key, bundleArray)
                        }
                        "value", "subscription_amt", "tax", "dc_amt", "shipping", "coupon_amt", "voucher_amt", "prd_discount_amt", "lpoint_amt"      -> {
                            // Amount keys are stored as doubles, and an empty string counts as 0.
                            // For example, "value":"1200" becomes 1200.0.
                            val num = if(data.toString() == "") "0" else data.toString()
                            bundle.putDouble(key, num.toDouble())
                        }
                        "screen_class"  -> {
                            // screen_class must be a JSON string, and it is cut to its first 500
                            // characters.
                            if((data as String).length > 500) {
                                val subString = data.substring(0, 500)
                                bundle.putString(key, subString)
                            }else
                                bundle.putString(key, data)
                        }
                        else            -> bundle.putString(key, data.toString())
                    }
                }
            }
        }catch(exception : JSONException) {
            bundle = Bundle()
        }
        return bundle
    }

    @JavascriptInterface
    fun logEvent(event: String, json: String) {
        // User properties are refreshed before each event is logged.
        session?.updateUserProperties()
        // A malformed payload still logs the event, with an empty Bundle.
        analytics?.logEvent(event, jsonToBundle(json))
    }

    @JavascriptInterface
    fun setUserProperty(key: String, value: String?) {
        // user_id goes to setUserId, and every other key goes to setUserProperty.
        when(key) {
            "user_id"   -> analytics?.setUserId(value)
            else        -> analytics?.setUserProperty(key, value)
        }
    }
}
