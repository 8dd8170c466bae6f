/*
 * Implements the PIN-code UAF client as a lazily created shared instance, following the same steps
 * as the pattern client. authenticate stores a fresh record only for an unknown user name, sets
 * its type from recordType(), makes a key pair and has AuthenticationProcessor build the response
 * first. register then reads that stored record back and hands it to RegistrationProcessor. Keys
 * go under request.userId plus "0204", the suffix UafClient.sign uses when currentType is 4.
 */
package auth.uaf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import app.uaf.AuthenticationProcessor;
import app.uaf.RegistrationProcessor;
import storage.UafDatabaseHelper;
import storage.UafRecord;
import message.AuthenticationRequest;
import message.AuthenticationResponse;
import message.RegistrationRequest;
import message.RegistrationResponse;
import crypto.ChallengeEncoder;
import crypto.KeyManager;
import crypto.NonceGenerator;

public class PinCodeClient extends UafClient {
    public static PinCodeClient instance = null;

    public final static String TAG = PatternClient.class.getSimpleName();

    /**
     * Returns the one shared object and creates it on the first call; forType(4) reaches the
     * client this way.
     */
    public static PinCodeClient getInstance() {
        if (instance == null) {
            instance = new PinCodeClient();
        }

        return instance;
    }

    @Override
    public String getAaid() {
        return "0042#0204";
    }

    /** The kind of authenticator its records say they come from. */
    protected String recordType() {
        return "pincode";
    }

    @Override
    public RegistrationResponse register(Context context, String userName, RegistrationRequest request) {
        UafDatabaseHelper helper = UafDatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        UafRecord record = helper.findRecord(db, userName);

        // Throws for any user name that authenticate has not yet stored a record for.
        if (record == null) {
            throw new IllegalStateException("you not have reg uaf");
        }

        RegistrationProcessor processor = new RegistrationProcessor(context);
        return processor.process(record, request, getProtocol());

    }

    @Override
    public AuthenticationResponse authenticate(Context context, String userName, AuthenticationRequest request) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        if (TextUtils.isEmpty(userName)) {
            throw new IllegalArgumentException();
        } else {
            UafDatabaseHelper helper = UafDatabaseHelper.getInstance(context);
            SQLiteDatabase db = helper.getReadableDatabase();
            // For a user name that already has a record, the method returns null and writes
            // nothing.
            if (!helper.exists(db, userName)) {
                UafRecord record = new UafRecord();
                // The type comes from recordType(), so a subclass can store a different type and
                // keep the rest of this flow.
                record.type = recordType();
                record.userName = userName;

                record.aaid = getAaid();
                record.challenge = createChallenge();
                record.facetId = request.facetId;
                record.userId = request.userId;
                record.counter = 0;
                // The assertions name the key by the keyId that the registration carries (the
                // decoded challenge) and sign with the key pair made below under alias + suffix.
                record.keyId = record.challenge;
                record.alias = request.userId;
                // Decoding with the flags createChallenge used gives back the bytes of the
                // ChallengeEncoder string, which the processor receives as key.
                byte[] key = Base64.decode(record.challenge.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

                // Example: "0042#0204" splits into "0042" and "0204", so userId "u1" names the
                // pair "u10204".
                String keyId = request.userId + getAaid().split("#")[1];
                KeyPair kp = KeyManager.generateKeyPair(context, keyId);
                AuthenticationProcessor processor = new AuthenticationProcessor();
                AuthenticationResponse response = processor.process(request, kp, key, this);


                // Если записи ранее существовали они удаляются
                String keyHandle = helper.findKeyHandle(db, request.userId, getAaid());
                // An empty handle means no earlier entry exists for this userId and AAID.
                if (keyHandle.length() > 0) {
                    helper.removeKeyHandle(db, keyHandle);
                }

                // The insert comes last, so if key generation or the processor throws, no record
                // is written.
                helper.insert(db, record);
                return response;
            } else {
                return null;
            }

        }
    }

    public UafClient.Callback callback;

    @Override
    public void executeAsync(Callback callback, String userName) {
        this.callback = callback;
        try {
            // The callback is called synchronously, so it has already run when this method
            // returns.
            callback.onComplete(this, userName);
        } catch (Exception ex) {
            // Errors thrown by the callback are ignored.
        }

    }

    @Override
    public String getProtocol() {
        return "UAFV1TLV";
    }

    public String createChallenge() {
        String challengeId = ChallengeEncoder.encode(NonceGenerator.generate());
        // URL_SAFE writes '-' and '_' in place of '+' and '/', and NO_WRAP keeps the result on one
        // line.
        return Base64.encodeToString(challengeId.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
