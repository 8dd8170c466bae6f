/*
 * Builds the shared tools that every push request subclass gets on construction. Each request owns
 * its own ApiClient and PrefsHelper but shares the database singletons.
 */
package app.push.device;

import android.content.Context;

import api.ApiClient;
import apms.PrefsHelper;
import app.storage.MessageDb;
import app.storage.TasDatabase;

/**
 * Base of the push server requests: the context, the server client, the SDK's databases
 * (loginChecker and logDb are both MessageDb: login checks, queued purchases, visits and logs;
 * cartDb is TasDatabase's events) and its preferences (deviceInfo).
 */
public abstract class BaseRequest {
    public final Context context;
    public final ApiClient apiClient;
    public final MessageDb loginChecker;
    public final MessageDb logDb;
    public final TasDatabase cartDb;
    public final PrefsHelper deviceInfo;

    public BaseRequest(Context context) {
        this.context = context;
        this.apiClient = new ApiClient(context);
        this.loginChecker = MessageDb.getInstance(context);
        // Both fields point to the same MessageDb instance.
        this.logDb = loginChecker;
        this.cartDb = TasDatabase.getInstance(context);
        this.deviceInfo = new PrefsHelper(context);
    }
}
