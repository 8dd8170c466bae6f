/*
 * Drives the JS bridge of a running MainActivity's main page, and of the popups it opens, and
 * checks the views, intents, dialogs, stores and scripts each command leaves behind. setUp starts
 * the activity fully and takes the main fragment's web view as page. call can also be pointed at a
 * popup's view, and like the command tests it reads only the last evaluated script after 10 ms of
 * main-looper time. Started intents are read through nextStarted, which skips the app's own
 * screens, so only outside apps, the store and system settings are checked. The analytics bridge
 * is called directly, and the exit test swaps in ExitTrap for the length of one command.
 */
package kr.co.garletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.brivatia.BrivaTiaManager;
import app.res.IdRes;
import app.web.AnalyticsWebInterface;
import app.web.JsBridge;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.io.File;
import java.time.Duration;
import java.util.List;
import kr.co.garletia.domain.utils.Utility;
import kr.co.garletia.host.AndroidKeyStoreProvider;
import kr.co.garletia.present.main.MainActivity;
import kr.co.garletia.present.webview.HybridWebView;
import kr.co.garletia.repository.K7Application;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import storage.StorageManager;

/**
 * Popups, the main screen's chrome, cache cleanup, app review,
 * external apps, update, exit, zoom and settings, and the web analytics bridge, played by the main
 * page of a running MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeScreenTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private HybridWebView page;

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        // setup takes the activity to the resumed state, so its main fragment and web view exist
        // before page is read.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        page = K7Application.getInstance().getMainFragment().getWebView();
    }

    /** Calls a command as [view]'s page does, from the page's own thread, and returns the script run in that page. */
    private static String call(HybridWebView view, String function, String args, String callbackId) throws Exception {
        // Takes the view as a parameter so that a popup's own page can send commands, such as
        // closing itself.
        JsBridge bridge = (JsBridge) shadowOf(view).getJavascriptInterface(HybridWebView.JS_BRIDGE_NAME);
        Page.jsExec(bridge, function, args, callbackId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    /**
     * The usual form, sending from the main page.
     */
    private String call(String function, String args, String callbackId) throws Exception {
        return call(page, function, args, callbackId);
    }

    @Test
    public void theTopOfTwoPopupsClosesWithAResultThatReachesItsOpener() throws Exception {
        // The first argument is the id the opener gets its result under, and the second is the URL
        // to load.
        call("pageLoad_loadPageInPopup", "[\"31\", \"http://localhost:1/a\", \"1\"]", "1");
        call("pageLoad_loadPageInPopup", "[\"32\", \"http://localhost:1/b\", \"2\"]", "2");
        BrivaTiaManager popups = main.getBrivaTiaManager();
        // The second popup is on top and has loaded its URL.
        HybridWebView top = popups.getTopPopup().getWebView();
        assertNotNull(top);
        assertEquals("http://localhost:1/b", shadowOf(top).getLastLoadedUrl());

        // Sent from inside the top popup: it closes, and the main page receives callbackFromNative
        // with id 32 and the popup's argument.
        call(top, "PageLoad_closeCurrentPopup", "[\"done\"]", "3");
        assertEquals("commonExec.callbackFromNative(32, [\"done\"])", shadowOf(page).getLastEvaluatedJavascript());
        // The first popup is on top again, still holding its page but left invisible.
        HybridWebView under = popups.getTopPopup().getWebView();
        assertEquals("http://localhost:1/a", shadowOf(under).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, under.getVisibility());

        // Counts the goBack calls so far, so that only this command's call is counted.
        int backs = shadowOf(page).getGoBackInvocations();
        // Two history entries give the page somewhere to go back to.
        shadowOf(page).pushEntryToHistory("http://localhost:1/one");
        shadowOf(page).pushEntryToHistory("http://localhost:1/two");
        call("etc_historyBack", "[]", "6");
        assertEquals(backs + 1, shadowOf(page).getGoBackInvocations());

        // A relative path is loaded under the app's base, so the URL ends in /event/list.
        call("move_to", "[\"event/list\"]", "4");
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/event/list"));
        String before = shadowOf(page).getLastLoadedUrl();
        // A number instead of a path loads nothing, so the last URL is unchanged.
        call("move_to", "[5]", "5");
        assertEquals(before, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aPopupOpenedByItsUrlAnswersItsOpenerAndThePageMovesHomeOrOut() throws Exception {
        BrivaTiaManager popups = main.getBrivaTiaManager();
        // The command also works spelled PageLoad_; an empty URL opens no popup.
        call("PageLoad_loadPageInPopup", "[\"\"]", "1");
        assertNull(popups.getTopPopup());
        // With the URL as the only argument, the result goes back under the call's own callback
        // id, which is 3 for the second popup.
        call("PageLoad_loadPageInPopup", "[\"http://localhost:1/c\"]", "2");
        call("PageLoad_loadPageInPopup", "[\"http://localhost:1/d\"]", "3");
        HybridWebView top = popups.getTopPopup().getWebView();
        assertEquals("http://localhost:1/d", shadowOf(top).getLastLoadedUrl());
        call(top, "PageLoad_closeCurrentPopup", "[{\"ok\":true}]", "4");
        assertEquals("commonExec.callbackFromNative(3, [{\"ok\":true}])", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals("http://localhost:1/c", shadowOf(popups.getTopPopup().getWebView()).getLastLoadedUrl());

        // The link is handed to an outside browser as ACTION_VIEW; an empty URL starts nothing.
        call("PageLoad_loadPageInExtBrowser", "[\"https://localhost/notice\"]", "5");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://localhost/notice"), browser.getData());
        call("PageLoad_loadPageInExtBrowser", "[\"\"]", "5");
        assertNull(nextStarted());

        // The page's go-back switch ends up on its request handler.
        call("etc_enableGoback", "[true]", "6");
        assertTrue(page.getRequestFromWebHandler().canGoBack());

        // The page is moved away first, so that loading the bare base URL shows move_home at work.
        page.loadUrl(Utility.INSTANCE.getBaseUrl() + "event/list");
        call("move_home", "[]", "7");
        assertEquals(Utility.INSTANCE.getBaseUrl(), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void barsNoticesAndBannersFollowThePage() throws Exception {
        // The later etc_topBarShow replaces the title set with a back button and hides that
        // button; a number given as a title is ignored.
        call("etc_topBarShowWithBack", "[\"쿠폰함\"]", "1");
        call("etc_topBarShow", "[\"혜택\"]", "2");
        call("etc_topBarShow", "[5]", "3");
        assertEquals("혜택", ((TextView) main.findViewById(IdRes.title)).getText().toString());
        assertEquals(View.GONE, main.findViewById(IdRes.btn_back).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(IdRes.lin_top_bar).getVisibility());

        View bar = main.findViewById(IdRes.layout_bottom_nav);
        // true hides the bottom bar, and while it is hidden its height is answered as 0.
        call("etc_show_bottombar", "[true]", "4");
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("commonExec.callbackFromNative(5, [0])", call("etc_get_bottombar_height", "[]", "5"));
        // false shows the bar again at full opacity, and no argument leaves it shown.
        call("etc_show_bottombar", "[false]", "6");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(1f, bar.getAlpha(), 0);
        call("etc_show_bottombar", "[]", "6");
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Once the bar is shown and laid out, the answer is its real height in pixels.
        String height = call("etc_get_bottombar_height", "[]", "7");
        assertTrue(bar.getHeight() > 0);
        assertEquals("commonExec.callbackFromNative(7, [" + bar.getHeight() + "])", height);

        // The notice's text is its second argument; a later empty text still leaves the layout
        // shown.
        call("showLiquorsNotification", "[1, \"주류는 성인 인증 후 구매할 수 있습니다\", true]", "8");
        assertEquals(View.VISIBLE, main.findViewById(IdRes.layout_liquors).getVisibility());
        assertEquals("주류는 성인 인증 후 구매할 수 있습니다", ((TextView) main.findViewById(R.id.tv_liquors)).getText().toString());
        call("showLiquorsNotification", "[1, \"\"]", "9");
        assertEquals(View.VISIBLE, main.findViewById(IdRes.layout_liquors).getVisibility());

        View close = main.findViewById(IdRes.popup_btn_close);
        // The close button shown for a payment calls epayCallbackCancel in the page when tapped.
        call("show_payment_close_button", "[]", "10");
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals("epayCallbackCancel()", shadowOf(page).getLastEvaluatedJavascript());
        call("hide_payment_close_button", "[]", "11");
        assertEquals(View.GONE, close.getVisibility());

        // true shows the receipt banner, false hides it, and no argument leaves it hidden.
        call("setReceiptBannerVisible", "[true]", "12");
        assertEquals(View.VISIBLE, main.findViewById(IdRes.layoutReceiptBanner).getVisibility());
        call("setReceiptBannerVisible", "[false]", "13");
        assertEquals(View.GONE, main.findViewById(IdRes.layoutReceiptBanner).getVisibility());
        call("setReceiptBannerVisible", "[]", "14");
        assertEquals(View.GONE, main.findViewById(IdRes.layoutReceiptBanner).getVisibility());
    }

    @Test
    public void chromeCommandsChangeTheMainScreen() throws Exception {
        call("etc_topBarShowWithBack", "[\"쿠폰함\"]", "1");
        assertEquals(View.VISIBLE, main.findViewById(IdRes.lin_top_bar).getVisibility());
        assertEquals("쿠폰함", ((TextView) main.findViewById(IdRes.title)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(IdRes.btn_back).getVisibility());
        call("etc_topBarHide", "[]", "2");
        assertEquals(View.GONE, main.findViewById(IdRes.lin_top_bar).getVisibility());

        // Menu index 2 selects the micon item and clears home.
        call("etc_select_bottombar_menu", "[2]", "3");
        assertTrue(main.findViewById(IdRes.layout_menu_micon).isSelected());
        assertFalse(main.findViewById(IdRes.layout_menu_home).isSelected());
        // The dim switch shows the bottom background view.
        call("etc_set_bottombar_dim", "[true]", "4");
        assertEquals(View.VISIBLE, main.findViewById(IdRes.bottom_background).getVisibility());

        // The loading indicator is a DialogFragment, which loadingShown looks for.
        call("show_loading", "[]", "5");
        assertTrue(loadingShown());
        call("hide_loading", "[]", "6");
        assertFalse(loadingShown());

        // Screen prevention is the window's FLAG_SECURE bit, set by one command and cleared by the
        // other.
        call("screen_prevent_enable", "[]", "5");
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        call("screen_prevent_disable", "[]", "6");
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        // Tapping OK on the finish dialog stores finish_flag as true in the app store and finishes
        // the activity.
        call("show_finish_popup", "[]", "7");
        Dialog finish = ShadowDialog.getLatestDialog();
        finish.findViewById(app.res.R.id.ok).performClick();
        // Idles so that the work the click posts runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, StorageManager.getOrCreate().readData("Dataname_AppStorage_sec", "finish_flag", false));
        assertTrue(main.isFinishing());
    }

    private boolean loadingShown() {
        // Fragment transactions commit on the main looper, so it runs before the fragments are
        // listed; any added DialogFragment counts as loading.
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment && f.isAdded()) return true;
        }
        return false;
    }

    @Test
    public void cacheCommandsClearTheCacheTheCookiesAndTheWebViewDatabase() throws Exception {
        // A file in the cache dir, a cookie and a webview.db database are made first, so each
        // clear command has something to remove.
        File cached = new File(main.getCacheDir(), "page.bin");
        assertTrue(cached.createNewFile());
        CookieManager.getInstance().setCookie("http://localhost/", "s=1");
        main.openOrCreateDatabase("webview.db", 0, null).close();

        call("etc_clearApplicationCahche", "[]", "1");
        call("etc_clearCookie", "[]", "2");
        call("etc_clearWebviewDB", "[]", "3");
        assertFalse(cached.exists());
        assertEquals(null, CookieManager.getInstance().getCookie("http://localhost/"));
        assertFalse(main.getDatabasePath("webview.db").exists());

        CookieManager.getInstance().setCookie("http://localhost/", "s=2");
        main.openOrCreateDatabase("webview.db", 0, null).close();
        // This single command clears both the cookies and the database again.
        call("etc_clearCahche", "[]", "4");
        assertEquals(null, CookieManager.getInstance().getCookie("http://localhost/"));
        assertFalse(main.getDatabasePath("webview.db").exists());

        // Clearing the web view cache includes its disk files.
        call("etc_clearWebViewCache", "[]", "5");
        assertTrue(shadowOf(page).didClearCacheIncludeDiskFiles());
        shadowOf(page).pushEntryToHistory("http://localhost:1/one");
        shadowOf(page).pushEntryToHistory("http://localhost:1/two");
        // After two history entries, clearing history leaves nothing to go back to.
        call("etc_clearWebViewHistory", "[]", "6");
        assertFalse(page.canGoBack());
    }

    @Test
    public void analyticsEventsReachFirebaseWithTheirItems() {
        // The analytics bridge is a separate interface, so its methods are called straight rather
        // than through jsExec.
        AnalyticsWebInterface analytics = (AnalyticsWebInterface) shadowOf(page).getJavascriptInterface(HybridWebView.ANALYTICS_BRIDGE_NAME);
        // String numbers are converted: value 1200 comes out as the double 1200.0, and quantity 2
        // as an int inside the item Bundle.
        analytics.logEvent("purchase", "{\"value\":\"1200\",\"items\":[{\"item_id\":\"A1\",\"price\":\"600\",\"quantity\":\"2\"}]}");
        analytics.setUserProperty("grade", "VIP");
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(main);
        List<FirebaseAnalytics.LoggedEvent> events = firebase.getLoggedEvents();
        FirebaseAnalytics.LoggedEvent purchase = events.get(events.size() - 1);
        assertEquals("purchase", purchase.name);
        assertEquals(1200.0, purchase.params.getDouble("value"), 0);
        Parcelable[] items = purchase.params.getParcelableArray("items");
        assertEquals("A1", ((Bundle) items[0]).getString("item_id"));
        assertEquals(2, ((Bundle) items[0]).getInt("quantity"));
        assertEquals("VIP", firebase.getUserProperties().get("grade"));

        // JSON that does not parse still logs the event, with no parameters.
        analytics.logEvent("view_item", "{\"items\":[");
        FirebaseAnalytics.LoggedEvent bare = firebase.getLoggedEvents().get(firebase.getLoggedEvents().size() - 1);
        assertEquals("view_item", bare.name);
        assertTrue(bare.params.isEmpty());
    }

    /** The next screen started outside the app (the app's own screens, like the intro, are passed over). */
    private Intent nextStarted() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Returns null once the queue runs out, which the tests use to check that nothing outside
        // the app was started.
        while (intent != null && intent.getComponent() != null && intent.getComponent().getPackageName().equals(main.getPackageName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void reviewCommandsOpenTheStorePageOrAskPlay() throws Exception {
        // The Play store link for this app's own package.
        String store = "market://details?id=" + main.getPackageName();
        call("app_review_store", "[]", "1");
        assertEquals(Uri.parse(store), nextStarted().getData());

        // The popup answers with the store URL at once; JSON escapes its slashes as \/, so they
        // are undone before comparing.
        assertEquals("commonExec.callbackFromNative(2, [\"" + store + "\"])", call("app_review_popup", "[\"리뷰\", \"리뷰를 남겨주세요\", \"리뷰쓰기\"]", "2").replace("\\/", "/"));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the positive button opens the same store link.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse(store), nextStarted().getData());

        // The in-app review request ends, within 500 ms here, in the toast checked below.
        call("app_review", "[]", "3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("리뷰를 요청할 수 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void externalAppUpdateAndSettingsCommandsStartTheirScreens() throws Exception {
        // With no such app installed, the command opens its Play page; the package to launch is
        // taken from that page's id parameter.
        call("launch_lpay", "[]", "1");
        Uri storePage = nextStarted().getData();
        String payApp = storePage.getQueryParameter("id");
        assertEquals("play.google.com", storePage.getHost());
        // Registering a launcher activity for that package makes the second call start it
        // directly.
        ComponentName launcher = new ComponentName(payApp, payApp + ".Main");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        call("launch_lpay", "[]", "2");
        assertEquals(launcher, nextStarted().getComponent());

        // Update goes to the market page of this app's own package.
        call("etc_gotoUpdate", "[]", "3");
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), nextStarted().getData());

        // App settings carry the package in the data URI's scheme-specific part, while
        // notification settings carry it as EXTRA_APP_PACKAGE.
        call("move_setting", "[]", "4");
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(main.getPackageName(), details.getData().getSchemeSpecificPart());
        call("move_settingNoti", "[]", "5");
        Intent noti = nextStarted();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, noti.getAction());
        assertEquals(main.getPackageName(), noti.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void zoomCommandSwitchesTheMainPagesZoom() throws Exception {
        // true turns on both zoom support and the built-in controls, and false turns both off.
        call("zoom_webview", "[true]", "1");
        assertTrue(page.getSettings().supportZoom());
        assertTrue(page.getSettings().getBuiltInZoomControls());
        call("zoom_webview", "[false]", "2");
        assertFalse(page.getSettings().supportZoom());
        assertFalse(page.getSettings().getBuiltInZoomControls());
    }

    /** Refuses the JVM's exit, so that a run can see the app ask for it. */
    @SuppressWarnings("removal")
    private static final class ExitTrap extends SecurityManager {
        /**
         * The status passed to System.exit, null until an exit is asked for.
         */
        Integer status;

        /**
         * Allows every other check, including the one that puts the security manager back
         * afterwards.
         */
        @Override public void checkPermission(java.security.Permission perm) {}

        /**
         * Records the status and throws, so the JVM keeps running after the exit request.
         */
        @Override public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void exitCommandEndsTheAppsProcess() throws Exception {
        ExitTrap trap = new ExitTrap();
        // Installed only for the command; finally removes it even if the call fails.
        System.setSecurityManager(trap);
        try {
            call("etc_exitApp", "[]", "1");
        } finally {
            System.setSecurityManager(null);
        }
        // The command kills the app's own process and also asks to exit with status 1.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(Integer.valueOf(1), trap.status);
    }
}
