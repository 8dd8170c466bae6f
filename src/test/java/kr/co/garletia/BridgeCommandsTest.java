/*
 * Drives the page-facing commands of a HybridWebView's JS bridge one at a time and checks the
 * script each one sends back, or the app state it leaves behind. Every test goes through call,
 * which takes the bridge registered under HybridWebView.JS_BRIDGE_NAME and runs a command with a
 * JSON array of arguments and a callback id. It then gives the main looper 10 ms to run and reads
 * the last script the view evaluated. Only the last script is read, so a command that answers
 * nothing leaves the previous answer in place, and that is how unanswered calls are checked. Tests
 * that need an activity build MainActivity or IntroActivity first. Where a command acts on the
 * main screen, the test moves to the main fragment's web view through use.
 */
package kr.co.garletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import app.coupon.CouponManager;
import app.res.IdRes;
import app.web.JsBridge;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import kr.co.garletia.host.AndroidKeyStoreProvider;
import kr.co.garletia.present.intro.IntroActivity;
import kr.co.garletia.present.main.MainActivity;
import kr.co.garletia.present.webview.HybridWebView;
import kr.co.garletia.repository.K7Application;
import login.LoginManager;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import storage.StorageManager;

/**
 * The page's stores, switches, login notices, device helpers, coupons and
 * barcode images, each called through JsBridge.jsExec as the page calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeCommandsTest {

    private Application app;
    private HybridWebView webView;
    /**
     * Shadow of webView, kept in step with it by use so that calls and reads go to the same view.
     */
    private ShadowWebView shadow;

    @Before
    public void setUp() {
        // Registers the key store provider before the application and its stores are touched in
        // each test.
        AndroidKeyStoreProvider.install();
        app = RuntimeEnvironment.getApplication();
        // Initialised here because a later test reads the logger's userId field after a session
        // item is set.
        K7Application.getInstance().networkErrorLogger.init(app);
        use(new HybridWebView(app));
    }

    /**
     * Points both webView and shadow at the given view; call reads the bridge and the last script
     * from shadow, so switching views has to go through here.
     */
    private void use(HybridWebView view) {
        webView = view;
        shadow = shadowOf(view);
    }

    /** Calls a command as the page does, from the page's own thread, and returns the script run in the page. */
    private String call(String function, String args, String callbackId) throws Exception {
        JsBridge bridge = (JsBridge) shadow.getJavascriptInterface(HybridWebView.JS_BRIDGE_NAME);
        Page.jsExec(bridge, function, args, callbackId);
        // Gives the work the bridge posts to the main thread up to 10 ms of simulated time before
        // the result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Only the latest script comes back, so for an unanswered call this returns whatever the
        // previous call left.
        return shadow.getLastEvaluatedJavascript();
    }

    /**
     * Builds the exact script a command answers with: answer("3", "[true]") gives
     * commonExec.callbackFromNative(3, [true]), with the id written bare, not quoted.
     */
    private static String answer(String callbackId, String values) {
        return "commonExec.callbackFromNative(" + callbackId + ", " + values + ")";
    }

    @Test
    public void localAndBarcodeStoresKeepWhatThePageSetsAndAMissingKeyIsNotAnswered() throws Exception {
        call("localData_setItem", "[\"a\", \"one\"]", "1");
        call("localData_setItemArray", "[{\"b\": 2}]", "2");
        // Values stored by setItem and setItemArray come back merged into one object, in the order
        // of the requested keys.
        assertEquals(answer("3", "[{\"a\":\"one\",\"b\":2}]"), call("localData_getItemArray", "[\"a\", \"b\"]", "3"));
        call("localData_removeItem", "[\"a\"]", "4");
        // A removed key reads back as a JSON null inside the array.
        assertEquals(answer("5", "[null]"), call("localData_getItem", "[\"a\"]", "5"));
        // The barcode store answers a set with the stored value itself.
        assertEquals(answer("6", "[\"card\"]"), call("etc_barcode_set_data", "[\"bc\", \"card\"]", "6"));
        assertEquals(answer("7", "[\"card\"]"), call("etc_barcode_get_data", "[\"bc\"]", "7"));
        // Clearing drops the key b, which was set through setItemArray.
        call("localData_clear", "[]", "8");
        assertEquals(answer("9", "[null]"), call("localData_getItem", "[\"b\"]", "9"));
        // Without a key the call gets no answer, so the last script is still the answer with id 9.
        assertEquals(answer("9", "[null]"), call("localData_getItem", "[]", "10"));
    }

    @Test
    public void sessionItemsReachTheErrorLogAndTheLogin() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The value is a JSON string inside the argument array; its uid field ends up as the error
        // logger's userId.
        call("sessionData_setItem", "[\"u\", \"{\\\"uid\\\":\\\"U9\\\"}\"]", "1");
        assertEquals("U9", ReflectionHelpers.getField(K7Application.getInstance().networkErrorLogger, "userId"));
        // Under the key user.memberInfo, the onlcno and cno fields are passed on to LoginManager.
        call("sessionData_setItem", "[\"user.memberInfo\", \"{\\\"userCode\\\":\\\"C1\\\",\\\"onlcno\\\":\\\"111\\\",\\\"cno\\\":\\\"222\\\"}\"]", "2");
        assertEquals("111", LoginManager.INSTANCE.getOnlCno());
        assertEquals("222", LoginManager.INSTANCE.getCno());
        // The session store gives back the raw string it was given, escaped again as a JSON
        // string.
        assertEquals(answer("3", "[\"{\\\"uid\\\":\\\"U9\\\"}\"]"), call("sessionData_getItem", "[\"u\"]", "3"));
    }

    @Test
    public void loginNoticeStoresTheCardNumberAndOneArgumentIsNotEnough() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Answered with an empty array; the first argument becomes the card number and the second
        // is written to the secure web store under k7AppCardNo.
        assertEquals(answer("1", "[]"), call("login_notifyLogin", "[\"C-77\", \"1234\"]", "1"));
        assertEquals("C-77", LoginManager.INSTANCE.getCno());
        assertEquals("1234", StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "k7AppCardNo", null));
        // With one argument nothing changes and nothing is answered: the script is still the one
        // from id 1, and the card number stays C-77.
        assertEquals(answer("1", "[]"), call("login_notifyLogin", "[\"C-88\"]", "2"));
        assertEquals("C-77", LoginManager.INSTANCE.getCno());
        assertEquals(answer("3", "[]"), call("login_notifyLogout", "[]", "3"));
        assertEquals(null, LoginManager.INSTANCE.getCno());
        // A member still stored in the plain preferences of an earlier version logs out too.
        LoginManager.INSTANCE.getUserPrefs().edit().putString("KEY_CNO", "C-66").putString("KEY_ONL_CNO", "O-66").commit();
        // With the card number written straight into the user preferences under KEY_CNO, getCno
        // returns it.
        assertEquals("C-66", LoginManager.INSTANCE.getCno());
        call("login_notifyLogout", "[]", "4");
        assertEquals(null, LoginManager.INSTANCE.getCno());
        assertEquals(null, LoginManager.INSTANCE.getOnlCno());
    }

    @Test
    public void introFinishedOnTheMainScreenEndsTheAutoLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The command acts on the activity that holds the page, so calls go through the main
        // fragment's view rather than the standalone one from setUp.
        use(K7Application.getInstance().getMainFragment().getWebView());
        // Auto-login is switched on in the secure web store before the intro-finished notice
        // arrives.
        StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "login_autologin", "ON");
        // isAutoLogin is declared on BaseActivity, so the field is set through that class.
        ReflectionHelpers.setField(kr.co.garletia.present.BaseActivity.class, main, "isAutoLogin", true);
        call("etc_notifyIntroFinished", "[]", "1");
        assertEquals(false, ReflectionHelpers.getField(main, "isAutoLogin"));
        // The notice also records false under etc_notifyIntroFinished in the Utility preferences;
        // the default of true makes a missing entry fail this check.
        assertFalse(app.getSharedPreferences("Utility", Context.MODE_PRIVATE).getBoolean("etc_notifyIntroFinished", true));
    }

    @Test
    public void receiptBeaconAndFirstRunSwitchesAnswerWhatWasStored() throws Exception {
        call("receipt_enableReceiptAlarm", "[true]", "1");
        // Each switch reads back as a one-element boolean array.
        assertEquals(answer("2", "[true]"), call("receipt_isReceiptAlarmEnable", "[]", "2"));
        call("receipt_enableReceiptNoti", "[true]", "3");
        assertEquals(answer("4", "[true]"), call("receipt_isReceiptNotiEnable", "[]", "4"));
        call("receipt_enableReceiptNoti", "[false]", "5");
        assertEquals(answer("6", "[false]"), call("receipt_isReceiptNotiEnable", "[]", "6"));
        // A check-in turns the beacon on; one without its second argument does nothing.
        call("baecon_requestCheckin", "[\"S1\"]", "7");
        assertEquals(answer("8", "[false]"), call("baecon_isBeaconEnable", "[]", "8"));
        call("baecon_requestCheckin", "[\"S1\", 3]", "9");
        assertEquals(answer("10", "[true]"), call("baecon_isBeaconEnable", "[]", "10"));
        call("baecon_enableBeacon", "[false]", "11");
        assertEquals(answer("12", "[false]"), call("baecon_isBeaconEnable", "[]", "12"));
        // A string argument, even yes, is answered as false, while the number 1 is answered as
        // true; the read below sees the true.
        assertEquals(answer("13", "[false]"), call("etc_setInitCompleteAfterInstall", "[\"yes\"]", "13"));
        assertEquals(answer("14", "[true]"), call("etc_setInitCompleteAfterInstall", "[1]", "14"));
        assertEquals(answer("15", "[true]"), call("etc_isInitCompleteAfterInstall", "[]", "15"));
    }

    @Test
    public void syncedAppSettingsAndTheFirstRunAreAnsweredBack() throws Exception {
        // The first check answers true and the second false, so asking uses up the first-run
        // state.
        assertEquals(answer("1", "[true]"), call("etc_isFirstRunAfterInstall", "[]", "1"));
        assertEquals(answer("2", "[false]"), call("etc_isFirstRunAfterInstall", "[]", "2"));
        // One object sets four switches at once and is answered with an empty array; each read
        // below sees its own field.
        assertEquals(answer("3", "[]"), call("etc_syncAppSettings", "[{\"beacon\":true,\"marketPush\":true,\"push\":false,\"shake\":false}]", "3"));
        assertEquals(answer("4", "[true]"), call("baecon_isBeaconEnable", "[]", "4"));
        assertEquals(answer("5", "[true]"), call("push_isMarketingPushEnable", "[]", "5"));
        assertEquals(answer("6", "[false]"), call("push_isPushEnable", "[]", "6"));
        assertEquals(answer("7", "[false]"), call("shake_isShakeDetectEnable", "[]", "7"));
    }

    @Test
    public void userInfoIsKeptForALoggedInMemberAndTheSecondLogoutStartsTheAutoLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String info = "[\"{\\\"name\\\":\\\"홍길동\\\"}\"]";
        // Before any login the info is refused with false, and reading it back answers an empty
        // array.
        assertEquals(answer("1", "[false]"), call("login_setUserInfo", info, "1"));
        assertEquals(answer("2", "[]"), call("login_getUserInfo", "[]", "2"));
        // Logs in as in the login test, after which user info is accepted.
        call("login_notifyLogin", "[\"C-77\", \"1234\"]", "3");
        // Even when logged in, a call without the info string is answered false.
        assertEquals(answer("4", "[false]"), call("login_setUserInfo", "[]", "4"));
        assertEquals(answer("5", "[true]"), call("login_setUserInfo", info, "5"));
        // The answer is the same argument array that was set.
        assertEquals(answer("6", info), call("login_getUserInfo", "[]", "6"));
        StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "login_autologin", "ON");
        // With auto-login ON in the secure web store, this logout keeps the card number and sets
        // the activity's isAutoLogin to true.
        assertEquals(answer("7", "[]"), call("login_notifyLogout2", "[]", "7"));
        assertEquals("C-77", LoginManager.INSTANCE.getCno());
        assertEquals(true, ReflectionHelpers.getField(main, "isAutoLogin"));
    }

    @Test
    public void removeSplashShowsTheIntroPage() throws Exception {
        // Only created, not started; before the command the intro web view is hidden.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).create().get();
        assertEquals(View.GONE, intro.findViewById(IdRes.intro_webview).getVisibility());
        // Sent through the standalone view from setUp, yet it changes the intro activity's views.
        call("remove_splash", "[]", "1");
        assertEquals(View.GONE, intro.findViewById(IdRes.intro_main_bg).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(IdRes.intro_webview).getVisibility());
    }

    /**
     * Writes coupons in the layout the coupon commands read: a coupon folder under the app's data
     * dir holds one file per coupon, named by its uuid img-<id>, plus a serialized ArrayList of
     * HashMaps called list.
     */
    private static void storeCoupons(Context context, String... ids) throws Exception {
        File dir = new File(context.getApplicationInfo().dataDir, "coupon");
        dir.mkdirs();
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (String id : ids) {
            HashMap<String, String> coupon = new HashMap<>();
            coupon.put("coupon_id", id);
            coupon.put("coupon_uuid", "img-" + id);
            list.add(coupon);
            try (FileOutputStream out = new FileOutputStream(new File(dir, "img-" + id))) {
                // Each image file holds only the id's UTF-8 bytes, so the expected Base64 image
                // can be computed from the id alone.
                out.write(id.getBytes("UTF-8"));
            }
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "list")))) {
            out.writeObject(list);
        }
        // Sets the manager's coupons field to null, so that the list just written, and not one
        // held from an earlier test, is what the commands see.
        ReflectionHelpers.setField(CouponManager.Companion.getInstance(), "coupons", null);
    }

    @Test
    public void storedCouponsAreListedShownAndRemoved() throws Exception {
        storeCoupons(app, "C1", "C2");
        // The list is answered in the order it was written, each coupon as an object with its id
        // and uuid.
        assertEquals(answer("1", "[{\"coupon_id\":\"C1\",\"coupon_uuid\":\"img-C1\"},{\"coupon_id\":\"C2\",\"coupon_uuid\":\"img-C2\"}]"),
                call("coupon_getLocalCouponList", "[]", "1"));
        // Base64.DEFAULT ends the text with a newline, which JSONArray escapes the same way the
        // answer does; for C2 the expected image is the Base64 of those two bytes.
        String image = Base64.encodeToString("C2".getBytes("UTF-8"), Base64.DEFAULT);
        assertEquals(answer("2", new JSONArray().put(image).toString()), call("coupon_getCouponBarcodeImage", "[\"C2\"]", "2"));
        // Removing C1 answers true and takes it off the stored list.
        assertEquals(answer("3", "[true]"), call("coupon_removeCoupon", "[\"C1\"]", "3"));
        assertEquals(answer("4", "[{\"coupon_id\":\"C2\",\"coupon_uuid\":\"img-C2\"}]"), call("coupon_getLocalCouponList", "[]", "4"));
        // An empty id is answered false.
        assertEquals(answer("5", "[false]"), call("coupon_removeCoupon", "[\"\"]", "5"));
    }

    /** Width and height from a PNG's IHDR chunk. */
    private static int[] pngSize(String js) {
        // Cuts the Base64 text out of the answer between [" and "], then turns the escaped \n line
        // breaks back into real ones before decoding.
        String base64 = js.substring(js.indexOf("[\"") + 2, js.lastIndexOf("\"]")).replace("\\n", "\n");
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        // A PNG starts with the byte 0x89, followed by the letters PNG.
        assertEquals(0x89, png[0] & 0xff);
        assertEquals("PNG", new String(png, 1, 3));
        // Width and height sit at offset 16: 8 signature bytes, then the IHDR chunk's 4-byte
        // length and 4-byte type; ByteBuffer reads big-endian, as PNG stores them.
        ByteBuffer header = ByteBuffer.wrap(png, 16, 8);
        return new int[] {header.getInt(), header.getInt()};
    }

    @Test
    public void barcodeImagesAre600SquarePngsAndAMissingTypeIsAnsweredEmpty() throws Exception {
        // A QR code and a linear barcode are both drawn as 600 by 600 images.
        int[] qr = pngSize(call("etc_getBarcodeImage", "[\"https://localhost/x\", \"qrcode\"]", "1"));
        assertEquals(600, qr[0]);
        assertEquals(600, qr[1]);
        int[] code128 = pngSize(call("etc_getBarcodeImage", "[\"1234567890\", \"barcode\"]", "2"));
        assertEquals(600, code128[0]);
        assertEquals(600, code128[1]);
        // Without the type argument the call is still answered, with an empty array.
        assertEquals(answer("3", "[]"), call("etc_getBarcodeImage", "[\"1234567890\"]", "3"));
    }

    @Test
    public void deviceHelpersCopyToastShareAndRestoreTheBrightness() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches to the main fragment's view so the commands act on MainActivity.
        use(K7Application.getInstance().getMainFragment().getWebView());

        assertEquals(answer("1", "[\"CODE-1\"]"), call("etc_setCopyText", "[\"CODE-1\"]", "1"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text lands as the primary clip's first item and is also echoed back in the
        // answer.
        assertEquals("CODE-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        call("etc_showToast", "[\"저장되었습니다\"]", "2");
        assertEquals("저장되었습니다", ShadowToast.getTextOfLatestToast());

        call("share_contents", "[\"제목\", \"내용\", \"https://localhost/s\"]", "3");
        // Other started activities are skipped until the share chooser turns up; the intent it
        // wraps carries the text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the second argument and the URL joined by a newline; the first argument is
        // not part of it.
        assertEquals("내용\nhttps://localhost/s", send.getStringExtra(Intent.EXTRA_TEXT));

        // Read first so that the restore can be checked against it.
        float before = main.getWindow().getAttributes().screenBrightness;
        call("etc_setScreenBrightness", "[30, 1000]", "4");
        // The argument 30 becomes a window brightness of 0.3, held for 1000 ms.
        assertEquals(0.3f, main.getWindow().getAttributes().screenBrightness, 0.001f);
        // 1100 ms runs past the 1000 ms hold, after which the brightness is back where it was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(before, main.getWindow().getAttributes().screenBrightness, 0.001f);

        // An array so that the anonymous receiver can write the count back.
        int[] badge = {-1};
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { badge[0] = intent.getIntExtra("badge_count", -1); }
        }, new android.content.IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"), Context.RECEIVER_EXPORTED);
        call("etc_setBadgeCount", "[3]", "5");
        // Broadcasts are delivered on the main looper, so it is run before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, badge[0]);
    }
}
