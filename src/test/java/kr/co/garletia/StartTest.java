package kr.co.garletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import kr.co.garletia.host.AppHost;
import kr.co.garletia.present.main.MainActivity;
import kr.co.garletia.repository.K7Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the app starts from its manifest, runs the intro, and comes to the main page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsFromTheManifestToTheMainScreen() {
        AppHost host = new AppHost();
        Activity top = host.launch();

        assertTrue(host.application() instanceof K7Application);
        assertTrue(top instanceof MainActivity);
        assertEquals(top, K7Application.getInstance().getMainActivity());
        host.close();
    }
}
