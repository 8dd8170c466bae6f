package kr.co.garletia.host.shield;

import android.os.Debug;
import android.os.Process;
import android.util.Base64;
import com.nortevia.xas.XecureAppShield;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the app shield's native library (libXAS_jni with libXecureCrypto): the native
 * methods of XecureAppShield that the app reaches.
 * - CheckApp hashes the signing certificate that checkApp read from the installed APK (SHA-1 or
 *   SHA-256 as the hash setting says; hex, or Base64 when asked) and sends it with the app's id
 *   and version to the shield server's xasservice.do (the URL that checkApp passes, under the XAS
 *   domain setting). The server's code is the result; on a pass the session it issued becomes the
 *   shield's SID and token. No server, no pass.
 * - AntiRoot ends the process when su is present in the places the root checks look;
 *   AntiDebug(flag) ends it when the app is debuggable or a debugger is attached.
 */
@Implements(XecureAppShield.class)
public class ShadowXecureAppShield {

    /** The result when the server cannot be reached or answers nothing readable. */
    static final int NO_SERVER = -120;

    @RealObject
    private XecureAppShield realShield;

    @Implementation
    protected int CheckApp(String url, String appinfo, String apkPath, String solibPath, String cmvpLibPath, int hashFunc,
                           boolean isBase64, byte[] abByte, int record_number, int sslType, int sslVersion) {
        return check(url, appinfo, hashFunc, isBase64, abByte, record_number);
    }

    @Implementation
    protected int CheckApp(String url, String appinfo, String apkPath, String solibPath, String cmvpLibPath, int hashFunc,
                           boolean isBase64, byte[] abByte, int record_number, boolean skip) {
        return check(url, appinfo, hashFunc, isBase64, abByte, record_number);
    }

    @Implementation
    protected void AntiRoot() {
        if (ShadowRootDetector.suPresent()) Process.killProcess(Process.myPid());
    }

    @Implementation
    protected void AntiDebug(boolean ret) {
        if (ret || Debug.isDebuggerConnected()) Process.killProcess(Process.myPid());
    }

    private int check(String url, String appinfo, int hashFunc, boolean isBase64, byte[] certificate, int length) {
        try {
            byte[] digest = MessageDigest.getInstance(hashFunc == 1 ? "SHA-1" : "SHA-256")
                .digest(Arrays.copyOf(certificate, length));
            String hash = isBase64 ? Base64.encodeToString(digest, Base64.NO_WRAP) : hex(digest);
            String[] app = appinfo.split("\\|", -1);
            String form = "app_id=" + enc(app[0]) + "&app_ver=" + enc(app.length > 1 ? app[1] : "") + "&hash=" + enc(hash);

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            JSONObject answer = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            int code = answer.getInt("code");
            if (code == 0) {
                ReflectionHelpers.setField(realShield, "nSID", answer.getInt("sid"));
                ReflectionHelpers.setField(realShield, "strToken", answer.getString("token"));
            }
            return code;
        } catch (Exception e) {
            return NO_SERVER;
        }
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) out.append(String.format("%02x", b));
        return out.toString();
    }
}
