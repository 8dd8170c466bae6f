/*
 * The static instance here hides FingerprintClient's own, so the two getInstance() methods keep
 * separate singletons. The overrides replace the aaid and the record type.
 */
package auth.uaf;

/**
 * The transaction authenticator (UafClient.forType(2)): the fingerprint client's flow, with its own
 * aaid, whose suffix "0202" names its key pairs.
 */
public class TransactionClient extends FingerprintClient {
    public static TransactionClient instance = null;

    public static TransactionClient getInstance() {
        if (instance == null) {
            instance = new TransactionClient();
        }

        return instance;
    }

    @Override
    public String getAaid() {
        return "0042#0202";
    }

    @Override
    protected String recordType() {
        return "transaction";
    }
}
