/*
 * Produces a RegistrationResponse whose assertion is a signed authentication assertion from
 * AssertionBuilder for the given record and final challenge, always with empty transaction
 * content. Its tokenBinding is the caller's idHash. Building that assertion also advances the
 * record's stored counter.
 */
package app.uaf;

import android.content.Context;

import storage.UafRecord;
import message.Extension;
import message.RegistrationRequest;
import message.RegistrationResponse;

public class RegistrationProcessor {
    public Context context;

    public RegistrationProcessor(Context context) {
        this.context = context;
    }

    public RegistrationResponse process(UafRecord unit,
                                                RegistrationRequest request,
                                                String idHash) {
        RegistrationResponse response = new RegistrationResponse();
        AssertionBuilder assertionBuilder = new AssertionBuilder( context );
        populateResult(unit,response, assertionBuilder, request.finalChallenge, request.extensions,idHash);
        return response;
    }

    public final void populateResult(UafRecord unit,
                                RegistrationResponse response,
                                AssertionBuilder assertionBuilder,
                                String finalChallenge,
                                Extension[] extensions,
                                String idHash) {

        try {
            if(extensions!=null){
                // A non-null but empty array throws here, and the catch below absorbs it, so
                // neither assertion nor tokenBinding is set.
                Extension extension=extensions[0];
                // regResult is never set, so the check below never matches
                String regResult = null;
                if("1".equalsIgnoreCase(regResult)){
                }

            }
            // An empty string takes the no-transaction path in AssertionBuilder: assertion info
            // index 2 is 1, and the transaction hash field has zero length.
            String txContent = "";
            response.assertion = assertionBuilder.buildAssertion(unit, finalChallenge, txContent);
            response.tokenBinding = idHash;
        } catch (Exception e) {
            // Failures only print a stack trace, so the caller gets a response whose unset fields
            // are null.
            e.printStackTrace();
        }

    }

}
