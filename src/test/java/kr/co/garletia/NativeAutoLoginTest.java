/*
 * Runs the main activity's auto-login end to end on the test host. First it makes a real library
 * login for a member on the host's login server, which returns a renewal token. It seeds that
 * token into the host backend under the saved id and stores that id as the saved login. It then
 * starts auto-login and plays the hidden intro page's load callbacks by hand. Finally it polls the
 * web view's last evaluated script until the native auto-login call shows up, and checks that the
 * call carries the stored SSO token, the member's number and the renewal token.
 */
package kr.co.garletia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebViewClient;
import com.lorroza.ims.AppConstants;
import com.lorroza.ims.SsoAppLibrary;
import config.AppConst;
import java.util.HashMap;
import java.util.Map;
import kr.co.garletia.host.AppHost;
import kr.co.garletia.host.login.LoginServer;
import kr.co.garletia.present.main.MainActivity;
import kr.co.garletia.present.webview.HybridWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import storage.StorageManager;

/** Auto-login's native route: a re-login gets the token info and the library's auto-login back to the page. */
@RunWith(RobolectricTestRunner.class)
public class NativeAutoLoginTest {

    @Test
    public void reloginHandsTheServiceLoginAndMemberInfoToThePage() {
        AppHost host = new AppHost();
        host.prepareDevice();
        LoginServer.Member member = host.login.addMember("garletia01", "pass1234!", "홍길동");
        // The member signed in before with auto-login on: the backend holds the service's renewal token.
        Map<String, Object> data = new HashMap<>();
        data.put("onlId", "garletia01");
        data.put("cstPswd", "pass1234!");
        // This login against the host's login server, with the credentials of the member added
        // above, yields the renewal token and its registration time that the later auto-login has
        // to present.
        Map<String, Object> earlier = new SsoAppLibrary(host.application(), AppConst.getSsoAppKey(),
                AppConst.getLpointCcoSiteNo(), null, "k7://", "ko").loginByType(AppConstants.easyPinUrl0101, data, null, null, "1");
        Map<String, String> token = new HashMap<>();
        token.put("returnCode", "00");
        token.put("ccoSiteNo", AppConst.getLpointCcoSiteNo());
        // toString throws if the earlier login returned no rnwTkn, so a failed first login stops
        // the test here rather than at a later assertion.
        token.put("rnwTkn", earlier.get("rnwTkn").toString());
        token.put("autoLgnRgDtti", earlier.get("autoLgnRgDtti").toString());
        token.put("clntAkInf", "client-1");
        // The key is the same online id that is saved as login_saved_id below, so the backend
        // finds this token for the saved user.
        host.backend.tokens.put("garletia01", token);
        StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "login_saved_id", "garletia01");

        // setup takes the activity through create, start and resume before auto-login begins.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.startAutoLogin();
        // Runs the tasks queued on the main looper, so the work auto-login posts reaches the web
        // view before the page callbacks fire.
        idle();
        // The hidden web view's intro page finishes loading, as the page would.
        HybridWebView intro = main.getWebView();
        WebViewClient client = shadowOf(intro).getWebViewClient();
        String url = intro.getUrl();
        // The web view loads nothing by itself under the test runner, so the client's callbacks
        // are called directly, start first and then finish, as a real load would order them.
        client.onPageStarted(intro, url, null);
        client.onPageFinished(intro, url);

        // The script starts empty so the loop condition holds until a matching script arrives, and
        // a null last script never replaces one already seen.
        String script = "";
        // Up to 1000 rounds of about 20 ms each, roughly 20 seconds, because the login completes
        // off the test thread and posts back. An interrupt ends the wait early, and the assertions
        // below then report the last script seen.
        for (int round = 0; round < 1000 && !script.contains("nativeAutoLogin_security"); round++) {
            idle();
            String last = shadowOf(intro).getLastEvaluatedJavascript();
            if (last != null) script = last;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        // The empty default makes the non-empty check below fail if the login never stored a token
        // in this preference file.
        String ssoTkn = main.getSharedPreferences("sso_shrdprf", 0).getString("ssoTkn", "");
        assertTrue(script, script.contains("nativeAutoLogin_security"));
        // The single quotes around each value require it to appear as a whole quoted argument of
        // the script, not just as part of another string.
        assertTrue(script, !ssoTkn.isEmpty() && script.contains("'" + ssoTkn + "'"));
        assertTrue(script, script.contains("'" + member.onlCno + "'"));
        assertTrue(script, script.contains("'" + earlier.get("rnwTkn") + "'"));
        host.close();
    }

    private static void idle() {
        // Runs every task due on the main looper; posted work runs in these tests only when the
        // looper is idled like this.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
