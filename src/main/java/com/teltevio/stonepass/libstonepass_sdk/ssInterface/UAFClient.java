package com.teltevio.stonepass.libstonepass_sdk.ssInterface;

import android.app.Activity;
import android.content.Context;

import com.teltevio.stonepass.libstonepass_sdk.SSUserManager;
import com.teltevio.stonepass.libstonepass_sdk.utils.Utils;

import org.json.JSONObject;

/**
 * The FIDO client side of SSUserManager: turns a UAF request (registration, authentication or
 * deregistration) into the UAF response once the user has been verified, and hands it, or a
 * {"statusCode":n} error, to the listener.
 * - FINGERPRINT and FACE: the native engine builds the response with the keys that SSUserManager
 *   makes for it (command UAFRESPONSE of NDKInterface.StonePASS).
 * - PATTERN and PINCODE belong to the in-app UAF authenticator (uaf.handler, auth.uaf), which is
 *   not in the build yet: they are answered with statusCode 5 (not supported) until it is.
 */
public class UAFClient {

    public interface FidoEventListener {
        void onReceivedEvent(Activity activity, String results);
    }

    public void process(FidoEventListener listener, Context context, Activity activity, String userName,
                        String request, String operation, String authenticator) {
        String results;
        if ("PATTERN".equalsIgnoreCase(authenticator) || "PINCODE".equalsIgnoreCase(authenticator)) {
            results = "{\"statusCode\":5}";
        } else {
            try {
                JSONObject req = new JSONObject();
                req.put("ACMD", "UAFRESPONSE");
                req.put("USERNAME", userName);
                req.put("UAFREQUEST", request);
                req.put("OPERATION", operation);
                req.put("AUTHENTICATOR", authenticator);
                req.put("FACETID", Utils.getFacetId(context));
                results = SSUserManager.ndkInterface.StonePASS(context, req.toString());
            } catch (Exception e) {
                results = null;
            }
            if (results == null || results.isEmpty()) {
                results = "{\"statusCode\":255}";
            }
        }
        listener.onReceivedEvent(activity, results);
    }
}
