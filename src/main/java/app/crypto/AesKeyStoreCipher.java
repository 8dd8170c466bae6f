/*
 * Encrypts and decrypts strings with an AES key held in the Android keystore under the alias
 * "AESCBCKEY", and returns the results as Base64 text. initKey must create that key before
 * anything else runs. encrypt asks getCipher for an encrypting cipher, which saves the freshly
 * generated IV in the private "pref" shared preferences under "KEYIV". decrypt reads that IV back.
 * Only one IV is stored and each encrypt call replaces it, so decrypt pairs with the ciphertext
 * from the latest encrypt.
 */
package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public abstract class AesKeyStoreCipher {
    
    /**
     * Encrypts the default-charset bytes of raw with AES/CBC and Base64-encodes the result without
     * line wraps. An empty result always means failure, such as a null cipher from getCipher:
     * PKCS7 padding makes even an empty input encrypt to one 16-byte block.
     */
    public static String encrypt(Context ctx,String raw) {
        String enc = "";
        try {
            Cipher cipher = getCipher(ctx,Cipher.ENCRYPT_MODE);
            enc = Base64.encodeToString(cipher.doFinal(raw.getBytes()), Base64.NO_WRAP);
        } catch (Exception ex) {
            enc = "";
        }
        
        return enc;
    }
    
    /**
     * Returns null if the keystore, the key lookup or the cipher setup throws. Any mode other than
     * ENCRYPT_MODE takes the decrypt branch, and that branch depends on the "KEYIV" preference
     * written by an earlier encrypt.
     */
    public static Cipher getCipher(Context ctx,int mode) {
        Cipher c = null;
        try {
            KeyStore keystore = KeyStore.getInstance("AndroidKeyStore");
            keystore.load(null);            
            if(mode==Cipher.ENCRYPT_MODE) {
                SecretKey secrkey = (SecretKey) keystore.getKey("AESCBCKEY", null);
                c = Cipher.getInstance("AES/CBC/PKCS7Padding");
                c.init(Cipher.ENCRYPT_MODE, secrkey);
                // the generated IV is stored so decryption can reuse it
                putPref(ctx,"KEYIV",Base64.encodeToString(c.getIV(),Base64.NO_WRAP));
            } else {
                SecretKey secrkey = (SecretKey) keystore.getKey("AESCBCKEY", null);
                c = Cipher.getInstance("AES/CBC/PKCS7Padding");
                byte[] ivBytes = Base64.decode(getPref(ctx,"KEYIV"),Base64.NO_WRAP);
                c.init(Cipher.DECRYPT_MODE, secrkey, new IvParameterSpec(ivBytes));
            }
        } catch (Exception ex) {
            // initialisation failed; the cipher may be null or uninitialised
        }
        
        return c;
    }
    
    /**
     * Must run before encrypt or decrypt, because getCipher only looks up the alias and never
     * creates it. Exceptions are swallowed here, so success shows only when a later encrypt
     * returns a non-empty string.
     */
    public static void initKey(Context ctx) {
        try {
            createAesKey(ctx);
        } catch (Exception ex) {
            // key generation failures are ignored
        }
    }
    
    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background,
     * so a getPref right after this call already sees the value.
     */
    public static void putPref(Context ctx, String key, String val) {
        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, val);
        edit.apply();
    }
    
    public static String decrypt(Context ctx,String enc) {
        String dec = "";
        try {
            Cipher cipher = getCipher(ctx,Cipher.DECRYPT_MODE);
            dec = new String(cipher.doFinal(Base64.decode(enc, Base64.NO_WRAP)));
        } catch (Exception ex) {
            dec = "";
        }
        return dec;
    }
    
    /**
     * Limits the key to CBC with PKCS7 padding for both encrypting and decrypting, which matches
     * the transformation getCipher requests. ctx is not used.
     */
    public static SecretKey createAesKey(Context ctx) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        SecretKey key = null;
        KeyGenerator keyGen = KeyGenerator.getInstance("AES","AndroidKeyStore");
        keyGen.init(new KeyGenParameterSpec.Builder("AESCBCKEY",KeyProperties.PURPOSE_ENCRYPT|KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());
        key = keyGen.generateKey();
        return key;
    }
    
    /**
     * Returns an empty string when the key has never been written.
     */
    public static String getPref(Context ctx,String key){
        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        
        return pref.getString(key,"");
    }
    
}
