/*
 * Deregisters a user synchronously. execute removes the stored account and then its keys for the
 * userId given at construction, and reports status 0 through the callback if one is set.
 */
package uaf.handler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import storage.UafDatabaseHelper;

import model.AsmRequest;
import model.AsmResponse;

import message.DeregisterRequest;

public class DeregisterHandler extends RequestHandler {
    public final Context context;
    public final ResultCallback callback;
    public final String userId;
    public AsmRequest request;

    /**
     * Throws IllegalStateException unless the payload is a DeregisterRequest; execute itself works
     * only from userId.
     */
    public DeregisterHandler(Context context, AsmRequest request, String userId, ResultCallback callback) {
        if (!(request.payload instanceof DeregisterRequest)) {
            throw new IllegalStateException("asm request must has a DeregisterIn object");
        }
        this.context = context;
        this.callback = callback;
        this.userId = userId;
        this.request = request;
    }

    @Override
    public void execute() {
        String username = userId;
        // clear registered account and keys
        UafDatabaseHelper db = UafDatabaseHelper.getInstance(context);
        SQLiteDatabase sqlDB = db.getWritableDatabase();
        db.deleteAccount(sqlDB, username);
        db.deleteKeys(sqlDB, username);

        if (callback != null) {
            AsmResponse asmResponse = new AsmResponse();
            asmResponse.status = 0;
            String responseData = gson.toJson(asmResponse);
            callback.onResult(responseData);
        }
    }
}
