/*
 * Builds a base64url-encoded registration assertion as nested tag-length-value blocks, with tags
 * and lengths written as two-byte little-endian values. buildRegistrationAssertion wraps buildKrd,
 * which wraps a registration body and appends an attestation signature over it. The body carries
 * the AAID from the client metadata, fixed assertion info, the hashed final challenge, the
 * caller's key ID, zero counters and the public key read from the key store under an AAID-specific
 * alias. Signing goes through the client metadata's sign method.
 */
package app.uaf;

import android.util.Base64;

import com.teltevio.stonepass.libstonepass_sdk.msg.obj.TagsEnum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.ECPublicKey;

import auth.uaf.UafClient;
import crypto.ChallengeEncoder;
import crypto.KeyManager;

public class RegistrationBuilder {
    
    public KeyPair keyPair = null;
    
    public UafClient metadata;

    public RegistrationBuilder(KeyPair key, UafClient metadata) {
        // Both arguments are required; if either is null, an IllegalArgumentException with no
        // message is thrown.
        if(key==null||metadata==null){
            throw new IllegalArgumentException();
        }
        this.keyPair = key;
        this.metadata = metadata;
    }

    /**
     * Keeps only the low 16 bits, low byte first. So 0x1234 becomes {0x34, 0x12}, and a length of
     * 70000 (0x11170) is written as 0x1170, which is 4464.
     */
    public final byte[] encodeShort(int data) {
        byte[] result= new byte[2];
        result[0]=(byte)(data&0x00FF);
        result[1]=(byte)((data&0xFF00)>>8);
        return result;
    }

    public final byte[] encodeAaid() throws IOException {
        ByteArrayOutputStream aaid = new ByteArrayOutputStream();
        // The AAID text is converted with the platform default charset.
        aaid.write(metadata.getAaid().getBytes());
        return aaid.toByteArray();
    }

    public String buildRegistrationAssertion(String finalChallenge, byte[] keyId, String username) throws IOException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, SignatureException, UnrecoverableEntryException, CertificateException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        // The outermost block is the registration assertion tag, the length of the KRD block, then
        // the KRD block. The whole is base64url-encoded without padding or line breaks.
        result.write(encodeShort(TagsEnum.TAG_UAFV1_REG_ASSERTION.id));
        byte[] regAssertion = this.buildKrd(finalChallenge, keyId, username);
        result.write(encodeShort(regAssertion.length));
        result.write(regAssertion);
        return Base64.encodeToString(result.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Four zero values of two bytes each, so the counters block is always 8 bytes.
     */
    public final byte[] encodeCounters() throws IOException {
        ByteArrayOutputStream counters = new ByteArrayOutputStream();

        counters.write(encodeShort(0));
        counters.write(encodeShort(0));
        counters.write(encodeShort(0));
        counters.write(encodeShort(0));

        return counters.toByteArray();
    }

    public final byte[] hashChallenge(String challenge) throws NoSuchAlgorithmException {
        return ChallengeEncoder.digest(challenge.getBytes(), "SHA-256");
    }



    public final byte[] buildPublicKey(String alias) throws IOException, KeyStoreException, NoSuchAlgorithmException,
            CertificateException {
        ByteArrayOutputStream publicKey;
        ECPublicKey ecPublicKey = null;
        // The metadata's AAID selects the alias suffix the same way as AssertionBuilder.signData,
        // with suffix 0200 for any unlisted AAID. The stored key must be an EC key, or the cast
        // throws ClassCastException.
        if (metadata.getAaid().equalsIgnoreCase("0042#0201")) {
             ecPublicKey = (ECPublicKey) KeyManager.getPublicKey(alias + "0201");
        } else if (metadata.getAaid().equalsIgnoreCase("0042#0202")) {
             ecPublicKey = (ECPublicKey) KeyManager.getPublicKey(alias + "0202");
        } else if (metadata.getAaid().equalsIgnoreCase("0042#0203")) {
             ecPublicKey = (ECPublicKey) KeyManager.getPublicKey(alias + "0203");
        } else if (metadata.getAaid().equalsIgnoreCase("0042#0204")) {
             ecPublicKey = (ECPublicKey) KeyManager.getPublicKey(alias + "0204");
        } else {
             ecPublicKey = (ECPublicKey) KeyManager.getPublicKey(alias + "0200");
        }

        byte[] encodedPublicKey = KeyManager.encodePoint(ecPublicKey);
        // The stream starts with a capacity hint of 65 bytes and grows if needed. The output is a
        // leading byte 4 followed by the bytes from KeyManager.encodePoint.
        publicKey = new ByteArrayOutputStream(65);
        publicKey.write(4);
        publicKey.write(encodedPublicKey);
        return publicKey.toByteArray();
    }

    public final byte[] buildKrd(String finalChallenge, byte[] keyId, String alias) throws IOException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, SignatureException, UnrecoverableEntryException, CertificateException {
        ByteArrayOutputStream krd = new ByteArrayOutputStream();

        krd.write(encodeShort(TagsEnum.TAG_UAFV1_KRD.id));
        byte[] regContent = this.buildRegistrationBody(finalChallenge, keyId, alias);
        krd.write(encodeShort(regContent.length));
        krd.write(regContent);

        // This snapshot is taken before the attestation tag is written, so the signature covers
        // the KRD tag, its length and the body.
        byte[] regContentBytes = krd.toByteArray();

        krd.write(encodeShort(TagsEnum.TAG_ATTESTATION_BASIC_SURROGATE.id));

        byte[] attestationBasicSurrogate = this.buildAttestationSignature(alias,regContentBytes);
        krd.write(encodeShort(attestationBasicSurrogate.length));
        krd.write(attestationBasicSurrogate);

        return krd.toByteArray();
    }

    public final byte[] signAttestation(String alias, byte[] data) throws IOException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, SignatureException, UnrecoverableEntryException, CertificateException {
        // The alias is passed straight to the metadata object, which does the signing.
        return metadata.sign(alias, data);
    }

    public final byte[] buildRegistrationBody(String finalChallenge, byte[] keyId, String alias) throws IOException, NoSuchAlgorithmException {
        ByteArrayOutputStream regBody = new ByteArrayOutputStream();

        regBody.write(encodeShort(TagsEnum.TAG_AAID.id));
        byte[] aaid = this.encodeAaid();
        regBody.write(encodeShort(aaid.length));
        regBody.write(aaid);

        regBody.write(encodeShort(TagsEnum.TAG_ASSERTION_INFO.id));
        // The length 7 is written directly and must match the seven assertion info bytes that
        // follow.
        regBody.write(encodeShort(7));

        byte[] assertionInfo = new byte[7];
        assertionInfo[0]=1;
        assertionInfo[1]=0;
        assertionInfo[2]=1;
        assertionInfo[3]=1;
        assertionInfo[4]=0;
        assertionInfo[5]=0;
        assertionInfo[6]=1;
        regBody.write(assertionInfo);

        regBody.write(encodeShort(TagsEnum.TAG_FINAL_CHALLENGE.id));

        // SHA-256 over the challenge string's bytes in the platform default charset.
        byte[] challengeHash = this.hashChallenge(finalChallenge);
        regBody.write(encodeShort(challengeHash.length));
        regBody.write(challengeHash);

        regBody.write(encodeShort(TagsEnum.TAG_KEYID.id));

        // The key ID is written as given, without decoding or hashing.
        regBody.write(encodeShort(keyId.length));
        regBody.write(keyId);

        regBody.write(encodeShort(TagsEnum.TAG_COUNTERS.id));
        byte[] counters = this.encodeCounters();
        regBody.write(encodeShort(counters.length));
        regBody.write(counters);

        regBody.write(encodeShort(TagsEnum.TAG_PUB_KEY.id));

        // if the public key cannot be read, building the registration body fails with an IOException
        byte[] publicKey;
        try {
            publicKey = this.buildPublicKey(alias);
        } catch (Exception e) {
            throw new IOException("public key cannot be read", e);
        }
        regBody.write(encodeShort(publicKey.length));

        regBody.write(publicKey);

        return regBody.toByteArray();
    }

    public final byte[] buildAttestationSignature(String alias, byte[] regContentBytes) throws IOException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, SignatureException, UnrecoverableEntryException, CertificateException {
        ByteArrayOutputStream temp = new ByteArrayOutputStream();
        // Returns a signature tag, its two-byte length and the signature bytes; buildKrd then
        // nests this under the attestation tag with its own length.
        temp.write(encodeShort(TagsEnum.TAG_SIGNATURE.id));

        byte[] signature = this.signAttestation(alias,regContentBytes);

        temp.write(encodeShort(signature.length));
        temp.write(signature);
        return temp.toByteArray();
    }

}
