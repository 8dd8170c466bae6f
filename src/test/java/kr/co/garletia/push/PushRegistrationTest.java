/*
 * Checks what the device sends the host push server after launch and registration. It covers the
 * token and flags the device registers with, and the page bridge commands that switch marketing
 * and push and resend the token. It also covers a local marketing switch winning over the server's
 * value at a new registration, read and click reports that stay queued on server errors and go out
 * at the next registration, and concurrent reads of the server address property. Server state
 * changes off the test thread, so the checks poll it with PushHost.until, and device.requests is
 * read under its own lock.
 */
package kr.co.garletia.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import apms.ApmsProperties;
import apms.ApmsSettings;
import apms.ApmsStore;
import app.push.device.DeviceCertRequest;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import app.bridge.RichClickBridge;
import app.web.JsBridge;
import com.google.firebase.iid.FirebaseInstanceId;
import kr.co.garletia.domain.push.PushManager;
import kr.co.garletia.host.AppHost;
import kr.co.garletia.host.push.PushHost;
import kr.co.garletia.host.push.PushServer;
import kr.co.garletia.present.webview.HybridWebView;
import kr.co.garletia.repository.K7Application;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device registers from the start; its switches and its queued reports reach the push server. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private final AppHost host = new AppHost();
    private PushServer.Device device;

    @Before
    public void startAndRegister() {
        device = PushHost.launchAndRegister(host);
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void theServerHoldsTheDevicesTokenAndFlags() {
        // The registered token must equal the one the Firebase instance id API gives in this
        // process.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.pushToken);
        assertEquals("garletia-push", device.appKey);
        assertEquals(device.appUserId, ApmsSettings.getUserId(host.application()));
        assertEquals("Y", device.msgFlag);
        assertEquals("Y", device.notiFlag);
    }

    @Test
    public void theMarketingSwitchReachesTheServer() throws Exception {
        // The bridge registered on the main fragment's web view under its JS name; its commands
        // are called here on the test thread.
        JsBridge page = (JsBridge) shadowOf(K7Application.getInstance().getMainFragment().getWebView())
            .getJavascriptInterface(HybridWebView.JS_BRIDGE_NAME);

        page.jsExec("push_enablePushMarketing", "[true]", "on");
        // Polled, because the flag changes at the server only once the request arrives.
        PushHost.until("marketing on at the server", () -> "Y".equals(device.mktFlag));
        page.jsExec("push_enablePushMarketing", "[false]", "off");
        PushHost.until("marketing off at the server", () -> "N".equals(device.mktFlag));
    }

    @Test
    public void thePushSwitchAndTheTokenReachTheServerAfterTheDeviceRegistersAgain() throws Exception {
        HybridWebView view = K7Application.getInstance().getMainFragment().getWebView();
        JsBridge page = (JsBridge) shadowOf(view).getJavascriptInterface(HybridWebView.JS_BRIDGE_NAME);

        // Requests recorded before the switch don't count; loginThenSettings looks only at those
        // from this index on.
        int from = device.requests.size();
        page.jsExec("push_enablePush", "[false]", "1");
        PushHost.until("registered again and the settings sent", () -> loginThenSettings(from));
        assertEquals("N", device.msgFlag);
        page.jsExec("push_isPushEnable", "[]", "2");
        // The answer for callback 2 carries the switch, which is now false.
        PushHost.until("the switch answered", () -> "commonExec.callbackFromNative(2, [false])".equals(shadowOf(view).getLastEvaluatedJavascript()));

        // Blanking the server's copy lets the wait below pass only once the token is sent again.
        device.pushToken = "";
        page.jsExec("push_setPushToken", "[]", "3");
        PushHost.until("the token sent again", () -> FirebaseInstanceId.getInstance().getToken().equals(device.pushToken));
        assertEquals("commonExec.callbackFromNative(3, [])", shadowOf(view).getLastEvaluatedJavascript());
    }

    /** The device has logged in to the push server and then sent its settings, since request [from]. */
    private boolean loginThenSettings(int from) {
        // The list's lock is held while the sub-list is read, because a subList view fails if the
        // list changes under it.
        synchronized (device.requests) {
            List<String> since = device.requests.subList(from, device.requests.size());
            int login = since.indexOf("loginPms.m");
            // Order matters: since = [setConfig.m, loginPms.m] gives false, while [loginPms.m, x,
            // setConfig.m] gives true.
            return login >= 0 && since.subList(login, since.size()).contains("setConfig.m");
        }
    }

    @Test
    public void aLocalSwitchWinsOverTheServersAtRegistration() {
        Application app = host.application();
        // The server now says Y while the app's local mkt_flag is N, as the last assertion shows;
        // registering has to send the local value back.
        device.mktFlag = "Y";
        // Counted first, so the wait needs a new setConfig.m rather than an earlier one.
        int syncs = count("setConfig.m");

        new DeviceCertRequest(app).requestDeviceCert(null, null);
        PushHost.until("the device's switch back at the server", () -> count("setConfig.m") > syncs && "N".equals(device.mktFlag));
        assertEquals("N", ApmsStore.getConfigValue(app, "mkt_flag"));
    }

    @Test
    public void queuedReportsStayOnAnErrorAndGoAtTheNextRegistration() {
        Application app = host.application();
        // Both report endpoints answer 500, so both reports fail and stay in their queues.
        host.push.errors.put("readMsg.m", "500");
        host.push.errors.put("clickMsg.m", "500");
        ApmsSettings.appendPrefJsonArray(app, "read_list", ApmsSettings.buildWorkdayMessage("m-read"));
        new RichClickBridge(app).addRichClick("m-click", "1", "H");
        // The wait is for both failed attempts, so the queue lengths below are checked after the
        // server has answered.
        PushHost.until("both reports answered", () -> device.requests.contains("readMsg.m")
            && device.requests.contains("clickMsg.m"));
        assertEquals(1, ApmsSettings.getPrefJsonArray(app, "read_list").length());
        assertEquals(1, ApmsSettings.getPrefJsonArray(app, "click_list").length());

        host.push.errors.clear();
        // Refreshing the token registers the device again, and that registration sends both
        // queues.
        PushManager.Companion.getManager().refreshPushToken(app);
        PushHost.until("the queues sent and emptied", () -> ApmsSettings.getPrefJsonArray(app, "read_list").length() == 0
            && ApmsSettings.getPrefJsonArray(app, "click_list").length() == 0);
        // Each server list holds exactly the one queued id, so neither report was sent twice.
        assertEquals("[m-read]", msgIds(device.reads));
        assertEquals("[m-click]", msgIds(device.clicks));
    }

    /** The registration's thread and the main thread read the push settings at once; neither reads a blank address. */
    @Test
    public void theServersAddressReadsTheSameOnTwoThreadsAtOnce() throws Exception {
        Application app = host.application();
        // Read once on the test thread as the reference value; each worker thread then compares
        // 1000 reads of its own against it.
        String url = ApmsProperties.getProperty(app, "api_server_url");
        ExecutorService threads = Executors.newFixedThreadPool(2);
        List<Future<Integer>> misreads = new ArrayList<>();
        for (int thread = 0; thread < 2; thread++) {
            misreads.add(threads.submit(() -> {
                int wrong = 0;
                for (int read = 0; read < 1000; read++) {
                    if (!url.equals(ApmsProperties.getProperty(app, "api_server_url"))) wrong++;
                }
                return wrong;
            }));
        }
        // shutdown lets the two tasks finish, and get below waits for each of them.
        threads.shutdown();
        assertEquals("http://localhost:" + PushServer.PORT + "/", url);
        // Each future returns its count of mismatches, and any nonzero count fails the test.
        for (Future<Integer> wrong : misreads) assertEquals(0, (int) wrong.get());
    }

    private int count(String path) {
        synchronized (device.requests) {
            // Under the list's lock, like loginThenSettings, because the server records requests
            // on its own thread.
            return (int) device.requests.stream().filter(path::equals).count();
        }
    }

    private static String msgIds(List<JsonObject> reports) {
        List<String> ids = new ArrayList<>();
        for (JsonObject report : reports) ids.add(report.get("msgId").getAsString());
        return ids.toString();
    }
}
