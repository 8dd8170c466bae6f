/*
 * Reads string settings from the apms.properties asset, reloading the whole file into the shared
 * static Properties on every getProperty call; both methods lock the class, so a reload never
 * interleaves with a lookup.
 */
package apms;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class ApmsProperties {
    public static Properties properties;

    public static synchronized String getProperty(Context context, String strKey) {
        loadProperties(context);
        String value = properties.getProperty(strKey);
        if (StringUtil.isBlank(value)) {
            value = "";
        }
        return value;
    }

    public static synchronized void loadProperties(Context context) {
        try {
            properties = new Properties();
            InputStream inputStream = context.getAssets().open("apms.properties");
            properties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            // If the asset cannot be opened, properties stays as the fresh empty table, so every
            // lookup then returns the empty string.
            e.printStackTrace();
        }
    }
}
