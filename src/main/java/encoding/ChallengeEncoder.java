package encoding;

/**
 * The same encoder as crypto.ChallengeEncoder, under the name that KeyStoreUtil imports.
 */
public class ChallengeEncoder extends crypto.ChallengeEncoder {
}
