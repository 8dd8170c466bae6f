package kr.co.garletia.host.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import kr.co.garletia.host.AppHost;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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

    /**
     * The services that the app has started and that have not stopped, by class: the system hands
     * each start command to the running instance of its service.
     */
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    /**
     * Hands each start command that the app has sent, in order, to the running instance of its
     * service, which is created first where none runs; returns how many.
     */
    @SuppressWarnings("unchecked")
    public static int runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        int count = 0;
        Intent intent;
        // Started services run only when this is called; on a device the system starts them by
        // itself, on the main thread, soon after startService.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = running(name) ? running.get(name) : null;
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("no service " + intent.getComponent(), e);
                }
                running.put(name, service);
            }
            // The startId here counts this call's commands across all services, from 1; Android
            // numbers each service's start commands on its own and keeps counting from one call to
            // the next.
            service.withIntent(intent).startCommand(0, ++count);
        }
        return count;
    }

    /**
     * Whether the app's service of that class runs. One that has stopped itself, or that the app
     * has stopped, is destroyed, as the system does.
     */
    public static boolean running(String name) {
        Intent stopped;
        while ((stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            stop(stopped.getComponent().getClassName());
        }
        if (running.containsKey(name) && shadowOf(running.get(name).get()).isStoppedBySelf()) stop(name);
        return running.containsKey(name);
    }

    private static void stop(String name) {
        ServiceController<? extends Service> service = running.remove(name);
        if (service != null) service.destroy();
    }

    /** A new process runs none of the last one's services. */
    static void newProcess() {
        running.clear();
    }
}
