/*
 * Builds a TLS socket factory whose trust comes only from certificates read from a stream, with no
 * client key.
 */
package util;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Socket factories for the MQTT client's SSL connection to the push SDK's private server.
 */
public abstract class SslFactories {

    /**
     * A TLS socket factory that trusts the server certificates (X.509, PEM or DER) read from
     * certificate; password protects the in-memory key store that holds them.
     */
    public static SocketFactory createSocketFactory(InputStream certificate, String password) throws Exception {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        // The key store exists only in memory, and loading it with a null stream creates it empty.
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, password == null ? null : password.toCharArray());
        int index = 0;
        // Each certificate gets its own alias, server0, server1 and so on, so a chain of three
        // makes three trusted entries.
        for (Certificate cert : certificateFactory.generateCertificates(certificate)) {
            keyStore.setCertificateEntry("server" + index++, cert);
        }
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers are given, so the client presents no certificate. A null random source
        // lets the provider choose one.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }
}
