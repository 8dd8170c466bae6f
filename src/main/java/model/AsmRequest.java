/*
 * Parses the envelope by hand, then lets Gson read only the payload into the class the caller
 * picks, so one method serves every request type.
 */
package model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * An ASM request: {"requestType": "Register", "status": <authenticator type 1..4>, "payload": {...}}.
 * The payload is read as the class that the request type calls for.
 */
public class AsmRequest {
    public String requestType;
    public int status;
    public Object payload;

    public static AsmRequest fromJson(String json, Class<?> payloadClass) {
        JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
        AsmRequest request = new AsmRequest();
        // Each key is read only when present: {"requestType":"Register","status":2} gives status 2
        // and a null payload, and a missing status stays 0.
        if (obj.has("requestType")) request.requestType = obj.get("requestType").getAsString();
        if (obj.has("status")) request.status = obj.get("status").getAsInt();
        if (obj.has("payload")) request.payload = new Gson().fromJson(obj.get("payload"), payloadClass);
        return request;
    }
}
