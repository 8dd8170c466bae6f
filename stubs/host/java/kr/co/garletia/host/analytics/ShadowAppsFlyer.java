package kr.co.garletia.host.analytics;

import android.content.Context;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands for AppsFlyer's delivery of in-app events to its server (none can be had here): the
 * instance AppsFlyerLib.getInstance() gives keeps each event logged through it, with its values.
 */
@Implements(className = "com.appsflyer.internal.AFa1aSDK")
public class ShadowAppsFlyer {

    /** One logged event: its name and values. */
    public static final class Logged {
        public final String name;
        public final Map<String, Object> values;

        Logged(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    public static final List<Logged> events = new ArrayList<>();

    @Implementation
    protected void logEvent(Context context, String eventName, Map<String, Object> values, AppsFlyerRequestListener listener) {
        events.add(new Logged(eventName, values));
    }

    @Resetter
    public static void reset() {
        events.clear();
    }
}
