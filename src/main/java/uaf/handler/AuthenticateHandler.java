/*
 * Handles a request whose payload must be a RegistrationRequest. execute starts an asynchronous
 * UafClient run selected by the request's status value. onComplete, the UafClient.Callback method,
 * runs registerForType with the channel it receives and reports the outcome as JSON.
 */
package uaf.handler;

import android.content.Context;

import auth.uaf.UafClient;

import model.AsmRequest;
import model.AsmResponse;

import message.RegistrationRequest;
import message.RegistrationResponse;

public class AuthenticateHandler extends RequestHandler implements UafClient.Callback {

    public final Context context;
    public final ResultCallback callback;
    public final String origin;
    public AsmRequest request;

    /**
     * Throws IllegalStateException when the payload is not a RegistrationRequest, which keeps the
     * cast in onComplete valid.
     */
    public AuthenticateHandler(Context context, String origin, AsmRequest request, ResultCallback callback) {
        if (!(request.payload instanceof RegistrationRequest)) {
            throw new IllegalStateException("asm request must has a AuthenticateIn object");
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
     * Status 0 carries the RegistrationResponse, while any exception yields status 2 with no
     * payload; nothing is reported when callback is null.
     */
    @Override
    public void onComplete(UafClient checker, String channel) {
        AsmResponse asmResponse = new AsmResponse();
        try {
            RegistrationResponse response =
                    UafClient.registerForType(context, channel, (RegistrationRequest) request.payload, request.status);
            asmResponse.status = 0;
            asmResponse.payload = response;
        } catch (Exception e) {
            e.getStackTrace();
            asmResponse.status = 2;
        }
        if (callback != null) callback.onResult(gson.toJson(asmResponse));

    }
}
