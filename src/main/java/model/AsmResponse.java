/*
 * Reads status and payload separately, with Gson turning only the payload into the caller's class.
 */
package model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * An ASM answer: {"status": 0, "payload": {...}}; 0 is success.
 */
public class AsmResponse {
    public short status;
    public Object payload;

    public static AsmResponse fromJson(String json, Class<?> payloadClass) {
        JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
        AsmResponse response = new AsmResponse();
        // A reply without a status keeps 0 and so reads as success.
        if (obj.has("status")) response.status = obj.get("status").getAsShort();
        if (obj.has("payload")) response.payload = new Gson().fromJson(obj.get("payload"), payloadClass);
        return response;
    }
}
