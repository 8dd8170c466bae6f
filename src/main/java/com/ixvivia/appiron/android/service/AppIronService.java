/*
 * Bound service whose binder answers each run call with AppIron's static native check; loading
 * AppIron here also loads its native libraries.
 */
package com.ixvivia.appiron.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixvivia.appiron.android.AppIron;

public class AppIronService extends Service {

    public final AuthService.AuthChecker authCallback = new AuthService.AuthChecker() {
        @Override
        public boolean run() {
            return AppIron.IIIIIiIiii();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return authCallback;
    }
}
