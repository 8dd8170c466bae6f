package kr.co.garletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import app.web.JsBridge;
import java.time.Duration;
import java.util.ArrayList;
import kr.co.garletia.present.contact.ContactListActivity;
import kr.co.garletia.present.main.MainActivity;
import kr.co.garletia.present.qrbarcode.QRCodeScanActivity;
import kr.co.garletia.repository.contact.Contact;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import kr.co.garletia.domain.plugin.RequestToWebHandler;
import kr.co.garletia.host.AndroidKeyStoreProvider;
import kr.co.garletia.present.webview.HybridWebView;
import kr.co.garletia.repository.K7Application;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Jobs 10-14 (in part): the page's calls through HybridWebView's JsBridge come back through
 * commonExec.callbackFromNative; events reach the page; a page that does not finish times out to
 * network.html.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private HybridWebView webView;
    private ShadowWebView shadow;
    private JsBridge bridge;

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        Application app = RuntimeEnvironment.getApplication();
        K7Application.getInstance().networkErrorLogger.init(app);
        webView = new HybridWebView(app);
        shadow = shadowOf(webView);
        bridge = (JsBridge) shadow.getJavascriptInterface(HybridWebView.JS_BRIDGE_NAME);
        assertNotNull(bridge);
        assertNotNull(shadow.getJavascriptInterface(HybridWebView.ANALYTICS_BRIDGE_NAME));
    }

    /** Calls a command as the page does, from the page's own thread, and returns the script run in the page. */
    private String call(String function, String args, String callbackId) throws Exception {
        Thread page = new Thread(() -> {
            try {
                bridge.jsExec(function, args, callbackId);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, "JavaBridge");
        page.start();
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        return shadow.getLastEvaluatedJavascript();
    }

    @Test
    public void appVersionComesBackThroughCallbackFromNative() throws Exception {
        String js = call("deviceInfo_getAppVersion", "[]", "7");
        assertTrue(js, js.startsWith("commonExec.callbackFromNative(7, [\""));
    }

    @Test
    public void serviceKeyIsCheckedAndAMissingArgumentIsNotAnswered() throws Exception {
        assertEquals("commonExec.callbackFromNative(3, [\"k7appOk\"])", call("deviceInfo_ryt", "[\"IsThere\"]", "3"));
        assertEquals("commonExec.callbackFromNative(4, [\"nemo\"])", call("deviceInfo_ryt", "[\"other\"]", "4"));
        String before = shadow.getLastEvaluatedJavascript();
        assertEquals(before, call("deviceInfo_ryt", "[]", "5"));
    }

    @Test
    public void sessionRemoveItemRemovesOnlyItsKey() throws Exception {
        call("sessionData_setItem", "[\"a\", 1]", "1");
        call("sessionData_setItem", "[\"b\", 2]", "2");
        call("sessionData_removeItem", "[\"a\"]", "3");
        assertEquals("commonExec.callbackFromNative(4, [{\"b\":2}])", call("sessionData_getItemArray", "[\"a\", \"b\"]", "4"));
    }

    @Test
    public void pushSwitchIsAnsweredWithAUserLoggedIn() throws Exception {
        call("sessionData_setItem", "[\"user.memberInfo\", \"{\\\"userCode\\\":\\\"U1\\\",\\\"onlcno\\\":\\\"1\\\",\\\"cno\\\":\\\"2\\\"}\"]", "1");
        call("push_enablePushNight", "[true]", "2");
        assertEquals("commonExec.callbackFromNative(3, [true])", call("push_isNightPushEnable", "[]", "3"));
        call("push_enablePushNight", "[false]", "4");
        assertEquals("commonExec.callbackFromNative(5, [false])", call("push_isNightPushEnable", "[]", "5"));
    }

    @Test
    public void pageStateAndShakeEventsReachThePage() {
        RequestToWebHandler handler = webView.getRequestToWebHandler();
        handler.sendEvent("event_pagestate", new Object[] {"resume"});
        assertEquals("commonExec.sendEvent('event_pagestate', [\"resume\"])", shadow.getLastEvaluatedJavascript());
        handler.shakeEventOccurred();
        assertEquals("commonExec.sendEvent('event_shake', [])", shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void aPageThatDoesNotFinishTimesOutToTheNetworkPage() throws Exception {
        webView.getWebViewClient().onPageStarted(webView, "http://localhost:1/slow", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("file:///android_asset/network.html", shadow.getLastLoadedUrl());
        assertEquals("commonExec.callbackFromNative(9, [\"http:\\/\\/localhost:1\\/slow\"])", call("etc_getLastFailingUrl", "[]", "9"));
    }

    /** Answers the pending permission request as the system does (which also ends the request). */
    private static void answerPermission(MainActivity main, int requestCode, String[] permissions, int[] grantResults) {
        ReflectionHelpers.setField(Activity.class, main, "mHasCurrentPermissionsRequest", false);
        main.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The activity that the page's command started for a result (MainActivity starts the intro first). */
    private static Intent startedForResult(MainActivity main, Class<?> activity) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(main).getNextStartedActivityForResult()) != null) {
            if (activity.getName().equals(next.intent.getComponent().getClassName())) return next.intent;
        }
        throw new AssertionError(activity.getName() + " was not started");
    }

    @Test
    public void pickedContactReachesThePage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        call("contact_showContactList", "[1]", "11");
        answerPermission(main, 1000, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent started = startedForResult(main, ContactListActivity.class);
        assertEquals("11", started.getStringExtra("activity_param_callbackid"));

        ArrayList<Contact> picked = new ArrayList<>();
        picked.add(new Contact("1", "홍길동", "010-1234-5678", "2"));
        Intent data = new Intent().putExtra("activity_param_callbackid", "11")
                .putParcelableArrayListExtra(ContactListActivity.ACTIVITY_RESULT_CONTACTS, picked);
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("commonExec.callbackFromNative(11, [{\"contactlist\":[\"홍길동\",\"010-1234-5678\"]}])", shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void scannedTextReachesThePageAndARefusedCameraAnswersEmpty() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        call("etc_scanQRCode", "[]", "12");
        answerPermission(main, 1003, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent started = startedForResult(main, QRCodeScanActivity.class);
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(QRCodeScanActivity.EXTRA_RESULT, "HELLO-QR"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("commonExec.callbackFromNative(12, [\"HELLO-QR\"])", shadow.getLastEvaluatedJavascript());

        call("etc_scanQRCode", "[]", "13");
        answerPermission(main, 1003, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("commonExec.callbackFromNative(13, [])", shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void locationFixReachesThePageAsLatLon() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.25);
        fix.setTime(System.currentTimeMillis());

        call("locationSvc_getCurrentLocation", "[]", "21");
        answerPermission(main, 1001, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The fix that the location manager gets while the request waits.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("commonExec.callbackFromNative(21, [{\"lat\":37.5,\"lon\":127.25}])", shadow.getLastEvaluatedJavascript());
    }
}
