package kr.co.garletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import app.web.JsBridge;
import java.time.Duration;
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
        handler.sendEvent("event_pagestate", "resume");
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
}
