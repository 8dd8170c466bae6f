package kr.co.garletia.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import kr.co.garletia.host.contact.ContactsProvider;
import kr.co.garletia.host.push.PushServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowActivity;
import com.teltevio.stonepass.libstonepass_sdk.utils.Utils;
import kr.co.garletia.host.login.DeviceTrust;
import kr.co.garletia.host.login.LoginServer;
import kr.co.garletia.host.integrity.IntegrityServer;
import kr.co.garletia.host.shield.InstalledApk;
import kr.co.garletia.host.shield.XasServer;
import storage.StorageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, which a device plays: it launches the app's launcher activity from the manifest,
 * starts each activity that an activity asks for, hands a finished activity's result back to the one
 * that asked for it, and runs the main looper in between. It starts no activity by name: they come
 * from the manifest and from what the activities ask. Before the start it prepares what a device
 * and a run hold (see prepareDevice).
 */
public final class AppHost {

    /** Every activity the host has started, in order; the last live one is on screen. */
    public final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** The app's backend, on localhost. */
    public BackendServer backend;
    /** The integrity server, on localhost, with this app registered. */
    public IntegrityServer integrity;

    /** The push SDK's server, with its MQTT broker, on the ports that apms.properties names. */
    public PushServer push;
    /** The sign-in service that the login SDK calls, on localhost over HTTPS. */
    public LoginServer login;

    /** The application (one a test) whose device the app's storage singleton belongs to. */
    private static Application device;

    public AppHost() {
        // a fresh device for each test: the app's storage singleton outlives a test in Robolectric's sandbox
        if (device != application()) StorageManager.setInstance(null);
        device = application();
    }

    /** The app shield's server, on localhost. */
    public XasServer shield;

    public Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the manifest's launcher activity and follows what it starts until the screen is still. */
    public Activity launch() {
        Application app = application();
        prepareDevice();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new IllegalStateException("the manifest names no launcher activity");
        start(launch);
        settle();
        return top();
    }

    /**
     * What the device and the run hold before the app starts: a key store, the device's id, and the
     * servers the app talks to, with the app's server setting pointing at them.
     */
    public void prepareDevice() {
        AndroidKeyStoreProvider.install();
        // Under native graphics, Robolectric's native runtime sets up its JNI class table from the
        // thread that first needs it, through one JNIEnv: two image decodes on two threads (the
        // card tab's) can race there and abort the process. A device's runtime has that table from
        // its start, so it is set up here, once, on the main thread, with one decode.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            try {
                File empty = File.createTempFile("empty", ".png");
                try (FileInputStream in = new FileInputStream(empty)) {
                    BitmapFactory.decodeFileDescriptor(in.getFD());
                }
                empty.delete();
            } catch (IOException e) {
                throw new IllegalStateException("no empty file to decode", e);
            }
        }
        Settings.Secure.putString(application().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The app as installed from a signed APK, which the shield's check reads.
        InstalledApk.install(application());
        // The device's contacts, empty until a run adds some.
        ContactsProvider.install();
        // The installed app's signature, whose hash is the facet id that the sign-in service trusts.
        PackageInfo installed = shadowOf(application().getPackageManager()).getInternalMutablePackageInfo(application().getPackageName());
        if (installed.signatures == null || installed.signatures.length == 0) {
            installed.signatures = new Signature[] {new Signature(application().getPackageName().getBytes(StandardCharsets.UTF_8))};
        }
        if (backend == null) {
            try {
                backend = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException("the backend stand-in did not start", e);
            }
        }
        StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "serverUrl", backend.url());
        if (push == null) {
            try {
                push = PushServer.start();
            } catch (IOException e) {
                throw new IllegalStateException("the push server stand-in did not start", e);
            }
        }
        if (integrity == null) {
            try {
                integrity = new IntegrityServer();
                registerApp(integrity);
            } catch (IOException e) {
                throw new IllegalStateException("the integrity stand-in did not start", e);
            }
        }
        DeviceTrust.install("integrity", integrity.certificate());
        StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "appIronServiceId", integrity.serviceId());
        if (login == null) {
            try {
                login = new LoginServer(0);
            } catch (IOException e) {
                throw new IllegalStateException("the login server stand-in did not start", e);
            }
        }
        DeviceTrust.install("login", login.certificate());
        login.trustedFacets.add(Utils.getFacetId(application()));
        StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "ssoServerUrl", login.url());
        if (shield == null) {
            try {
                shield = new XasServer();
            } catch (IOException e) {
                throw new IllegalStateException("the app shield's stand-in did not start", e);
            }
        }
        StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "xasServerUrl", shield.url());
    }

    /** Registers the installed app with the integrity server: its package, version and signing certificate. */
    private void registerApp(IntegrityServer server) {
        try {
            PackageInfo info = application().getPackageManager()
                .getPackageInfo(application().getPackageName(), PackageManager.GET_SIGNATURES);
            StringBuilder hex = new StringBuilder();
            if (info.signatures != null && info.signatures.length > 0) {
                for (byte b : MessageDigest.getInstance("SHA-256").digest(info.signatures[0].toByteArray())) {
                    hex.append(String.format("%02x", b));
                }
            }
            server.register(info.packageName, info.versionName, hex.toString());
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            throw new IllegalStateException("the app is not installed", e);
        }
    }

    /** Stops the servers. */
    public void close() {
        if (backend != null) backend.close();
        if (shield != null) shield.close();
        if (push != null) push.close();
        if (login != null) login.close();
        if (integrity != null) {
            try {
                integrity.close();
            } catch (IOException ignored) {
                // already stopped
            }
        }
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
    }

    /**
     * Runs the main looper, then starts what the live activities asked for and delivers the results
     * of those that finished, until nothing is left to do and background threads post nothing more
     * for a while (or a bound of rounds is reached).
     */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean acted = false;
            for (ActivityController<? extends Activity> c : new ArrayList<>(started)) {
                Activity activity = c.get();
                ShadowActivity.IntentForResult forResult;
                while ((forResult = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                    if (firstSight(forResult.intent) && isOwnActivity(forResult.intent)) {
                        children.add(new Pending(activity, start(forResult.intent), forResult.requestCode));
                        acted = true;
                    }
                }
            }
            Intent next;
            while ((next = shadowOf(application()).getNextStartedActivity()) != null) {
                if (firstSight(next) && isOwnActivity(next)) {
                    start(next);
                    acted = true;
                }
            }
            for (Pending p : new ArrayList<>(children)) {
                if (p.child.isFinishing()) {
                    ShadowActivity child = shadowOf(p.child);
                    shadowOf(p.parent).receiveResult(
                        new Intent().setComponent(p.child.getComponentName()),
                        child.getResultCode(), child.getResultIntent());
                    for (ActivityController<? extends Activity> c : started) {
                        // the parent comes back on screen, as on a device
                        if (c.get() == p.parent && !p.parent.isFinishing()) c.pause().resume();
                    }
                    children.remove(p);
                    acted = true;
                }
            }
            if (!acted && !awaitMainLooperWork()) return;
        }
    }

    /** The starts seen once, by identity: Robolectric lists each start twice, as started and as started for a result. */
    private final java.util.Set<Intent> handled = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** Whether settle() sees this start for the first time (its second listing is passed over). */
    private boolean firstSight(Intent intent) {
        if (handled.remove(intent)) return false;
        handled.add(intent);
        return true;
    }

    /** How long settle() waits, once no background thread is busy, for work posted to the main looper. */
    public long quietMillis = 300;

    /** The longest settle() waits for busy background threads (network calls, AsyncTasks). */
    public long busyMillis = 30000;

    /**
     * Waits for background threads (network calls, AsyncTasks) to post work to the main looper: as
     * long as one of them is busy, up to busyMillis; once none is, up to quietMillis. True when work
     * came.
     */
    private boolean awaitMainLooperWork() {
        long start = System.currentTimeMillis();
        long quietSince = start;
        while (true) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) return true;
            long now = System.currentTimeMillis();
            if (backgroundBusy()) {
                quietSince = now;
                if (now - start > busyMillis) return false;
            } else if (now - quietSince > quietMillis) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Whether an AsyncTask or a coroutine worker of the app is running. */
    private static boolean backgroundBusy() {
        if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
            return true;
        }
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (t.getName().startsWith("DefaultDispatcher-worker") && t.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    private boolean isOwnActivity(Intent intent) {
        return intent.getComponent() != null
            && application().getPackageName().equals(intent.getComponent().getPackageName());
    }

    private static final class Pending {
        final Activity parent;
        final Activity child;
        final int requestCode;

        Pending(Activity parent, Activity child, int requestCode) {
            this.parent = parent;
            this.child = child;
            this.requestCode = requestCode;
        }
    }

    private final List<Pending> children = new ArrayList<>();

    /** The activity on screen: the last one started that has not finished. */
    public Activity top() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing()) return a;
        }
        return started.isEmpty() ? null : started.get(started.size() - 1).get();
    }

    /** The shown views, one a line, indented by depth, with their texts. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, 0, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        if (view instanceof TextView) out.append(" \"").append(((TextView) view).getText()).append('"');
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), depth + 1, out);
        }
    }

    /** Draws the view into a PNG file. */
    public static File draw(View view, File file) throws IOException {
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
