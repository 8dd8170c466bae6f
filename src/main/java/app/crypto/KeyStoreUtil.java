/*
 * Creates Android keystore key pairs whose alias is a purpose tag plus random hex. It exports
 * their public keys, signs data with them, decrypts SEED ciphertexts, and provides small hashing
 * and file helpers. The API level passed as ver picks the algorithm: 18 and 19 use RSA, 20 to 22
 * use EC through KeyPairGeneratorSpec, and 23 and up use EC through KeyGenParameterSpec; below 18
 * nothing is generated or signed. The usual order is generateKeyAlias, then findKeyAlias by
 * purpose, then getPublicKeyString or signData on that alias. The same ver must be passed to every
 * step so the key type and the encoding or signature algorithm agree.
 */
package app.crypto;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.util.encoders.Hex;
import crypto.ChallengeEncoder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public abstract class KeyStoreUtil {
    
    /**
     * Scans every alias and keeps the last one that contains purpose, so when several match, the
     * result depends on enumeration order. Matching is by substring, so a tag that appears inside
     * another alias matches that alias too. Returns null when nothing matches or the keystore
     * cannot be loaded.
     */
    public static String findKeyAlias(String purpose) {
        String alias = null;
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            Enumeration<String> aliases = ks.aliases(); 
            while(aliases.hasMoreElements()) {
                String tempAlias = aliases.nextElement();
                if (!tempAlias.isEmpty() && tempAlias.contains(purpose)) {
                    alias = tempAlias;
                }
            }
        } catch (Exception ex) {
            // lookup failed; whatever was found so far is returned
        }
        
        return alias;
    }    
    
    /**
     * Returns null when alias has no key entry. It returns an empty string when ver is below 18 or
     * an exception is caught. Aliases containing "ENCRND" are exported with the key's getEncoded
     * form. Other keys are exported as PKCS#1 DER for RSA (ver 18 and 19) or as a raw uncompressed
     * EC point (ver 20 and up). All output is URL-safe Base64 without wraps.
     */
    public static String getPublicKeyString(String alias, int ver) {
        String pk = "";
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            boolean isexist = ks.isKeyEntry(alias);
            if(!isexist) {
                return null;
            }
            java.security.cert.Certificate publicKeyCert = ks.getCertificate(alias);
            PublicKey pubKey = publicKeyCert.getPublicKey();
            // These version ranges mirror generateKeyAlias, so the cast to RSAPublicKey or
            // ECPublicKey matches the key type created for that ver. A mismatch throws
            // ClassCastException, which the catch turns into an empty result.
            if(ver >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if(ver == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if(alias.contains("ENCRND")) {
                        pk = Base64.encodeToString(pubKey.getEncoded(), Base64.URL_SAFE | Base64.NO_WRAP);
                    } else {
                        byte[] modbyte = encodeRsaPublicKey((RSAPublicKey) pubKey);
                        pk = Base64.encodeToString(modbyte, Base64.URL_SAFE | Base64.NO_WRAP);
                    }
                } else if(ver == Build.VERSION_CODES.KITKAT) {
                    if(alias.contains("ENCRND")) {
                        pk = Base64.encodeToString(pubKey.getEncoded(), Base64.URL_SAFE | Base64.NO_WRAP);
                    } else {
                        byte[] modbyte = encodeRsaPublicKey((RSAPublicKey) pubKey);
                        pk = Base64.encodeToString(modbyte, Base64.URL_SAFE | Base64.NO_WRAP);
                    }
                } else if(ver > Build.VERSION_CODES.KITKAT && ver < Build.VERSION_CODES.M) {
                    if(alias.contains("ENCRND")) {
                        pk = Base64.encodeToString(pubKey.getEncoded(), Base64.URL_SAFE | Base64.NO_WRAP);
                    } else {
                        byte[] modbyte = encodeEccPublicKey((ECPublicKey) pubKey);
                        // 0x04 prefix marks an uncompressed EC point
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(65);
                        outputStream.write((byte) 0x04);
                        outputStream.write(modbyte);
                        // For a P-256 key this is 1 + 32 + 32 = 65 bytes, which matches the
                        // buffer's initial capacity.
                        byte[] newenc = outputStream.toByteArray();
                        pk = Base64.encodeToString(newenc, Base64.URL_SAFE | Base64.NO_WRAP);
                    }
                } else {
                    if(alias.contains("ENCRND")) {
                        pk = Base64.encodeToString(pubKey.getEncoded(), Base64.URL_SAFE | Base64.NO_WRAP);
                    } else {
                        byte[] modbyte = encodeEccPublicKey((ECPublicKey) pubKey);
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(65);
                        outputStream.write((byte) 0x04);
                        outputStream.write(modbyte);
                        byte[] newenc = outputStream.toByteArray();
                        pk = Base64.encodeToString(newenc, Base64.URL_SAFE | Base64.NO_WRAP);
                    }
                }
            }
        } catch (Exception ex) {
            // loading failed; whatever was built so far is returned
        }
        
        return pk;
    }
    
    /**
     * Builds the alias as purpose followed by 32 hex characters from 16 random bytes, then
     * generates the key pair type chosen by ver. It returns the new alias, or an empty string on
     * failure or when ver is below 18. The existing alias is looked up before generating, so
     * tempAlias is the previous key and never the new one.
     */
    public static String generateKeyAlias(String purpose, boolean override,Context ctx, int ver) {
        String alias = "";
        try {
            String tempAlias = findKeyAlias(purpose);
            SecureRandom secRnd = null;
            try {
                secRnd = SecureRandom.getInstance("SHA1PRNG");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            byte[] bytes = new byte[16];
            // If the PRNG lookup failed, secRnd is null and this call throws; the outer catch then
            // returns an empty alias.
            secRnd.nextBytes(bytes);
            String newAlias = purpose + Hex.toHexString(bytes);
            boolean res = false;
            if (ver >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (ver == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    res = generateRsaJellybean(newAlias, ctx);
                } else if (ver == Build.VERSION_CODES.KITKAT) {
                    res = generateRsaKitkat(newAlias, ctx);
                } else if (ver > Build.VERSION_CODES.KITKAT && ver < Build.VERSION_CODES.M) {
                    res = generateEcKitkat(newAlias, ctx);
                } else {
                    res = generateEcMarshmallow(newAlias, ctx);
                }
            }

            // Without override the previous key for the purpose is kept, and findKeyAlias may
            // later return either the old key or the new one.
            if (res) {
                if (override) {
                    // the previous key for this purpose is replaced
                    if(tempAlias!=null){
                        deleteKey(tempAlias);
                    }
                }
                alias = newAlias;
            }
        } catch (Exception ex) {
            // generation failed; an empty alias is returned
        }
        
        return alias;
    }
    
    /**
     * Produces X followed by Y, each padded to the byte length of the curve order. For P-256,
     * keyLength is 256 / 8 = 32, so the result is 64 bytes. BigInteger.toByteArray gives signed
     * two's complement, so a coordinate whose top bit is set arrives as 33 bytes with a leading
     * zero.
     */
    public static byte[] encodeEccPublicKey(final ECPublicKey key) {
        final int keyLength = key.getParams().getOrder().bitLength() / 8;
        final byte[] encoded = new byte[2 * keyLength];
        final byte[] X = key.getW().getAffineX().toByteArray();
        // An array one byte longer than keyLength is accepted only if its extra first byte is that
        // sign zero. Anything longer cannot fit, and the method throws.
        if(X.length > keyLength + 1 || (X.length == keyLength + 1 && X[0] != 0)){
            throw new IllegalStateException("X coordinate of EC public key has wrong size");
        }
        if (X.length == keyLength + 1) {
            System.arraycopy(X, 1, encoded, 0, keyLength);
        } else {
            // Shorter values are right-aligned. For example, a 31-byte X is copied to offset 32 -
            // 31 = 1, leaving encoded[0] as zero.
            System.arraycopy(X, 0, encoded, keyLength - X.length, X.length);
        }
        final byte[] Y = key.getW().getAffineY().toByteArray();
        if(Y.length > keyLength + 1 || (Y.length == keyLength + 1 && Y[0] != 0)) {
            throw new IllegalStateException("Y coordinate of EC public key has wrong size");
        }
        if (Y.length == keyLength + 1) {
            System.arraycopy(Y, 1, encoded, keyLength, keyLength);
        } else {
            // Y fills the second half the same way. A 30-byte Y starts at 64 - 30 = 34.
            System.arraycopy(Y, 0, encoded, 2 * keyLength - Y.length, Y.length);
        }

        return encoded;
    }
    
    /**
     * Returns the DER form of the PKCS#1 RSAPublicKey sequence (modulus and public exponent),
     * built with Bouncy Castle. It omits the algorithm identifier wrapper that getEncoded
     * includes. Returns null on any exception.
     */
    public static byte[] encodeRsaPublicKey(RSAPublicKey key) {
        try {
            // Get public key data
            ASN1Encodable asnKeyStruct = new org.bouncycastle.asn1.pkcs.RSAPublicKey(key.getModulus(), key.getPublicExponent());
            // Encode public key  data
            ByteArrayOutputStream derKeyOutputStream = new ByteArrayOutputStream();
            ASN1OutputStream derKeyStructStream = ASN1OutputStream.create(derKeyOutputStream, ASN1Encoding.DER);
            derKeyStructStream.writeObject(asnKeyStruct.toASN1Primitive());
            derKeyStructStream.close();
            return derKeyOutputStream.toByteArray();
        } catch(Exception e) {}
        return null;
    }
     
    /**
     * Hashes the default-charset bytes of pin and returns 64 lowercase hex characters. The result
     * is null only if SHA-256 is unavailable.
     */
    public static String sha256Hex(String pin){
        String hex = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(pin.getBytes());
            byte[] mdbytes = md.digest();
            StringBuffer hexString = new StringBuffer();
            for(int i=0; i<mdbytes.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded
                // two-digit byte. For example, 0x0a becomes 0x10a, written "10a", which trims to
                // "0a".
                hexString.append(Integer.toString((mdbytes[i]&0xff)+0x100,16).substring(1));
            }
            hex = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hex;
    }    
    
    /**
     * Deletes only key entries. A missing alias and any keystore failure are ignored without
     * notice.
     */
    public static void deleteKey(String keyAlias) {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            if (ks.isKeyEntry(keyAlias)) {
                ks.deleteEntry(keyAlias);
            }
        } catch (Exception ex) {
            // deletion failures are ignored
        }
    }
    
    /**
     * Creates a 256-bit EC key pair through KeyPairGeneratorSpec. Its self-signed certificate is
     * valid for one year from now, and the subject carries the alias and package name. Returns
     * false on any exception instead of throwing.
     */
    public static boolean generateEcKitkat(String alias,Context ctx) {
        boolean res = false;
        try {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 1);
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(ctx)
                    .setAlias(alias)
                    .setSubject(new X500Principal(String.format("CN=%s, OU=%s", alias, ctx.getPackageName())))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .setKeyType("EC")
                    .setKeySize(256)
                    .build();
            
            KeyPairGenerator gen = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
            gen.initialize(spec);
            gen.generateKeyPair();
            res = true;
        } catch (Exception ex) {
            res = false;
        }
        
        return res;
    }

    /**
     * Creates a secp256r1 key pair for signing only, allowing SHA-256, SHA-384 and SHA-512
     * digests. signEcdsa uses SHA256withECDSA, so SHA-256 must stay in this list or signing fails.
     */
    public static boolean generateEcMarshmallow(String alias, Context ctx) {
        boolean res = false;
        
        try {
            final KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
            kpg.initialize(
                    new KeyGenParameterSpec.Builder(
                            alias,
                            KeyProperties.PURPOSE_SIGN)
                                    .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512
                                    )
                                    .build());
            kpg.generateKeyPair();
            res = true;
        } catch (Exception ex) {
            res = false;
        }
        
        return res;
    }
    
    /**
     * Creates an RSA key pair with the provider's default size, a fixed subject and serial, and a
     * one-year validity. ctx is needed only by the spec builder. Returns false on failure.
     */
    public static boolean generateRsaJellybean(String alias,Context ctx) {
        boolean res = false;
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 1);
            gen.initialize(new KeyPairGeneratorSpec.Builder(ctx)
                    .setAlias(alias)
                    .setSubject(new X500Principal("CN=myKey"))
                    .setSerialNumber(BigInteger.valueOf(1337))
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build());
            gen.generateKeyPair();
            res = true;
        } catch (Exception ex) {
            res = false;
        }
        
        return res;
    }
    
    /**
     * Same flow as generateRsaJellybean, but uses the subject built from alias and package name
     * and serial 1, matching generateEcKitkat.
     */
    public static boolean generateRsaKitkat(String alias, Context ctx) {
        boolean res = false;
        try {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 1);
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(ctx)
                    .setAlias(alias)
                    .setSubject(new X500Principal(String.format("CN=%s, OU=%s", alias, ctx.getPackageName())))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();
            
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            gen.initialize(spec);
            gen.generateKeyPair();
            res = true;
        } catch (Exception ex) {
            res = false;
        }
        
        return res;
    }
    
    /**
     * Keystore loading errors propagate as checked exceptions. Failures after the key lookup
     * return null, including a null key for an unknown alias, which makes initSign throw.
     */
    public static byte[] signRsa(String alias, byte[] dataToSign) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        byte[] signed = null;
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        ks.load(null);
        PrivateKey privKey = (PrivateKey)ks.getKey(alias,null);
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privKey);
            // the SHA-256 digest of the data is what gets signed
            signature.update(ChallengeEncoder.digest(dataToSign, "SHA-256"));
            signed = signature.sign();
        } catch(Exception e) {
            // signing failed; null is returned
        }
        
        return signed;
    }
    
    /**
     * Mirrors signRsa with SHA256withECDSA. The input is again the ChallengeEncoder digest, and
     * null is returned if signing fails.
     */
    public static byte[] signEcdsa(String alias, byte[] dataToSign) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        byte[] signed = null;
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        ks.load(null);
        PrivateKey privKey = (PrivateKey)ks.getKey(alias,null);
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(privKey);
            signature.update(ChallengeEncoder.digest(dataToSign, "SHA-256"));
            signed = signature.sign();
        } catch(Exception e) {
            // signing failed; null is returned
        }
        
        return signed;
    }    
    
    /**
     * Returns only the first line of the file in the app's private files directory, without its
     * line terminator. It returns "fail" if the directory is not readable or reading throws, and
     * null for an empty file.
     */
    public static String readFile(Context ctx, String file){
        String exp = "fail";
        try {
            File root = ctx.getFilesDir();
            if (root.canRead()) {
                File f = new File(root, file);
                BufferedReader r = new BufferedReader(new FileReader(f));
                exp = r.readLine();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return exp;
    }
    
    /**
     * Overwrites the file with payload plus a line separator, which readFile's readLine strips
     * again. Returns "success" after closing the writer, or "fail" if the directory is not
     * writable or an exception is thrown.
     */
    public static String writeFile(Context ctx, String file, String payload) {
        String exp = "fail";
        try {
            File cardRoot = ctx.getFilesDir();
            if (cardRoot.canWrite()) {
                File f = new File(cardRoot, file);
                FileWriter r = new FileWriter(f,false);
                PrintWriter writer = new PrintWriter(r);
                writer.println(payload);
                writer.close();
                exp = "success";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return exp;
    }
    
    /**
     * Runs PBKDF2 with HMAC-SHA1 and returns 128 bits, which is 16 bytes, the SEED key size used
     * by decryptSeedPbkdf2.
     */
    public static byte[] deriveKeyPbkdf2(char[] pin, byte[] salt, int iterationCount) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        SecretKey key = skf.generateSecret(new PBEKeySpec(pin, salt, iterationCount, 128));
        return key.getEncoded();
    }    
    
    /**
     * Key and IV are URL-safe unpadded Base64, and the ciphertext is hex. With NoPadding, the hex
     * must decode to a multiple of 16 bytes (the SEED block size) or doFinal throws. Any padding
     * bytes stay at the end of the plaintext, which is decoded with the default charset. A null
     * provider falls back to a new Bouncy Castle instance. Any failure returns "".
     */
    public static String decryptSeedCbc(Provider provider, String input, String key, String iv) {
        byte[] output = null;
        
        try {
            if (provider == null) {
                provider = new BouncyCastleProvider();
            }
            
            SecretKeySpec keySpec = null;
            byte[] enckey = (byte[]) null;
            enckey = android.util.Base64.decode(key, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
            keySpec = new SecretKeySpec(enckey,"SEED");
            
            byte[] keyIv = (byte[]) null;
            keyIv = android.util.Base64.decode(iv, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
            IvParameterSpec ivParamSpec = new IvParameterSpec(keyIv);
            
            String transformation = "SEED/CBC/NoPadding";
            Cipher cipher = Cipher.getInstance(transformation, provider);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParamSpec);
            
            byte[] ciphertext = Hex.decode(input);
            
            output = cipher.doFinal(ciphertext);
            return new String(output);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }    
    }    
    
    /**
     * Decrypts with SEED in CBC mode, without padding, using the fixed IV below. The key is first
     * read as URL-safe unpadded Base64. If that decode throws, for example because the key
     * contains '+' or '/', it is read as standard Base64. Returns "" on failure.
     */
    public static String decryptSeedEcb(Provider provider, String input, String key) {
        byte[] output = null;
        
        try {
            if (provider == null) {
                provider = new BouncyCastleProvider();
            }
            
            SecretKeySpec keySpec = null;
            byte[] enckey = (byte[]) null;
            try {
                enckey = android.util.Base64.decode(key, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
            } catch (Exception ex1) {
                enckey = android.util.Base64.decode(key, android.util.Base64.NO_WRAP);
            }
            keySpec = new SecretKeySpec(enckey,"SEED");
            
            byte[] keyIv = {0x61,0x36,0x0A,0x34,0x60,0x58,0x79,0x7B,0x57,0x25,0x46,0x58,0x28,0x47,0x02,0x2A};
            IvParameterSpec ivParamSpec = new IvParameterSpec(keyIv);
            
            String transformation = "SEED/CBC/NoPadding";
            Cipher cipher = Cipher.getInstance(transformation, provider);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParamSpec);
            
            byte[] ciphertext = Hex.decode(input);
            
            output = cipher.doFinal(ciphertext);
            return new String(output);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }    
    }
    
    /**
     * Uses the same key decoding fallback as decryptSeedEcb, with the fixed IV below. doFinal
     * strips the PKCS5 padding, so a wrong key or IV usually ends in a padding exception and an
     * empty result. The plaintext is decoded as UTF-8.
     */
    public static String decryptSeedCbcPkcs5(Provider provider, String input, String key) {
        byte[] output = null;
        
        try {
            if (provider == null) {
                provider = new BouncyCastleProvider();
            }
            
            SecretKeySpec keySpec = null;
            byte[] enckey = (byte[]) null;
            try {
                enckey = android.util.Base64.decode(key, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
            } catch (Exception ex1) {
                enckey = android.util.Base64.decode(key, android.util.Base64.NO_WRAP);
            }
            keySpec = new SecretKeySpec(enckey,"SEED");
            byte[] keyIv = Hex.decode("61b92ed53581089d2f1b7fb774f29386");
            IvParameterSpec ivParamSpec = new IvParameterSpec(keyIv);
            
            String transformation = "SEED/CBC/PKCS5Padding";
            // isFeedbackMode("CBC") is always true, so the branch that passes the IV is the one
            // that runs.
            boolean isFeedback = isFeedbackMode("CBC");
            Cipher cipher = Cipher.getInstance(transformation, provider);
            if (isFeedback) {
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParamSpec);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
            }
            
            
            byte[] ciphertext = Hex.decode(input);
            
            output = cipher.doFinal(ciphertext);
            return new String(output, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }    
    }
    
    /**
     * Same as decryptSeedCbcPkcs5, except the IV comes from the caller. The IV is read as URL-safe
     * unpadded Base64 only, with no standard Base64 fallback.
     */
    public static String decryptSeedCbcPkcs5Iv(Provider provider, String input, String key, String iv) {
        byte[] output = null;
        
        try {
            if (provider == null) {
                provider = new BouncyCastleProvider();
            }
            
            SecretKeySpec keySpec = null;
            byte[] enckey = (byte[]) null;
            try {
                enckey = android.util.Base64.decode(key, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
            } catch (Exception ex1) {
                enckey = android.util.Base64.decode(key, android.util.Base64.NO_WRAP);
            }
            keySpec = new SecretKeySpec(enckey,"SEED");
            byte[] keyIv = (byte[]) null;
            keyIv = android.util.Base64.decode(iv, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
            IvParameterSpec ivParamSpec = new IvParameterSpec(keyIv);
            
            String transformation = "SEED/CBC/PKCS5Padding";
            boolean isFeedback = isFeedbackMode("CBC");
            Cipher cipher = Cipher.getInstance(transformation, provider);
            if (isFeedback) {
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParamSpec);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
            }
            
            
            byte[] ciphertext = Hex.decode(input);
            
            output = cipher.doFinal(ciphertext);
            return new String(output, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }    
    }    
    
    /**
     * Treats key as a password and derives the SEED key with PBKDF2, using the Base64 salt and the
     * iteration count in iter. If iter does not parse as an integer, NumberFormatException gives
     * an empty result. Ciphertext is hex and must be whole 16-byte blocks, because there is no
     * padding.
     */
    public static String decryptSeedPbkdf2(Provider provider, String input, String key, String salt, String iv, String iter) {
        byte[] output = null;
        
        try {
            if (provider == null) {
                provider = new BouncyCastleProvider();
            }
            
            SecretKeySpec keySpec = null;
            byte[] enckey = (byte[]) null;
            // enckey holds the decoded salt here, not key material.
            enckey = android.util.Base64.decode(salt, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
            int iteration = Integer.parseInt(iter);
            byte[] genPassword = deriveKeyPbkdf2(key.toCharArray(), enckey, iteration);
            keySpec = new SecretKeySpec(genPassword,"SEED");
            
            byte[] keyIv = (byte[]) null;
            keyIv = android.util.Base64.decode(iv, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
            IvParameterSpec ivParamSpec = new IvParameterSpec(keyIv);
            
            String transformation = "SEED/CBC/NoPadding";
            Cipher cipher = Cipher.getInstance(transformation, provider);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParamSpec);
            
            byte[] ciphertext = Hex.decode(input);
            
            output = cipher.doFinal(ciphertext);
            return new String(output);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }    
    }    
    
    /**
     * Returns true for CBC and the CFB and OFB variants, ignoring case; these are the modes for
     * which the decrypt methods pass an IV to init. A null mode gives false.
     */
    public static boolean isFeedbackMode(String mode) {
        return (mode != null) && (mode.equalsIgnoreCase("CBC")
                || mode.equalsIgnoreCase("CFB") 
                || mode.equalsIgnoreCase("CFB16") 
                || mode.equalsIgnoreCase("CFB32") 
                || mode.equalsIgnoreCase("CFB64") 
                || mode.equalsIgnoreCase("CFB128") 
                || mode.equalsIgnoreCase("OFB") 
                || mode.equalsIgnoreCase("OFB16") 
                || mode.equalsIgnoreCase("OFB32") 
                || mode.equalsIgnoreCase("OFB64") 
                || mode.equalsIgnoreCase("OFB128"));
    }    
    
    /**
     * Signs the default-charset bytes of _content with the last alias containing "ENCSGN". It uses
     * RSA for ver 18 and 19 and ECDSA for 20 and up, matching the key types generateKeyAlias
     * creates. Returns URL-safe Base64 without wraps. It returns "" when ver is below 18 or
     * signing fails, since a null signature makes encodeToString throw into the catch.
     */
    public static String signData(String _content,int ver) {
        String result = "";
        try {
            byte[] contentbyte = _content.getBytes();
            byte[] signedbyte = null;
            String signedprivkey = findKeyAlias("ENCSGN");
            
            if (ver >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (ver == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    signedbyte = signRsa(signedprivkey,contentbyte);
                    result = Base64.encodeToString(signedbyte, Base64.URL_SAFE | Base64.NO_WRAP);
                } else if (ver == Build.VERSION_CODES.KITKAT) {
                    signedbyte = signRsa(signedprivkey,contentbyte);
                    result = Base64.encodeToString(signedbyte, Base64.URL_SAFE | Base64.NO_WRAP);
                } else if (ver > Build.VERSION_CODES.KITKAT && ver < Build.VERSION_CODES.M) {
                    signedbyte = signEcdsa(signedprivkey,contentbyte);
                    result = Base64.encodeToString(signedbyte, Base64.URL_SAFE | Base64.NO_WRAP);
                } else {
                    signedbyte = signEcdsa(signedprivkey,contentbyte);
                    result = Base64.encodeToString(signedbyte, Base64.URL_SAFE | Base64.NO_WRAP);
                }
            } 
        } catch (Exception ex) {
            // signing failed; an empty result is returned
        }
        
        return result;
    }    
    
    /**
     * Appends one line, "HH:mm:ss***" followed by txnya, to fileNya in a keylogs folder on
     * external storage, creating the folder if needed. The timestamp has no date, so lines from
     * different days share the same time format. Returns "success" or "fail".
     */
    public static String writeLog(Context ctx,String fileNya, String txnya){
        String exp="fail";
        try{
            ctx.getPackageName();
            File folder = new File("/sdcard/"+ "keylogs"+"/");

            if (!folder.exists()) {
                folder.mkdirs();
            }
            File lgFile = new File("/sdcard/"+ "keylogs"+"/", fileNya);
            FileWriter r = new FileWriter(lgFile,true);
            PrintWriter writer = new PrintWriter(r);
            // SET Datetime
            long millis = System.currentTimeMillis();
            DateFormat timeFmt = new SimpleDateFormat("HH:mm:ss");

            String waktu = timeFmt.format(millis);
            writer.println(waktu+"***"+txnya);
            writer.close();
            exp="success";
        } catch(Exception ex){
            ex.printStackTrace();
        }
        
        return exp;
    }
}
