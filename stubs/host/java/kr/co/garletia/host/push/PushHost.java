package kr.co.garletia.host.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import java.util.function.BooleanSupplier;
import kr.co.garletia.host.AppHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's part in push that the lead's AppHost does not play: it runs the main looper while
 * the push SDK's calls go to the servers and back (their answers come on the main thread), and it
 * runs the services that the app has started, as the system would.
 */
public final class PushHost {

    private PushHost() {
    }

    /**
     * Starts the app as the device does (AppHost.launch) and waits until it has registered with the
     * push server and sent its push settings after the push login; gives the device as the server
     * holds it.
     */
    public static PushServer.Device launchAndRegister(AppHost host) {
        host.launch();
        until("the push settings sent after the login",
            () -> host.push.device() != null && host.push.device().requests.contains("setConfig.m"));
        return host.push.device();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("waited 10 s for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts each service that the app has asked to start, in order; returns how many. */
    @SuppressWarnings("unchecked")
    public static int runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, ++count);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no service " + intent.getComponent(), e);
            }
        }
        return count;
    }
}
