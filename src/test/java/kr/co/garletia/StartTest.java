/*
 * Launches the app through the test host and checks that, once the first-run flags are preset, the
 * intro hands off to the main activity. The check also requires that the application is the app's
 * own class and that exactly one integrity request went out during the launch.
 */
package kr.co.garletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import kr.co.garletia.host.AppHost;
import kr.co.garletia.present.intro.IntroActivity;
import kr.co.garletia.present.main.MainActivity;
import kr.co.garletia.repository.K7Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import storage.PushSettings;

/** The app starts from its manifest, runs the intro, and comes to the main page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Not a first run: the flags that a previous run's tutorial, consent and permission screens
     * stored, so that no first-run screen stands before the main page.
     */
    public static void notAFirstRun() {
        // These writes go to the shared settings instance, so they have to happen before the host
        // launches the app for the intro to read them.
        PushSettings settings = PushSettings.Companion.getInstance();
        settings.setTutorialShowVersion("4.2.7");
        settings.setTutorialShowCount(5);
        settings.setPermissionInfoShown(true);
        settings.setPushMarketingShown(true);
    }

    @Test
    public void startsFromTheManifestToTheMainScreen() {
        notAFirstRun();
        AppHost host = new AppHost();
        Activity top = host.launch();

        assertTrue(host.application() instanceof K7Application);
        assertTrue(top instanceof MainActivity);
        assertEquals(top, K7Application.getInstance().getMainActivity());
        // started lists the activities in launch order, and the intro is expected in second place.
        // It must already be finishing, because it handed off to the main activity.
        Activity intro = host.started.get(1).get();
        assertTrue(intro instanceof IntroActivity && intro.isFinishing());
        // Exactly one integrity request: a check that ran twice during startup would fail here.
        assertEquals(1, host.integrity.requests.size());
        host.close();
    }
}
