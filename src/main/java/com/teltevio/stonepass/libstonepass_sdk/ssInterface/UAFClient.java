/*
 * Produces a UAF response for a request and passes it to the listener before process returns.
 * process chooses a path by authenticator name. PATTERN and PINCODE go through inApp, which builds
 * an ASM request, runs RequestHandler and reads its callback's result. Any other name goes as a
 * JSON command to SSUserManager's native interface. Failures become {"statusCode":255}, or the
 * ASM's own nonzero status, so the listener always gets a non-null string. On the in-app path a
 * success is a JSON array and an error is a JSON object.
 */
package com.teltevio.stonepass.libstonepass_sdk.ssInterface;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.teltevio.stonepass.libstonepass_sdk.SSUserManager;
import com.teltevio.stonepass.libstonepass_sdk.msg.Request;
import com.teltevio.stonepass.libstonepass_sdk.utils.Utils;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import uaf.handler.RequestHandler;

/**
 * The FIDO client side of SSUserManager: turns a UAF request (registration, authentication or
 * deregistration) into the UAF response once the user has been verified, and hands it, or a
 * {"statusCode":n} error, to the listener.
 * - FINGERPRINT and FACE: the native engine builds the response with the keys that SSUserManager
 *   makes for it (command UAFRESPONSE of NDKInterface.StonePASS).
 * - PATTERN and PINCODE belong to the in-app UAF authenticator: the request goes to
 *   uaf.handler.RequestHandler as an ASM request for the pattern (3) or PIN (4) key, and its
 *   assertion comes back in the UAF response.
 */
public class UAFClient {

    /**
     * Receives the activity that was passed to process, with either the response or a
     * {"statusCode":n} object.
     */
    public interface FidoEventListener {
        void onReceivedEvent(Activity activity, String results);
    }

    /**
     * The authenticator match ignores case. operation is only sent on the native path and is
     * ignored for PATTERN and PINCODE.
     */
    public void process(FidoEventListener listener, Context context, Activity activity, String userName,
                        String request, String operation, String authenticator) {
        String results;
        if ("PATTERN".equalsIgnoreCase(authenticator) || "PINCODE".equalsIgnoreCase(authenticator)) {
            // Key type 3 for pattern and 4 for PIN; inApp writes this value into the ASM request's
            // status field.
            results = inApp(context, activity, userName, request,
                    "PATTERN".equalsIgnoreCase(authenticator) ? 3 : 4);
        } else {
            try {
                // The command for the native engine: ACMD selects UAFRESPONSE, and FACETID is the
                // same facet id that the in-app path uses.
                JSONObject req = new JSONObject();
                req.put("ACMD", "UAFRESPONSE");
                req.put("USERNAME", userName);
                req.put("UAFREQUEST", request);
                req.put("OPERATION", operation);
                req.put("AUTHENTICATOR", authenticator);
                req.put("FACETID", Utils.getFacetId(context));
                results = SSUserManager.ndkInterface.StonePASS(context, req.toString());
            } catch (Exception e) {
                // Any exception, such as a JSON error or a native failure, ends in the same 255
                // result as an empty answer.
                results = null;
            }
            // null and empty both become status 255, so the listener never sees an empty string
            // from this path.
            if (results == null || results.isEmpty()) {
                results = "{\"statusCode\":255}";
            }
        }
        // Runs exactly once per process call, whichever path produced the result.
        listener.onReceivedEvent(activity, results);
    }

    /**
     * Builds the response itself. It takes the first request message, derives fcParams, asks the
     * ASM for an assertion and wraps it. Any exception, such as a missing header, appID or op,
     * gives status 255, even for deregistration.
     */
    private String inApp(Context context, Activity activity, String userName, String request, int type) {
        try {
            // Only the first element of the request array is used; an empty array throws and ends
            // in 255.
            JSONObject uaf = new JSONArray(request).getJSONObject(0);
            JSONObject header = uaf.getJSONObject("header");
            String op = header.getString("op");
            String facetId = Utils.getFacetId(context);
            // The final challenge holds appID, facetID and the server challenge. The challenge
            // becomes an empty string when the message has none (optString).
            JSONObject finalChallenge = new JSONObject();
            finalChallenge.put("appID", header.getString("appID"));
            finalChallenge.put("challenge", uaf.optString("challenge"));
            finalChallenge.put("facetID", facetId);
            // The same string goes to the ASM as finalChallenge and back to the server as
            // fcParams, so the two always match.
            String fcParams = Base64.encodeToString(finalChallenge.toString().getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            JSONObject payload = new JSONObject();
            // Any op other than Reg or Auth is treated as Deregister.
            Request requestType = "Reg".equals(op) ? Request.Register
                    : "Auth".equals(op) ? Request.Authenticate : Request.Deregister;
            // Deregistration sends no final challenge. Only registration adds the facet id, and it
            // uses userName for both userId and username.
            if (requestType != Request.Deregister) payload.put("finalChallenge", fcParams);
            if (requestType == Request.Register) {
                payload.put("facetId", facetId);
                payload.put("userId", userName);
                payload.put("username", userName);
            }
            JSONObject asm = new JSONObject();
            asm.put("requestType", requestType.name());
            // Here status carries the key type (3 or 4), not a result code.
            asm.put("status", type);
            asm.put("payload", payload);
            // A one-element array lets the lambda store the callback's result. It is read right
            // after execute() returns. If it is still null, parsing fails and the catch gives 255.
            String[] answer = {null};
            RequestHandler.create(activity, userName, asm.toString(), userName, result -> answer[0] = result).execute();
            JSONObject asmResponse = new JSONObject(answer[0]);
            // A nonzero ASM status is passed on unchanged; for example, ASM status 1 gives
            // {"statusCode":1}.
            if (asmResponse.getInt("status") != 0) return "{\"statusCode\":" + asmResponse.getInt("status") + "}";
            JSONObject response = new JSONObject();
            // The request's header is copied unchanged into the response.
            response.put("header", header);
            // A Deregister response holds only the header. The others add fcParams and one
            // UAFV1TLV assertion taken from the ASM payload.
            if (requestType != Request.Deregister) {
                JSONObject assertion = asmResponse.getJSONObject("payload");
                JSONObject entry = new JSONObject();
                entry.put("assertionScheme", "UAFV1TLV");
                entry.put("assertion", assertion.getString("assertion"));
                response.put("fcParams", fcParams);
                response.put("assertions", new JSONArray().put(entry));
            }
            // Wrapped in a one-element array, the same shape as the request.
            return new JSONArray().put(response).toString();
        } catch (Exception e) {
            return "{\"statusCode\":255}";
        }
    }
}
