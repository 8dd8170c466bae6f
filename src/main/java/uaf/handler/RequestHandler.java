/*
 * Base type for the three request handlers, plus a factory that picks one from a JSON request
 * string. create reads the "requestType" field, matches it against the Request names Register,
 * Authenticate and Deregister, and builds the handler with the payload class that handler's
 * constructor checks. The caller then calls execute, and results come back through ResultCallback
 * as JSON produced by the per-instance Gson.
 */
package uaf.handler;

import android.app.Activity;

import com.teltevio.stonepass.libstonepass_sdk.msg.Request;

import org.json.JSONException;
import org.json.JSONObject;

import model.AsmRequest;

import message.AuthenticationRequest;
import message.DeregisterRequest;
import message.RegistrationRequest;

public abstract class RequestHandler {
    public com.google.gson.Gson gson = new com.google.gson.Gson();

    public interface ResultCallback {
        void onResult(String result);
    }

    public abstract void execute();

    /**
     * Invalid JSON or a missing requestType raises JSONException, which is swallowed. That case
     * and an unknown type both return a handler whose execute does nothing. Other exceptions, such
     * as a constructor's IllegalStateException, reach the caller.
     */
    public static RequestHandler create(Activity activity, String origin, String data, String userId, ResultCallback callback) {
        try {
            JSONObject obj = new JSONObject(data);
            String className = obj.getString("requestType");
            if (className.equals(Request.Register.name())) {
                AsmRequest req = AsmRequest.fromJson(data, AuthenticationRequest.class);
                return new RegisterHandler(activity, origin, req, callback);
            } else if (className.equals(Request.Authenticate.name())) {
                AsmRequest req = AsmRequest.fromJson(data, RegistrationRequest.class);
                return new AuthenticateHandler(activity, origin, req, callback);
            } else if (className.equals(Request.Deregister.name())) {
                AsmRequest req = AsmRequest.fromJson(data, DeregisterRequest.class);
                return new DeregisterHandler(activity, req, userId, callback);
            }
        } catch (JSONException e) {

        }
        return new RequestHandler() {
            @Override
            public void execute() {

            }
        };
    }
}
