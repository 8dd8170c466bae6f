/*
 * Supplies fresh 32-byte random nonces from one SecureRandom that all calls share.
 */
package crypto;

import java.security.SecureRandom;

public class NonceGenerator {
    private static final SecureRandom random = new SecureRandom();

    /**
     * 32 random bytes.
     */
    public static byte[] generate() {
        // A new array on each call, so callers may keep or change it.
        byte[] nonce = new byte[32];
        random.nextBytes(nonce);
        return nonce;
    }
}
