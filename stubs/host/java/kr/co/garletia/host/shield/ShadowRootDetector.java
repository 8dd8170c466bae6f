package kr.co.garletia.host.shield;

import com.nortevia.xas.RootDetector;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the root lists of the app shield's native library (libXAS_jni), which RootDetector
 * asks for: the packages of root managers, the file names of su and its companions, and the
 * directories where they are installed. The directories are the device's; a run that plays a
 * device with its own system files names the folder that holds them (deviceRoot), and the paths
 * are given under it. The device's exec of su (execSuCommd) is played here too: it succeeds only where
 * those directories hold su, and no su of this machine is ever run.
 */
@Implements(RootDetector.class)
public class ShadowRootDetector {

    /** Where the device's file system starts on this machine ("" is this machine's own root). */
    public static String deviceRoot = "";

    private static final String[] PACKAGES = {
        "com.noshufou.android.su", "com.noshufou.android.su.elite", "eu.chainfire.supersu",
        "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su", "com.topjohnwu.magisk"};
    private static final String[] FILES = {"su", "busybox", "magisk", "Superuser.apk"};
    private static final String[] DIRECTORIES = {
        "/sbin/", "/system/bin/", "/system/xbin/", "/system/sd/xbin/", "/system/bin/failsafe/",
        "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/su/bin/", "/system/app/"};

    @Implementation
    protected ArrayList<String> getInstalledPackages() {
        return new ArrayList<>(Arrays.asList(PACKAGES));
    }

    @Implementation
    protected ArrayList<String> getInstalledFiles() {
        return new ArrayList<>(Arrays.asList(FILES));
    }

    @Implementation
    protected ArrayList<String> getFilePaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (String directory : DIRECTORIES) paths.add(deviceRoot + directory);
        return paths;
    }

    /** Whether su is in one of the device's directories (what the native AntiRoot looks at). */
    public static boolean suPresent() {
        for (String directory : DIRECTORIES) {
            if (new File(deviceRoot + directory, "su").exists()) return true;
        }
        return false;
    }

    @Implementation
    protected boolean execSuCommd() {
        return suPresent();
    }

    @Resetter
    public static void reset() {
        deviceRoot = "";
    }
}
