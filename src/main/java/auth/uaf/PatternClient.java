/*
 * Implements the pattern-type UAF client as one lazily created shared instance. authenticate
 * stores a new record for a user name it does not know yet: it makes a key pair and has
 * AuthenticationProcessor build the response before the record is saved. register needs that
 * stored record and passes it, with the protocol name, to RegistrationProcessor. The key pair is
 * named request.userId plus the AAID part after '#', which is the suffix UafClient.sign reads when
 * currentType is 3.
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

public class PatternClient extends UafClient {
    public static PatternClient instance = null;



    /**
     * Created on the first call; later calls, including those from forType(3), get the same
     * object.
     */
    public static PatternClient getInstance() {
        if (instance == null) {
            instance = new PatternClient();
        }

        return instance;
    }

    @Override
    public String getAaid() {
        return "0042#0203";
    }

    @Override
    public RegistrationResponse register(Context context, String userName, RegistrationRequest request) {
        UafDatabaseHelper helper = UafDatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        UafRecord record = helper.findRecord(db, userName);

        // A user name with no stored record cannot register, and only authenticate stores one.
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
            // A user name that is already stored gets null instead of a response, and nothing is
            // changed.
            if (!helper.exists(db, userName)) {
                UafRecord record = new UafRecord();
                record.type = "pattern";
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
                // Decoding with the same flags reverses createChallenge, so key holds the bytes of
                // the ChallengeEncoder string.
                byte[] key = Base64.decode(record.challenge.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

                // Example: "0042#0203".split("#")[1] is "0203", so userId "u1" gives the alias
                // "u10203".
                String keyId = request.userId + getAaid().split("#")[1];
                KeyPair kp = KeyManager.generateKeyPair(context, keyId);
                AuthenticationProcessor processor = new AuthenticationProcessor();
                AuthenticationResponse response = processor.process(request, kp, key, this);


                // Если записи ранее существовали они удаляются
                String keyHandle = helper.findKeyHandle(db, request.userId, getAaid());
                // An empty handle means nothing older is stored for this userId and AAID, so
                // nothing is removed.
                if (keyHandle.length() > 0) {
                    helper.removeKeyHandle(db, keyHandle);
                }

                // The record is inserted only after the response is built, so a failure in key
                // generation or processing leaves no record behind.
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
            // The callback runs on the calling thread, so it has finished by the time executeAsync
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
        // Without padding, 4 bytes encode to 6 characters instead of 8; authenticate decodes with
        // the same flags.
        String challengeId = ChallengeEncoder.encode(NonceGenerator.generate());
        return Base64.encodeToString(challengeId.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }


}
