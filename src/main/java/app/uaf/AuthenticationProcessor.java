/*
 * Produces an AuthenticationResponse whose assertion is a registration assertion built by
 * RegistrationBuilder. It uses the request's final challenge, the given key ID and the request's
 * username as the key alias, plus the protocol reported by the client metadata.
 */
package app.uaf;

import java.security.KeyPair;

import auth.uaf.UafClient;
import message.AuthenticationRequest;
import message.AuthenticationResponse;

public class AuthenticationProcessor {
    
    public AuthenticationResponse process(AuthenticationRequest request, KeyPair keyPair ,byte[] keyId , UafClient metadata ) {
        AuthenticationResponse response = new AuthenticationResponse();
        // RegistrationBuilder throws IllegalArgumentException for a null key pair or null
        // metadata, and that call sits outside any catch.
        RegistrationBuilder registrationBuilder = new RegistrationBuilder( keyPair, metadata );
        prepare( request, response );
        populateResult(response, registrationBuilder, request.finalChallenge,keyId , request.username ,metadata.getProtocol() );
        return response;
    }

    public final void prepare(AuthenticationRequest request, AuthenticationResponse response) {

    }
    
    public final void populateResult(AuthenticationResponse response,
                                RegistrationBuilder regBuilder,
                                String finalChallenge, byte[] keyId, String alias ,String protocol) {
        try {
            response.assertion = regBuilder.buildRegistrationAssertion(finalChallenge, keyId,alias);
            response.protocol = protocol;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
