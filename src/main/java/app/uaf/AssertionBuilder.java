/*
 * Builds a signed, base64url-encoded authentication assertion for a stored UafRecord as nested
 * tag-length-value blocks. buildAssertion wraps the output of buildSignedData, which wraps the
 * authenticator data from buildAuthData and appends an ECDSA signature over it. The authenticator
 * data holds the AAID, assertion info bytes, a fresh nonce, hashes of the final challenge and of
 * optional transaction content, the decoded key ID and counters. Building the counters increments
 * the record's counter and writes it to the database, so each buildAssertion call advances the
 * stored counter once.
 */
package app.uaf;

import android.content.Context;
import android.util.Base64;

import com.teltevio.stonepass.libstonepass_sdk.msg.obj.TagsEnum;
import com.teltevio.stonepass.libstonepass_sdk.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import storage.UafDatabaseHelper;
import storage.UafRecord;
import crypto.ChallengeEncoder;
import crypto.KeyManager;
import crypto.NonceGenerator;

public class AssertionBuilder {

    public Context context;

    public AssertionBuilder(Context context) {
        this.context = context;
    }

    /**
     * Returns the record's AAID string as bytes in the platform default charset.
     */
    public final byte[] encodeFacet(UafRecord unit) throws IOException {
        ByteArrayOutputStream aaid = new ByteArrayOutputStream();
        aaid.write(unit.aaid.getBytes());
        return aaid.toByteArray();
    }

    public String buildAssertion(UafRecord unit, String finalChallenge, String txContent) {
        ByteArrayOutputStream result = new ByteArrayOutputStream();

        try {
            // Layout is the tag, the length of the inner block, then the block itself, with the
            // numbers encoded by Utils.encodeInt.
            result.write(Utils.encodeInt(TagsEnum.TAG_UAFV1_AUTH_ASSERTION.id));
            byte[] assertion = this.buildSignedData(unit, finalChallenge, txContent);
            result.write(Utils.encodeInt(assertion.length));
            result.write(assertion);

            // Encoded URL-safe, without padding or line breaks, so the string can be placed in a
            // URL or JSON value as is.
            return Base64.encodeToString(result.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Throwable t) {
            // Any failure, including the checked key store and signature exceptions, is rethrown
            // unchanged even though this method declares none.
            throw sneakyThrow(t);
        }

    }

    public final byte[] buildSignedData(UafRecord unit, String finalChallenge, String txContent) throws IOException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, SignatureException, UnrecoverableEntryException, CertificateException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        result.write(Utils.encodeInt(TagsEnum.TAG_UAFV1_SIGNED_DATA.id));
        byte[] authData = this.buildAuthData(unit, finalChallenge, txContent);
        result.write(Utils.encodeInt(authData.length));
        result.write(authData);
        // This snapshot is taken before the signature tag is written, so the signature covers the
        // signed-data tag, its length and the authenticator data, and nothing after them.
        byte[] Data = result.toByteArray();
        result.write(Utils.encodeInt(TagsEnum.TAG_SIGNATURE.id));
        byte[] signature = this.signData(unit, Data);
        result.write(Utils.encodeInt(signature.length));
        result.write(signature);
        return result.toByteArray();
    }

    public final byte[] buildCounters(UafRecord unit) throws IOException {
        // The counter is incremented and stored before any signing happens, so a later failure in
        // buildSignedData still leaves the database counter advanced.
        int counter = unit.counter + 1;
        UafDatabaseHelper uafDatabaseHelper = UafDatabaseHelper.getInstance(context);
        uafDatabaseHelper.updateCounter(uafDatabaseHelper.getReadableDatabase(),unit,counter);

        ByteArrayOutputStream counters = new ByteArrayOutputStream();
        // Only the first entry carries the incremented counter; the other three are zeros.
        counters.write(Utils.encodeInt(counter, 1));
        counters.write(Utils.encodeInt(0, 1));
        counters.write(Utils.encodeInt(0, 1));
        counters.write(Utils.encodeInt(0, 1));
        return counters.toByteArray();
    }

    /**
     * Hashes the challenge string's bytes, in the platform default charset, with SHA-256 through
     * ChallengeEncoder.digest.
     */
    public final byte[] hashChallenge(String challenge) throws NoSuchAlgorithmException {
        return ChallengeEncoder.digest(challenge.getBytes(), "SHA-256");
    }

    public final byte[] decodeKeyId(UafRecord unit) throws IOException {
        ByteArrayOutputStream keyId = new ByteArrayOutputStream();
        // The stored key ID is base64url text and is decoded back to raw bytes, so an invalid
        // string makes Base64.decode throw IllegalArgumentException.
        keyId.write(Base64.decode(unit.keyId.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        return keyId.toByteArray();
    }

    public byte[] signData(UafRecord unit, byte[] inputData) throws IOException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, SignatureException, UnrecoverableEntryException, CertificateException {
        PrivateKey privateKey;
        PublicKey publicKey;
        String alias = unit.alias;
        // The AAID picks the suffix appended to the record's alias to name the key store entry.
        // Four listed AAIDs, compared case-insensitively, map to their own suffixes, and any other
        // value falls back to suffix 0200.
        if (unit.aaid.equalsIgnoreCase("0042#0201")) {
            privateKey = KeyManager.getPrivateKey(alias + "0201");
            publicKey = KeyManager.getPublicKey(alias + "0201");
        } else if (unit.aaid.equalsIgnoreCase("0042#0202")) {
            privateKey = KeyManager.getPrivateKey(alias + "0202");
            publicKey = KeyManager.getPublicKey(alias + "0202");
        } else if (unit.aaid.equalsIgnoreCase("0042#0203")) {
            privateKey = KeyManager.getPrivateKey(alias + "0203");
            publicKey = KeyManager.getPublicKey(alias + "0203");
        } else if (unit.aaid.equalsIgnoreCase("0042#0204")) {
            privateKey = KeyManager.getPrivateKey(alias + "0204");
            publicKey = KeyManager.getPublicKey(alias + "0204");
        } else {
            privateKey = KeyManager.getPrivateKey(alias + "0200");
            publicKey = KeyManager.getPublicKey(alias + "0200");
        }

        // Signs with ECDSA over SHA-256, then verifies the new signature with the paired public
        // key. A mismatch throws RuntimeException, so a wrong key pair never yields an assertion.
        Signature sig = Signature.getInstance("SHA256withECDSA");

        //sign
        sig.initSign(privateKey);
        sig.update(inputData);
        byte[] output = sig.sign();

        //verify
        sig.initVerify(publicKey);
        sig.update(inputData);
        if (!sig.verify(output)) {
            throw new RuntimeException("Signature match fail");
        }
        return output;
    }

    public final byte[] buildAuthData(UafRecord unit, String finalChallenge, String txContent) throws IOException, NoSuchAlgorithmException {
        ByteArrayOutputStream authData = new ByteArrayOutputStream();

        authData.write(Utils.encodeInt(TagsEnum.TAG_AAID.id));
        byte[] aaid = this.encodeFacet(unit);
        authData.write(Utils.encodeInt(aaid.length));
        authData.write(aaid);
        authData.write(Utils.encodeInt(TagsEnum.TAG_ASSERTION_INFO.id));
        byte[] assertionInfos;
        // Both branches build five bytes that differ only at index 2: it is 1 when there is no
        // transaction content and 2 when there is.
        if ((txContent == null) || (txContent.length() == 0)) {
            assertionInfos = new byte[5];

            assertionInfos[0] = 1;
            assertionInfos[1] = 0;
            assertionInfos[2] = 1;
            assertionInfos[3] = 1;
            assertionInfos[4] = 0;

        } else {
            assertionInfos = new byte[5];

            assertionInfos[0] = 1;
            assertionInfos[1] = 0;
            assertionInfos[2] = 2;
            assertionInfos[3] = 1;
            assertionInfos[4] = 0;

        }
        authData.write(Utils.encodeInt(assertionInfos.length));
        authData.write(assertionInfos);
        authData.write(Utils.encodeInt(TagsEnum.TAG_AUTHENTICATOR_NONCE.id));
        // A new nonce is generated for every assertion and written as the bytes of its encoded
        // string form.
        byte[] nonce = ChallengeEncoder.encode(NonceGenerator.generate()).getBytes();
        authData.write(Utils.encodeInt(nonce.length));
        authData.write(nonce);
        authData.write(Utils.encodeInt(TagsEnum.TAG_FINAL_CHALLENGE.id));
        byte[] finalChallengeHashBytes = this.hashChallenge(finalChallenge);
        authData.write(Utils.encodeInt(finalChallengeHashBytes.length));
        authData.write(finalChallengeHashBytes);
        authData.write(Utils.encodeInt(TagsEnum.TAG_TRANSACTION_CONTENT_HASH.id));
        // Null or empty transaction content writes the tag with a zero length and no value bytes.
        if ((txContent == null) || (txContent.length() == 0)) {
            authData.write(Utils.encodeInt(0));
        } else {
            byte[] txHash = this.hashTransaction(txContent);
            authData.write(Utils.encodeInt(txHash.length));
            authData.write(txHash);
        }
        authData.write(Utils.encodeInt(TagsEnum.TAG_KEYID.id));
        byte[] keyId = this.decodeKeyId(unit);
        authData.write(Utils.encodeInt(keyId.length));
        authData.write(keyId);
        authData.write(Utils.encodeInt(TagsEnum.TAG_COUNTERS.id));
        byte[] counters = this.buildCounters(unit);
        authData.write(Utils.encodeInt(counters.length));
        authData.write(counters);

        return authData.toByteArray();
    }

    public final byte[] hashTransaction(String tx) throws NoSuchAlgorithmException {
        // The transaction content must be base64url text; its decoded bytes, not the text itself,
        // are hashed with SHA-256.
        return ChallengeEncoder.digest(Base64.decode(tx, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "SHA-256");
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
