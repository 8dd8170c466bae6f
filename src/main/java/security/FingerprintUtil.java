/*
 * Checks whether fingerprints can be used and prepares the AES key and cipher that a fingerprint
 * prompt unlocks. loadKeyStore opens the AndroidKeyStore and makes the key once; createCipher
 * takes that store and returns a cipher for the prompt's CryptoObject. Because the key needs user
 * authentication, the cipher can be used only after a matching fingerprint.
 */
package security;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.teltevio.stonepass.libstonepass_sdk.FingerprintHandler;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * The device's fingerprint sensor and the AndroidKeyStore key that the sensor unlocks for the FIDO
 * engine (SSUserManager).
 */
public class FingerprintUtil {

    private static final String KEY_NAME = "stonepass_fingerprint_key";

    /**
     * A device with no fingerprint service passes null and gets false.
     */
    public static boolean isFingerprintAvailable(Context context) {
        return checkDevice(context, (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE)) == 0;
    }

    /**
     * 0 when fingerprints can be used; -1 below Android 6, -2 without a sensor, -3 with no
     * fingerprint enrolled.
     */
    public static int checkDevice(Context context, FingerprintManager manager) {
        // This is checked first because FingerprintManager exists only from Android 6 (API 23).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return -1;
        }
        if (manager == null || !manager.isHardwareDetected()) {
            return -2;
        }
        if (!manager.hasEnrolledFingerprints()) {
            return -3;
        }
        return 0;
    }

    public static void cancel(FingerprintHandler handler) {
        handler.cancel();
    }

    /**
     * The AndroidKeyStore with the fingerprint key in it (made on first use); null on failure.
     */
    public static KeyStore loadKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // Loading with a null parameter opens the provider's store, which needs no stream or
            // password.
            keyStore.load(null);
            // The key is generated only when the alias is missing, so later calls reuse the same
            // key.
            if (!keyStore.containsAlias(KEY_NAME)) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                keyGenerator.generateKey();
            }
            return keyStore;
        } catch (Exception e) {
            // Any failure while opening the store or making the key gives null, which callers must
            // check before createCipher.
            return null;
        }
    }

    /**
     * A cipher on the fingerprint key for the sensor's CryptoObject; null on failure.
     */
    public static Cipher createCipher(KeyStore keyStore) {
        try {
            Key key = keyStore.getKey(KEY_NAME, null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // No IV is given, so the cipher makes a random one. If the key is missing or cannot be
            // used, init throws and null comes back.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher;
        } catch (Exception e) {
            return null;
        }
    }
}
