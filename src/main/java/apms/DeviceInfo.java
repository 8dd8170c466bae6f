/*
 * Gathers device facts: a root check by trying to run su, mobile and Wi-Fi connectivity, app
 * version, model, OS release, screen size and a device identifier. refreshUuid creates and stores
 * an identifier through ApmsSettings only when none is stored and the enable_ApmsUUID property is
 * not "N". generateUuid derives it from ANDROID_ID, or from telephony identifiers when ANDROID_ID
 * equals the one fixed value checked there.
 */
package apms;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.view.Display;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public abstract class DeviceInfo {
    public static boolean isEnabled(){
        return true;
    }

    /**
     * Returns "Y" whenever exec of su starts without throwing and "N" on any exception; the
     * started process's result is not read.
     */
    public static String isRooted() {
        try {
            Runtime.getRuntime().exec("su");
            return "Y";
        } catch (Exception e) {
            return "N";
        }
    }

    /**
     * A stored id longer than one character after trimming counts as present and is kept. The
     * property is trimmed and compared with "N", so only an explicit N turns generation off and a
     * missing property allows it. Returns true only when a new id was written.
     */
    public static boolean refreshUuid(Context context) {

        String strNewUUID = "";
        String strOldUUID = ApmsSettings.getUniqueId(context);
        if (strOldUUID.trim().length() > 1) {
            ApmsLog.logDebug("strOldUUID is exists, strOldUUID : " + strOldUUID);
            return false;
        }
        String enable_ApmsUUID = ApmsProperties.getProperty(context, "enable_ApmsUUID");
        if (enable_ApmsUUID.trim().equals("N")) {
            return false;
        }
        strNewUUID = generateUuid(context);
        if (strOldUUID.equals(strNewUUID)) {
            return false;
        }
        ApmsLog.logDebug("ChangeNewUUID : " + strNewUUID);
        ApmsSettings.setUniqueId(context, strNewUUID);
        return true;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false; // Initial Value
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo Network = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Null if this network type does not exist on the device.
        if (Network != null && Network.isConnectedOrConnecting()) {
            isConnected = true;
        }
        return isConnected;
    }

    public static boolean isWifiConnected(Context context) {
        boolean isConnected = false; // Initial Value
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo Network = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (Network.isConnectedOrConnecting()) {
            isConnected = true;
        }
        return isConnected;
    }


    /**
     * nameUUIDFromBytes builds a name-based UUID from the UTF-8 bytes of ANDROID_ID, so the same
     * ANDROID_ID gives the same id on every call.
     */
    public static String generateUuid(Context context) {

        String strDeviceUUID = "";
        StringBuilder sb = new StringBuilder();

        String strAndroidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        try {
            if ("9774d56d682e549c".equals(strAndroidId)) {
                ApmsLog.logInfo("Not Support Devices Create androidID");
                strDeviceUUID = generateUuidFromTelephony(context);
            } else {
                UUID deviceUuid = UUID.nameUUIDFromBytes(strAndroidId.getBytes("utf8"));

                if (deviceUuid == null) {
                    return "";
                }
                int strLen = (36 - deviceUuid.toString().length());
                sb.append(deviceUuid.toString());

                // 36자리가 되도록 "0"으로 채움
                for (int i = 0; i < strLen; i++) {
                    sb.append("0");
                }
                strDeviceUUID = sb.toString();
            }
        } catch (UnsupportedEncodingException e) {
            e.getStackTrace();
        }
        return strDeviceUUID;
    }

    /**
     * Builds a UUID from hash codes: the ANDROID_ID hash forms the most significant 64 bits, and
     * the device id hash shifted into the upper 32 bits, OR'd with the SIM serial hash, forms the
     * least significant 64. A null device id or serial becomes the text "null" through the string
     * concatenation, so it still hashes.
     */
    public static String generateUuidFromTelephony(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice = "" + tm.getDeviceId();
        final String tmSerial = "" + tm.getSimSerialNumber();
        final String strAndroidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(strAndroidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

        int strLen = (36 - deviceUuid.toString().length());
        StringBuilder sb = new StringBuilder();
        sb.append(deviceUuid.toString());

        // 36자리가 되도록 "0"으로 채움
        for (int i = 0; i < strLen; i++) {
            sb.append("0");
        }

        return sb.toString();
    }

    /**
     * Returns "unknown" only when the package lookup throws; versionName can itself be null when
     * the app declares none.
     */
    public static String getAppVersion(Context context) {
        PackageInfo pi;
        String version = "unknown";
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }


    /**
     * Index 0 holds the width and index 1 the height, both in pixels of the default display.
     */
    public static int[] getScreenSize(Activity activity) {
        int[] size = new int[2];
        Display display = activity.getWindowManager().getDefaultDisplay();
        size[0] = display.getWidth();
        size[1] = display.getHeight();
        return size;
    }

    public static String getOsVersion() {
        String strVersion = "";
        try {
            Build.VERSION vers = new Build.VERSION();
            strVersion = vers.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strVersion;
    }
}
