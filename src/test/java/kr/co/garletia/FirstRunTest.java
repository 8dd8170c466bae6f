package kr.co.garletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import com.lorroza.ims.AppConstants;
import com.lorroza.ims.SsoAppLibrary;
import config.AppConst;
import java.util.HashMap;
import kr.co.garletia.host.login.LoginServer;
import kr.co.garletia.present.webview.HybridWebView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.web.JsBridge;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import kr.co.garletia.host.AppHost;
import kr.co.garletia.present.intro.IntroActivity;
import kr.co.garletia.present.intro.IntroWebviewFragment;
import kr.co.garletia.present.intro.PermissionInfoActivity;
import kr.co.garletia.present.intro.TutorialActivity;
import kr.co.garletia.present.main.MainActivity;
import kr.co.garletia.repository.K7Application;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import storage.DeviceIdProvider;
import storage.PushSettings;
import storage.StorageManager;

/** The first-run tutorial, the marketing consent, and auto-login at the intro and on re-login. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void firstRunShowsTheTutorialThenTheConsentAndFinishes() {
        assertTrue(host.launch() instanceof PermissionInfoActivity);
        host.top().findViewById(R.id.btn_confirm).performClick();
        host.settle();
        IntroActivity intro = (IntroActivity) host.top();

        ViewPager pager = intro.findViewById(R.id.viewPager);
        RecyclerView dots = intro.findViewById(R.id.recycler_indicator);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getAdapter().getItemCount());
        assertEquals("내가 원하는 상품 조회하는", shownPageText(pager, R.id.tv_title));
        assertTrue(dotIsOn(dots, 0));
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dotIsOn(dots, 4) && !dotIsOn(dots, 0));
        clickOnShownPage(pager, R.id.btnNext);
        assertEquals(5, PushSettings.Companion.getInstance().getTutorialShowCount());

        Dialog consent = ShadowDialog.getLatestDialog();
        ((CheckBox) consent.findViewById(R.id.check_shake)).setChecked(false);
        long before = System.currentTimeMillis();
        consent.findViewById(R.id.ok).performClick();
        host.settle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("해피마트 마케팅 수신에\n동의 하였습니다.", ((TextView) notice.findViewById(R.id.content1)).getText().toString());
        assertEquals(List.of("agree_marketing"), host.backend.marketing.get(DeviceIdProvider.INSTANCE.getDeviceId(intro)));
        PushSettings settings = PushSettings.Companion.getInstance();
        assertTrue(settings.isPushEnabled() && !settings.isShakeEnabled() && settings.isPushMarketingShown());
        long expiry = ((Number) StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "push_3month", 0L)).longValue();
        assertTrue(expiry >= before + 7_776_000_000L && expiry <= System.currentTimeMillis() + 7_776_000_000L);

        notice.findViewById(R.id.ok).performClick();
        host.settle();
        assertTrue(intro.isFinishing());
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void consentRefusedAtTheIntroStaysRefusedAtTheNextStart() {
        host.launch();
        host.top().findViewById(R.id.btn_confirm).performClick();
        host.settle();
        host.top().findViewById(R.id.tv_close).performClick();
        Dialog consent = ShadowDialog.getLatestDialog();
        ((CheckBox) consent.findViewById(R.id.check_push)).setChecked(false);
        ((CheckBox) consent.findViewById(R.id.check_shake)).setChecked(false);
        consent.findViewById(R.id.ok).performClick();
        host.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        host.settle();
        assertTrue(host.top() instanceof MainActivity);

        AppHost again = new AppHost();
        again.backend = host.backend;
        again.integrity = host.integrity;
        assertTrue(again.launch() instanceof MainActivity);
        PushSettings settings = PushSettings.Companion.getInstance();
        assertFalse(settings.isPushEnabled() || settings.isMarketPushEnabled());
    }

    @Test
    public void aConsentThatTheServerFailsToTakeIsToldAndSentAgain() {
        host.prepareDevice();
        host.backend.marketingFailures = 1;
        host.launch();
        host.top().findViewById(R.id.btn_confirm).performClick();
        host.settle();
        host.top().findViewById(R.id.tv_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        host.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        host.settle();
        assertEquals("Push 수신동의 Error : 1", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("agree_marketing"), host.backend.marketing.get(DeviceIdProvider.INSTANCE.getDeviceId(host.application())));
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void thePageShowsTheTutorialAgain() throws Exception {
        StartTest.notAFirstRun();
        host.launch();
        page(K7Application.getInstance().getMainFragment().getWebView()).jsExec("show_tutorial", null, null);
        host.settle();
        TutorialActivity tutorial = (TutorialActivity) host.top();

        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("결제 적립을 한번에", shownPageText(pager, R.id.tv_title));
        clickOnShownPage(pager, R.id.btnNext);
        host.settle();
        assertTrue(tutorial.isFinishing());
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void autoLoginAtTheIntroOnTheWebRoute() throws Exception {
        StartTest.notAFirstRun();
        host.prepareDevice();
        savedAutoLogin("member1");
        host.backend.tokens.put("member1", Map.of("returnCode", "00", "ccoSiteNo", "1010", "rnwTkn", "RNW-1",
            "autoLgnRgDtti", "20260101120000", "clntAkInf", "CLNT-1"));
        host.launch();
        IntroActivity intro = (IntroActivity) host.started.get(1).get();

        WebView web = ((IntroWebviewFragment) intro.getSupportFragmentManager().findFragmentById(R.id.intro_webview)).getWebView();
        String expected = "COMMON_UTILS.newAutoLogin_security('1010', 'CLNT-1', 'RNW-1', '20260101120000', '"
            + DeviceIdProvider.INSTANCE.getDeviceId(intro) + "', 'member1')";
        settleUntil(() -> expected.equals(shadowOf(web).getLastEvaluatedJavascript()));

        // the page, logged in, tells the app that the intro is done
        page(web).jsExec("etc_notifyIntroFinished", null, null);
        settleUntil(intro::isFinishing);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void aSavedIdTheBackendHoldsNoTokenForClosesTheIntroWithoutALogin() throws Exception {
        StartTest.notAFirstRun();
        host.prepareDevice();
        savedAutoLogin("member1");
        host.launch();
        IntroActivity intro = (IntroActivity) host.started.get(1).get();

        WebView web = ((IntroWebviewFragment) intro.getSupportFragmentManager().findFragmentById(R.id.intro_webview)).getWebView();
        settleUntil(intro::isFinishing);
        assertFalse(String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("AutoLogin_security"));
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void autoLoginAtTheIntroOnTheNativeRoute() throws Exception {
        StartTest.notAFirstRun();
        LoginServer.Member member = memberWithAutoLogin();
        host.backend.membersNativeLoginYn = "Y";
        host.launch();
        IntroActivity intro = (IntroActivity) host.started.get(1).get();

        WebView web = ((IntroWebviewFragment) intro.getSupportFragmentManager().findFragmentById(R.id.intro_webview)).getWebView();
        settleUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("COMMON_UTILS.nativeAutoLogin_security("));
        List<String> args = arguments(shadowOf(web).getLastEvaluatedJavascript());
        Map<String, String> token = host.backend.tokens.get("garletia01");
        assertEquals(List.of(AppConst.getLpointCcoSiteNo(), "client-1", token.get("rnwTkn")), args.subList(0, 3));
        assertEquals(List.of(DeviceIdProvider.INSTANCE.getDeviceId(intro), "garletia01", "00"), args.subList(4, 7));
        assertEquals(member.onlCno, args.get(8));
        assertEquals(intro.getSharedPreferences("sso_shrdprf", 0).getString("ssoTkn", ""), args.get(11));
        assertEquals(List.of("A", "4.2.7"), args.subList(12, 14));

        page(web).jsExec("etc_notifyIntroFinished", null, null);
        settleUntil(intro::isFinishing);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void aRenewalTokenTheServiceNoLongerKnowsTurnsAutoLoginOff() throws Exception {
        StartTest.notAFirstRun();
        memberWithAutoLogin();
        host.backend.tokens.get("garletia01").put("rnwTkn", "expired");
        host.backend.membersNativeLoginYn = "Y";
        host.launch();

        assertTrue(host.started.get(1).get().isFinishing());
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("", StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "login_autologin", null));
    }

    @Test
    public void aLogoutWithAutoLoginLogsInAgainAndOpensTheDeepLinksTab() throws Exception {
        StartTest.notAFirstRun();
        LoginServer.Member member = memberWithAutoLogin();
        StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "login_autologin", "");
        MainActivity main = (MainActivity) host.launch();
        // the member logs in on the main page with auto-login on
        JsBridge mainPage = page(K7Application.getInstance().getMainFragment().getWebView());
        mainPage.jsExec("localData_setItem", "[\"login_autologin\", \"on\"]", null);
        mainPage.jsExec("login_notifyLogin", "[\"" + member.onlCno + "\", \"\"]", null);
        host.settle();
        // a deep link to the member's page arrives
        String myPage = host.backend.url() + "/my";
        host.started.get(0).newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("k7://open?url=" + Uri.encode(myPage))));

        mainPage.jsExec("login_notifyLogout2", null, null);
        host.settle();
        HybridWebView hidden = main.getWebView();
        String intro = hidden.getUrl();
        assertEquals(host.backend.url() + "/door/intro", intro);
        // the hidden web view loads the intro page
        shadowOf(hidden).getWebViewClient().onPageStarted(hidden, intro, null);
        shadowOf(hidden).getWebViewClient().onPageFinished(hidden, intro);
        settleUntil(() -> String.valueOf(shadowOf(hidden).getLastEvaluatedJavascript()).startsWith("COMMON_UTILS.nativeAutoLogin_security("));
        assertEquals(member.onlCno, arguments(shadowOf(hidden).getLastEvaluatedJavascript()).get(8));

        page(hidden).jsExec("etc_notifyIntroFinished", null, null);
        settleUntil(() -> main.findViewById(R.id.layout_menu_my).isSelected());
        assertEquals(myPage, shadowOf(K7Application.getInstance().getMainFragment().getWebView()).getLastLoadedUrl());
        assertEquals("", K7Application.getInstance().getDeepLinkValue());
    }

    /**
     * A member of the sign-in service who logged in before with auto-login on: the backend holds the
     * service's renewal token for the saved ID.
     */
    private LoginServer.Member memberWithAutoLogin() {
        host.prepareDevice();
        LoginServer.Member member = host.login.addMember("garletia01", "pass1234!", "홍길동");
        Map<String, Object> login = new HashMap<>(Map.of("onlId", "garletia01", "cstPswd", "pass1234!"));
        Map<String, Object> earlier = new SsoAppLibrary(host.application(), AppConst.getSsoAppKey(),
            AppConst.getLpointCcoSiteNo(), null, "k7://", "ko").loginByType(AppConstants.easyPinUrl0101, login, null, null, "1");
        host.backend.tokens.put("garletia01", new HashMap<>(Map.of("returnCode", "00", "ccoSiteNo", AppConst.getLpointCcoSiteNo(),
            "rnwTkn", earlier.get("rnwTkn").toString(), "autoLgnRgDtti", earlier.get("autoLgnRgDtti").toString(),
            "clntAkInf", "client-1")));
        savedAutoLogin("garletia01");
        return member;
    }

    /** The arguments of the script's call, unquoted. */
    private static List<String> arguments(String script) {
        String inside = script.substring(script.indexOf('(') + 2, script.lastIndexOf(')') - 1);
        return List.of(inside.split("', '", -1));
    }

    /** A member who saved the ID and turned auto-login on in an earlier run. */
    private void savedAutoLogin(String userId) {
        StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "login_saved_id", userId);
        StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "login_autologin", "on");
    }

    /** The bridge that the page calls. */
    private static JsBridge page(WebView webView) {
        return (JsBridge) shadowOf(webView).getJavascriptInterface("K7JsBridge");
    }

    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() - pager.getScrollX() == 0) return child;
        }
        throw new AssertionError("no page is shown");
    }

    private static String shownPageText(ViewPager pager, int id) {
        return ((TextView) shownPage(pager).findViewById(id)).getText().toString();
    }

    private static void clickOnShownPage(ViewPager pager, int id) {
        shownPage(pager).findViewById(id).performClick();
    }

    private static boolean dotIsOn(RecyclerView dots, int position) {
        View dot = dots.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_indicator);
        return shadowOf(dot.getBackground()).getCreatedFromResId() == R.drawable.card_indicator_on;
    }

    /** Settles, letting the main looper's clock run on, until done holds. */
    private void settleUntil(BooleanSupplier done) {
        for (int round = 0; round < 10 && !done.getAsBoolean(); round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host.settle();
        }
        assertTrue(done.getAsBoolean());
    }
}
