/*
 * Front end of the SDK that sends most work to native calls in NDKInterface and runs FIDO UAF
 * operations through UAFClient after a user check by fingerprint, face, pattern or PIN. SSInit
 * must succeed first: it creates the shared native interface and, only on result 0, stores the
 * context, provider and UAFClient that later calls use. setFidoListener validates its arguments,
 * checks the request's app ID against this app's facet, then either starts a fingerprint scan
 * whose success triggers UAFClient.process or calls process directly. The context, provider and
 * native interface are static, so every instance shares the latest SSInit.
 */
package com.teltevio.stonepass.libstonepass_sdk;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import androidx.annotation.Keep;

import com.teltevio.stonepass.libstonepass_sdk.ssInterface.UAFClient;
import com.teltevio.stonepass.libstonepass_sdk.utils.Utils;

import java.security.KeyStore;
import java.security.Provider;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.crypto.AesKeyStoreCipher;
import security.FingerprintUtil;
import app.crypto.KeyStoreUtil;

import util.AppLog;

@Keep
public class SSUserManager
{
    public static final String TAG = "SSUserManager";
    /**
     * Replaced on every SSInit call, so all instances use the newest one; it stays null until
     * SSInit runs.
     */
    public static NDKInterface          ndkInterface;

    private UAFClient               mUAFClient;
    private SSFidoListener          listener;
    private FingerprintHandler      mFingerprintHandler;
    /**
     * Set only when SSInit returns 0; a failed SSInit clears it, so later native calls get a null
     * Context.
     */
    private static Context          mContext;
    private static Provider         mProvider;


    /**
     * Only SSCheckDevice assigns this; setFidoListener passes it to startListening, so a
     * fingerprint scan depends on SSCheckDevice having run.
     */
    private FingerprintManager mFingerprintManager;
    /**
     * Built by initFingerPrint from the key store's cipher and passed to the scan, so the
     * authentication is bound to that cipher.
     */
    private FingerprintManager.CryptoObject mCryptoObject;

    public SSUserManager() {}

    /**
     * On any exception this returns the text "null" rather than a null reference, so callers must
     * compare strings.
     */
    private String SSMOTP(String request) {
        String result;
        try {
            result = ndkInterface.SSMOTP(mContext, request);
        } catch (Exception e) {
            StringBuilder b = new StringBuilder();
            b.append("[").append("SSMOTP").append("]").append("[e] ").append(e.getLocalizedMessage());
            result = "null";
        }
        return result;
    }
    /**
     * Same error rule as SSMOTP: failures return the string "null".
     */
    private String SSSetMOTP(String key) {
        String result;
        try {
            result = ndkInterface.SSSetMOTP(mContext, key);
        } catch (Exception e) {
            StringBuilder b = new StringBuilder();
            b.append("[").append("SSSetMOTP").append("]").append("[e] ").append(e.getLocalizedMessage());
            result = "null";
        }
        return result;
    }

    /**
     * A nonzero native result clears the static context and provider but keeps the new
     * ndkInterface and any earlier mUAFClient; for example, a result of 3 leaves mContext null for
     * later calls.
     */
    public int SSInit(Context context, Provider provider, String license) {
        int result = 0;
        ndkInterface = new NDKInterface();
        result = ndkInterface.SSInit(context, license);
        if (result == 0) {
            mContext = context;
            mProvider = provider;
            mUAFClient = new UAFClient();
        } else {
            mContext = null;
            mProvider = null;
        }
        return result;
    }
    /**
     * Passes the request through unchanged; a native exception gives the text "null".
     */
    public String StonePASS(String req)
    {
        String return_stonepass = "";
        try
        {
            return_stonepass = ndkInterface.StonePASS(mContext, req);
        }
        catch (Exception e)
        {
            StringBuilder b = new StringBuilder();
            b.append("[").append("StonePASS").append("]").append("[e] ").append(e.getLocalizedMessage());
            return_stonepass = "null";
        }
        return return_stonepass;
    }

    /**
     * Unlike the wrapped calls, the three FIDO message builders let native exceptions reach the
     * caller.
     */
    public String FIDOMakeRegReqMessage(String userName, String appId) {
        return ndkInterface.SSFIDOMakeRegReqMessage(mContext, userName, appId);
    }

    public String FIDOMakeDeregReqMessage()
    {
        return ndkInterface.SSFIDOMakeDeregReqMessage(mContext);
    }

    public String FIDOMakeAuthReqMessage()
    {
        return ndkInterface.SSFIDOMakeAuthReqMessage(mContext);
    }

    /**
     * Returns a null reference when the native call throws, not the text "null" that StonePASS
     * uses.
     */
    public String SSGetDUID()
    {
        String duid = null;
        try
        {
            duid = ndkInterface.SSGetDUID(mContext);
        }
        catch (Exception e)
        {
            StringBuilder b = new StringBuilder();
            b.append("[").append("getDUID").append("]").append("[e] ").append(e.getLocalizedMessage());
        }
        return duid;
    }

    /**
     * Both confirm methods call the same native routine and differ only in the isDereg flag, which
     * is false here and true in SSConfirmDeregUser; an exception gives false.
     */
    public boolean SSConfirmRegUser(String userName)
    {
        boolean return_boolean = false;
        try
        {
            return_boolean = ndkInterface.SSConfirmUser(mContext, userName, false);
        }
        catch (Exception e)
        {
            StringBuilder b = new StringBuilder();
            b.append("[").append("SSConfirmUser").append("]").append("[e] ").append(e.getLocalizedMessage());
        }
        return return_boolean;
    }
    public boolean SSConfirmDeregUser(String userName)
    {
        boolean return_boolean = false;
        try
        {
            return_boolean = ndkInterface.SSConfirmUser(mContext, userName, true);
        }
        catch (Exception e)
        {
            StringBuilder b = new StringBuilder();
            b.append("[").append("SSConfirmUser").append("]").append("[e] ").append(e.getLocalizedMessage());
        }
        return return_boolean;
    }

    /**
     * An exception leaves the result as the empty string.
     */
    public String SSCheckUser(String Uuid)
    {
        String return_string = "";
        try
        {
            return_string = ndkInterface.SSCheckUser(mContext, Uuid);
        }
        catch (Exception e)
        {
            StringBuilder b = new StringBuilder();
            b.append("[").append("SSCheckUser").append("]").append("[e] ").append(e.getLocalizedMessage());
        }
        return return_string;
    }

    public boolean SSCheckFingerprint()
    {
        return FingerprintUtil.isFingerprintAvailable(mContext);
    }
    /**
     * Side effect: caches the system FingerprintManager for setFidoListener. Any exception, such
     * as a null context before a successful SSInit, returns -4.
     */
    public int SSCheckDevice()
    {
        int returnInt;
        try
        {
            mFingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
            returnInt = FingerprintUtil.checkDevice(mContext, mFingerprintManager);
        } catch (Exception e) {
            StringBuilder b = new StringBuilder();
            b.append("[").append("SSCheckDevice").append("]").append("[e] ").append(e.getLocalizedMessage());
            returnInt = -4;
        }
        return returnInt;
    }
    /**
     * Needs both a listener from setFidoListener and a handler from its fingerprint branch;
     * otherwise it returns false without cancelling.
     */
    public boolean SSCancelFingerprint()
    {
        if (listener == null || mFingerprintHandler == null)
            return false;
        FingerprintUtil.cancel(mFingerprintHandler);
        return true;
    }

    /**
     * Returns false on a missing key store, a null cipher or any exception; in each of those cases
     * mCryptoObject keeps its previous value.
     */
    public boolean initFingerPrint() {
        try {
            KeyStore keyStore = FingerprintUtil.loadKeyStore();
            if (keyStore == null)
                return false;

            Cipher can = FingerprintUtil.createCipher(keyStore);
            if (can == null)
                return false;
            mCryptoObject = new FingerprintManager.CryptoObject(can);
        } catch (Exception e) {
            StringBuilder b = new StringBuilder();
            b.append("[").append("InitFP").append("]").append(" ").append(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Result channel for setFidoListener. Failure codes set here include 255, 7, 6 and 5, along
     * with the fingerprint handler's mapped codes and the statusCode taken from UAF results.
     */
    @Keep
    public interface SSFidoListener {
        void authenticationFailed(int resultCode, String message);
        void authenticationSucceeded(String result);
    }

    /**
     * Steps run in order and stop at the first failure, which goes to authenticationFailed. The
     * listener is stored first so SSCancelFingerprint can act, and a null operation or
     * authenticator defaults to "FINGERPRINT".
     */
    public void setFidoListener(final SSFidoListener fidoListener, final Activity activity,
                                String idOrUserName, String request, String operation, String authenticator) {
        listener = fidoListener;
        String operationMode;
        String userName;
        String authenticatorMode;
        String fidoRequest;
        try {

        if (activity == null) {
            fidoListener.authenticationFailed(255, "first param is null");
            return;
        }
        // A null user falls back to the native stored user for "USER"; only a null result from
        // that call fails.
        if (idOrUserName == null) {
            userName = ndkInterface.SSGetUser(mContext, "USER");

            if (userName == null) {
                fidoListener.authenticationFailed(255, "third param is null");
                return;
            }
        } else {
            userName = idOrUserName;
        }

        if (request == null) {
            fidoListener.authenticationFailed(255, "forth param is null");
            return;
        } else if (request.contains("uafRequest")) {
            JSONObject respJson = new JSONObject(request);
            if (respJson.getInt("statusCode") != 1200) {
                fidoListener.authenticationFailed(255, "forth param is null");
                return;
            }
            fidoRequest = respJson.getString("uafRequest");
        } else {
            fidoRequest = request;
        }
        if (operation == null) {
            operationMode = "FINGERPRINT";
        } else {
            operationMode = operation;
        }
        if (authenticator == null) {
            authenticatorMode = "FINGERPRINT";
        } else {
            authenticatorMode = authenticator;
        }
        } catch (Exception e) {
            // Any exception during validation, such as a missing statusCode key, reports 255 with
            // "null" before an authenticator starts.
            fidoListener.authenticationFailed(255, "null");
            return;
        }

        // FACET 가 있는지 검사
        boolean isTrustFacet = false;
        try {

        // The bare "FINGERPRINT" request is a local sensor check with no UAF message, so there is
        // no app ID to check.
        if (fidoRequest.equalsIgnoreCase("FINGERPRINT"))
            isTrustFacet = true;
        else {
            // Only the first message's header.appID is checked, against this app's facet ID, by
            // the native trust call. A parse failure is caught below and leaves isTrustFacet
            // false, which then fails with 7.
            JSONArray jsonArray = new JSONArray(fidoRequest);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            if (jsonObject != null) {
                jsonObject = jsonObject.getJSONObject("header");
                String appId = jsonObject.getString("appID");
                String facetId = Utils.getFacetId(mContext);
                isTrustFacet = ndkInterface.SSTrustFacetID(mContext, facetId, appId);
            }
        }
        } catch (Exception e) {
            StringBuilder b = new StringBuilder();
            b.append("[").append("setFidoListener").append("]").append("[trustFacet] ").append(e.getMessage());
        }
        try {
        if (! isTrustFacet) {
            fidoListener.authenticationFailed(7, "facet error");
            return;
        }
        // In fingerprint mode the handler's callback starts UAF processing only after the sensor
        // reports success.
        if (authenticatorMode.equalsIgnoreCase("FINGERPRINT")) {
            // Dereg goes on without the sensor's key (see below).
            if (! initFingerPrint() && ! fidoRequest.contains("\"Dereg\"")) {
                fidoListener.authenticationFailed(255, "initialize Fingerprint");
                return;
            }
            // Each call makes a new handler, so SSCancelFingerprint reaches only the latest scan.
            mFingerprintHandler = new FingerprintHandler();
            final String finalUserName = userName;
            final String finalRequest = fidoRequest;
            final String finalOperation = operationMode;
            final String finalAuthrnticatorMode = authenticatorMode;
            mFingerprintHandler.init(new FingerprintHandler.FingerprintCallback() {

                        @Override
                        public void onSuccess(final FingerprintManager.AuthenticationResult authResult) {
                            // Tests the original request argument, not fidoRequest; for the bare
                            // "FINGERPRINT" request a successful scan reports statusCode 99
                            // without running UAF.
                            if (request.equalsIgnoreCase("FINGERPRINT")) {
                                fidoListener.authenticationSucceeded("{\"statusCode\":99}");
                            } else {

                                // A request whose only message has an empty challenge is refused
                                // with 6, and only after the scan has succeeded.
                                if (request.equalsIgnoreCase("[{\"challenge\":\"\"}]")) {
                                    fidoListener.authenticationFailed(6, "message error");
                                    return;
                                }
                                mUAFClient.process(new UAFClient.FidoEventListener() {
                                    @Override
                                    public void onReceivedEvent(Activity activity, String results) {
                                        // Any result containing statusCode counts as a failure.
                                        // Codes 1 and 2, or unparsable JSON, are reported as 255
                                        // and other codes as they are; for example
                                        // {"statusCode":1} becomes 255 and {"statusCode":7} stays
                                        // 7.
                                        if (results.contains("statusCode")) {
                                            int errorType = 255;
                                            try {
                                                JSONObject resp = new JSONObject(results);
                                                errorType = resp.getInt("statusCode");
                                                if (errorType == 1 || errorType == 2)
                                                    errorType = 255;
                                            } catch (JSONException je) {
                                            }

                                            fidoListener.authenticationFailed(errorType, results
                                            );

                                            return;
                                        }
                                        fidoListener.authenticationSucceeded(results);
                                    }
                                }, mContext, activity, finalUserName, finalRequest, finalOperation, finalAuthrnticatorMode);
                            }
                        }
                        @Override
                        public void onError(int resultCode, String message) {
                            // Sensor errors, help hints and failed matches all reach the listener
                            // here as failures, with the handler's mapped codes.
                            fidoListener.authenticationFailed(resultCode, message);
                        }
                    }, mContext);
            // With dereg the scan never starts, so the handler's callback never fires, and this
            // result is always reported as a success, even when it contains statusCode.
            if (fidoRequest.contains("\"Dereg\"")) {
                // dereg 인경우 HW 센서를 사용하지 않기때문에 앱에서 직접 호출한다.
                mUAFClient.process(new UAFClient.FidoEventListener() {
                    @Override
                    public void onReceivedEvent(Activity activity, String results) {
                        fidoListener.authenticationSucceeded(results);
                    }
                }, mContext, activity, userName, fidoRequest, operationMode, authenticatorMode);
            } else
                mFingerprintHandler.startListening(mFingerprintManager, mCryptoObject);

        } else if (authenticatorMode.equalsIgnoreCase("FACE")) {
            // Face, pattern and PIN modes give the request straight to UAFClient for the user
            // check; their results follow the same statusCode rule as the fingerprint path.
            mUAFClient.process(new UAFClient.FidoEventListener() {
                @Override
                public void onReceivedEvent(Activity activity, String results) {

                    if (results.contains("statusCode")) {
                        int errorType = 255;
                        try {
                            JSONObject resp = new JSONObject(results);
                            errorType = resp.getInt("statusCode");
                            if (errorType == 1 || errorType == 2)
                                errorType = 255;
                        } catch (JSONException je) {
                        }

                        fidoListener.authenticationFailed(errorType, results);
                        return;
                    }
                    fidoListener.authenticationSucceeded(results);
                }
            }, mContext, activity, userName, fidoRequest, operationMode, authenticatorMode);
        } else if (authenticatorMode.equalsIgnoreCase("PATTERN")) {
            mUAFClient.process(new UAFClient.FidoEventListener() {
                @Override
                public void onReceivedEvent(Activity activity, String results) {
                    if (results.contains("statusCode")) {
                        int errorType = 255;
                        try {
                            JSONObject resp = new JSONObject(results);
                            errorType = resp.getInt("statusCode");
                            if (errorType == 1 || errorType == 2)
                                errorType = 255;
                        } catch (JSONException je) {
                        }

                        fidoListener.authenticationFailed(errorType, results);
                        return;
                    }
                    fidoListener.authenticationSucceeded(results);
                }
            }, mContext, activity, userName, fidoRequest, operationMode, authenticatorMode);
        } else if (authenticatorMode.equalsIgnoreCase("PINCODE")) {
            mUAFClient.process(new UAFClient.FidoEventListener() {
                @Override
                public void onReceivedEvent(Activity activity, String results) {
                    if (results.contains("statusCode")) {
                        int errorType = 255;
                        try {
                            JSONObject resp = new JSONObject(results);
                            errorType = resp.getInt("statusCode");
                            if (errorType == 1 || errorType == 2)
                                errorType = 255;
                        } catch (JSONException je) {
                        }

                        fidoListener.authenticationFailed(errorType, results);
                        return;
                    }
                    fidoListener.authenticationSucceeded(results);
                }
            }, mContext, activity, userName, fidoRequest, operationMode, authenticatorMode);
        } else {
            // Names are compared ignoring case, so "face" and "FACE" both match; any other name
            // fails with 5.
            fidoListener.authenticationFailed(5, "not support");
            return;
        }
        } catch (Exception e) {
            // An exception while setting up any branch reports 255 with "null".
            fidoListener.authenticationFailed(255, "null");
        }
    }



    /**
     * The key helpers below hand the alias and keySec to KeyStoreUtil unchanged.
     */
    private String loadKey(String alias, int keySec) {
        return KeyStoreUtil.getPublicKeyString(alias, keySec);
    }

    /**
     * genKeyPair and updateKeyPair differ only in the boolean passed to generateKeyAlias, true
     * here and false in updateKeyPair.
     */
    private String genKeyPair(String alias, int keySec) {
        return KeyStoreUtil.generateKeyAlias(alias, true, mContext, keySec);
    }
    private String updateKeyPair(String alias, int keySec) {
        return KeyStoreUtil.generateKeyAlias(alias, false, mContext, keySec);
    }

    private String deleteKey(String alias) {
        KeyStoreUtil.deleteKey(alias);
        // The fixed text "delKey" is returned whatever deleteKey did.
        return "delKey";
    }
    private String getSignature(String message, int sigAlg) {
        return KeyStoreUtil.signData(message, sigAlg);
    }

    private String getOID(String oid) {
        return KeyStoreUtil.readFile(mContext, oid);
    }

    private String printLogFile(final String message) {
        AppLog.write("[Log]", message);
        // Returns "success" in every case once the write call returns.
        return "success";
    }
    private String setLog(final String message, final String data) {
        String result = "";
        result = KeyStoreUtil.writeLog(mContext, message, data);

        return result;
    }

    private String setOID(String oid, String message) {
        return KeyStoreUtil.writeFile(mContext, oid, message);
    }

    private String encryptWithKeystore(String s) {
        // initKey runs before every encrypt; decryptWithKeystore does not call it.
        AesKeyStoreCipher.initKey(mContext);
        return AesKeyStoreCipher.encrypt(mContext, s);
    }

    private String decryptWithKeystore(String s) {
        return AesKeyStoreCipher.decrypt(mContext, s);
    }

    private String getSHA256(String msg) {
        return KeyStoreUtil.sha256Hex(msg);
    }

    private String getBase64(String msg) {
        // URL-safe alphabet with no line breaks and no '=' padding; for example "hi" becomes
        // "aGk".
        return android.util.Base64.encodeToString(msg.getBytes(java.nio.charset.StandardCharsets.UTF_8),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
    }

    private String getKeyR01(String alias, String data) {
        // The getKeyR and getKeyI helpers pass the mProvider stored by a successful SSInit. They
        // differ in the KeyStoreUtil decrypt routine and in the extra iv, salt and itr inputs.
        return KeyStoreUtil.decryptSeedEcb(mProvider, alias, data);
    }

    private String getKeyR02(String alias, String data, String iv) {
        return KeyStoreUtil.decryptSeedCbc(mProvider, alias, data, iv);
    }

    private String getKeyR03(String alias, String data, String iv, String salt, String itr) {
        return KeyStoreUtil.decryptSeedPbkdf2(mProvider, alias, data, iv, salt, itr);
    }

    private String getKeyI01(String alias, String data) {
        return KeyStoreUtil.decryptSeedCbcPkcs5(mProvider, alias, data);
    }

    private String getKeyI02(String alias, String data, String iv) {
        return KeyStoreUtil.decryptSeedCbcPkcs5Iv(mProvider, alias, data, iv);
    }

    private String getAlias(String key) {
        return KeyStoreUtil.findKeyAlias(key);
    }
}
