package com.teltevio.stonepass.libstonepass_sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * FIDO UAF helpers: the app's facet ID and the little-endian integers of the UAF TLV encoding.
 */
public class Utils {

    /**
     * The app's facet ID, "android:apk-key-hash:" and the Base64 (no padding) SHA-1 of its first
     * signing certificate; null when the certificate cannot be read.
     */
    public static String getFacetId(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Certificate certificate = CertificateFactory.getInstance("X509")
                    .generateCertificate(new ByteArrayInputStream(packageInfo.signatures[0].toByteArray()));
            byte[] hash = MessageDigest.getInstance("SHA1").digest(certificate.getEncoded());
            return "android:apk-key-hash:" + Base64.encodeToString(hash, Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            return null;
        }
    }

    /** A UAF TLV tag or length: two bytes, little-endian. */
    public static byte[] encodeInt(int value) {
        return encodeInt(value, 2);
    }

    /** value in the given number of bytes, little-endian. */
    public static byte[] encodeInt(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }
}
