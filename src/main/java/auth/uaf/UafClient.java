/*
 * Abstract base for the UAF clients, with a static dispatcher that picks one of four shared
 * clients by a numeric type and records that type in currentType. registerForType and
 * authenticateForType go through that dispatcher to the chosen client. sign reads currentType, not
 * the client it is called on, to pick the stored key pair, so it depends on the latest forType
 * call. It signs with SHA256withECDSA and checks the result against the matching public key before
 * returning it.
 */
package auth.uaf;

import android.content.Context;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import message.AuthenticationRequest;
import message.AuthenticationResponse;
import message.RegistrationRequest;
import message.RegistrationResponse;
import crypto.KeyManager;

public abstract class UafClient {
    public interface Callback {
        public void onComplete(UafClient client, String msg);
    }
    /**
     * Types 1 to 4 map to FingerprintClient, TransactionClient, PatternClient and PinCodeClient;
     * any other value returns null but still overwrites currentType.
     */
    public static UafClient forType(int type){
        currentType = type;
        if(type == 1){
            return FingerprintClient.getInstance();
        }else if(type == 2){
            return TransactionClient.getInstance();
        }else if(type == 3){
            return PatternClient.getInstance();
        }else if(type == 4){
            return PinCodeClient.getInstance();
        }
        return null;
    }

    public static RegistrationResponse registerForType(Context context, String userName, RegistrationRequest request, int type){
        // A type outside 1 to 4 makes forType return null, so this call throws
        // NullPointerException.
        return forType(type).register(context, userName, request);
    }

    public static AuthenticationResponse authenticateForType(Context context, String userName, AuthenticationRequest request, int type) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        return forType(type).authenticate(context, userName, request);
    }

    public abstract String getAaid();

    public abstract RegistrationResponse register(Context context, String userName, RegistrationRequest request);

    public abstract AuthenticationResponse authenticate(Context context, String userName, AuthenticationRequest request) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException;

    public abstract void executeAsync(Callback callback, String userName);

    // Assertion scheme, e.g. UAFV1TLV
    public abstract String getProtocol();

    public byte[] sign(String userName, byte[] message) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, SignatureException, UnrecoverableEntryException, CertificateException {

        PrivateKey key;
        String keyId;
        // Example: userName "u1" with currentType 3 reads alias "u10203"; a type outside 1 to 4
        // falls back to the suffix "0200".
        if(currentType == 1){
            key = KeyManager.getPrivateKey(userName+"0201");
            keyId = userName+"0201";
        }else if(currentType == 2){
            key = KeyManager.getPrivateKey(userName+"0202");
            keyId = userName+"0202";
        }
        else if(currentType == 3){
            key = KeyManager.getPrivateKey(userName+"0203");
            keyId = userName+"0203";
        }
        else if(currentType == 4){
            key = KeyManager.getPrivateKey(userName+"0204");
            keyId = userName+"0204";
        }
        else{
            key = KeyManager.getPrivateKey(userName+"0200");
            keyId = userName+"0200";
        }
        PublicKey publicKey = KeyManager.getPublicKey(keyId);
        java.security.Signature signature = java.security.Signature.getInstance("SHA256withECDSA");
        signature.initSign(key);
        signature.update(message);
        byte[] signedMessage = signature.sign();
        // initVerify resets the Signature object, so the same instance checks the bytes just
        // signed against the public key of the same alias.
        signature.initVerify(publicKey);
        signature.update(message);
        boolean verifies = signature.verify(signedMessage);
        if (!verifies) {
            throw new RuntimeException("Signature match fail");
        }
        return signedMessage;
    }
    /**
     * Shared by every client and starts at 1; forType overwrites it on each call.
     */
    public static int currentType = 1;
}
