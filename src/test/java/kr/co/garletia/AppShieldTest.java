/*
 * Checks XecureAppShield and its session check against the shield server held by AppHost.
 * registerApp records the app on that server as the device reports it: package name, version name
 * and the SHA-256 of its first signing certificate. Once it runs, the shield's verdict changes
 * from not registered to 0. Page-driven checks go through the main page's JsBridge and are read
 * back from the last JavaScript the WebView evaluated. The rooting check uses a temporary folder
 * as the device's root.
 */
package kr.co.garletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import app.web.JsBridge;
import com.nortevia.xas.CheckSecureSession;
import com.nortevia.xas.XecureAppShield;
import java.io.File;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Objects;
import kr.co.garletia.domain.device.SecureManager;
import kr.co.garletia.domain.utils.Utility;
import kr.co.garletia.host.AppHost;
import kr.co.garletia.host.shield.ShadowRootDetector;
import kr.co.garletia.host.shield.XasServer;
import kr.co.garletia.present.webview.HybridWebView;
import kr.co.garletia.repository.K7Application;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app shield and the page's security check: XecureAppShield's checks against the shield
 * server's stand-in, with the app installed from an APK signed as the device reports it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShieldTest {

    /**
     * A field initializer, so JUnit's new instance per test gives each test its own host, which
     * tearDown closes.
     */
    private final AppHost host = new AppHost();

    /** The device's file system, for a device with its own system files. */
    @Rule
    public final TemporaryFolder device = new TemporaryFolder();

    @After
    public void tearDown() {
        host.close();
    }

    /** Registers the app on the shield's server as the device holds it: id, version, certificate's SHA-256. */
    private void registerApp() throws Exception {
        Application app = host.application();
        byte[] certificate = app.getPackageManager()
            .getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
        StringBuilder hash = new StringBuilder();
        // Lower-case hex, two digits per byte. %02x on a byte treats negative values as unsigned,
        // so -1 becomes ff and 10 becomes 0a, giving 64 characters in all.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(certificate)) hash.append(String.format("%02x", b));
        host.shield.register(app.getPackageName(), Utility.INSTANCE.getAppVersionName(app), hash.toString());
    }

    /** Calls a bridge command from the page's thread and waits for the page's answer. */
    private String fromPage(ShadowWebView page, JsBridge bridge, String function, String callbackId) throws Exception {
        // The previous script is the baseline; the answer is whatever the WebView evaluates next.
        String before = page.getLastEvaluatedJavascript();
        Page.jsExec(bridge, function, "[]", callbackId);
        // Up to 500 rounds, each advancing the looper 10 ms and sleeping 10 ms, about five seconds
        // in all, since the answer may come from another thread. After that the unchanged script
        // is returned, and the caller's assert fails on it.
        for (int i = 0; i < 500 && Objects.equals(before, page.getLastEvaluatedJavascript()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return page.getLastEvaluatedJavascript();
    }

    @Test
    public void thePagesSecurityCheckAnswersTheShieldServersVerdict() throws Exception {
        StartTest.notAFirstRun();
        host.launch();
        HybridWebView webView = K7Application.getInstance().getMainFragment().webViewOf();
        ShadowWebView page = shadowOf(webView);
        JsBridge bridge = (JsBridge) page.getJavascriptInterface(HybridWebView.JS_BRIDGE_NAME);

        assertEquals("commonExec.callbackFromNative(1, [" + XasServer.NOT_REGISTERED + "])",
            fromPage(page, bridge, "etc_startAppSecureCheck", "1"));
        registerApp();
        // A different callback id makes this answer differ from the first even if the verdict were
        // the same, so the polling sees a change.
        assertEquals("commonExec.callbackFromNative(2, [0])", fromPage(page, bridge, "etc_startAppSecureCheck", "2"));
    }

    @Test
    public void aSecureSessionTheServerIssuedChecksOkAndAnUnknownOneDoesNot() throws Exception {
        host.prepareDevice();
        registerApp();
        SecureManager secure = SecureManager.Companion.getInstance();
        secure.initialize(host.application());
        // checkApp gives 0 for the registered app, the same code the page received after
        // registration.
        assertEquals(0, XecureAppShield.getInstance().checkApp(host.application()));

        String appId = host.application().getPackageName();
        assertTrue(new CheckSecureSession().CSSProcess(secure.getSid(), secure.getToken(), appId, null));
        // The same session id with a token the server never issued is rejected.
        assertFalse(new CheckSecureSession().CSSProcess(secure.getSid(), "not-issued", appId, null));
    }

    @Test
    public void antiRootingLetsACleanDeviceRunAndEndsTheProcessOnADeviceWithSuPresent() throws Exception {
        // deviceRoot points at the temporary folder, which starts empty, so the first check finds
        // no system files.
        ShadowRootDetector.deviceRoot = device.getRoot().getPath();
        XecureAppShield.getInstance().antiRooting(host.application());
        assertFalse("a clean device runs on", ShadowProcess.wasKilled(Process.myPid()));

        // Creating system/xbin/su under that root is enough for the next check to end the process.
        // ShadowProcess records the kill instead of stopping the test JVM.
        File xbin = device.newFolder("system", "xbin");
        assertTrue(new File(xbin, "su").createNewFile());
        XecureAppShield.getInstance().antiRooting(host.application());

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
