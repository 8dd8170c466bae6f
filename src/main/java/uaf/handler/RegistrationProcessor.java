/*
 * Builds UAF client response strings from request JSON and ASM response JSON.
 * buildRegistrationResponse turns single quotes into double quotes, parses the requests through
 * parseRegistrationRequests, tries to parse channel binding data, reads the facet id, and returns
 * null on every path. buildAuthenticationResponse checks a successful ASM response, turns its
 * payload into a one-element assertion array through buildAssertion, and wraps that array's JSON
 * text under the key "uafResponse". The context and timeout passed to the constructor are kept in
 * fields.
 */
package uaf.handler;

import android.content.Context;

import com.teltevio.stonepass.libstonepass_sdk.exception.AsmException;
import com.teltevio.stonepass.libstonepass_sdk.utils.Utils;

import org.json.JSONObject;

import model.AssertionData;
import model.AssertionEntry;
import model.AsmResponse;
import model.FacetInfo;
import model.RegistrationRequestEntry;

import message.AuthenticationResponse;

public class RegistrationProcessor {
    public final String tag = RegistrationProcessor.class.getSimpleName();
    public String channelBindings = null;
    public Context context;
    public int timeout;

    public RegistrationProcessor(Context context, int timeout) {
        this.context = context;
        this.timeout = timeout;
    }

    /**
     * Returns null on every path that ends in an Exception or an empty result. A failed or empty
     * parse returns early, and the NullPointerException for a non-empty array is caught by this
     * method's own catch.
     */
    public final RegistrationRequestEntry parseRegistrationRequests(String data) {

        try {
            RegistrationRequestEntry[] uafRegRequests = Utils.loadFromJsonregistrationRequests(data);
            if (uafRegRequests == null || uafRegRequests.length == 0) return null;

            if (uafRegRequests.length > 0) {
                RegistrationRequestEntry req = uafRegRequests[0];
                // parsed requests are rejected with a NullPointerException
                throw new NullPointerException();
            }
            isValid(null);
        } catch (Exception e) {
            e.getStackTrace();
        }
        return null;
    }

    public final boolean isValid(RegistrationRequestEntry request) {
        return false;
    }

    public String buildRegistrationResponse(String requestData, String channelBindingData) {

        // Every exception inside this block makes the method return null, including a
        // NullPointerException from a null requestData.
        try {
            // accept single-quoted JSON
            String regRequestData = requestData.replace("'", "\"");

            RegistrationRequestEntry regRequest = parseRegistrationRequests(regRequestData);

            try {
                // Parse failures are ignored here, so bad channel binding data does not abort the
                // method.
                Utils.loadFromJsonChannelBinding(channelBindingData);
            } catch (Exception e) {
            }

            String facetId = Utils.getFacetId(context);
            FacetInfo facetInfo = new FacetInfo();


        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }

        return null;
    }

    /**
     * Throws AsmException with the response's own status when that status is non-zero, and with
     * status 1 when the payload is not an AuthenticationResponse. The assertion array is
     * serialized to text and then stored as a string value, giving {"uafResponse":"[...]"} with
     * its inner quotes escaped.
     */
    public String buildAuthenticationResponse(String uafresponseObj) throws AsmException {

        AsmResponse asmResponse = AsmResponse.fromJson(uafresponseObj, AuthenticationResponse.class);

        //handle error detection
        if (asmResponse.status != 0) {
            throw new AsmException(asmResponse.status);
        }

        if (!(asmResponse.payload instanceof AuthenticationResponse)) {
            throw new AsmException((short) 1);
        }

        AssertionEntry assertionEntry = buildAssertion((AuthenticationResponse) asmResponse.payload);
        AssertionEntry[] assertions = {assertionEntry};

        com.google.gson.Gson gson = new com.google.gson.GsonBuilder()
                .disableHtmlEscaping()
                .create();

        String asmRes = gson.toJson(assertions);

        //for uaf client
        String authUafResult = null;

        try {
            JSONObject jsonResult = new JSONObject();
            jsonResult.put("uafResponse", asmRes);
            authUafResult = jsonResult.toString();

        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }

        return authUafResult;
    }

    /**
     * Returns an entry whose data is a new empty AssertionData; if either constructor throws, the
     * catch leaves null or an entry without data.
     */
    public final AssertionEntry buildAssertion(AuthenticationResponse authResponse) {
        AssertionEntry assertionEntry = null;

        try {
            assertionEntry = new AssertionEntry();
            AssertionData assertionData = new AssertionData();

            assertionEntry.data = assertionData;

        } catch (Exception e) {
            e.getStackTrace();
        }

        return assertionEntry;
    }
}
