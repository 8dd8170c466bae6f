/*
 * Provides a single, lazily created FingerprintClient that runs PinCodeClient's flow with its own
 * aaid and the record type "fingerprint". TransactionClient extends it in turn.
 */
package auth.uaf;

/**
 * The fingerprint authenticator (UafClient.forType(1)): PinCodeClient's flow, with its own aaid,
 * whose suffix "0201" names its key pairs.
 */
public class FingerprintClient extends PinCodeClient {
    public static FingerprintClient instance = null;

    public static FingerprintClient getInstance() {
        if (instance == null) {
            instance = new FingerprintClient();
        }

        return instance;
    }

    @Override
    public String getAaid() {
        return "0042#0201";
    }

    @Override
    protected String recordType() {
        return "fingerprint";
    }
}
