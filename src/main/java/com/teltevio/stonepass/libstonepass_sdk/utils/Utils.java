package com.teltevio.stonepass.libstonepass_sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

import model.AuthenticationResponseBody;
import model.RegistrationRequestEntry;

public class Utils {

    /**
     * Two bytes, low byte first, as UAF TLV tags and lengths are written: 0x3E02 gives 0x02, 0x3E.
     */
    public static byte[] encodeInt(int value) {
        return encodeInt(value, 2);
    }

    /**
     * length bytes, low byte first: encodeInt(5, 1) gives the single byte 0x05.
     */
    public static byte[] encodeInt(int value, int length) {
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = (byte) ((value >> (8 * i)) & 0xFF);
        }
        return result;
    }

    /**
     * The app's facet id: "android:apk-key-hash:" and the Base64 (no padding) of the SHA-1 of its
     * signing certificate.
     */
    public static String getFacetId(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(signatures[0].toByteArray());
            return "android:apk-key-hash:" + Base64.encodeToString(md.digest(), Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            return null;
        }
    }

    public static RegistrationRequestEntry[] loadFromJsonregistrationRequests(String json) {
        return new com.google.gson.Gson().fromJson(json, RegistrationRequestEntry[].class);
    }

    public static AuthenticationResponseBody loadFromJsonChannelBinding(String json) {
        return new com.google.gson.Gson().fromJson(json, AuthenticationResponseBody.class);
    }
}
