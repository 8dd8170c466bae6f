/*
 * Encodes bytes as URL-safe Base64 and hashes bytes with a MessageDigest algorithm chosen by name.
 */
package crypto;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ChallengeEncoder {

    /**
     * URL-safe Base64 with no padding or line breaks.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static byte[] digest(byte[] data, String algorithm) throws NoSuchAlgorithmException {
        // A new MessageDigest per call; an algorithm name the platform does not know throws
        // NoSuchAlgorithmException.
        return MessageDigest.getInstance(algorithm).digest(data);
    }
}
