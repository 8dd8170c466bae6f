package kr.co.garletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import app.web.JsBridge;
import java.time.Duration;
import java.util.Map;
import kr.co.garletia.present.intro.IntroWebviewFragment;
import org.robolectric.shadows.ShadowWebView;
import storage.StorageManager;
import android.widget.CheckBox;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import kr.co.garletia.present.intro.PermissionInfoActivity;
import kr.co.garletia.present.main.MainActivity;
import storage.DeviceIdProvider;
import storage.PushSettings;
import androidx.viewpager.widget.ViewPager;
import java.util.function.BooleanSupplier;
import kr.co.garletia.host.AppHost;
import kr.co.garletia.present.intro.IntroActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 6 to 8: the first-run tutorial, the marketing consent, and auto-login at the intro and on re-login. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void firstRunShowsTheTutorialThenTheConsentAndFinishes() {
        ShadowLog.stream = System.out;
        host.launch();
        IntroActivity intro = (IntroActivity) host.started.get(1).get();
        intro.onSuccess(null, 0, "", "");
        settleUntil(() -> host.top() instanceof PermissionInfoActivity);
        host.top().findViewById(R.id.btn_confirm).performClick();
        settleUntil(() -> host.top() == intro);

        ViewPager pager = intro.findViewById(R.id.viewPager);
        RecyclerView dots = intro.findViewById(R.id.recycler_indicator);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getAdapter().getItemCount());
        for (int page = 1; page <= 4; page++) {
            pager.setCurrentItem(page);
            host.settle();
        }
        System.out.println(AppHost.describe(intro.getWindow().getDecorView()));
        clickOnShownPage(pager, R.id.btnNext);
        assertEquals(5, PushSettings.Companion.getInstance().getTutorialShowCount());

        Dialog consent = ShadowDialog.getLatestDialog();
        ((CheckBox) consent.findViewById(R.id.check_shake)).setChecked(false);
        consent.findViewById(R.id.ok).performClick();
        host.settle();
        Dialog notice = ShadowDialog.getLatestDialog();
        System.out.println(AppHost.describe(notice.getWindow().getDecorView()));
        String deviceId = DeviceIdProvider.INSTANCE.getDeviceId(intro);
        settleUntil(() -> host.backend.marketing.containsKey(deviceId));
        assertEquals(List.of("agree_marketing"), host.backend.marketing.get(deviceId));
        notice.findViewById(R.id.ok).performClick();
        settleUntil(() -> intro.isFinishing());
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void autoLoginAtTheIntroOnTheWebRoute() throws Exception {
        ShadowLog.stream = System.out;
        notAFirstRun();
        host.prepareDevice();
        StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "login_saved_id", "member1");
        StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "login_autologin", "on");
        host.backend.tokens.put("member1", Map.of("returnCode", "00", "ccoSiteNo", "1010", "rnwTkn", "RNW-1",
            "autoLgnRgDtti", "20260101120000", "clntAkInf", "CLNT-1"));
        launchPrepared();
        IntroActivity intro = (IntroActivity) host.started.get(1).get();
        intro.onSuccess(null, 0, "", "");

        IntroWebviewFragment fragment =
            (IntroWebviewFragment) intro.getSupportFragmentManager().findFragmentById(R.id.intro_webview);
        ShadowWebView page = shadowOf((WebView) fragment.getWebView());
        String deviceId = DeviceIdProvider.INSTANCE.getDeviceId(intro);
        String expected = "COMMON_UTILS.newAutoLogin_security('1010', 'CLNT-1', 'RNW-1', '20260101120000', '"
            + deviceId + "', 'member1')";
        settleUntil(() -> expected.equals(page.getLastEvaluatedJavascript()));
        assertTrue(host.backend.requests.contains("POST /api/auth/token-info"));

        // the page, logged in, tells the app that the intro is done
        ((JsBridge) page.getJavascriptInterface("K7JsBridge")).jsExec("etc_notifyIntroFinished", null, null);
        settleUntil(intro::isFinishing);
        assertTrue(host.top() instanceof MainActivity);
    }

    /** AppHost.launch() on a device already prepared (a second prepareDevice() would drop the key store's keys). */
    private void launchPrepared() {
        host.start(host.application().getPackageManager().getLaunchIntentForPackage(host.application().getPackageName()));
        host.settle();
    }

    /** The flags that an earlier run's tutorial, consent and permission screens stored. */
    private static void notAFirstRun() {
        PushSettings settings = PushSettings.Companion.getInstance();
        settings.setTutorialShowVersion("4.2.7");
        settings.setTutorialShowCount(5);
        settings.setPermissionInfoShown(true);
        settings.setPushMarketingShown(true);
    }

    private static void clickOnShownPage(ViewPager pager, int id) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(id);
            if (button.isShown()) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no page shows the button");
    }

    private void settleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            host.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
