/*
 * Parses authentication request JSON into AuthenticationRequestItem objects with Gson.
 * buildResponse runs the parse and returns null on every path, catching any exception the parse
 * raises.
 */
package uaf.handler;

import android.content.Context;

import model.AuthenticationRequestItem;

public class UafValidator {
    public Context context;
    public int timeout;

    public UafValidator(Context context, int timeout) {
        this.context = context;
        this.timeout = timeout;
    }

    /**
     * Malformed JSON is swallowed and treated like an empty array, giving null. A non-empty array
     * leads to the NullPointerException below, which escapes this method.
     */
    public final AuthenticationRequestItem parseRequests(String data) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        AuthenticationRequestItem[] uafAuthRequests = null;
        try {
            uafAuthRequests = gson.fromJson(data, AuthenticationRequestItem[].class);
        } catch (Exception e) {

        }
        if (uafAuthRequests == null || uafAuthRequests.length == 0) {
            return null;
        }

        if (uafAuthRequests.length > 0) {
            AuthenticationRequestItem request = uafAuthRequests[0];
            // parsed requests are rejected with a NullPointerException
            throw new NullPointerException();
        } else {
            isValid(null);
            return null; //can't find request
        }
    }

    public final boolean isValid(AuthenticationRequestItem request) {
        return false;
    }


    /**
     * The normal path and the catch both return null, so callers get null for valid, invalid or
     * empty input.
     */
    public String buildResponse(String authData) {

        try {
            AuthenticationRequestItem authRequest = parseRequests(authData);
            return null;
        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }
    }


}
