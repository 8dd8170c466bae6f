/*
 * Checks that analytics calls from the main page reach the Braze SDK and the shadowed AppsFlyer
 * with the page's values. setUp installs a keystore provider, configures Braze once against a
 * local BrazeServer, then starts MainActivity and keeps its main web view. Braze events are read
 * back from the batches BrazeServer received, polled by sentToBraze; AppsFlyer events are read
 * from ShadowAppsFlyer.events.
 */
package kr.co.garletia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.web.AnalyticsWebInterface;
import app.web.JsBridge;
import com.braze.Braze;
import com.braze.configuration.BrazeConfig;
import java.time.Duration;
import java.util.Collections;
import java.util.Iterator;
import kr.co.garletia.host.AndroidKeyStoreProvider;
import kr.co.garletia.host.analytics.BrazeServer;
import kr.co.garletia.host.analytics.ShadowAppsFlyer;
import kr.co.garletia.present.main.MainActivity;
import kr.co.garletia.present.webview.HybridWebView;
import kr.co.garletia.repository.K7Application;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The page's marketing events reach Braze and AppsFlyer with the page's values.
 * Braze is the real SDK, set up as on a device (API key and endpoint), its endpoint a stand-in on
 * 127.0.0.1; AppsFlyer's delivery is shadowed. The shadow also gives this class its own sandbox,
 * so Braze's singleton is made here, after its setup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppsFlyer.class)
public class MarketingEventsTest {

    /**
     * Static, so the server and Braze's configuration carry over between tests; configure runs
     * only for the first test.
     */
    private static BrazeServer brazeServer;
    private HybridWebView page;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        if (brazeServer == null) {
            brazeServer = new BrazeServer();
            Braze.configure(RuntimeEnvironment.getApplication(),
                    new BrazeConfig.Builder().setApiKey("local").setCustomEndpoint(brazeServer.url()).build());
        }
        // setup takes the activity through create, start and resume, so the main fragment and its
        // web view exist before they are read.
        Robolectric.buildActivity(MainActivity.class).setup();
        page = K7Application.getInstance().getMainFragment().getWebView();
    }

    /** What Braze sent its endpoint after a flush: [0] the events by name (a purchase by product id), [1] the custom attributes. */
    private static JSONObject[] sentToBraze(int events) throws Exception {
        // Asks Braze to send what it holds now rather than on its own schedule.
        Braze.getInstance(RuntimeEnvironment.getApplication()).requestImmediateDataFlush();
        JSONObject byName = new JSONObject();
        JSONObject custom = new JSONObject();
        // Polls at most 200 times, each with 50 ms of looper time and 50 ms of real sleep, until
        // the number of events named by events is seen and some attribute has arrived; the real
        // sleep lets Braze's own threads send.
        for (int wait = 0; wait < 200 && (byName.length() < events || custom.length() == 0); wait++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            // Every batch is read again on each round; put by key makes repeats overwrite rather
            // than add up.
            for (String body : brazeServer.batches) {
                JSONObject batch = new JSONObject(body);
                JSONArray sent = batch.optJSONArray("events");
                for (int i = 0; sent != null && i < sent.length(); i++) {
                    JSONObject data = sent.getJSONObject(i).getJSONObject("data");
                    // A purchase carries pid and is keyed by its product id, and any other event
                    // by its name n.
                    byName.put(data.has("pid") ? data.getString("pid") : data.getString("n"), data);
                }
                JSONArray attributes = batch.optJSONArray("attributes");
                for (int i = 0; attributes != null && i < attributes.length(); i++) {
                    JSONObject set = attributes.getJSONObject(i).optJSONObject("custom");
                    // An attributes entry without custom contributes no keys.
                    for (Iterator<String> keys = set != null ? set.keys() : Collections.emptyIterator(); keys.hasNext(); ) {
                        String key = keys.next();
                        custom.put(key, set.get(key));
                    }
                }
            }
        }
        return new JSONObject[] {byName, custom};
    }

    @Test
    public void brazeEventsReachBrazeWithThePagesValues() throws Exception {
        AnalyticsWebInterface analytics = (AnalyticsWebInterface) shadowOf(page).getJavascriptInterface(HybridWebView.ANALYTICS_BRIDGE_NAME);
        analytics.brazeEvent("CustomAttribute", "", "{\"grade\":\"VIP\",\"visits\":3,\"agree\":true}");
        // Broken JSON, which must add nothing, so exactly three attributes arrive.
        analytics.brazeEvent("CustomAttribute", "", "{\"grade\":");
        analytics.brazeEvent("CustomEvent", "coupon_used", "{\"coupon\":\"C1\"}");
        // The price string 9900 must arrive as the number p, quantity as q, and the unknown key
        // color under the properties pr.
        analytics.brazeEvent("PurchaseEvent", "", "{\"product_id\":\"P1\",\"currency\":\"KRW\",\"price\":\"9900\",\"quantity\":2,\"color\":\"red\"}");

        // Two events are awaited: coupon_used and the purchase of P1.
        JSONObject[] sent = sentToBraze(2);
        assertEquals("VIP", sent[1].getString("grade"));
        assertEquals(3, sent[1].getInt("visits"));
        assertEquals(true, sent[1].getBoolean("agree"));
        assertEquals(3, sent[1].length());
        assertEquals("{\"coupon\":\"C1\"}", sent[0].getJSONObject("coupon_used").getJSONObject("p").toString());
        JSONObject purchase = sent[0].getJSONObject("P1");
        assertEquals("KRW", purchase.getString("c"));
        assertEquals(9900, purchase.getInt("p"));
        assertEquals(2, purchase.getInt("q"));
        assertEquals("{\"color\":\"red\"}", purchase.getJSONObject("pr").toString());
    }

    @Test
    public void appsFlyerEventsReachAppsFlyerWithThePagesValues() throws Exception {
        JsBridge bridge = (JsBridge) shadowOf(page).getJavascriptInterface(HybridWebView.JS_BRIDGE_NAME);
        // The args are the event name, the user id and the search string, which must reach
        // AppsFlyer as af_customer_user_id and af_search_string.
        Page.jsExec(bridge, "set_appsflyer_event_data", "[\"af_search\", \"U1\", \"우유\"]", "1");
        // Idling the main looper runs what the bridge posted before the recorded event is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAppsFlyer.Logged event = ShadowAppsFlyer.events.get(0);
        assertEquals("af_search", event.name);
        assertEquals("U1", event.values.get("af_customer_user_id"));
        assertEquals("우유", event.values.get("af_search_string"));
    }
}
