package kr.co.garletia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import app.res.IdRes;
import app.web.JsBridge;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import kr.co.garletia.domain.utils.Utility;
import kr.co.garletia.host.AppHost;
import kr.co.garletia.host.BackendServer;
import kr.co.garletia.host.main.ProcessLifecycle;
import kr.co.garletia.host.webview.ShadowFileChooserParams;
import kr.co.garletia.present.barcode.BarcodeActivity;
import kr.co.garletia.present.contact.ContactListActivity;
import kr.co.garletia.present.intro.SetupActivity;
import kr.co.garletia.present.main.MainActivity;
import kr.co.garletia.present.webview.HybridWebView;
import kr.co.garletia.repository.K7Application;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The main screen's web view from the start. A web view under Robolectric loads
 * nothing and runs no script, so each test calls the clients' callbacks as the WebView would and
 * reads what the app did: the activities it started, the URL it loaded, the script it ran.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileChooserParams.class)
public class MainScreenTest {

    private final AppHost host = new AppHost();
    private ProcessLifecycle process;

    @After
    public void tearDown() {
        host.close();
        if (process != null) process.end();
    }

    /** Starts the app on a device that has run it before; the main page is loaded. */
    private MainActivity start() {
        StartTest.notAFirstRun();
        return (MainActivity) host.launch();
    }

    private static HybridWebView mainWebView() {
        return K7Application.getInstance().getMainFragment().getWebView();
    }

    /** A main-frame navigation to url, as the WebView hands it to its client. */
    private static WebResourceRequest request(String url) {
        return request(url, true);
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        Uri uri = Uri.parse(url);
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return uri; }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** A call that the page makes through the web view's JsBridge, on the page's own thread. */
    private static void pageCalls(HybridWebView web, String function, String args) throws Exception {
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface(HybridWebView.JS_BRIDGE_NAME);
        Page.jsExec(bridge, function, args, "1");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageLinksGoWhereTheirSchemeSays() {
        start();
        HybridWebView web = mainWebView();
        WebViewClient client = web.getWebViewClient();
        Application app = host.application();

        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:0212345678")));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());

        // No app on this device handles it: the store page of the app that the link names.
        assertTrue(client.shouldOverrideUrlLoading(web,
            request("intent://scan/#Intent;scheme=zxing;package=com.example.absent;end")));
        assertEquals("market://details?id=com.example.absent", shadowOf(app).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, request("command://goto_outerWebPage?link=www.example.com/event")));
        Intent outer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outer.getAction());
        assertEquals("http://www.example.com/event", outer.getDataString());

        String page = host.backend.url() + "/event/1";
        assertTrue(client.shouldOverrideUrlLoading(web, request(page)));
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPendingDeepLinkRunsWhenTheMainPageHasLoadedAndAReturnToTheForegroundSyncs() {
        StartTest.notAFirstRun();
        process = new ProcessLifecycle(host.application());
        host.prepareDevice();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("garletia://event?id=7"))
            .setClass(host.application(), MainActivity.class));
        host.settle();
        HybridWebView web = mainWebView();
        ShadowWebView shadow = shadowOf(web);
        String main = Utility.INSTANCE.getMainUrl();
        assertEquals(main, shadow.getLastLoadedUrl());
        assertNull(shadow.getLastEvaluatedJavascript());

        web.getWebViewClient().onPageStarted(web, main, null);
        web.getWebViewClient().onPageFinished(web, main);
        assertEquals("deepLinkAction([{\"type\":\"deeplink\",\"value\":\"garletia:\\/\\/event?id=7\"}])",
            shadow.getLastEvaluatedJavascript());

        process.background();
        process.foreground();
        assertEquals("COMMON_UTILS.appForeground()", shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void backGoesToThePageFirstAndClosesTheAppOnlyWhenThePageDidNotHandleIt() {
        MainActivity main = start();
        ShadowWebView page = shadowOf(mainWebView());
        main.findViewById(IdRes.btn_back).performClick();
        assertEquals("nativeCaller != null", page.getLastEvaluatedJavascript());
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals("nativeCaller.goBack(false)", page.getLastEvaluatedJavascript());
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertFalse(main.isFinishing());

        // the device's back key; the page reports that it did not go back
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachAdTheMainPageAsksForOpensItsScreenWhichTheUserCloses() throws Exception {
        MainActivity main = start();
        Map<String, String> ads = Map.of("show_roulette_ad", "ROULETTE", "show_game_ad", "MINI_GAME", "show_offerwall", "OFFERWALL");
        for (Map.Entry<String, String> ad : ads.entrySet()) {
            pageCalls(mainWebView(), ad.getKey(), "[]");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            host.settle();
            Activity screen = host.top();
            View shown = screen.getWindow().getDecorView();
            assertTrue(AppHost.describe(shown), AppHost.describe(shown).contains(ad.getValue()));
            ArrayList<View> close = new ArrayList<>();
            shown.findViewsWithText(close, "닫기", View.FIND_VIEWS_WITH_TEXT);
            close.get(0).performClick();
            host.settle();
            assertSame(main, host.top());
        }
    }

    @Test
    public void aFileChooserRequestStartsTheImagePickerAndItsResultReachesThePage() {
        MainActivity main = start();
        HybridWebView web = mainWebView();
        WebChromeClient chrome = web.getWebChromeClient();
        List<Uri[]> page = new ArrayList<>();

        assertTrue(chrome.onShowFileChooser(web, page::add, null));
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[] {photo}, page.get(0));

        // A cancelled picker answers the page with nothing, so that it may ask again.
        chrome.onShowFileChooser(web, page::add, null);
        picker = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, page.size());
        assertNull(page.get(1));
    }

    @Test
    public void aRefusedCameraIsNotAskedForAgainButPointsToTheSettings() {
        MainActivity main = start();
        HybridWebView web = mainWebView();
        List<String> answers = new ArrayList<>();
        PermissionRequest camera = new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(Utility.INSTANCE.getMainUrl()); }
            @Override public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { answers.add("grant"); }
            @Override public void deny() { answers.add("deny"); }
        };

        web.getWebChromeClient().onPermissionRequest(camera);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        assertEquals(List.of("deny"), answers);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("카메라 및 갤러리 사용을 위한 사진 접근 권한 설정이 필요합니다.", message.getText().toString());
    }

    @Test
    public void aFailedPageShowsTheNetworkPageIsLoggedAndRetryReloadsIt() throws Exception {
        MainActivity main = start();
        String page = host.backend.url() + "/event/9";
        pageCalls(mainWebView(), "pageLoad_loadPageInPopup", "[\"event\", \"" + page + "\", \"0\"]");
        HybridWebView web = main.brivaTiaManager.getTopPopup().getWebView();
        ShadowWebView shadow = shadowOf(web);
        assertEquals(page, shadow.getLastLoadedUrl());

        WebViewClient client = web.getWebViewClient();
        client.onPageStarted(web, page, null);
        // A failed image on the page leaves the page in place.
        client.onReceivedError(web, request(page + "/banner.svg", false), new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(page, shadow.getLastLoadedUrl());
        client.onReceivedError(web, request(page), new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("file:///android_asset/network.html", shadow.getLastLoadedUrl());
        String log = PreferenceManager.getDefaultSharedPreferences(host.application()).getString("NetworkErrorLogs", "");
        assertTrue(log, log.startsWith("E/") && log.endsWith("/" + WebViewClient.ERROR_HOST_LOOKUP + "/net::ERR_NAME_NOT_RESOLVED/Y"));
        assertTrue(log, log.contains("/" + URLEncoder.encode(page, StandardCharsets.UTF_8) + "/"));

        // The network page's retry button.
        pageCalls(web, "etc_retryLastFailingUrl", "[]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(page, shadow.getLastLoadedUrl());
    }

    @Test
    public void aWebViewWhoseRendererIsGoneMakesWayForANewOneOnTheSamePage() throws Exception {
        MainActivity main = start();
        RenderProcessGoneDetail crashed = new RenderProcessGoneDetail() {
            @Override public boolean didCrash() { return true; }
            @Override public int rendererPriorityAtExit() { return 0; }
        };
        HybridWebView dead = mainWebView();
        String home = dead.getUrl();
        assertTrue(dead.getWebViewClient().onRenderProcessGone(dead, crashed));
        shadowOf(Looper.getMainLooper()).idle();
        HybridWebView main2 = mainWebView();
        assertNotSame(dead, main2);
        assertSame(main2, main.findViewById(IdRes.browser));
        assertEquals(home, shadowOf(main2).getLastLoadedUrl());

        // A popup's web view, whose client is the app's HybridWebviewClient.
        String page = host.backend.url() + "/event/9";
        pageCalls(main2, "pageLoad_loadPageInPopup", "[\"event\", \"" + page + "\", \"0\"]");
        HybridWebView popup = main.brivaTiaManager.getTopPopup().getWebView();
        ViewGroup holder = (ViewGroup) popup.getParent();
        assertTrue(popup.getWebViewClient().onRenderProcessGone(popup, crashed));
        View replaced = holder.getChildAt(holder.getChildCount() - 1);
        assertTrue(replaced instanceof HybridWebView && replaced != popup);
        assertEquals(page, shadowOf((WebView) replaced).getLastLoadedUrl());
    }

    @Test
    public void theServerThatSetupActivityNamesIsTheOneTheNextStartUses() throws Exception {
        start();
        try (BackendServer other = new BackendServer()) {
            Application app = host.application();
            Activity setup = host.start(new Intent(app, SetupActivity.class));
            EditText server = setup.findViewById(R.id.etServerUrl);
            assertEquals(host.backend.url(), server.getText().toString());
            server.setText(other.url());
            setup.findViewById(R.id.btnApply).performClick();
            assertTrue(setup.isFinishing());

            host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            host.settle();
            assertTrue(other.requests.toString(), other.requests.stream().anyMatch(r -> r.endsWith("/api/intro/system-check")));
            assertEquals(other.url() + "/", shadowOf(mainWebView()).getLastLoadedUrl());
        }
    }

    /** A contact as the device's contacts app stores it: a raw contact with a name row and a phone row. */
    private static void addContact(ContentResolver contacts, String name, String number) {
        long id = ContentUris.parseId(contacts.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        row.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        row.put(StructuredName.DISPLAY_NAME, name);
        contacts.insert(ContactsContract.Data.CONTENT_URI, row);
        row.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        row.put(Phone.NUMBER, number);
        row.put(Phone.TYPE, Phone.TYPE_MOBILE);
        contacts.insert(ContactsContract.Data.CONTENT_URI, row);
    }

    @Test
    public void aContactPickedFromTheDevicesContactsReachesThePage() throws Exception {
        MainActivity main = start();
        addContact(main.getContentResolver(), "홍길동", "010-1234-5678");
        addContact(main.getContentResolver(), "김대표", "02-123-4567");
        pageCalls(mainWebView(), "contact_showContactList", "[1]");
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS}, asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        host.settle();

        ContactListActivity picker = (ContactListActivity) host.top();
        ListView list = picker.findViewById(R.id.contact_list_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Only the mobile number is listed.
        assertEquals(1, list.getCount());
        ContactListActivity.ContactsListAdapter.ViewHolder row = (ContactListActivity.ContactsListAdapter.ViewHolder) list.getChildAt(0).getTag();
        assertEquals("홍길동", row.getNameView().getText().toString());
        row.getCheckView().performClick();
        picker.findViewById(R.id.btn_ok).performClick();
        host.settle();
        assertEquals("commonExec.callbackFromNative(1, [{\"contactlist\":[\"홍길동\",\"010-1234-5678\"]}])",
            shadowOf(mainWebView()).getLastEvaluatedJavascript());
    }

    /** Robolectric's web view, keeping each script that its page was given, in order. */
    @Implements(WebView.class)
    public static class ShadowScriptsWebView extends ShadowWebView {
        final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Test
    @Config(shadows = ShadowScriptsWebView.class)
    public void aPopupClosedWithAResultAnswersItsOpenerOnce() throws Exception {
        MainActivity main = start();
        HybridWebView web = mainWebView();
        List<String> scripts = ((ShadowScriptsWebView) Shadow.extract(web)).scripts;
        scripts.clear();
        pageCalls(web, "pageLoad_loadPageInPopup", "[\"31\", \"" + host.backend.url() + "/event/1\", \"0\"]");
        pageCalls(main.brivaTiaManager.getTopPopup().getWebView(), "PageLoad_closeCurrentPopup", "[\"done\"]");
        assertNull(main.brivaTiaManager.getTopPopup());
        // The page-state events of the opening and the closing stay in the app (sendEvent drops them).
        assertEquals(List.of("commonExec.callbackFromNative(31, [\"done\"])"), scripts);
    }

    @Test
    public void aLinkFromOutsideReachesTheRunningMainScreenAndAPayReturnOpensTheBarcodeScreen() throws Exception {
        start();
        PackageManager packages = host.application().getPackageManager();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("garletia://event?id=7")).addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo target = packages.resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertEquals(MainActivity.class.getName(), target.name);
        // MainActivity is singleTask and running: the link comes to it as a new intent.
        host.started.get(0).newIntent(link.setClassName(target.packageName, target.name));
        HybridWebView web = mainWebView();
        assertEquals("deepLinkAction([{\"type\":\"deeplink\",\"value\":\"garletia:\\/\\/event?id=7\"}])",
            shadowOf(web).getLastEvaluatedJavascript());
        pageCalls(web, "deepLink_getInfo", "[]");
        assertEquals("commonExec.callbackFromNative(1, [{\"scheme\":\"garletia\",\"host\":\"event\",\"path\":\"\",\"id\":\"7\"}])",
            shadowOf(web).getLastEvaluatedJavascript());

        Intent payReturn = new Intent(Intent.ACTION_VIEW, Uri.parse("garletia://lpay?cardNo=1234")).addCategory(Intent.CATEGORY_BROWSABLE);
        // Both screens take it; a device opens the first alone only when it ranks above the other.
        List<ResolveInfo> handlers = packages.queryIntentActivities(payReturn, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(BarcodeActivity.class.getName(), handlers.get(0).activityInfo.name);
        assertTrue(handlers.get(0).priority > handlers.get(1).priority);
    }
}
