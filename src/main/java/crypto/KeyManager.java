/*
 * Creates, looks up and deletes EC signing key pairs kept in the Android keystore under an alias.
 * It also turns a public key into raw, fixed-width X and Y bytes. Every lookup loads the keystore
 * again without a password. Only a handle to the private key is returned; its key material stays
 * in the keystore. deleteKey does nothing for an alias that has no entry.
 */
package crypto;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;

/**
 * The authenticator's EC P-256 signing keys in the AndroidKeyStore, each under its alias.
 */
public class KeyManager {
    /**
     * The provider name for generation and the keystore type for lookups.
     */
    public static final String KEYSTORE = "AndroidKeyStore";

    public static KeyPair generateKeyPair(Context context, String alias)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEYSTORE);
        // The keys may only sign or verify, and SHA-256 is the only digest allowed, so signing
        // must use a SHA-256 ECDSA signature.
        generator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .build());
        return generator.generateKeyPair();
    }

    public static PrivateKey getPrivateKey(String alias) throws KeyStoreException, CertificateException,
            IOException, NoSuchAlgorithmException, UnrecoverableEntryException {
        // A missing alias gives a null entry, which fails the instanceof test and throws.
        KeyStore.Entry entry = load().getEntry(alias, null);
        if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
            throw new KeyStoreException("no key pair under " + alias);
        }
        return ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
    }

    public static PublicKey getPublicKey(String alias) throws KeyStoreException, CertificateException,
            IOException, NoSuchAlgorithmException {
        // The public key is read from the certificate that the keystore stores with the pair, so
        // the private entry is not needed.
        java.security.cert.Certificate certificate = load().getCertificate(alias);
        if (certificate == null) {
            throw new KeyStoreException("no key pair under " + alias);
        }
        return certificate.getPublicKey();
    }

    public static void deleteKey(String alias) throws KeyStoreException, CertificateException,
            IOException, NoSuchAlgorithmException {
        KeyStore keyStore = load();
        // Checking first makes deleting an absent alias a no-op.
        if (keyStore.containsAlias(alias)) {
            keyStore.deleteEntry(alias);
        }
    }

    /**
     * The point's X and Y, each as many bytes as the curve's order (32 for P-256), without the
     * 0x04 prefix that RegistrationBuilder writes before it.
     */
    public static byte[] encodePoint(ECPublicKey key) {
        // Bytes per coordinate are the order's bit length, rounded up: (256 + 7) / 8 = 32 for
        // P-256, so the result is 64 bytes.
        int length = (key.getParams().getOrder().bitLength() + 7) / 8;
        byte[] encoded = new byte[2 * length];
        copyUnsigned(key.getW().getAffineX().toByteArray(), encoded, 0, length);
        copyUnsigned(key.getW().getAffineY().toByteArray(), encoded, length, length);
        return encoded;
    }

    /**
     * Right-aligns a big-endian unsigned value in a field of length bytes, leaving the left side
     * zero.
     */
    private static void copyUnsigned(byte[] value, byte[] out, int offset, int length) {
        // toByteArray may add a leading zero byte or give fewer bytes than the field holds
        int skip = Math.max(0, value.length - length);
        // A 33-byte value with a leading zero gives skip 1, and 32 bytes are copied at offset. A
        // 31-byte value gives skip 0 and lands one byte in, so out[offset] stays 0.
        System.arraycopy(value, skip, out, offset + length - (value.length - skip), value.length - skip);
    }

    private static KeyStore load() throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE);
        // load(null) opens the Android keystore; it takes no stream and no password.
        keyStore.load(null);
        return keyStore;
    }
}
