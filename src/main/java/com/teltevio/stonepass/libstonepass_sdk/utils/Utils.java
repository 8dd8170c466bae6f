/*
 * Static helpers: little-endian integer encoding for UAF TLV fields, the facet id lookup, and Gson
 * parsing of registration request entries and authentication response bodies.
 */
package com.teltevio.stonepass.libstonepass_sdk.utils;

import android.content.Context;

import com.lorroza.ims.AppUtil;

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
        // Bytes above length are dropped. encodeInt(0x12345, 2) keeps 0x45, 0x23 and loses 0x01. A
        // negative value writes the low bytes of its two's complement.
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = (byte) ((value >> (8 * i)) & 0xFF);
        }
        return result;
    }

    /**
     * The app's facet id: "android:apk-key-hash:" and the Base64 (no padding) of the SHA-1 of its
     * signing certificate (the login SDK's key hash).
     */
    public static String getFacetId(Context context) {
        return AppUtil.getKeyHash(context);
    }

    public static RegistrationRequestEntry[] loadFromJsonregistrationRequests(String json) {
        // A new Gson is made per call. The JSON must be an array of entries, and malformed text
        // makes Gson throw a JsonSyntaxException.
        return new com.google.gson.Gson().fromJson(json, RegistrationRequestEntry[].class);
    }

    public static AuthenticationResponseBody loadFromJsonChannelBinding(String json) {
        return new com.google.gson.Gson().fromJson(json, AuthenticationResponseBody.class);
    }
}
