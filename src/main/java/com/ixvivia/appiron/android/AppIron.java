/*
 * Authenticates the app through a native check while holding a bound connection to a local auth
 * service. authenticate validates its arguments on a worker thread, binds the service and calls
 * the native authAppWithService. It turns the leading four-digit result code into either an
 * AuthSession built from the native session id and token, or an AppIronException. The shared bound
 * flag is set by the connection callbacks and cleared on unbind, and getInstance keeps a single
 * instance per process.
 */
package com.ixvivia.appiron.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;

import com.ixvivia.appiron.android.service.AppIronService;
import com.ixvivia.appiron.android.service.AuthService;

import java.security.InvalidParameterException;

import unnamed.AuthSession;

public class AppIron {
	
	static {
		System.loadLibrary(AppIronException.decryptString(""));
		System.loadLibrary(AuthSession.decryptString(""));
		System.loadLibrary("");
	}
	public static native boolean IIIIIiIiii();

	public String appVersion;
	public String packageName;
	
	public native String authAppWithService(Context context, String appKey, String packageName, String appVersion, int publicKeyRetrieveTimeout, int retryInit, AppIron appIron);

	public final Context appContext;

	/**
	 * Keeps the application context and builds appVersion from versionName and versionCode joined
	 * by a decrypted separator. If the package lookup fails, packageName and appVersion stay null.
	 */
	public AppIron(Context c) {
		appContext = c.getApplicationContext();
		try {
			PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			packageName = packageInfo.packageName;
			appVersion = packageInfo.versionName + AppIronException.decryptString("") + packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run off the main thread with a non-empty key and a timeout from 1000 to 60000
	 * inclusive. The same timeout is passed as both publicKeyRetrieveTimeout and retryInit.
	 */
	public synchronized AuthSession authenticate(String appKey, int timeout) throws AppIronException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new RuntimeException(AppIronException.decryptString(""));
        } else if (appKey == null || appKey.length() == 0) {
            throw new InvalidParameterException(AuthSession.decryptString(""));
        } else if (timeout < 1000 || timeout > 1000*60 ) {
        	throw new InvalidParameterException(AppIronException.decryptString(""));
        }
        bindAuthService();
        String response = authAppWithService(appContext, appKey, packageName, appVersion, timeout, timeout, this);
        
        // the first four characters of the response hold the result code
        int resCode = Integer.parseInt(response.substring(0, 4));
		// On success the service stays bound for later calls; every failure unbinds first.
		if (resCode == 0) {
			return new AuthSession(getSessionId(), getToken());
		} else {
			unbindAuthService();
			
			// Codes 1100 to 1199 give a quotient of 11 (for example 1103 / 100 = 11), and their
			// message embeds the response text after the code.
			int nHttpResCode = resCode / 100;
			if (nHttpResCode == 11) {
				throw new AppIronException(resCode, String.format(AuthSession.decryptString(""), response.substring(4)));
			} else {
				if (resCode == 8000) {
					throw new AppIronException(resCode, AppIronException.decryptString(""));		
				} 
				switch (resCode) {
					case 9001:
						throw new AppIronException(resCode, AuthSession.decryptString(""));
					case 9002:
						throw new AppIronException(resCode, AppIronException.decryptString(""));
					case 9003:
						throw new AppIronException(resCode, AuthSession.decryptString(""));
					case 9004:
						throw new AppIronException(resCode, AppIronException.decryptString(""));
					default:
						throw new AppIronException(resCode, AuthSession.decryptString(""));	
				}
			}
		}
	}
	
	public AuthService service;
	public boolean bound = false;
	public final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName service, IBinder binder) {
			AppIron.this.service = AuthService.AuthChecker.asInterface(binder);	
			bound = true;
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			bound = false;
		}
	};
	
	/**
	 * bindService connects asynchronously, so bound only turns true once onServiceConnected runs.
	 */
	private void bindAuthService() {
        if (!bound) {
            Intent authenticationIntent = new Intent(appContext, AppIronService.class);
            appContext.getApplicationContext().bindService(authenticationIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindAuthService() {
        if (bound) {
        	appContext.getApplicationContext().unbindService(serviceConnection);
            bound = false;
        }
    }
	
	public native String getToken();

	public native String getSessionId();
	
	public static AppIron instance = null;
	public synchronized static AppIron getInstance(Context applicationContext) {
		if (instance == null) {
			instance = new AppIron(applicationContext);
		}
		return instance;
	}

}
