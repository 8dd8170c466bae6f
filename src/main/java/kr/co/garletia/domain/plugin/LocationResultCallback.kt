package kr.co.garletia.domain.plugin

import android.location.Location

import location.LocationService

import org.json.JSONException
import org.json.JSONObject

class LocationResultCallback(private val web: RequestFromWeb,
                             private val callbackId: String) : LocationService.LocationCallback() {
    override fun onLocation(location: Location?) {
        // A null location reports 0.0 for both fields, the same as a real fix at 0,0.
        val longitude = location?.longitude ?: 0.0
        val latitude = location?.latitude ?: 0.0
        val jObj = JSONObject()
        try {
            jObj.put("longitude", longitude)
                .put("latitude", latitude)
            web.browser?.requestToWebHandler?.callbackFromNative(callbackId, arrayOf<Any?>(jObj), null)
        } catch (err: JSONException) {
            // org.json rejects NaN and infinite doubles. The callback then gets an empty argument
            // array.
            web.browser?.requestToWebHandler?.callbackFromNative(callbackId, arrayOf<Any?>(), null)
        }
    }
}
