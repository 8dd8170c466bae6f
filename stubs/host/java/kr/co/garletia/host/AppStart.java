package kr.co.garletia.host;

import android.app.Activity;
import android.view.View;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see the README): under Robolectric it starts the app from its manifest, as a
 * device would, then prints the screen's views with their texts and draws it to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Activity activity = host.launch();
        System.out.println("Server: " + host.backend.url());
        View screen = activity.getWindow().getDecorView();
        System.out.println("Application: " + host.application().getClass().getName());
        System.out.println("On screen: " + activity.getClass().getName());
        System.out.print(AppHost.describe(screen));
        File png = AppHost.draw(screen, new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile());
        System.out.println("Screen drawn to " + png);
        host.close();
    }
}
