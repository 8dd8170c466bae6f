/*
 * Handles a request whose payload must be an AuthenticationRequest. execute starts an asynchronous
 * UafClient run chosen by the request's status value. onComplete, the UafClient.Callback method,
 * runs authenticateForType with the channel it receives and sends the result to the callback as
 * JSON.
 */
package uaf.handler;

import android.content.Context;

import auth.uaf.UafClient;

import model.AsmRequest;
import model.AsmResponse;

import message.AuthenticationRequest;
import message.AuthenticationResponse;

public class RegisterHandler extends RequestHandler implements UafClient.Callback {

    public final Context context;
    public final ResultCallback callback;
    public final String origin;
    public AsmRequest request;

    /**
     * Rejects any other payload type with IllegalStateException, which keeps the cast in
     * onComplete valid.
     */
    public RegisterHandler(Context context, String origin, AsmRequest request, ResultCallback callback) {
        if (!(request.payload instanceof AuthenticationRequest)) {
            throw new IllegalStateException("asm request must has a RegisterIn object");
        }

        this.context = context;
        this.origin = origin;
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void execute() {
        UafClient.forType(request.status).executeAsync(this, origin);
    }

    /**
     * Success gives status 0 with the AuthenticationResponse payload, while a null response or any
     * exception gives status 1 without a payload. A null callback means no report is made.
     */
    @Override
    public void onComplete(UafClient checker, String channel) {
        AsmResponse asmResponse = new AsmResponse();
        try {
            AuthenticationResponse auth =
                    UafClient.authenticateForType(context, channel, (AuthenticationRequest) request.payload, request.status);

            if (auth != null) {
                asmResponse.payload = auth;
                asmResponse.status = 0;
            } else {
                asmResponse.status = 1;
            }
        } catch (Exception e) {
            new StringBuilder().append("[onAuthSuccess] ").append(e.getMessage());
            asmResponse.status = 1;
        }

        if (callback != null) callback.onResult(gson.toJson(asmResponse));
    }
}
