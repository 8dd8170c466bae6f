package kr.co.garletia.host.push;

import android.content.SharedPreferences;
import android.provider.Settings;
import java.lang.reflect.Field;
import kotlin.Lazy;
import network.RequestManager;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The device's part before each run's app starts, which Robolectric does not play: every run is a
 * new process of the app. Robolectric makes a new Application for each test but keeps the loaded
 * classes, so the process-wide singletons would carry the last run's context and state (the push
 * SDK's popup settings, databases and manager state, the member's store) into the next; they are cleared
 * here, before the application is made, since K7Application.onCreate starts push at once. The
 * device's ANDROID_ID (the one AppHost.prepareDevice sets) is set here too: the registration that
 * the start begins reads it on its own thread straight away. Robolectric finds this class through
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
public final class NewProcess implements TestEnvironmentLifecyclePlugin {

    /** The push SDK's singletons, as class and static field. */
    private static final String[][] SINGLETONS = {
        {"kr.co.garletia.domain.push.PushManager", "instance"},
        {"com.valtarel.sdk.APMS", "instance"},
        {"com.valtarel.sdk.APMS", "popup"},
        {"app.storage.MessageDb", "instance"},
        {"app.storage.TasDatabase", "instance"},
        {"com.valtarel.sdk.push.mqtt.MqttManager", "instance"},
        {"com.valtarel.sdk.push.mqtt.MqttManager", "connection"},
        {"com.valtarel.sdk.push.PushPopupActivity", "currentActivity"},
        {"network.RequestManager", "instance"},
    };

    @Override
    public void onSetupApplicationState() {
        // Every run gets this same fixed ANDROID_ID, where each device has its own.
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        PushHost.newProcess();
        // The last process's device registrations end first: each would make the singletons below
        // again, with the last run's context, once they were cleared.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("DeviceCert:request")) {
                try {
                    thread.join(10_000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        // LoginManager's encrypted store is made once, from the application of its first use, and
        // kept in a final field: a new process's store starts empty, so the last run's is emptied.
        try {
            Field store = Class.forName("login.LoginManager", false, NewProcess.class.getClassLoader())
                .getDeclaredField("encryptedPrefsLazy");
            store.setAccessible(true);
            Lazy<?> made = (Lazy<?>) store.get(null);
            if (made.isInitialized()) ((SharedPreferences) made.getValue()).edit().clear().commit();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no store login.LoginManager.encryptedPrefsLazy", e);
        }
        // Only these fields and the login store are reset; in a real new process every static
        // field of every class starts over, so any singleton missing from this list keeps the last
        // run's state.
        for (String[] singleton : SINGLETONS) {
            try {
                Field field = Class.forName(singleton[0], false, NewProcess.class.getClassLoader())
                    .getDeclaredField(singleton[1]);
                field.setAccessible(true);
                // The last process's Volley queue stops with it, calls still waiting on their servers too;
                // none of their answers reaches the next run.
                if (field.get(null) instanceof RequestManager) {
                    ((RequestManager) field.get(null)).getRequestQueue().cancelAll(request -> true);
                    ((RequestManager) field.get(null)).getRequestQueue().stop();
                }
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no singleton " + singleton[0] + "." + singleton[1], e);
            }
        }
    }
}
