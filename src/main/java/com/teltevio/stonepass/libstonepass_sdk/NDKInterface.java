/*
 * Declares the SDK's native entry points, each taking an Android Context plus string or boolean
 * arguments and returning a status code, a string or a boolean. The static block loads the
 * stonepass_android library when the class is first initialized, so a missing library makes class
 * loading fail with UnsatisfiedLinkError before any method can run.
 */
package com.teltevio.stonepass.libstonepass_sdk;

import android.content.Context;

public class NDKInterface
{
    static {
        System.loadLibrary("stonepass_android");
    }

    public native int    SSInit(Context context, String license);
    public native String StonePASS(Context context, String request);

    public native String SSCheckUser(Context context, String userName);
    public native boolean SSConfirmUser(Context context, String userName, boolean isDereg);
    public native String SSGetUser(Context context, String userInfo);
    public native String SSGetDUID(Context context);

    public native String SSFIDOMakeRegReqMessage(Context context, String userName, String appId);
    public native String SSFIDOMakeDeregReqMessage(Context context);
    public native String SSFIDOMakeAuthReqMessage(Context context);

    public native boolean SSTrustFacetID(Context context, String facetId, String appId);

    public native String SSMOTP(Context context, String request);
    public native String SSSetMOTP(Context context, String re);

    public native String SSUniqueID(Context context, String oldKey, String newKey, boolean remove);
}
