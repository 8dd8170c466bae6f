/*
 * Builds and opens the request and response tokens exchanged with the server. createNonce() gives
 * the aKey. createJwt() puts the aKey in the header, the AES-GCM-encrypted body in the payload's
 * dta, and an HMAC-SHA256 signature last. A response is checked by verifyResponse() and opened by
 * decryptResponse(), which does not check the signature itself. Every key argument is standard
 * Base64 decoded to raw bytes.
 */
package com.lorroza.ims;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 통합회원 서버와 주고받는 요청/응답 토큰(JWT) 처리.
 * - 요청마다 nonce(aKey)를 만들고, 그로부터 암복호화 키(ak)를 만든다.
 * - 요청: header.payload.signature (HS256). header 의 kid 에 aKey, payload 의 dta 에 본문 JSON 을
 *   AES-GCM 으로 암호화해 담는다. 서버는 kid 로 같은 키를 만들어 검증/복호화하고, 같은 형식으로 응답한다.
 */
public class CryptoUtil {

    private static final String logTag = "c";

    /**
     * One shared generator supplies both the nonces and the GCM IVs.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * These flags use "-" and "_" for "+" and "/", with no line breaks and no "=", as JWT segments
     * are written.
     */
    private static final int URL_SAFE = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    /**
     * 요청 nonce(aKey) 생성
     */
    public static String createNonce() {
        // The 16 random bytes encode to 22 characters once the padding is dropped.
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        return Base64.encodeToString(nonce, URL_SAFE);
    }

    /**
     * nonce 로부터 암복호화 키(ak) 생성 (SHA-256, Base64)
     */
    public static String deriveKey(String nonce) {
        try {
            // The 32-byte digest encodes to 44 characters and decodes back to a key long enough
            // for AES-256 and HMAC-SHA256. A null nonce throws inside the try and gives null.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(nonce.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(key, Base64.NO_WRAP);
        } catch (Exception e) {
            AppUtil.logMessage(true, "e", logTag, AppConstants.noticeMessageG);
            return null;
        }
    }

    /**
     * SHA-512 (소문자 hex)
     */
    public static String sha512(Object value) {
        try {
            // The 64-byte digest gives 128 hex characters, and a null value is caught and gives
            // null.
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(value.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            AppUtil.logMessage(true, "e", logTag, AppConstants.noticeMessageG);
            return null;
        }
    }

    /**
     * 요청 JWT 생성
     * @param aKey    요청 nonce (header.kid)
     * @param signKey 서명 키
     * @param encKey  본문 암호화 키
     * @param siteNo  제휴사 사이트 번호 (payload.iss)
     * @param body    요청 데이터
     * @return JWT, 실패시 null
     */
    public static String createJwt(Context context, String aKey, String signKey, String encKey, String siteNo, Map<String, Object> body) {
        try {
            JSONObject header = new JSONObject();
            header.put("alg", "HS256");
            header.put("typ", "JWT");
            header.put("kid", aKey);

            JSONObject payload = new JSONObject();
            payload.put("iss", siteNo);
            payload.put("aud", context.getPackageName());
            // The iat value is in seconds, not milliseconds.
            payload.put("iat", System.currentTimeMillis() / 1000);
            // dta is standard Base64 of IV plus ciphertext, which then sits inside the URL-safe
            // payload segment.
            payload.put("dta", encrypt(encKey, JsonUtil.mapToJson(body)));

            // The signature covers the two encoded segments joined by ".", exactly as they appear
            // in the token.
            String signingInput = encodeUrl(header.toString()) + "." + encodeUrl(payload.toString());
            return signingInput + "." + sign(signKey, signingInput);
        } catch (Exception e) {
            // A bad key length, a null argument or a JSON failure all end here, and the caller
            // gets null.
            AppUtil.logMessage(true, "e", logTag, AppConstants.noticeMessageG);
            return null;
        }
    }

    /**
     * 응답 JWT 의 서명 검증
     */
    public static boolean verifyResponse(String key, String response) {
        try {
            // The token is split on a literal dot. Exactly three parts are needed, so "a.b."
            // splits to two and fails.
            String[] parts = response.trim().split("\\.");
            if (parts.length != 3) return false;
            // The signature is recomputed and compared as encoded text, so a signature that was
            // encoded another way, such as with padding, does not match.
            byte[] expected = sign(key, parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8);
            return MessageDigest.isEqual(expected, parts[2].getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            AppUtil.logMessage(true, "e", logTag, AppConstants.noticeMessageG);
            return false;
        }
    }

    /**
     * 응답 JWT 의 본문(dta) 복호화
     * @return 응답 데이터 JSON, 실패시 null
     */
    public static String decryptResponse(String key, String response) {
        try {
            String[] parts = response.trim().split("\\.");
            // parts[1] is assumed present. A token without it throws inside the try, as does a
            // payload without dta or a GCM tag mismatch, and all give null.
            JSONObject payload = new JSONObject(new String(Base64.decode(parts[1], URL_SAFE), StandardCharsets.UTF_8));
            return decrypt(key, payload.getString("dta"));
        } catch (Exception e) {
            AppUtil.logMessage(true, "e", logTag, AppConstants.noticeMessageG);
            return null;
        }
    }

    /**
     * 문자열 인코딩 (UTF-8, Base64)
     */
    public static String encode(String value) {
        // Standard Base64 with no line breaks, unlike the URL-safe encoding used for token
        // segments.
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * 문자열 디코딩 (Base64, UTF-8)
     */
    public static String decode(String value) {
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    private static String encodeUrl(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), URL_SAFE);
    }

    private static String sign(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // The key is standard Base64 and is decoded to raw bytes before use.
        mac.init(new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "HmacSHA256"));
        // The 32-byte MAC gives 43 URL-safe characters.
        return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), URL_SAFE);
    }

    // AES-256-GCM, 결과는 Base64(iv 12바이트 + 암호문)
    private static String encrypt(String key, String plain) throws Exception {
        // A fresh 12-byte IV is drawn for every call and stored in front of the ciphertext.
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), new GCMParameterSpec(128, iv));
        // With a 128-bit tag, GCM appends 16 bytes: a 5-byte text gives 12 + 5 + 16 = 33 bytes,
        // which is 44 Base64 characters.
        byte[] enc = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + enc.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(enc, 0, out, iv.length, enc.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static String decrypt(String key, String data) throws Exception {
        byte[] in = Base64.decode(data, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The first 12 bytes are read back as the IV, and the rest is ciphertext plus tag.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), new GCMParameterSpec(128, in, 0, 12));
        // Input shorter than IV plus tag throws here, and a tampered byte fails the tag check with
        // an exception.
        return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }
}
