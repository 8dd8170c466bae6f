/*
 * Sends a location fix to the web callback as a JSON object with lat and lon keys.
 */
package kr.co.garletia.domain.plugin

import android.location.Location

import app.location.LocationService

import org.json.JSONException
import org.json.JSONObject

class LocationResultCallback(private val web: RequestFromWeb,
                             private val callbackId: String) : LocationService.LocationCallback() {
    override fun onLocation(location: Location?) {
        // No fix (the provider timed out) answers null.
        if (location == null) {
            // Here the argument array holds one null element, unlike the empty array sent when
            // building the JSON fails.
            web.browser?.requestToWebHandler?.callbackFromNative(callbackId, arrayOf<Any?>(null), null)
            return
        }
        val jObj = JSONObject()
        // A JSONException, for example from a NaN coordinate that JSONObject rejects, answers with
        // an empty argument array instead of the object.
        try {
            jObj.put("lat", location.latitude)
                .put("lon", location.longitude)
            web.browser?.requestToWebHandler?.callbackFromNative(callbackId, arrayOf<Any?>(jObj), null)
        } catch (err: JSONException) {
            web.browser?.requestToWebHandler?.callbackFromNative(callbackId, arrayOf<Any?>(), null)
        }
    }
}
