package kr.co.garletia.host.login;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The device's trust store, as the host plays it: the system's certificate authorities and the
 * certificates that a run installs on the device (the local servers' own), as a user installs a CA
 * on a phone. The JVM's default TLS context, HttpsURLConnection's default socket factory and the
 * platform's default trust managers (the javax.net.ssl.trustStore that OkHttp's platform reads) trust
 * exactly these; host names are still checked.
 */
public final class DeviceTrust {

    private static final Map<String, X509Certificate> INSTALLED = new LinkedHashMap<>();
    private static final char[] PASSWORD = "device".toCharArray();

    private DeviceTrust() {
    }

    /** Adds the certificate under its alias and makes the new store the default one. */
    public static synchronized void install(String alias, X509Certificate certificate) {
        INSTALLED.put(alias, certificate);
        try {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            Path cacerts = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts");
            if (Files.exists(cacerts)) {
                KeyStore system = KeyStore.getInstance(KeyStore.getDefaultType());
                try (InputStream in = new FileInputStream(cacerts.toFile())) {
                    system.load(in, null);
                }
                for (String name : java.util.Collections.list(system.aliases())) {
                    if (system.isCertificateEntry(name)) store.setCertificateEntry(name, system.getCertificate(name));
                }
            }
            for (Map.Entry<String, X509Certificate> entry : INSTALLED.entrySet()) {
                store.setCertificateEntry(entry.getKey(), entry.getValue());
            }
            File file = File.createTempFile("device-trust", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, PASSWORD);
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStoreType", store.getType());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trust.getTrustManagers(), null);
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException("the device trust store could not be built", e);
        }
    }
}
