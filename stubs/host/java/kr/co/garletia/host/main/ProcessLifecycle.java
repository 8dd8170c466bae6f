package kr.co.garletia.host.main;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Stands for the device's process lifecycle (what ProcessLifecycleOwnerInitializer sets going),
 * which Robolectric does not start, for it creates no manifest providers: the process is created,
 * comes to the foreground when its first activity has started, and a run may send it to the
 * background and bring it back. ProcessLifecycleOwner is one for the JVM: end() leaves it created.
 */
public final class ProcessLifecycle {

    private final LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();

    public ProcessLifecycle(Application app) {
        process.setCurrentState(Lifecycle.State.CREATED);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // The process only ever reaches STARTED here, on the first activity's start; the real
            // ProcessLifecycleOwner also moves to RESUMED and PAUSED with its activities and stops
            // on its own after the last one stops, while here only background() stops it.
            @Override public void onActivityPostStarted(Activity activity) {
                if (process.getCurrentState() == Lifecycle.State.CREATED) foreground();
            }
            @Override public void onActivityCreated(Activity activity, Bundle state) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    public void foreground() {
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    public void background() {
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    public void end() {
        process.setCurrentState(Lifecycle.State.CREATED);
    }
}
