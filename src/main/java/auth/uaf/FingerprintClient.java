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

/**
 * The fingerprint authenticator (UafClient.forType(1)): as PatternClient and PinCodeClient, with its
 * own aaid, whose suffix "0201" names its key pairs.
 */
public class FingerprintClient extends UafClient {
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

    /** The kind of authenticator its records say they come from. */
    protected String recordType() {
        return "fingerprint";
    }

    @Override
    public RegistrationResponse register(Context context, String userName, RegistrationRequest request) {
        UafDatabaseHelper helper = UafDatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        UafRecord record = helper.findRecord(db, userName);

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
        }
        UafDatabaseHelper helper = UafDatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        if (helper.exists(db, userName)) {
            return null;
        }
        UafRecord record = new UafRecord();
        record.type = recordType();
        record.userName = userName;
        record.aaid = getAaid();
        record.challenge = createChallenge();
        record.facetId = request.facetId;
        record.userId = request.userId;
        record.counter = 0;
        record.keyId = record.challenge;
        record.alias = request.userId;
        byte[] key = Base64.decode(record.challenge.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        String keyId = request.userId + getAaid().split("#")[1];
        KeyPair kp = KeyManager.generateKeyPair(context, keyId);
        AuthenticationProcessor processor = new AuthenticationProcessor();
        AuthenticationResponse response = processor.process(request, kp, key, this);

        String keyHandle = helper.findKeyHandle(db, request.userId, getAaid());
        if (keyHandle.length() > 0) {
            helper.removeKeyHandle(db, keyHandle);
        }
        helper.insert(db, record);
        return response;
    }

    public UafClient.Callback callback;

    @Override
    public void executeAsync(Callback callback, String userName) {
        this.callback = callback;
        try {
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
        return Base64.encodeToString(challengeId.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
