/*
 * Supplies values for the TAS settings: channel key, server URL and image name from the
 * apms.properties asset, a locale tag and network operator name from the device, and a
 * process-wide random UUID. getChannelKey prefers the tas_channel_key property and reads the
 * stored ApmsStore value only when the property is blank. Failures in the property getters become
 * empty strings.
 */
package apms;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

public abstract class TasConfig {
    public static String uuid = null;
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String getChannelKey(Context context) {
        String channelKey = "";
        try {
            channelKey = ApmsProperties.getProperty(context, "tas_channel_key");
            if (StringUtil.isBlank(channelKey)) {
                channelKey = ApmsStore.getConfigValue(context, "tas_channel_key");
            }

        } catch (Exception e) {
            e.printStackTrace();
            channelKey = "";
        }

        return channelKey;
    }

    public static String getLocaleTag(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        // Produces language-country, such as "en-US"; a locale with no country gives a trailing
        // hyphen, as in "en-".
        return locale.getLanguage() + "-" + country;
    }

    /**
     * Created on first call and then kept in the static field, so later calls return the same
     * value for the rest of the process.
     */
    public static String getUuid() {
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    public static String getTasServerUrl(Context context) {
        String url = "";
        try {
            url = ApmsProperties.getProperty(context, "tas_server_url");
            if (url == null || url.equals("")) {
                url = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            url = "";
        }
        return url;
    }

    public static String getImageName(Context context) {
        String imageName = "";
        try {
            imageName = ApmsProperties.getProperty(context, "tas_image_name");
            if (imageName == null || imageName.equals("")) {
                imageName = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            imageName = "";
        }
        return imageName;
    }

    public static String getNetworkOperatorName(Context context) {
        // A null operator name becomes "none"; an empty name is returned as it is.
        String operatorName = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        if (operatorName == null) {
            operatorName = "none";
        }
        return operatorName;
    }
}
