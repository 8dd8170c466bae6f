/*
 * Central accessor for SDK settings drawn from three stores: the key/value table behind ApmsStore,
 * the apms.properties asset through ApmsProperties, and the app's manifest meta-data through
 * PackageManager, with a few values also mirrored into SharedPreferences through PrefsHelper.
 * Several getters check a stored switch first and read the stored value only when it is exactly
 * "Y", falling back to the asset property otherwise. Most methods catch exceptions and return an
 * empty string, zero or an empty array instead of failing. It also holds helpers for reverse
 * geocoding, a timestamped JSON message, wrapping asset scripts and JSON arrays kept in
 * preferences.
 */
package apms;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ApmsSettings {

    /**
     * A stored app_key_check of exactly "Y" selects the stored app_key; any other value, including
     * the empty string ApmsStore returns for a missing row, reads the asset property instead.
     */
    public static String getAppKey(Context context) {
        String appKey = "";
        try {
            if ("Y".equals(ApmsStore.getConfigValue(context, "app_key_check"))) {
                appKey = ApmsStore.getConfigValue(context, "app_key");
            } else {
                appKey = ApmsProperties.getProperty(context, "app_key");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appKey;
    }

    /**
     * Returns the package name when the application info lookup throws, otherwise the label from
     * PackageManager, which is a CharSequence cast rather than converted to String.
     */
    public static String getAppName(Context context) {
        String appName = "";
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return context.getPackageName();
        } catch (final Throwable tr) {
            return context.getPackageName();
        }
        if (appInfo != null) {
            appName = (String) pm.getApplicationLabel(appInfo);
        } else {
            appName = context.getPackageName();
        }
        return appName;
    }

    public static String getImageContentText(Context context) {
        String apmsNotiContent = "";
        try {
            PackageManager pm = context.getPackageManager();
            // GET_META_DATA is needed for appInfo.metaData to be filled; the result is the trimmed
            // text of APMS_NOTI_CONTENT or the empty default.
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // Throws NullPointerException when there is no meta-data or no such key. That
            // exception is caught here, so the empty default is returned.
            Object notiContent = bundle.get("APMS_NOTI_CONTENT");
            apmsNotiContent = notiContent.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apmsNotiContent;
    }

    public static String getCustId(Context context) {
        return ApmsStore.getConfigValue(context, "cust_id");
    }

    /**
     * Unlike most settings here, this value lives only in SharedPreferences under
     * pref_devicecert_status and not in the ApmsStore table.
     */
    public static void setDeviceCertStatus(Context context, String devicecertStatus) {

        PrefsHelper prefs = new PrefsHelper(context);
        prefs.putString("pref_devicecert_status", devicecertStatus);
    }

    /**
     * An unset preference reads as the empty string through PrefsHelper.getString.
     */
    public static String getDeviceCertStatusValue(Context context) {

        PrefsHelper prefs = new PrefsHelper(context);
        return prefs.getString("pref_devicecert_status");
    }

    /**
     * Writes the key to both the ApmsStore table and preferences; getEncKey reads only the table
     * copy.
     */
    public static void setEncKey(Context context, String encKey) {
        ApmsStore.setConfigValue(context, "enc_key", encKey);
        PrefsHelper prefs = new PrefsHelper(context);
        prefs.putString("pref_enc_key", encKey);
    }

    public static String getEncKey(Context context) {
        return ApmsStore.getConfigValue(context, "enc_key");
    }

    public static String getGcmProjectId(Context context) {
        return ApmsProperties.getProperty(context, "gcm_project_id");
    }

    public static void setDenyFlag(Context context, String denyFlag) {
        ApmsStore.setConfigValue(context, "app_deny_flag", denyFlag);
    }

    public static String getDenyFlag(Context context) {
        return ApmsStore.getConfigValue(context, "app_deny_flag");
    }

    public static void setRegistrationId(Context context, String registrationId) {
        ApmsStore.setConfigValue(context, "registration_id", registrationId);
    }

    public static String getRegistrationIdValue(Context context) {
        return ApmsStore.getConfigValue(context, "registration_id");
    }

    /**
     * Reads an integer meta-data entry; a missing bundle or key makes the Integer unboxing throw
     * NullPointerException and a non-integer value throws ClassCastException, both caught so 0 is
     * returned.
     */
    public static int getSmallIconId(Context context) {
        int apmsSetIcon = 0;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            apmsSetIcon = (Integer) bundle.get("APMS_SET_ICON");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apmsSetIcon;
    }

    /**
     * Same lookup as getSmallIconId for APMS_SET_LARGE_ICON; any failure returns the 0 default
     * straight from the catch.
     */
    public static int getLargeIconId(Context context) {
        int apmsSetLargeIcon = 0;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            apmsSetLargeIcon = (Integer) bundle.get("APMS_SET_LARGE_ICON");
        } catch (Exception e) {
            return apmsSetLargeIcon;
        }
        return apmsSetLargeIcon;
    }

    public static void setLicenseFlag(Context context, String license) {
        ApmsStore.setConfigValue(context, "license_flag", license);
    }

    public static String getLicenseFlagValue(Context context) {
        return ApmsStore.getConfigValue(context, "license_flag");
    }

    /**
     * Reverse-geocodes one address into up to three strings in order: locality, sub-locality,
     * thoroughfare. The return inside finally hands back the array even when geocoding throws, and
     * discards whatever was thrown; a failure partway leaves only the entries already added, and
     * an empty or null result list gives an empty array.
     */
    public static JSONArray getLocationInfo(Context context, double lat, double lon) {

        Geocoder gcoder = new Geocoder(context, Locale.getDefault());
        List<Address> address = null;
        JSONArray arr = new JSONArray();
        String city = "";
        String region;
        String road;
        try {
            address = gcoder.getFromLocation(lat, lon, 1);

            // Each missing part takes the value of the one before it, so locality "A", no
            // sub-locality and thoroughfare "B" produce ["A","A","B"]; with no locality at all the
            // first entry is "".
            if (address.size() > 0) {
                if (address.get(0).getLocality() != null)
                    city = address.get(0).getLocality();
                if (city != null) {
                    arr.put(city);
                } else {
                    arr.put("");
                }

                // 값이 없으면 앞 항목의 값을 그대로 사용
                region = city;
                if (address.get(0).getSubLocality() != null)
                    region = address.get(0).getSubLocality();
                if (region != null) {
                    arr.put(region);
                } else {
                    arr.put("");
                }

                road = region;
                if (address.get(0).getThoroughfare() != null)
                    road = address.get(0).getThoroughfare();
                if (road != null) {
                    arr.put(road);
                } else {
                    arr.put("");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return arr;
        }
    }

    /**
     * Result looks like {"msgId": msgId, "workday": current Seoul time as yyyyMMddkkmmss}; null is
     * returned only if a put throws.
     */
    public static JSONObject buildWorkdayMessage(String msgId) {

        JSONObject message = new JSONObject();

        try {
            message.put("msgId", msgId);
            message.put("workday", DateUtils.getCurrentTimestamp());
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True only for a stored notiorpopup_setting of exactly "Y"; a missing row reads as "" and
     * gives false.
     */
    public static Boolean isToastMode(Context context) {
        if (("Y").equals(ApmsStore.getConfigValue(context, "notiorpopup_setting"))
        ) {
            return true;
        }
        return false;
    }

    public static int getNotiSoundId(Context context) {
        int apmsSetSound = 0;
        try {

            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            apmsSetSound = (Integer) bundle.get("APMS_SET_NOTI_SOUND");
        } catch (Exception e) {
            return apmsSetSound;
        }

        return apmsSetSound;
    }

    /**
     * Same rule as isToastMode, applied to the stored ispopup_activity value.
     */
    public static Boolean isForegroundPopupOnly(Context context) {
        if (("Y").equals(ApmsStore.getConfigValue(context, "ispopup_activity"))) {
            return true;
        }
        return false;
    }

    public static String getPrivateFlag(Context context) {
        return ApmsStore.getConfigValue(context, "private_flag");
    }

    public static String getPrivateProtocol(Context context) {
        return ApmsStore.getConfigValue(context, "private_protocol");
    }

    /**
     * ApmsProperties already turns a missing or blank value into "", so that case becomes "N"
     * here; any other text is returned untrimmed.
     */
    public static String getMqttFlag(Context context) {
        String mqttFlag = "N";
        try {
            mqttFlag = ApmsProperties.getProperty(context, "mqtt_flag");
            if (mqttFlag == null || mqttFlag.equals("")) {
                mqttFlag = "N";
            }
        } catch (Exception e) {
            e.printStackTrace();
            mqttFlag = "N";
        }
        return mqttFlag;
    }

    /**
     * Two switches pick one of four sources: mqtt_server_check "Y" reads stored URLs, anything
     * else reads asset properties, and private_protocol "S" picks the SSL URL, anything else the
     * TCP one. For example, check "Y" with protocol "T" reads stored mqtt_server_tcp_url. The
     * stored keys and the property keys order their words differently, so each pair must be set
     * under its own names.
     */
    public static String getMqttServerUrl(Context context) {
        String url = "";
        try {
            String protocol = getPrivateProtocol(context);

            if (("Y").equals(ApmsStore.getConfigValue(context, "mqtt_server_check"))) {
                if (("S").equals(protocol)) {
                    url = ApmsStore.getConfigValue(context, "mqtt_server_ssl_url");
                } else {
                    url = ApmsStore.getConfigValue(context, "mqtt_server_tcp_url");
                }
            } else {
                if (("S").equals(protocol)) {
                    url = ApmsProperties.getProperty(context, "mqtt_server_url_ssl");
                } else {
                    url = ApmsProperties.getProperty(context, "mqtt_server_url_tcp");
                }
            }

            if (url == null || url.equals("")) {
                url = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            url = "";
        }
        return url;
    }

    /**
     * api_server_check "Y" selects the stored server_url, otherwise the api_server_url property; a
     * null or failed lookup yields "".
     */
    public static String getServerUrl(Context context) {
        String url = "";
        try {

            if (("Y").equals(ApmsStore.getConfigValue(context, "api_server_check"))) {
                url = ApmsStore.getConfigValue(context, "server_url");
            } else {
                url = ApmsProperties.getProperty(context, "api_server_url");
            }

            if (url == null || url.equals("")) {
                url = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            url = "";
        }
        return url;
    }

    public static void setTrackFlag(Context context, String trackFlag) {
        ApmsStore.setConfigValue(context, "app_track_flag", trackFlag);
    }

    public static String getTrackFlag(Context context) {
        return ApmsStore.getConfigValue(context, "app_track_flag");
    }

    public static void setUniqueId(Context context, String strUniqueId) {
        ApmsStore.setConfigValue(context, "unique_id", strUniqueId);
    }

    public static String getUniqueId(Context context) {
        return ApmsStore.getConfigValue(context, "unique_id");
    }

    /**
     * Mirrors the id into preferences as pref_app_user_id; getUserId reads only the table copy.
     */
    public static void setUserId(Context context, String strUserId) {
        ApmsStore.setConfigValue(context, "app_user_id", strUserId);
        PrefsHelper prefs = new PrefsHelper(context);
        prefs.putString("pref_app_user_id", strUserId);
    }

    public static String getUserId(Context context) {
        return ApmsStore.getConfigValue(context, "app_user_id");
    }

    public static void setSdkLockFlag(Context context, String sdkLockFlag) {
        ApmsStore.setConfigValue(context, "sdk_lock_flag", sdkLockFlag);
    }

    public static String getSdkLockFlag(Context context) {
        return ApmsStore.getConfigValue(context, "sdk_lock_flag");
    }

    public static String getNotiColor(Context context) {
        String apmsNotiBack = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            Object notiBack = bundle.get("APMS_NOTI_BACK");
            // A missing entry throws NullPointerException, which is caught here and leaves the empty default.
            apmsNotiBack = notiBack.toString().trim();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return apmsNotiBack;
    }

    /**
     * Flags 0 suffice because targetSdkVersion is a plain field of ApplicationInfo; a failed
     * lookup leaves 0.
     */
    public static int getTargetSdkVersion(Context context) {
        int version = 0;
        try {
            version = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Reads the asset in one read sized by available(), decodes it with the platform default
     * charset, and wraps it in script tags unless they are already there: the opening tag is added
     * only when "<script" is absent and the closing tag only when "</script>" is absent. For
     * example, x=1; becomes <script type="text/javascript">x=1;</script>. An IOException returns
     * the empty string.
     */
    public static String loadScriptAsset(Context context, String filename) {

        StringBuilder strBuilder = null;
        try {
            AssetManager assetManager = context.getAssets();
            InputStream is = null;
            is = assetManager.open(filename);

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // The 50 extra characters of capacity cover the two added tags, which together take
            // 40.
            strBuilder = new StringBuilder(size + 50);
            if (new String(buffer).indexOf("<script") < 0) {
                strBuilder.insert(0, "<script type=\"text/javascript\">");
            }
            strBuilder.append(new String(buffer).toString());
            if (strBuilder.lastIndexOf("</script>") < 0) {
                strBuilder.append("</script>");
            }
        } catch (IOException e) {
            e.printStackTrace();
            strBuilder = new StringBuilder();
        }
        return strBuilder.toString();
    }

    /**
     * A missing key reads as "", which JSONArray rejects, so both an absent and a malformed stored
     * value give a new empty array; the stored text is left unchanged.
     */
    public static JSONArray getPrefJsonArray(Context context, String key) {
        PrefsHelper prefs = new PrefsHelper(context);

        String value = prefs.getString(key);
        JSONArray array = null;
        try {
            array = new JSONArray(value);
        } catch (Exception e) {
            array = new JSONArray();
        }

        return array;
    }

    /**
     * Read, append, write back: an empty stored value starts a new array, the value is added at
     * the end and the whole array is committed as text. Malformed stored text throws before the
     * write and the exception is dropped, so nothing is stored in that case.
     */
    public static void appendPrefJsonArray(Context context, String key, Object value) {
        PrefsHelper prefs = new PrefsHelper(context);

        String json = prefs.getString(key);
        JSONArray array = null;
        try {
            if ("".equals(json)) {
                array = new JSONArray();
            } else {
                array = new JSONArray(json);
            }
            array.put(value);

            prefs.putString(key, array.toString());
        } catch (Exception e) {
        }
    }
}
