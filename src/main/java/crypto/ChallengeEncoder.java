package crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of FIDO challenges and of the data that the authenticator keys sign.
 */
public class ChallengeEncoder {

    /** The digest of data under the named algorithm ("SHA-256"). */
    public static byte[] digest(byte[] data, String algorithm) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm).digest(data);
    }
}
