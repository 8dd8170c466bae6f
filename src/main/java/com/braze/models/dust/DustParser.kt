/*
 * Maps a dust JSON object to an event by its "type" string, logging the JSON for any unrecognized
 * type.
 */
package com.braze.models.dust

import com.braze.support.BrazeLogger.brazelog

import org.json.JSONObject

internal object DustParser {

    fun parse(json: JSONObject): DustEvent {
        // A missing "type" key makes getString throw JSONException instead of returning
        // UnknownDustEvent.
        val returnedVal: DustEvent = if (json.getString("type") == "ccr") {
            CcrDustEvent()
        } else {
            brazelog { parseFailureMessage(json) }
            UnknownDustEvent()
        }
        return returnedVal
    }

    fun parseFailureMessage(json: JSONObject): String =
        "Failed to parse json. Returning unknown.\n$json"
}
