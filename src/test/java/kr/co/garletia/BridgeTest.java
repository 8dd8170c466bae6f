/*
 * Checks the native side of the page bridge under Robolectric. Every test runs a command through
 * `call`, which hands it to the `JsBridge` that the `HybridWebView` registers, drains the main
 * looper, and reads the last script evaluated in that web view. Device state such as sensors, the
 * SIM, location providers, permissions and picked files is arranged through shadows before the
 * command. For commands that start an activity or wait on a permission, `MainActivity` is built
 * first and the result is fed back by hand. The commands share one `StorageManager`, so a value
 * written by one command is read by the next.
 */
package kr.co.garletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import app.brivatia.AesCipher;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import storage.ShakeSensorManager;
import storage.StorageManager;
import org.robolectric.RuntimeEnvironment;
import app.web.JsBridge;
import java.time.Duration;
import kr.co.garletia.present.main.MainActivity;
import kr.co.garletia.present.qrbarcode.QRCodeScanActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import kr.co.garletia.host.AndroidKeyStoreProvider;
import kr.co.garletia.present.webview.HybridWebView;
import kr.co.garletia.repository.K7Application;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The page's calls through HybridWebView's
 * JsBridge come back through commonExec.callbackFromNative; events reach the page; a page that does
 * not finish times out to network.html.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private HybridWebView webView;
    private ShadowWebView shadow;
    private JsBridge bridge;

    /**
     * Builds a fresh web view for each test; `shadow` and `bridge` are its shadow and the
     * interface it registered under `JS_BRIDGE_NAME`.
     */
    @Before
    public void setUp() {
        // Runs before anything else in the setup, ahead of the logger and the web view.
        AndroidKeyStoreProvider.install();
        Application app = RuntimeEnvironment.getApplication();
        K7Application.getInstance().networkErrorLogger.init(app);
        webView = new HybridWebView(app);
        shadow = shadowOf(webView);
        // The web view's constructor must register both interfaces; a null here fails every test
        // in setup, before any command runs.
        bridge = (JsBridge) shadow.getJavascriptInterface(HybridWebView.JS_BRIDGE_NAME);
        assertNotNull(bridge);
        assertNotNull(shadow.getJavascriptInterface(HybridWebView.ANALYTICS_BRIDGE_NAME));
    }

    /** Calls a command as the page does, from the page's own thread, and returns the script run in the page. */
    private String call(String function, String args, String callbackId) throws Exception {
        Page.jsExec(bridge, function, args, callbackId);
        // Idling runs the work the command posted to the main thread, so the answer is evaluated
        // before it is read. A command that answers nothing leaves the previous script in place,
        // which some tests compare against.
        shadowOf(Looper.getMainLooper()).idle();
        return shadow.getLastEvaluatedJavascript();
    }

    @Test
    public void appVersionComesBackThroughCallbackFromNative() throws Exception {
        String js = call("deviceInfo_getAppVersion", "[]", "7");
        // Only the prefix is checked, because the version string depends on the build.
        assertTrue(js, js.startsWith("commonExec.callbackFromNative(7, [\""));
    }

    @Test
    public void serviceKeyIsCheckedAndAMissingArgumentIsNotAnswered() throws Exception {
        assertEquals("commonExec.callbackFromNative(3, [\"k7appOk\"])", call("deviceInfo_ryt", "[\"IsThere\"]", "3"));
        // Any argument other than the one on the line above gets the second answer rather than no
        // answer.
        assertEquals("commonExec.callbackFromNative(4, [\"nemo\"])", call("deviceInfo_ryt", "[\"other\"]", "4"));
        // With no argument nothing is evaluated, so the last script stays the one from callback 4.
        String before = shadow.getLastEvaluatedJavascript();
        assertEquals(before, call("deviceInfo_ryt", "[]", "5"));
    }

    @Test
    public void deviceAndAutoLoginInfoAnswerTheAppsState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        // The expected ID is the MD5 of "AID" followed by the Android ID, printed as 32 uppercase
        // hex digits with leading zeros kept by `%032X`.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("AIDa1b2c3d4e5f60708".getBytes(StandardCharsets.UTF_8));
        assertEquals("commonExec.callbackFromNative(1, [\"" + String.format("%032X", new BigInteger(1, md5)) + "\"])", call("deviceInfo_getDeviceID", "[]", "1"));
        ShadowBuild.setModel("SM-A536N");
        ShadowBuild.setVersionRelease("14");
        // The answer reads the model and release from `Build`, so the shadow values come back
        // unchanged.
        assertEquals("commonExec.callbackFromNative(2, [{\"platform\":\"android\",\"model\":\"SM-A536N\",\"osVer\":\"14\"}])", call("deviceInfo_getDeviceInfo", "[]", "2"));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("commonExec.callbackFromNative(3, [false])", call("deviceInfo_isSimCardExist", "[]", "3"));
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals("commonExec.callbackFromNative(4, [true])", call("deviceInfo_isSimCardExist", "[]", "4"));

        // A running main activity is set up before the storage write, so the auto-login commands
        // find the app in its normal state.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The page's key under "secretKey" is the one the command uses to read the encrypted ID it
        // is given.
        StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "secretKey", "k7-page-secret16");
        // The ID reaches the command encrypted with the page key; the next assertion shows it is
        // stored in plain form under "login_saved_id".
        call("setAutoLoginInfo", new JSONArray().put("Y").put(AesCipher.encrypt("garletia01", "k7-page-secret16")).toString(), "5");
        // The save completes only after a short wait on the main looper, so 10 ms of clock time is
        // let run before storage is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("garletia01", StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "login_saved_id", null));
        String js = call("deviceInfo_getAutoLoginInfo", "[]", "6");
        // Strips "commonExec.callbackFromNative(6, " and the closing parenthesis to leave the JSON
        // array of arguments.
        JSONObject info = new JSONArray(js.substring("commonExec.callbackFromNative(6, ".length(), js.length() - 1)).getJSONObject(0);
        assertEquals("Y", info.getString("autoLoginYn"));
        // The stored ID is sent back encrypted, and `AesCipher.decrypt` with a null key recovers
        // it.
        assertEquals("garletia01", AesCipher.decrypt(info.getString("userId"), null));
        call("clearAutoLoginInfo", "[]", "7");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("commonExec.callbackFromNative(8, [{\"autoLoginYn\":\"N\"}])", call("deviceInfo_getAutoLoginInfo", "[]", "8"));
        // "Y" with no ID does not turn auto-login back on: the next answer is still "N".
        call("setAutoLoginInfo", "[\"Y\"]", "9");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("commonExec.callbackFromNative(10, [{\"autoLoginYn\":\"N\"}])", call("deviceInfo_getAutoLoginInfo", "[]", "10"));
    }

    @Test
    public void pickedPhotoReachesThePageAndTheUsersFileStays() throws Exception {
        // The page's own web view belongs to this activity's main fragment, so the picked photo
        // comes back there and not to the test's web view.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File photo = new File(main.getExternalFilesDir(null), "photo.jpg");
        Bitmap image = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The bitmap is 8 wide and 6 high, so a quarter turn must give 6 wide and 8 high.
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Taken with the camera turned a quarter: the page gets it upright, turned once.
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        call("attach_photo", "[]", "1");
        // Lets the command's posted work start the picker before the started activities are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        ShadowActivity.IntentForResult picker;
        // Skips earlier activities started for a result until the chooser comes up.
        do {
            picker = shadowOf(main).getNextStartedActivityForResult();
        } while (!Intent.ACTION_CHOOSER.equals(picker.intent.getAction()));
        // The picker's answer is the file's URI, as a gallery app would return it.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();

        String js = shadowOf(K7Application.getInstance().getMainFragment().getWebView()).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("return_attach_photo([\""));
        // The argument is a JSON array holding one Base64 JPEG; decoding it gives the image the
        // page would see.
        byte[] jpeg = Base64.decode(new JSONArray(js.substring("return_attach_photo(".length(), js.length() - 1)).getString(0), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(6, sent.getWidth());
        assertEquals(8, sent.getHeight());
        // The file the user picked must still exist after it has been read, turned and sent.
        assertTrue(photo.exists());
    }

    @Test
    public void sessionRemoveItemRemovesOnlyItsKey() throws Exception {
        call("sessionData_setItem", "[\"a\", 1]", "1");
        call("sessionData_setItem", "[\"b\", 2]", "2");
        call("sessionData_removeItem", "[\"a\"]", "3");
        // Reading both keys after the removal returns only "b", so "a" is gone and "b" is
        // untouched.
        assertEquals("commonExec.callbackFromNative(4, [{\"b\":2}])", call("sessionData_getItemArray", "[\"a\", \"b\"]", "4"));
    }

    @Test
    public void pushSwitchesAreAnsweredWithAUserLoggedIn() throws Exception {
        // Saving a member record under "user.memberInfo" is what makes a user count as logged in
        // for the push commands.
        call("sessionData_setItem", "[\"user.memberInfo\", \"{\\\"userCode\\\":\\\"U1\\\",\\\"onlcno\\\":\\\"1\\\",\\\"cno\\\":\\\"2\\\"}\"]", "1");
        call("push_enablePushNight", "[true]", "2");
        assertEquals("commonExec.callbackFromNative(3, [true])", call("push_isNightPushEnable", "[]", "3"));
        call("push_enablePushNight", "[false]", "4");
        assertEquals("commonExec.callbackFromNative(5, [false])", call("push_isNightPushEnable", "[]", "5"));
        // With app notifications turned off in the system, the device check answers false whatever
        // the app's own switches say.
        shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals("commonExec.callbackFromNative(6, [false])", call("push_isDeviceNotiEnable", "[]", "6"));
    }

    @Test
    public void shakeEventsReachThePage() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ShakeSensorManager shake = ShakeSensorManager.Companion.getInstance();
        call("shake_enableShakeDetect", "[false]", "1");
        // Turning detection off leaves the shared `ShakeSensorManager` unregistered from the
        // sensor manager.
        assertFalse(shadowOf(sensors).hasListener(shake));
        assertEquals("commonExec.callbackFromNative(2, [false])", call("shake_isShakeDetectEnable", "[]", "2"));
        // Turning detection on answers true and registers the same singleton as an accelerometer
        // listener.
        assertEquals("commonExec.callbackFromNative(3, [true])", call("shake_enableShakeDetect", "[true]", "3"));
        assertTrue(shadowOf(sensors).hasListener(shake));
        assertEquals("commonExec.callbackFromNative(4, [true])", call("shake_isShakeDetectEnable", "[]", "4"));
        // Shaken hard up and down: the page hears it.
        for (float z : new float[] {-40f, 40f, -40f}) {
            // Three readings swinging 40 down, 40 up and 40 down on z, all with timestamp 0, are
            // enough to count as a shake.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {0f, 0f, z}).setTimestamp(0).build());
        }
        // A shake goes to the page as an event through `commonExec.sendEvent`, not as a callback.
        assertEquals("commonExec.sendEvent('event_shake', [])", shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void aPageThatDoesNotFinishTimesOutToTheNetworkPage() throws Exception {
        webView.getWebViewClient().onPageStarted(webView, "http://localhost:1/slow", null);
        // 61 seconds of looper time is past the point where the page counts as not finishing, so
        // the network page is loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("file:///android_asset/network.html", shadow.getLastLoadedUrl());
        // The failing URL is kept and answered with its slashes escaped as "\/" by the JSON array
        // output.
        assertEquals("commonExec.callbackFromNative(9, [\"http:\\/\\/localhost:1\\/slow\"])", call("etc_getLastFailingUrl", "[]", "9"));
    }

    /** Answers the pending permission request as the system does (which also ends the request). */
    private static void answerPermission(MainActivity main, int requestCode, String[] permissions, int[] grantResults) {
        // Without clearing the framework's pending-request flag, a second request in the same test
        // would find one still open and not reach the system.
        ReflectionHelpers.setField(Activity.class, main, "mHasCurrentPermissionsRequest", false);
        main.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The activity that the page's command started for a result (MainActivity starts the intro first). */
    private static Intent startedForResult(MainActivity main, Class<?> activity) {
        ShadowActivity.IntentForResult next;
        // Drains the queue of activities started for a result; those that don't match the class,
        // such as the intro, are dropped.
        while ((next = shadowOf(main).getNextStartedActivityForResult()) != null) {
            if (activity.getName().equals(next.intent.getComponent().getClassName())) return next.intent;
        }
        // Reached only when the queue ends without the wanted class.
        throw new AssertionError(activity.getName() + " was not started");
    }

    @Test
    public void scannedTextReachesThePageAndARefusedCameraAnswersEmpty() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The scan command first asks for the camera, so it is answered with request code 1003 and
        // the camera permission.
        call("etc_scanQRCode", "[]", "12");
        answerPermission(main, 1003, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent started = startedForResult(main, QRCodeScanActivity.class);
        // The scanner's text goes back under `EXTRA_RESULT` and reaches the page unchanged as the
        // callback argument.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(QRCodeScanActivity.EXTRA_RESULT, "HELLO-QR"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("commonExec.callbackFromNative(12, [\"HELLO-QR\"])", shadow.getLastEvaluatedJavascript());

        call("etc_scanQRCode", "[]", "13");
        answerPermission(main, 1003, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // Refusing the camera still answers callback 13, with an empty argument list, so the page
        // is not left waiting.
        assertEquals("commonExec.callbackFromNative(13, [])", shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void locationFixReachesThePageAsLatLon() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Permission is granted and GPS is on before the command, so after the permission answer
        // the command waits for a fix.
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
        // Only latitude and longitude are passed on, as JSON numbers.
        assertEquals("commonExec.callbackFromNative(21, [{\"lat\":37.5,\"lon\":127.25}])", shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void locationServiceAnswersWhetherAProviderIsOn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off and network on, the service counts as on.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        call("locationSvc_isLocationSvcEnable", "[]", "1");
        answerPermission(main, 1001, fine, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("commonExec.callbackFromNative(1, [true])", shadow.getLastEvaluatedJavascript());
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        call("locationSvc_isLocationSvcEnable", "[]", "2");
        answerPermission(main, 1001, fine, new int[] {PackageManager.PERMISSION_GRANTED});
        // With both providers off it answers false.
        assertEquals("commonExec.callbackFromNative(2, [false])", shadow.getLastEvaluatedJavascript());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        call("locationSvc_isLocationSvcEnable", "[]", "3");
        answerPermission(main, 1001, fine, new int[] {PackageManager.PERMISSION_DENIED});
        // GPS on but the permission refused still answers false, so the answer depends on the
        // permission as well as the providers.
        assertEquals("commonExec.callbackFromNative(3, [false])", shadow.getLastEvaluatedJavascript());
    }
}
