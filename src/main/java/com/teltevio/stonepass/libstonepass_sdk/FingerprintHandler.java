/*
 * Wraps one fingerprint authentication through the platform FingerprintManager and reports each
 * outcome to a single FingerprintCallback. init must run first, since every result path calls the
 * callback and the permission check and stored settings use the context. startListening creates a
 * fresh CancellationSignal that cancel uses to stop the scan. Platform error and help codes are
 * mapped to the SDK's own codes before reaching onError, and a failed match uses 11. A lockout
 * stores its time under "fingerprint_attempt", and a success clears it.
 */
package com.teltevio.stonepass.libstonepass_sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;

import compat.PermissionHelper;

import util.AppSettings;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
    public Context                  context;
    public long                     lastAttemptTime = 0;

    public CancellationSignal       cancellationSignal;
    public FingerprintCallback      callback;

    public void startListening(@NonNull FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        // The signal is created before the permission check, so cancel has something to act on
        // even when authenticate is never called; without the permission the method returns
        // quietly and no callback fires.
        cancellationSignal = new CancellationSignal();

        if (PermissionHelper.checkPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Flags 0 and a null handler mean results arrive on the main looper, with this object as
        // the callback.
        manager.authenticate(cryptoObject, cancellationSignal, 0,this, null);
    }

    public void init(FingerprintCallback CB, Context mContext) {
        callback = CB;
        context  = mContext;
    }

    public void cancel() {
        if (cancellationSignal != null)
            cancellationSignal.cancel();
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Map platform error codes to SDK result codes; others pass through unchanged
        int mappedErrMsgId = errMsgId;
        switch (errMsgId) {
            case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
                mappedErrMsgId = 5;
                break;
            case FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS:
            case FingerprintManager.FINGERPRINT_ERROR_NO_SPACE:
                mappedErrMsgId = 8;
                break;
            case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
                mappedErrMsgId = 9;
                break;
            case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                mappedErrMsgId = 3;
                break;
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                // Lockout is the only error that also persists the time, through saveAttemptTime.
                saveAttemptTime();
                mappedErrMsgId = 10;
                break;
            default:
                break;
        }
        callback.onError(mappedErrMsgId, String.valueOf(errString));
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        int mappedHelpMsgId = helpMsgId;
        // Only two acquisition hints are remapped; other hints keep their platform code, and help
        // goes out through onError just like real errors.
        switch (helpMsgId) {
            case FingerprintManager.FINGERPRINT_ACQUIRED_IMAGER_DIRTY:
                mappedHelpMsgId = 2;
                break;
            case FingerprintManager.FINGERPRINT_ACQUIRED_TOO_FAST:
                mappedHelpMsgId = 4;
                break;
        }

        callback.onError(mappedHelpMsgId, String.valueOf(helpString));
    }

    @Override
    public void onAuthenticationFailed() {
        callback.onError(11, "Authentication failed.");
    }

    @Override
    public void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {
        // Success clears both the in-memory and the stored lockout time.
        lastAttemptTime = 0;
        AppSettings.remove(context, "fingerprint_attempt");
        callback.onSuccess(result);
    }


    private void saveAttemptTime() {
        lastAttemptTime = System.currentTimeMillis();
        // Stored as the millisecond count in decimal text.
        AppSettings.putString(context, "fingerprint_attempt", String.valueOf(lastAttemptTime));
    }

    /**
     * onError carries both errors and help hints, which can be told apart only by the code.
     */
    public interface FingerprintCallback {
        void onError(int errMsgId, String errString);
        void onSuccess(FingerprintManager.AuthenticationResult result);
    }
}
