/*
 * Bound Android service whose binder exposes one call, run, which returns the boolean result of
 * AppIronExpress.U1UlNilHNHII to a client in the same process or another.
 */
package com.eltenor.appironexpress.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.eltenor.appironexpress.AppIronExpress;

public class AppIronExpressService extends Service {
    private final IAppIronExpressService.Stub binder = new IAppIronExpressService.Stub() {
        @Override
        public boolean run() {
            return AppIronExpress.U1UlNilHNHII();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
