package kr.co.garletia.host;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import kr.co.garletia.host.analytics.ShadowAppsFlyer;
import kr.co.garletia.host.login.ShadowNDKInterface;
import kr.co.garletia.host.shield.ShadowRootDetector;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

/**
 * Robolectric's reset of the host's shadows after each test: it calls their @Resetter methods, as
 * the provider that Robolectric's annotation processor writes does for its own shadows (the host's
 * shadows are registered by robolectric.properties and @Config, so this provider adds none).
 * Robolectric finds it through META-INF/services/org.robolectric.internal.ShadowProvider.
 */
public final class HostShadowResetters implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        ShadowNDKInterface.reset();
        ShadowRootDetector.reset();
        ShadowAppsFlyer.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
