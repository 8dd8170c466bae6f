/*
 * Drives fingerprint login, registration, certification, certificate issuance and deregistration
 * by pairing an SSUserManager FIDO engine with encrypted server calls, and reports outcomes as
 * response maps to a CallBack. Each public entry point validates its inputs, builds and
 * initializes a fresh engine, checks the device and the local user, then calls
 * showFingerprintScreen. That method fetches a server message, shows the shared fingerprint dialog
 * and hands off to handleFidoProcess, whose engine listener makes the second server round trip and
 * invokes the callback. Fields such as result, callBack, userManager, reqUrl and the dialog hold
 * this state, so overlapping operations share and overwrite it.
 */
package com.lorroza.ims;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.teltevio.stonepass.libstonepass_sdk.SSUserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every server round trip here follows one pattern. createNonce gives reqKey, and
 * deriveKey(reqKey) gives reqNo. createJwt signs the jsonMap with both, and the reply must pass
 * verifyResponse(reqNo) before decryptResponse(reqNo) and jsonToMap. Failures map to 77/021 when
 * there is no reqNo or payload, 77/004 for an empty response, 77/022 for failed verification and
 * 77/023 for empty decrypted data or an empty map.
 */
public class FidoFingerprintAuth {
    private static final String logTag = "f";

    /**
     * Must be an Activity by the time handleFidoProcess runs, because it is cast to Activity for
     * setFidoListener; it also supplies strings, dialogs and the engine initialization.
     */
    private Context context;
    private String serverUrl;
    private String siteNo;
    private String acesTkn;
    private String returnUrl;
    private String langCode;
    private Boolean logEnabled;
    private Boolean easyLoginEnabled;
    /**
     * Shared scratch map that nearly every method and listener reassigns. Click and cancel
     * handlers also write to it later, so its content at any moment belongs to whichever step ran
     * last.
     */
    private Map<String, Object> result;
    /**
     * Set by handleFidoProcess for each command: Reg gives 701, Auth 702 and anything else 704.
     * errorMessage later serves as the format string when deleting FIDOUSER fails after an Auth
     * reply containing 1496.
     */
    private String errorCode = "";
    private String errorMessage = "";
    /**
     * Replaced by each entry point and by showFingerprintScreen; the anonymous handlers and the
     * engine listener read this field when they fire, not when they are registered.
     */
    private CallBack callBack;
    /**
     * Rebuilt by every public entry point and by isFidoLoginRegistered. showFingerprintScreen and
     * handleFidoProcess use whichever instance was assigned last, so that instance must have gone
     * through SSInit first.
     */
    private SSUserManager userManager;
    /**
     * Stored by login and registration. The Auth success path compares it to "0", and
     * processFingerPrintCert and processFingerPrintCertIsu pass it to AppConstants.setAuthSecret
     * without setting it themselves.
     */
    private String afcPcMode;
    /**
     * Inputs to FIDOMakeRegReqMessage; when either is empty, processFingerPrintReg fills both from
     * the server. After registration succeeds, fidoCtfInf is also compared with the PINUSER id.
     */
    private String fidoSysId;
    private String fidoCtfInf;
    /**
     * Path suffix set by showFingerprintScreen. Every later post from the listener, verifyFidoCtf
     * and createFidoCtfSttKey goes to serverUrl + reqUrl, so showFingerprintScreen must run before
     * any of them.
     */
    private String reqUrl;
    /**
     * Created once and reused; each showFingerprintScreen call resets its content view and rebinds
     * the cancel handling.
     */
    private Dialog fingerDialog;
    /**
     * Carried from the first Reg server response to the second Reg request in
     * authenticationSucceeded.
     */
    private String mobDvcModelName;
    /**
     * Set by processFingerPrintCertIsu before its validation; sent by both createFidoCtfSttKey and
     * createFidoCtfFaHist.
     */
    private String sttDc;
    /**
     * The listener most recently handed to the engine; handleFidoProcess replaces it on every
     * call, including its own recursive Dereg call.
     */
    private SSUserManager.SSFidoListener fidoListener;
    /**
     * Forwarded by the Auth success path to callLoginAftPc.
     */
    private String ccoDlyMsg;
    /**
     * Sent with both Auth requests; processFingerPrintLogin defaults it to N.
     */
    private String lgoSepYn;
    /**
     * Caller data merged into cancel results and successful Reg results. It is assigned only when
     * easy login is off, so with easy login on it keeps whatever an earlier call left, which is
     * null on a fresh object.
     */
    private Map<String, Object> extraParams;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this object, and that thread must have one. authenticationFailed posts here from
     * a worker thread, so the text change and shake animation run on that Looper thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Does nothing once the dialog is gone, so a late engine message after a cancel leaves
            // the dismissed views alone.
            if (fingerDialog != null && fingerDialog.isShowing()) {
                TextView txtInfo = fingerDialog.findViewById(R.id.txt_finger_info);
                txtInfo.setText(context.getString(R.string.ERROR_MESSAGE_44_713));
                txtInfo.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
            }
        }
    };

    /**
     * Constructor for FidoFingerprintAuth.
     *
     * @param context Context
     * @param apiGatewayUrl Unified Membership Control Domain (API Gateway)
     * @param siteNo Site number
     * @param acesTkn Access token
     * @param returnUrl Scheme's return URL
     * @param langCode Language code
     * @param logEnabled Whether to print logs
     * @param easyLoginEnabled Easy login mode
     */
    public FidoFingerprintAuth(Context context, String apiGatewayUrl, String siteNo, String acesTkn, String returnUrl, String langCode, Boolean logEnabled, Boolean easyLoginEnabled) {
        // Only stores values and checks nothing. An empty serverUrl, siteNo or returnUrl surfaces
        // later as a 44/002 result from validateParams or isFidoLoginRegistered.
        this.context = context;
        this.serverUrl = apiGatewayUrl;
        this.siteNo = siteNo;
        this.acesTkn = acesTkn;
        this.returnUrl = returnUrl;
        this.langCode = langCode;
        this.logEnabled = logEnabled;
        this.easyLoginEnabled = easyLoginEnabled;
    }

    /**
     * Queries the fingerprint certificate information from the server
     * @return Map (rspC, rspMsgCn, fidoCtfInf, rspClac)
     */
    private Map<String, Object> checkFidoCtfInf() {

        // Its only caller is isFidoLoginRegistered, which compares the returned fidoCtfInf with
        // the local FIDOUSER id. Every failure map here is built with class E, which that caller
        // treats as a reason to reset the local registration.
        AppUtil.logMessage(logEnabled, "d", logTag, "checkFidoCtfInf");
        result = new HashMap<String, Object>();

        Map<String, Object> jsonMap = new HashMap<String, Object>();
        try {
            // reqNo, derived from reqKey, both signs the JWT and later verifies and decrypts the
            // reply, so the same reqNo must reach all three calls.
            String reqKey = CryptoUtil.createNonce();
            String reqNo = CryptoUtil.deriveKey(reqKey);

            if (AppUtil.isEmpty(reqNo)) {
                // Built with class E and the pair 77/021, the same pair used below when the JWT
                // cannot be built.
                return result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            jsonMap.put("acesTkn", acesTkn);
            // Unlike the inline lookup in processFingerPrintReg, which posts to the same
            // mgFidoUrl01 with acesTkn alone, this request also sends fidoCtfInfInqYn Y.
            jsonMap.put("fidoCtfInfInqYn", "Y");

            String payLoad = CryptoUtil.createJwt(context, reqKey, reqNo, reqNo, siteNo, jsonMap);
            if (AppUtil.isEmpty(payLoad)) {
                return result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            // This local reqUrl shadows the field, so the value set by showFingerprintScreen is
            // left untouched; the lookup URL is fixed by AppConstants.mgFidoUrl01.
            String reqUrl = serverUrl + AppConstants.mgFidoUrl01;
            String rspStr = HttpRequester.postRequest(reqUrl, payLoad);
            if (AppUtil.isEmpty(rspStr)) {
                return result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "E", context.getString(R.string.ERROR_MESSAGE_77_004));
            }

            // Verification comes before decryption, so a reply that fails it is never decoded.
            if (!CryptoUtil.verifyResponse(reqNo, rspStr)) {
                return result = AppUtil.buildResponseMapWithAlert(context, "77", "022", "E", context.getString(R.string.ERROR_MESSAGE_77_022));
            }

            String getDataStr = CryptoUtil.decryptResponse(reqNo, rspStr);
            // An empty decoded map is reported as 77/023; otherwise the server map, including its
            // own rspClac, is returned unchanged.
            result = JsonUtil.jsonToMap(getDataStr);
            if (AppUtil.isEmpty(result)) {
                return result = AppUtil.buildResponseMapWithAlert(context, "77", "023", "E", context.getString(R.string.ERROR_MESSAGE_77_023));
            }

            AppUtil.logMessage(logEnabled, "d", logTag, "FIDO CtfInfo Response Data:::" + result.toString());

        } catch (Exception ex) {
            // Any exception, whether from the crypto helpers or the post, becomes 99/999 with
            // class E.
            return result = AppUtil.buildResponseMapWithAlert(context, "99", "999", "E", AppConstants.noticeMessageG);
        }

        return result;
    }

    /**
     * Easy login registration initialization
     *
     * @return Map (esyLgnRgYn, rspC, rspMsgCn, rspClac)
     */
    private Map<String, Object> initEasyLoginRegistration() {
        // Removes the local FIDOUSER registration and reports esyLgnRgYn N with a 00/000 success
        // code. Callers therefore see an unregistered device rather than an error.
        AppUtil.logMessage(logEnabled, "d", logTag, "initialEsyLgnRgInf");
        result = new HashMap<String, Object>();

        // Relies on userManager already being assigned; isFidoLoginRegistered creates it before
        // any path that reaches this method.
        userManager.SSConfirmDeregUser("FIDOUSER");

        result.put("esyLgnRgYn", "N");
        result.putAll(AppUtil.buildResponseMap("00", "000", "S", AppConstants.noticeMessageA));
        return result;
    }

    /**
     * Utility - Close loading dialog
     */
    private void dismissFingerprintDialog() {
        // Closes whatever AppConstants holds as the loading dialog, which showFingerprintScreen
        // sets to fingerDialog, and clears that slot so a second call does nothing. Exceptions are
        // swallowed so that cleanup cannot abort the caller's error path.
        try {
            Dialog dialog = AppConstants.getLoadingDialog();
            // dismiss, unlike cancel, does not fire the dialog's OnCancelListener, so closing the
            // screen here produces no extra cancel callback.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                AppConstants.setLoadingDialog(null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the fingerprint screen and prepares the FIDO request for registration/authentication/certificate/issuance/release
     * @param reqUrl API URL to call
     * @param cmd Processing type ("Reg", "Auth", "Dereg", "Cert", "Isu")
     * @param callBack Callback function to pass the results
     */
    private void showFingerprintScreen(String reqUrl, String cmd, CallBack callBack) {
        // Shared by all five commands. It stores the callback and reqUrl for the listener and
        // prepares the dialog. For Reg, Auth, Cert and Isu it gets a fidoRspMsg from the server
        // and only then shows the dialog and calls handleFidoProcess. Dereg skips the server and
        // starts the engine at once, and an unmatched cmd prepares the dialog but starts nothing.
        AppUtil.logMessage(logEnabled, "d", logTag, "showFingerprintScreen [reqUrl:" + reqUrl + " | cmd:" + cmd + " | callBack:" + callBack + "]");
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        result = new HashMap<String, Object>();

        // Stored before any branch, so the cancel handlers and the engine listener, which read
        // these fields, reach this caller.
        this.callBack = callBack;
        // Later posts from the listener, verifyFidoCtf and createFidoCtfSttKey all go to serverUrl
        // + this.reqUrl.
        this.reqUrl = reqUrl;

        // The dialog survives across operations; only its first use constructs it.
        if (fingerDialog == null) {
            fingerDialog = new Dialog(context, R.style.AlertDialogStyle);
        }
        // Setting the content view again replaces the old views, so the cancel button found below
        // is new each time and gets a fresh listener.
        fingerDialog.setContentView(R.layout.esy_login_ns_2001);
        // A back press cancels the dialog and runs the OnCancelListener below; touches outside it
        // do not.
        fingerDialog.setCancelable(true);
        fingerDialog.setCanceledOnTouchOutside(false);

        Button btnRegCancel = fingerDialog.findViewById(R.id.btn_cancel);
        // Reports a user cancel (00/005, class S) merged on top of extraParams, so response keys
        // win on a clash, and then stops the engine.
        btnRegCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                result = new HashMap<String, Object>();

                // The screen closes first. Because dismiss does not trigger the cancel listener,
                // only this handler reports.
                dismissFingerprintDialog();

                if (extraParams != null) {
                    result.putAll(extraParams);
                }
                result.putAll(AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005)));
                AppUtil.logMessage(logEnabled, "d", logTag, "showFingerprintScreen [Callback rspMap:" + result + "]");
                // The callback runs before SSCancelFingerprint, so the caller learns of the cancel
                // even if the engine cancel throws; that exception is swallowed.
                FidoFingerprintAuth.this.callBack.sSoCallBack(result);

                if (userManager != null) {
                    try {
                        userManager.SSCancelFingerprint();
                    } catch (Exception e) {
                    }
                }
            }
        });

        // Handles the back press the same way as the cancel button, so both ways out give the
        // caller the same result.
        fingerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result = new HashMap<String, Object>();

                dismissFingerprintDialog();

                if (extraParams != null) {
                    result.putAll(extraParams);
                }
                result.putAll(AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005)));
                AppUtil.logMessage(logEnabled, "d", logTag, "showFingerprintScreen [Callback rspMap:" + result + "]");
                FidoFingerprintAuth.this.callBack.sSoCallBack(result);

                if (userManager != null) {
                    try {
                        userManager.SSCancelFingerprint();
                    } catch (Exception e) {
                    }
                }
            }
        });

        // The engine builds a registration request from the fidoCtfInf and fidoSysId fields that
        // processFingerPrintReg filled, and the server answers with fidoRspMsg and mobDvcMdlNm.
        if (cmd.equalsIgnoreCase("Reg")) {
            try {
                // Any exception in this branch, from the engine or the network, is reported by the
                // catch below as 99/701.
                String reqMsg = userManager.FIDOMakeRegReqMessage(fidoCtfInf, fidoSysId);
                AppUtil.logMessage(logEnabled, "d", "showFingerprintScreen [FIDO Insert Request Message:", reqMsg + "]");
                String reqKey = CryptoUtil.createNonce();
                String reqNo = CryptoUtil.deriveKey(reqKey);
                if (AppUtil.isEmpty(reqNo)) {
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
                    AppUtil.logMessage(logEnabled, "e", logTag, "showFingerprintScreen [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }

                jsonMap.put("acesTkn", acesTkn);
                // akDc 1 goes with this first post to the URL; authenticationSucceeded later posts
                // akDc 2 with the engine's reply.
                jsonMap.put("akDc", "1");
                jsonMap.put("fidoReqMsg", reqMsg);
                AppUtil.logMessage(logEnabled, "d", "showFingerprintScreen [FIDO Insert Request Data:", jsonMap.toString() + "]");

                String payLoad = CryptoUtil.createJwt(context, reqKey, reqNo, reqNo, siteNo, jsonMap);
                if (AppUtil.isEmpty(payLoad)) {
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
                    AppUtil.logMessage(logEnabled, "e", logTag, "showFingerprintScreen [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }

                // Posts to serverUrl + reqUrl, using the parameter that was just copied to the
                // field.
                String rspStr = HttpRequester.postRequest(serverUrl + reqUrl, payLoad);
                if (AppUtil.isEmpty(rspStr)) {
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "E", context.getString(R.string.ERROR_MESSAGE_77_004));
                    AppUtil.logMessage(logEnabled, "e", logTag, "showFingerprintScreen [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }

                if (!CryptoUtil.verifyResponse(reqNo, rspStr)) {
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "022", "E", context.getString(R.string.ERROR_MESSAGE_77_022));
                    AppUtil.logMessage(logEnabled, "e", logTag, "showFingerprintScreen [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }

                // Unlike checkFidoCtfInf, this branch tests the decrypted string for emptiness
                // before parsing it.
                String getDataStr = CryptoUtil.decryptResponse(reqNo, rspStr);
                if (AppUtil.isEmpty(getDataStr)) {
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "023", "E", context.getString(R.string.ERROR_MESSAGE_77_023));
                    AppUtil.logMessage(logEnabled, "e", logTag, "showFingerprintScreen [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }

                result = JsonUtil.jsonToMap(getDataStr);
                AppUtil.logMessage(logEnabled, "d", logTag, "showFingerprintScreen [FIDO Insert Response Data:" + getDataStr + "]");

                // Only a server class of S continues to the fingerprint prompt; any other reply
                // goes to the callback as received.
                if ("S".equals(result.get("rspClac"))) {
                    // A missing fidoRspMsg or mobDvcMdlNm throws a NullPointerException, which the
                    // catch below reports as 99/701.
                    String fidoRspMsg = result.get("fidoRspMsg").toString();

                    mobDvcModelName = result.get("mobDvcMdlNm").toString();

                    // The guard keeps a dialog that is still visible from an earlier step from
                    // being shown twice.
                    if (!fingerDialog.isShowing()) {
                        fingerDialog.show();
                    }
                    // Registering it as the loading dialog lets dismissFingerprintDialog and
                    // cancelFingerprint close it.
                    AppConstants.setLoadingDialog(fingerDialog);

                    // text is fidoCtfInf, which the engine receives together with the server
                    // message.
                    handleFidoProcess(cmd, fidoCtfInf, fidoRspMsg);
                } else {
                    AppUtil.logMessage(logEnabled, "e", logTag, "showFingerprintScreen [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }
            } catch (Exception ex) {
                // Covers engine and network exceptions alike; the message is ERROR_MESSAGE_99_701
                // filled with the fingerprint label and noticeMessageG.
                result = AppUtil.buildResponseMapWithAlert(context, "99", "701", "E", String.format(context.getString(R.string.ERROR_MESSAGE_99_701), context.getString(R.string.str_fingerprint), AppConstants.noticeMessageG));
                AppUtil.logMessage(logEnabled, "e", logTag, "showFingerprintScreen [Error:" + result + "]");
                callBack.sSoCallBack(result);
                return;
            }
        } else if (cmd.equalsIgnoreCase("Auth")) {
            try {
                String reqMsg = userManager.FIDOMakeAuthReqMessage();
                AppUtil.logMessage(logEnabled, "d", logTag, "showFingerprintScreen [FIDO Auth Request Message:" + reqMsg + "]");
                String reqKey = CryptoUtil.createNonce();
                String reqNo = CryptoUtil.deriveKey(reqKey);
                if (AppUtil.isEmpty(reqNo)) {
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
                    AppUtil.logMessage(logEnabled, "e", logTag, "showFingerprintScreen [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }

                jsonMap.put("akDc", "1");
                jsonMap.put("acesTkn", acesTkn);
                jsonMap.put("fidoReqMsg", reqMsg);
                // lgoSepYn is N unless processFingerPrintLogin received a value.
                jsonMap.put("lgoSepYn", lgoSepYn);
                AppUtil.logMessage(logEnabled, "d", logTag, "showFingerprintScreen [FIDO Auth Request Data:::" + jsonMap.toString() + "]");

                String payLoad = CryptoUtil.createJwt(context, reqKey, reqNo, reqNo, siteNo, jsonMap);
                if (AppUtil.isEmpty(payLoad)) {
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
                    AppUtil.logMessage(logEnabled, "e", logTag, "showFingerprintScreen [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }

                String rspStr = HttpRequester.postRequest(serverUrl + reqUrl, payLoad);
                if (AppUtil.isEmpty(rspStr)) {
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "E", context.getString(R.string.ERROR_MESSAGE_77_004));
                    AppUtil.logMessage(logEnabled, "e", logTag, "showFingerprintScreen [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }

                if (!CryptoUtil.verifyResponse(reqNo, rspStr)) {
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "022", "E", context.getString(R.string.ERROR_MESSAGE_77_022));
                    AppUtil.logMessage(logEnabled, "e", logTag, "showFingerprintScreen [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }

                String getDataStr = CryptoUtil.decryptResponse(reqNo, rspStr);
                if (AppUtil.isEmpty(getDataStr)) {
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "023", "E", context.getString(R.string.ERROR_MESSAGE_77_023));
                    AppUtil.logMessage(logEnabled, "e", logTag, "showFingerprintScreen [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }

                result = JsonUtil.jsonToMap(getDataStr);
                AppUtil.logMessage(logEnabled, "d", "showFingerprintScreen [FIDO Auth Response Data:::", getDataStr.toString() + "]");

                if ("S".equals(result.get("rspClac"))) {
                    String fidoRspMsg = result.get("fidoRspMsg").toString();

                    if (!fingerDialog.isShowing()) {
                        fingerDialog.show();
                    }
                    AppConstants.setLoadingDialog(fingerDialog);

                    // Auth passes no text, only the server message.
                    handleFidoProcess(cmd, null, fidoRspMsg);
                } else {
                    // A server message containing 1491 builds a reset dialog through
                    // AppUtil.createDialog, whose confirm deletes the local FIDOUSER registration.
                    // The caller is sent 00/005 right away, and a failed deletion later sends a
                    // second result, 99/702 with class A.
                    if (result.get("rspMsgCn").toString().contains("1491")) {
                        final Dialog dialog = AppUtil.createDialog(context, context.getString(R.string.str_reset));

                        Button btnConfirm = dialog.findViewById(R.id.btn_confirm);
                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                                Boolean deleted = userManager.SSConfirmDeregUser("FIDOUSER");
                                AppUtil.logMessage(logEnabled, "d", logTag, "showFingerprintScreen-Fido Reg Delete!!!" + deleted);

                                // A successful deletion sends nothing further.
                                if (!deleted) {
                                    String engine = "FIDO";
                                    String errorMessage1 = "Fido Reg Delete Error";

                                    AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_99_702), engine, errorMessage1));

                                    result = AppUtil.buildResponseMapWithAlert(context, "99", "702", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_702), engine, errorMessage1));
                                    FidoFingerprintAuth.this.callBack.sSoCallBack(result);
                                    return;
                                }
                            }
                        });

                        result = AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005));
                        AppUtil.logMessage(logEnabled, "e", logTag, "showFingerprintScreen [Error:" + result + "]");
                        callBack.sSoCallBack(result);
                        return;
                    } else {
                        // Other failures pass the server map to the callback unchanged.
                        AppUtil.logMessage(logEnabled, "e", logTag, "showFingerprintScreen [Error:" + result + "]");
                        callBack.sSoCallBack(result);
                        return;
                    }
                }
            } catch (Exception ex) {
                // Unlike Reg, exceptions in this branch report 99/702.
                result = AppUtil.buildResponseMapWithAlert(context, "99", "702", "E", String.format(context.getString(R.string.ERROR_MESSAGE_99_702), context.getString(R.string.str_fingerprint), AppConstants.noticeMessageG));
                AppUtil.logMessage(logEnabled, "e", logTag, "showFingerprintScreen [Error:" + result + "]");
                callBack.sSoCallBack(result);
                return;
            }
        } else if (cmd.equalsIgnoreCase("Dereg")) {
            TextView textView = fingerDialog.findViewById(R.id.txt_finger_info);
            textView.setText(context.getString(R.string.str_fingerprint_del_info));

            if (!fingerDialog.isShowing()) {
                fingerDialog.show();
            }

            AppConstants.setLoadingDialog(fingerDialog);
            handleFidoProcess(cmd, null, "FINGERPRINT");
        } else if (cmd.equalsIgnoreCase("Cert")) {
            try {
                // Cert and Isu both start from an authentication request message, not a
                // registration one.
                String reqMsg = userManager.FIDOMakeAuthReqMessage();
                AppUtil.logMessage(logEnabled, "d", logTag, "showFingerprintScreen [FIDO Cert Request Message:" + reqMsg + "]");

                result = verifyFidoCtf("1", reqMsg);
                AppUtil.logMessage(logEnabled, "d", "showFingerprintScreen [FIDO Cert Response Data:::", "]");

                // Class S continues to the prompt; anything else, including verifyFidoCtf's own
                // error maps, is reported below.
                if ("S".equals(result.get("rspClac"))) {
                    String fidoRspMsg = result.get("fidoRspMsg").toString();

                    if (!fingerDialog.isShowing()) {
                        fingerDialog.show();
                    }
                    AppConstants.setLoadingDialog(fingerDialog);

                    handleFidoProcess(cmd, null, fidoRspMsg);
                } else {
                    // Unlike Auth, the 1491 case replaces result with 00/005 and falls through to
                    // the shared callback below. A missing rspMsgCn throws and is reported as
                    // 99/702.
                    if (result.get("rspMsgCn").toString().contains("1491")) {
                        final Dialog dialog = AppUtil.createDialog(context, context.getString(R.string.str_reset));

                        Button btnConfirm = dialog.findViewById(R.id.btn_confirm);
                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                                Boolean deleted = userManager.SSConfirmDeregUser("FIDOUSER");
                                AppUtil.logMessage(logEnabled, "d", logTag, "showFingerprintScreen-Fido Cert Delete!!!" + deleted);

                                if (!deleted) {
                                    String engine = "FIDO";
                                    String errorMessage1 = "Fido Reg Delete Error";

                                    AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_99_702), engine, errorMessage1));

                                    result = AppUtil.buildResponseMapWithAlert(context, "99", "702", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_702), engine, errorMessage1));
                                    FidoFingerprintAuth.this.callBack.sSoCallBack(result);
                                    return;
                                }
                            }
                        });

                        result = AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005));
                    }

                    AppUtil.logMessage(logEnabled, "e", logTag, "showFingerprintScreen [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }
            } catch (Exception ex) {
                result = AppUtil.buildResponseMapWithAlert(context, "99", "702", "E", String.format(context.getString(R.string.ERROR_MESSAGE_99_702), context.getString(R.string.str_fingerprint), AppConstants.noticeMessageG));
                AppUtil.logMessage(logEnabled, "e", logTag, "showFingerprintScreen [Error:" + result + "]");
                callBack.sSoCallBack(result);
                return;
            }
        } else if (cmd.equalsIgnoreCase("Isu")) {
            try {
                String reqMsg = userManager.FIDOMakeAuthReqMessage();
                AppUtil.logMessage(logEnabled, "d", logTag, "showFingerprintScreen [FIDO Isu Request Message:" + reqMsg + "]");

                result = createFidoCtfSttKey("1", reqMsg);
                AppUtil.logMessage(logEnabled, "d", "showFingerprintScreen [FIDO Isu Response Data:::", "]");

                if ("S".equals(result.get("rspClac"))) {
                    String fidoRspMsg = result.get("fidoRspMsg").toString();

                    if (!fingerDialog.isShowing()) {
                        fingerDialog.show();
                    }
                    AppConstants.setLoadingDialog(fingerDialog);

                    handleFidoProcess(cmd, null, fidoRspMsg);
                } else {
                    if (result.get("rspMsgCn").toString().contains("1491")) {
                        final Dialog dialog = AppUtil.createDialog(context, context.getString(R.string.str_reset));

                        Button btnConfirm = dialog.findViewById(R.id.btn_confirm);
                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                                Boolean deleted = userManager.SSConfirmDeregUser("FIDOUSER");
                                AppUtil.logMessage(logEnabled, "d", logTag, "showFingerprintScreen-Fido Isu Delete!!!" + deleted);

                                if (!deleted) {
                                    String engine = "FIDO";
                                    String errorMessage1 = "Fido Reg Delete Error";

                                    AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_99_702), engine, errorMessage1));

                                    result = AppUtil.buildResponseMapWithAlert(context, "99", "702", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_702), engine, errorMessage1));
                                    FidoFingerprintAuth.this.callBack.sSoCallBack(result);
                                    return;
                                }
                            }
                        });

                        result = AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005));
                    }

                    AppUtil.logMessage(logEnabled, "e", logTag, "showFingerprintScreen [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }
            } catch (Exception ex) {
                result = AppUtil.buildResponseMapWithAlert(context, "99", "702", "E", String.format(context.getString(R.string.ERROR_MESSAGE_99_702), context.getString(R.string.str_fingerprint), AppConstants.noticeMessageG));
                AppUtil.logMessage(logEnabled, "e", logTag, "showFingerprintScreen [Error:" + result + "]");
                callBack.sSoCallBack(result);
                return;
            }
        }
    }

    /**
     * Login using fingerprint authentication
     *
     * @param fidoCmd Login fingerprint authentication processing URL
     * @param easyAuthCode Easy authentication classification code
     * @param callBack Callback function
     * @param afcPcMode Post-processing mode
     * @param ccoDlyMsg CCO Delegation Message
     * @param lgoSep Login separation flag (defaults to N)
     */
    public void processFingerPrintLogin(String fidoCmd, String easyAuthCode, CallBack callBack, String afcPcMode, String ccoDlyMsg, String lgoSep) {
        // The argument checks run in order and each returns before any engine exists; a null
        // callBack is only logged. The engine is then initialized and the device checked, and the
        // local FIDOUSER id decides between prompting for Auth and starting easy-login
        // registration.
        AppUtil.logMessage(logEnabled, "d", logTag, "processFingerPrintLogin [akUrl:" + fidoCmd + "|callBack:" + callBack + "|afcPcMd:" + afcPcMode + "|ccoDlyMsg:" + ccoDlyMsg + "]");
        result = new HashMap<String, Object>();
        // validateParams returns an empty map when all checks pass; the assignment keeps any
        // failure map in result for the callback.
        if (!AppUtil.isEmpty(result = validateParams(fidoCmd))) {
            AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintLogin [Error:" + result + "]");

            callBack.sSoCallBack(result);
            return;
        }

        // A missing easyAuthCode gives 44/002, with the parameter name formatted into
        // ERROR_MESSAGE_44_002.
        if (AppUtil.isEmpty(easyAuthCode)) {
            String paramName = "간편인증구분코드";

            result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
            AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintLogin [Error:" + result + "]");
            callBack.sSoCallBack(result);
            return;
        }

        if (AppUtil.isEmpty(callBack)) {
            String paramName = "콜백함수";

            result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
            AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintLogin [Error:" + result + "]");
            return;
        }

        // Required because the Auth success path calls equals on afcPcMode.
        if (AppUtil.isEmpty(afcPcMode)) {
            String paramName = "후처리모드";

            result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
            AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintLogin [Error:" + result + "]");
            callBack.sSoCallBack(result);
            return;
        }

        // Fields are set only after all argument checks pass, so a rejected call leaves the
        // previous operation's values in these fields.
        this.afcPcMode = afcPcMode;
        this.ccoDlyMsg = ccoDlyMsg;
        this.callBack = callBack;
        this.lgoSepYn = AppUtil.valueOrDefault(lgoSep, "N");
        // A new engine per call. Its request URL is serverUrl followed directly by fidoCmd with
        // nothing inserted, so any separator must already be in one of them.
        userManager = new SSUserManager();
        String usrProp = "{\"USERREQUESTURL\":\"" + serverUrl + fidoCmd + "\",\"LICKEY\":\"YOUR_LICENSE_KEY\"}";
        // Any non-zero SSInit result is treated as failure and reported with class A, its number
        // formatted into the message.
        int inited = userManager.SSInit(context, null, usrProp);

        if (inited != 0) {
            String fingerprint = context.getString(R.string.str_fingerprint);
            String cde = "FIDO";
            String nmbr = Integer.toString(inited);

            result = AppUtil.buildResponseMapWithAlert(context, "44", "701", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_702), fingerprint, cde, nmbr));
            AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintLogin [Error:" + result + "]");
            this.callBack.sSoCallBack(result);
            return;
        }

        // A negative device status is failure: -1 or -2 gives 44/715, -3 gives 44/716, and any
        // other negative, for example -5, gives 99/701 with "-5" in the message. Zero or a
        // positive value continues.
        int deviceStatus = userManager.SSCheckDevice();
        if (deviceStatus < 0) {
            if (deviceStatus == -1 || deviceStatus == -2) {
                AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_44_715)));
                result = AppUtil.buildResponseMapWithAlert(context, "44", "715", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_715)));
            } else if (deviceStatus == -3) {
                AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_44_716)));
                result = AppUtil.buildResponseMapWithAlert(context, "44", "716", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_716)));
            } else {
                String fingerprint = context.getString(R.string.str_fingerprint);
                String nmbr = Integer.toString(deviceStatus);

                AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_99_701), fingerprint, nmbr));
                result = AppUtil.buildResponseMapWithAlert(context, "99", "701", "E", String.format(context.getString(R.string.ERROR_MESSAGE_99_701), fingerprint, nmbr));
            }

            AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintLogin [Error:" + result + "]");
            this.callBack.sSoCallBack(result);
            return;
        }

        // An empty FIDOUSER id means no fingerprint is registered on this device.
        String userId = userManager.SSCheckUser("FIDOUSER");
        if (AppUtil.isEmpty(userId)) {
            // serverUrl, siteNo and afcPcMode go into AppConstants before the branch is chosen, so
            // both branches leave them set.
            AppConstants.setAuthToken(serverUrl);
            AppConstants.setAuthKey(siteNo);
            AppConstants.setAuthSecret(this.afcPcMode);
            // With easy login on and afcPcMode other than 1, the registration web view opens.
            // afcPcMode 1, or easy login off, returns 44/705 instead. easyLoginEnabled is unboxed
            // here, so it must not be null.
            if (easyLoginEnabled && !"1".equals(this.afcPcMode)) {
                Map<String, Object> jsonMap = new HashMap<>();
                try {
                    // The web view URL is serverUrl followed by AppConstants.esyRegUrl.
                    String rspUrl = AppConstants.esyRegUrl;
                    String reqKey = CryptoUtil.createNonce();
                    String reqNo = CryptoUtil.deriveKey(reqKey);
                    if (AppUtil.isEmpty(reqNo)) {
                        result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
                        AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintLogin [Error:" + result + "]");
                        this.callBack.sSoCallBack(result);
                        return;
                    }

                    // bfSrnPmt is a JSON string fixed to lgnTpDc 5 and esyCtfDc 1, not the
                    // caller's easyAuthCode.
                    jsonMap.put("bfSrnPmt", "{\"lgnTpDc\":\"5\",\"esyCtfDc\":\"1\"}");
                    // urEvnmtDc 3 and opMd 2 are fixed here; callLoginAftPc sends urEvnmtDc 1 with
                    // the same opMd.
                    jsonMap.put("urEvnmtDc", "3");
                    jsonMap.put("opMd", "2");
                    jsonMap.put("langCode", langCode);
                    // Added only when non-empty, so otherwise the key is absent rather than blank.
                    if (!AppUtil.isEmpty(ccoDlyMsg)) {
                        jsonMap.put("ccoDlyMsg", ccoDlyMsg);
                    }
                    AppUtil.logMessage(logEnabled, "d", logTag, "processFingerPrintLogin [Fido EsyCtf Info Request Data:" + jsonMap + "]");
                    String payLoad = CryptoUtil.createJwt(context, reqKey, reqNo, reqNo, siteNo, jsonMap);
                    if (AppUtil.isEmpty(payLoad)) {
                        result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
                        AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintLogin [Error:" + result + "]");
                        this.callBack.sSoCallBack(result);
                        return;
                    }

                    // Hands this.callBack and returnUrl to SsoWebViewDialog; nothing further in
                    // this method reports success.
                    SsoWebViewDialog.showSsoWebView(context, serverUrl + rspUrl, payLoad, this.callBack, returnUrl, logEnabled);
                } catch (Exception ex) {
                    String fingerprint = context.getString(R.string.str_fingerprint);

                    // Exceptions while building the payload or opening the web view become 99/702.
                    result = AppUtil.buildResponseMapWithAlert(context, "99", "702", "E", String.format(context.getString(R.string.ERROR_MESSAGE_99_702), fingerprint, AppConstants.noticeMessageG));
                    AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintLogin [Error:" + result + "]");
                    this.callBack.sSoCallBack(result);
                    return;
                }
            } else {
                // lgnTpDc is fixed at 5, while esyCtfDc carries the caller's easyAuthCode.
                result = AppUtil.buildResponseMapWithAlert(context, "44", "705", "E", context.getString(R.string.ERROR_MESSAGE_44_705));
                result.put("lgnTpDc", "5");
                result.put("esyCtfDc", easyAuthCode);
                AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintLogin [Error:" + result + "]");
                this.callBack.sSoCallBack(result);
                return;
            }
        } else {
            // A registered device goes straight to the Auth prompt.
            showFingerprintScreen(fidoCmd, "Auth", callBack);
            return;
        }
    }

    /**
     * Fingerprint registration
     *
     * @param fidoReg Fingerprint registration processing URL
     * @param fidoSysId Fingerprint system identifier
     * @param fidoCtfInf Fingerprint certificate information
     * @param afcPcMode Post-processing mode
     * @param cBackData [Optional] Additional callback data (used when easy login mode is off)
     * @param callBack Callback function
     */
    public void processFingerPrintReg(String fidoReg, String fidoSysId, String fidoCtfInf, String afcPcMode, Map<String, Object> cBackData, CallBack callBack) {

        // 결과 Map 초기화
        result = new HashMap<String, Object>();

        // 콜백 함수가 Null이면 예외 처리
        if (AppUtil.isEmpty(callBack)) {
            // A null callBack ends the call with only a log, since there is nowhere to send the
            // map.
            String paramName = "콜백함수";

            // 에러 메세지 표출
            result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
            AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintLogin [Error:" + result + "]");
            return;
        }

        // fidoSysId and fidoCtfInf may still be empty here; the lookup below fills them before
        // showFingerprintScreen reads them.
        this.afcPcMode = afcPcMode;
        this.callBack = callBack;
        this.fidoSysId = fidoSysId;
        this.fidoCtfInf = fidoCtfInf;
        // cBackData is kept only when easy login is off; it is then merged into the cancel result
        // and the successful registration result.
        if (!easyLoginEnabled) {
            this.extraParams = cBackData;
        }

        // 파라미터 검증
        if (!AppUtil.isEmpty(result = validateParams(fidoReg))) {

            // 에러가 발생하면 콜백함수로 값 전송
            this.callBack.sSoCallBack(result);
            return;
        }

        // 콜백 함수가 Null이면 예외 처리
        if (AppUtil.isEmpty(this.callBack)) {
            String paramName = "콜백함수";
            AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
            // 에러 메세지 표출
            result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
            this.callBack.sSoCallBack(result);
            return;
        }

        // Fido Mobile Pass Server URL 환경설정
        userManager = new SSUserManager();
        String usrProp = "{\"USERREQUESTURL\":\"" + serverUrl + fidoReg + "\",\"LICKEY\":\"YOUR_LICENSE_KEY\"}";
        // StonePass Fingerprint Engine 초기화
        int inited = userManager.SSInit(context, null, usrProp);
        if (inited != 0) {
            // 에러 코드 & 메세지 출력
            String fingerprint = context.getString(R.string.str_fingerprint);
            String cde = "FIDO";
            String nmbr = Integer.toString(inited);

            AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_44_701), fingerprint, cde, nmbr));
            result = AppUtil.buildResponseMapWithAlert(context, "44", "701", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_702), fingerprint, cde, nmbr));
            this.callBack.sSoCallBack(result);
            return;
        }

        // 단말 플랫폼 확인
        int deviceStatus = userManager.SSCheckDevice();
        // Same device-status mapping as processFingerPrintLogin: -1 or -2 gives 44/715, -3 gives
        // 44/716, and other negatives give 99/701.
        if (deviceStatus < 0) {
            if (deviceStatus == -1 || deviceStatus == -2) {
                AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_44_715)));
                result = AppUtil.buildResponseMapWithAlert(context, "44", "715", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_715)));
            } else if (deviceStatus == -3) {
                AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_44_716)));
                result = AppUtil.buildResponseMapWithAlert(context, "44", "716", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_716)));
            } else {
                // 에러 코드 & 메세지 출력
                String fingerprint = context.getString(R.string.str_fingerprint);
                String nmbr = Integer.toString(deviceStatus);

                AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_99_701), fingerprint, nmbr));
                result = AppUtil.buildResponseMapWithAlert(context, "99", "701", "E", String.format(context.getString(R.string.ERROR_MESSAGE_99_701), fingerprint, nmbr));
            }

            this.callBack.sSoCallBack(result);
            return;
        }

        // 지문 식별자가 없으면 서버에서 조회
        if (AppUtil.isEmpty(this.fidoSysId) || AppUtil.isEmpty(this.fidoCtfInf)) {
            // If either identifier is missing, a server lookup runs, which needs acesTkn. A non-S
            // reply ends the call with the server map; on S, both fields are overwritten from the
            // reply.
            Map<String, Object> jsonMap = new HashMap<>();

            // acesTkn is checked only on this lookup path; when both identifiers are supplied, the
            // Reg request carries the token without this check.
            if (AppUtil.isEmpty(acesTkn)) {
                String paramName = "접근토큰";
                AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
                // 에러 메세지 표출
                result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
                this.callBack.sSoCallBack(result);
                return;
            }

            try {
                // 암호화 요청 키
                String reqKey = CryptoUtil.createNonce();
                // 암호화 요청 번호
                String reqNo = CryptoUtil.deriveKey(reqKey);

                if (AppUtil.isEmpty(reqNo)) {
                    AppUtil.logMessage(logEnabled, "e", logTag, context.getString(R.string.ERROR_MESSAGE_77_021));
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
                    this.callBack.sSoCallBack(result);
                    return;
                }

                jsonMap.put("acesTkn", acesTkn);

                // The JWT here carries acesTkn alone.
                String payLoad = CryptoUtil.createJwt(context, reqKey, reqNo, reqNo, siteNo, jsonMap);
                if (AppUtil.isEmpty(payLoad)) {
                    AppUtil.logMessage(logEnabled, "e", logTag, context.getString(R.string.ERROR_MESSAGE_77_021));
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
                    this.callBack.sSoCallBack(result);
                    return;

                }

                // This local reqUrl shadows the field, so the field that showFingerprintScreen
                // sets next is not affected.
                String reqUrl = serverUrl + AppConstants.mgFidoUrl01;
                String rspStr = HttpRequester.postRequest(reqUrl, payLoad);
                if (AppUtil.isEmpty(rspStr)) {
                    AppUtil.logMessage(logEnabled, "e", logTag, context.getString(R.string.ERROR_MESSAGE_77_004));
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "E", context.getString(R.string.ERROR_MESSAGE_77_004));
                    this.callBack.sSoCallBack(result);
                    return;
                }

                if (!CryptoUtil.verifyResponse(reqNo, rspStr)) {
                    AppUtil.logMessage(logEnabled, "e", logTag, context.getString(R.string.ERROR_MESSAGE_77_022));
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "022", "E", context.getString(R.string.ERROR_MESSAGE_77_022));
                    this.callBack.sSoCallBack(result);
                    return;
                }

                String getDataStr = CryptoUtil.decryptResponse(reqNo, rspStr);
                result = JsonUtil.jsonToMap(getDataStr);
                if (AppUtil.isEmpty(result)) {
                    AppUtil.logMessage(logEnabled, "e", logTag, context.getString(R.string.ERROR_MESSAGE_77_023));
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "023", "E", context.getString(R.string.ERROR_MESSAGE_77_023));
                    this.callBack.sSoCallBack(result);
                    return;
                }

                AppUtil.logMessage(logEnabled, "d", logTag, "FIDO CtfInfo Response Data:::" + result.toString());

                // A non-S reply is passed to the callback as received.
                if (!"S".equals(result.get("rspClac"))) {
                    this.callBack.sSoCallBack(result);
                    return;
                }

                // A reply without fidoSysId or fidoCtfInf throws here and is reported as 99/701.
                this.fidoSysId = result.get("fidoSysId").toString();
                this.fidoCtfInf = result.get("fidoCtfInf").toString();
            } catch (Exception e) {
                // 에러 코드 & 메세지 출력
                String fingerprint = context.getString(R.string.str_fingerprint);

                AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_99_701), fingerprint, AppConstants.noticeMessageG));
                result = AppUtil.buildResponseMapWithAlert(context, "99", "701", "E", String.format(context.getString(R.string.ERROR_MESSAGE_99_701), fingerprint, AppConstants.noticeMessageG));
                this.callBack.sSoCallBack(result);
                return;
            }
        }

        // 지문등록창 노출
        showFingerprintScreen(fidoReg, "Reg", callBack);
    }

    /**
     * Fingerprint certification
     *
     * @param fidoCert Certification processing URL
     * @param easyAuthCode Easy authentication classification code
     * @param callBack Callback function
     * @param ccoDlyMsg CCO Delegation Message
     */
    public void processFingerPrintCert(String fidoCert, String easyAuthCode, CallBack callBack, String ccoDlyMsg) {

        // Uses the same gate as login minus afcPcMode: arguments, engine init with serverUrl +
        // fidoCert, device status, then the local FIDOUSER id. A registered device goes to the
        // Cert prompt, and an unregistered one gets 44/705 carrying esyCtfDc.
        AppUtil.logMessage(logEnabled, "d", logTag, "processFingerPrintCert [akUrl:" + fidoCert + "|callBack:" + callBack + "|ccoDlyMsg:" + ccoDlyMsg + "]");

        // 결과 Map 초기화
        result = new HashMap<String, Object>();

        // 파라미터 검증
        if (!AppUtil.isEmpty(result = validateParams(fidoCert))) {
            // 에러가 발생하면 콜백함수로 값 전송
            AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintCert [Error:" + result + "]");
            callBack.sSoCallBack(result);
            return;
        }

        if (AppUtil.isEmpty(easyAuthCode)) {
            String paramName = "간편인증구분코드";

            result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
            AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintCert [Error:" + result + "]");
            callBack.sSoCallBack(result);
            return;
        }

        // 콜백 함수가 Null이면 예외 처리
        if (AppUtil.isEmpty(callBack)) {
            String paramName = "콜백함수";

            // 에러 메세지 표출
            result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
            AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintCert [Error:" + result + "]");
            return;
        }
        this.ccoDlyMsg = ccoDlyMsg;
        this.callBack = callBack;

        // Fido Mobile Pass Server URL 환경설정
        userManager = new SSUserManager();
        String usrProp = "{\"USERREQUESTURL\":\"" + serverUrl + fidoCert + "\",\"LICKEY\":\"YOUR_LICENSE_KEY\"}";
        // StonePass Fingerprint Engine 초기화
        int inited = userManager.SSInit(context, null, usrProp);
        if (inited != 0) {
            // 에러 코드 & 메세지 출력
            String fingerprint = context.getString(R.string.str_fingerprint);
            String cde = "FIDO";
            String nmbr = Integer.toString(inited);

            result = AppUtil.buildResponseMapWithAlert(context, "44", "701", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_702), fingerprint, cde, nmbr));
            AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintCert [Error:" + result + "]");
            this.callBack.sSoCallBack(result);
            return;
        }

        // 단말 플랫폼 확인
        int deviceStatus = userManager.SSCheckDevice();
        // Same device-status mapping as processFingerPrintLogin.
        if (deviceStatus < 0) {
            if (deviceStatus == -1 || deviceStatus == -2) {
                AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_44_715)));
                result = AppUtil.buildResponseMapWithAlert(context, "44", "715", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_715)));
            } else if (deviceStatus == -3) {
                AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_44_716)));
                result = AppUtil.buildResponseMapWithAlert(context, "44", "716", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_716)));
            } else {
                // 에러 코드 & 메세지 출력
                String fingerprint = context.getString(R.string.str_fingerprint);
                String nmbr = Integer.toString(deviceStatus);

                AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_99_701), fingerprint, nmbr));
                result = AppUtil.buildResponseMapWithAlert(context, "99", "701", "E", String.format(context.getString(R.string.ERROR_MESSAGE_99_701), fingerprint, nmbr));
            }

            AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintCert [Error:" + result + "]");
            this.callBack.sSoCallBack(result);
            return;
        }

        String userId = userManager.SSCheckUser("FIDOUSER");
        if (AppUtil.isEmpty(userId)) {
            // afcPcMode here is the field as an earlier login or registration on this object left
            // it, or null on a fresh object, because this method takes no such argument.
            AppConstants.setAuthToken(serverUrl);
            AppConstants.setAuthKey(siteNo);
            AppConstants.setAuthSecret(afcPcMode);

            result = AppUtil.buildResponseMapWithAlert(context, "44", "705", "E", context.getString(R.string.ERROR_MESSAGE_44_705));
            // esyCtfDc echoes the caller's easyAuthCode; unlike login, no lgnTpDc is added.
            result.put("esyCtfDc", easyAuthCode);
            AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintCert [Error:" + result + "]");
            this.callBack.sSoCallBack(result);
            return;
        } else {
            // 지문 인증창 노출
            showFingerprintScreen(fidoCert, "Cert", callBack);
            return;
        }
    }

    /**
     * Cancel fingerprint authentication
     */
    public void cancelFingerprint() {
        // Acts only while a loading dialog is showing. It closes the screen and stops the engine
        // but calls no callback, because dismiss does not fire the dialog's OnCancelListener.
        Dialog dialog = AppConstants.getLoadingDialog();
        if (dialog != null && dialog.isShowing()) {
            dismissFingerprintDialog();

            if (userManager != null) {
                userManager.SSCancelFingerprint();
            }
        }
    }

    /**
     * Calls the certification API with the value sent from the FIDO engine
     *
     * @param transTyp Transaction type ("1" request, "2" response)
     * @param fidoRspMsg FIDO engine message
     */
    private Map<String, Object> verifyFidoCtf(String transTyp, String fidoRspMsg) {

        // Called twice per Cert: with type 1 and the engine's auth request before the prompt, then
        // with type 2 and the engine's reply from authenticationSucceeded. Every exit dismisses
        // the loading dialog and returns a map instead of calling back, leaving the callback to
        // showFingerprintScreen or the listener.
        AppUtil.logMessage(logEnabled, "d", logTag, "verifyFidoCtf");
        result = new HashMap<String, Object>();

        Map<String, Object> jsonMap = new HashMap<String, Object>();
        try {
            String reqKey = CryptoUtil.createNonce();
            String reqNo = CryptoUtil.deriveKey(reqKey);
            if (AppUtil.isEmpty(reqNo)) {
                dismissFingerprintDialog();

                result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "A", context.getString(R.string.ERROR_MESSAGE_77_021));
                AppUtil.logMessage(logEnabled, "e", logTag, "verifyFidoCtf [Error:" + result + "]");
                return result;
            }
            // Reads the local FIDOUSER id from the current userManager; it is sent as copUsid.
            String ccousid = userManager.SSCheckUser("FIDOUSER");

            jsonMap.put("ccoSiteNo", siteNo);
            jsonMap.put("acesTkn", acesTkn);
            jsonMap.put("akDc", transTyp);
            jsonMap.put("copUsid", ccousid);
            // The engine message goes out under fidoReqMsg for either transaction type.
            jsonMap.put("fidoReqMsg", fidoRspMsg);

            AppUtil.logMessage(logEnabled, "d", logTag, "verifyFidoCtf [FIDO Cert Request Data 2:" + jsonMap.toString() + "]");

            String payLoad = CryptoUtil.createJwt(context, reqKey, reqNo, reqNo, siteNo, jsonMap);
            if (AppUtil.isEmpty(payLoad)) {
                dismissFingerprintDialog();

                result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "A", context.getString(R.string.ERROR_MESSAGE_77_021));
                AppUtil.logMessage(logEnabled, "e", logTag, "verifyFidoCtf [Error:" + result + "]");
                return result;
            }

            // Any stored ssoTkn is removed before the post, and nothing here saves a new one, so
            // after this call no token remains.
            new SharedPrefs(context);
            SharedPrefs.removePreference("ssoTkn");
            // Posts to serverUrl + reqUrl, the field set by showFingerprintScreen.
            String rspStr = HttpRequester.postRequest(serverUrl + reqUrl, payLoad);
            if (AppUtil.isEmpty(rspStr)) {
                dismissFingerprintDialog();

                result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "A", context.getString(R.string.ERROR_MESSAGE_77_004));
                AppUtil.logMessage(logEnabled, "e", logTag, "verifyFidoCtf [Error:" + result + "]");
                return result;
            }

            if (!CryptoUtil.verifyResponse(reqNo, rspStr)) {
                dismissFingerprintDialog();

                result = AppUtil.buildResponseMapWithAlert(context, "77", "022", "A", context.getString(R.string.ERROR_MESSAGE_77_022));
                AppUtil.logMessage(logEnabled, "e", logTag, "verifyFidoCtf [Error:" + result + "]");
                return result;
            }

            String getDataStr = CryptoUtil.decryptResponse(reqNo, rspStr);
            if (AppUtil.isEmpty(getDataStr)) {
                dismissFingerprintDialog();

                result = AppUtil.buildResponseMapWithAlert(context, "77", "023", "A", context.getString(R.string.ERROR_MESSAGE_77_023));
                AppUtil.logMessage(logEnabled, "e", logTag, "verifyFidoCtf [Error:" + result + "]");
                return result;
            }

            AppUtil.logMessage(logEnabled, "d", logTag, "verifyFidoCtf [FIDO Cert Response Data 2:::" + getDataStr + "]");

            // Errors in this method carry class A, unlike checkFidoCtfInf's class E; the decoded
            // server map is returned as is.
            result = JsonUtil.jsonToMap(getDataStr);

            dismissFingerprintDialog();

            AppUtil.logMessage(logEnabled, "d", logTag, "verifyFidoCtf [Callback rspMap:" + result + "]");
        } catch (Exception ex) {
            dismissFingerprintDialog();

            String fingerprint = context.getString(R.string.str_fingerprint);

            result = AppUtil.buildResponseMapWithAlert(context, "99", "702", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_702), fingerprint, AppConstants.noticeMessageG));
            AppUtil.logMessage(logEnabled, "e", logTag, "verifyFidoCtf [Error:" + result + "]");
            return result;
        }

        return result;
    }

    /**
     * Fingerprint certificate issuance
     *
     * @param fidoIsu Certificate issuance processing URL
     * @param sttDc State classification code
     * @param callBack Callback function
     */
    public void processFingerPrintCertIsu(String fidoIsu, String sttDc, CallBack callBack) {
        // Mirrors processFingerPrintCert without easyAuthCode. sttDc is stored first, so
        // createFidoCtfSttKey and createFidoCtfFaHist send this call's value.
        AppUtil.logMessage(logEnabled, "d", logTag, "processFingerPrintCertIsu [akUrl:" + fidoIsu + "|callBack:" + callBack + "]");

        // 결과 Map 초기화
        result = new HashMap<String, Object>();

        this.sttDc = sttDc;

        // 파라미터 검증
        if (!AppUtil.isEmpty(result = validateParams(fidoIsu))) {
            // 에러 발생시 CallBack 호출
            AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintCert [Error:" + result + "]");
            callBack.sSoCallBack(result);
            return;
        }

        // 콜백 함수가 Null이면 예외 처리
        if (AppUtil.isEmpty(callBack)) {
            String paramName = "콜백함수";

            // 에러 메세지 표출
            result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
            AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintCert [Error:" + result + "]");
            return;
        }

        // callBack is stored only after validation; the validation failure above uses the argument
        // directly.
        this.callBack = callBack;

        // Fido Mobile Pass Server URL 환경설정
        userManager = new SSUserManager();
        String usrProp = "{\"USERREQUESTURL\":\"" + serverUrl + fidoIsu + "\",\"LICKEY\":\"YOUR_LICENSE_KEY\"}";
        // StonePass Fingerprint Engine 초기화
        int inited = userManager.SSInit(context, null, usrProp);
        if (inited != 0) {
            // 에러 코드 & 메세지 출력
            String fingerprint = context.getString(R.string.str_fingerprint);
            String cde = "FIDO";
            String nmbr = Integer.toString(inited);

            // 에러 메세지 표출
            result = AppUtil.buildResponseMapWithAlert(context, "44", "701", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_702), fingerprint, cde, nmbr));
            AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintCertIsu [Error:" + result + "]");
            this.callBack.sSoCallBack(result);
            return;
        }

        // 단말 플랫폼 확인
        int deviceStatus = userManager.SSCheckDevice();
        if (deviceStatus < 0) {
            if (deviceStatus == -1 || deviceStatus == -2) {
                AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_44_715)));
                result = AppUtil.buildResponseMapWithAlert(context, "44", "715", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_715)));
            } else if (deviceStatus == -3) {
                AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_44_716)));
                result = AppUtil.buildResponseMapWithAlert(context, "44", "716", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_716)));
            } else {
                // 에러 코드 & 메세지 출력
                String fingerprint = context.getString(R.string.str_fingerprint);
                String nmbr = Integer.toString(deviceStatus);

                AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_99_701), fingerprint, nmbr));
                result = AppUtil.buildResponseMapWithAlert(context, "99", "701", "E", String.format(context.getString(R.string.ERROR_MESSAGE_99_701), fingerprint, nmbr));
            }
            // 에러가 발생하면 콜백함수로 값 전송
            AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintCertIsu [Error:" + result + "]");
            this.callBack.sSoCallBack(result);
            return;
        }

        // Unregistered devices get 44/705 without esyCtfDc, since this method has no easyAuthCode.
        String userId = userManager.SSCheckUser("FIDOUSER");
        if (AppUtil.isEmpty(userId)) {
            AppConstants.setAuthToken(serverUrl);
            AppConstants.setAuthKey(siteNo);
            AppConstants.setAuthSecret(afcPcMode);

            result = AppUtil.buildResponseMapWithAlert(context, "44", "705", "E", context.getString(R.string.ERROR_MESSAGE_44_705));
            AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintCertIsu [Error:" + result + "]");
            this.callBack.sSoCallBack(result);
            return;
        } else {

            // 지문 인증창 노출
            showFingerprintScreen(fidoIsu, "Isu", callBack);
            return;
        }
    }

    /**
     * Fingerprint release, after user confirmation
     *
     * @param fidoDereg Fingerprint removal URL
     * @param callBack Callback function
     */
    public void processFingerPrintDereg(String fidoDereg, CallBack callBack) {
        // 결과 Map 초기화
        result = new HashMap<String, Object>();

        // 콜백 함수가 Null이면 예외 처리
        if (AppUtil.isEmpty(callBack)) {
            String paramName = "콜백함수";

            // 에러 메세지 표출
            result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
            AppUtil.logMessage(logEnabled, "e", logTag, "processFingerPrintLogin [Error:" + result + "]");
            return;
        }
        // Stored before validation so that a validation failure can be sent through the field.
        this.callBack = callBack;
        // 파라미터 검증
        if (!AppUtil.isEmpty(result = validateParams(fidoDereg))) {
            // 에러가 발생하면 콜백함수로 값 전송
            this.callBack.sSoCallBack(result);
            return;
        }

        // 콜백 함수가 Null이면 예외 처리
        if (AppUtil.isEmpty(callBack)) {
            String paramName = "콜백함수";

            AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
            // 에러 메세지 표출
            result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
            this.callBack.sSoCallBack(result);
            return;
        }

        // 간편로그인 등록여부 확인
        Map<String, Object> esyLgnRgInf = isFidoLoginRegistered();
        // isFidoLoginRegistered needs acesTkn and a server match. On an engine init failure, a
        // class-E reply or an id mismatch, it has already deleted the local registration, so this
        // check can itself unregister the device before reporting 44/705.
        if (!"Y".equals(esyLgnRgInf.get("esyLgnRgYn"))) {
            AppUtil.logMessage(logEnabled, "e", logTag, context.getString(R.string.ERROR_MESSAGE_44_705));
            result = AppUtil.buildResponseMapWithAlert(context, "44", "705", "E", context.getString(R.string.ERROR_MESSAGE_44_705));
            this.callBack.sSoCallBack(result);
            return;
        }

        // Replaces the engine that isFidoLoginRegistered created, now pointing at serverUrl +
        // fidoDereg.
        userManager = new SSUserManager();
        String usrProp = "{\"USERREQUESTURL\":\"" + serverUrl + fidoDereg + "\",\"LICKEY\":\"YOUR_LICENSE_KEY\"}";
        // StonePass Fingerprint Engine 초기화
        int inited = userManager.SSInit(context, null, usrProp);
        // An init failure on this path is reported as 44/704.
        if (inited != 0) {
            String fingerprint = context.getString(R.string.str_fingerprint);
            String cde = "FIDO";
            String nmbr = Integer.toString(inited);

            AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_44_704), fingerprint, cde, nmbr));
            result = AppUtil.buildResponseMapWithAlert(context, "44", "704", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_704), fingerprint, cde, nmbr));
            // 에러가 발생하면 콜백함수로 값 전송
            this.callBack.sSoCallBack(result);
            return;
        }

        // 단말 플랫폼 확인
        int deviceStatus = userManager.SSCheckDevice();
        if (deviceStatus < 0) {
            if (deviceStatus == -1 || deviceStatus == -2) {
                AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_44_715)));
                result = AppUtil.buildResponseMapWithAlert(context, "44", "715", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_715)));
            } else if (deviceStatus == -3) {
                AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_44_716)));
                result = AppUtil.buildResponseMapWithAlert(context, "44", "716", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_716)));
            } else {
                // 에러 코드 & 메세지 출력
                String fingerprint = context.getString(R.string.str_fingerprint);
                String nmbr = Integer.toString(deviceStatus);

                AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_99_701), fingerprint, nmbr));
                result = AppUtil.buildResponseMapWithAlert(context, "99", "701", "E", String.format(context.getString(R.string.ERROR_MESSAGE_99_701), fingerprint, nmbr));
            }
            // 에러가 발생하면 콜백함수로 값 전송
            this.callBack.sSoCallBack(result);
            return;
        }

        // A confirmation dialog separate from fingerDialog. Only its confirm button reaches
        // showFingerprintScreen, and its cancel button reports 00/005 without extraParams.
        final Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(R.layout.confirm_ns_1001);

        TextView textView = dialog.findViewById(R.id.str_alert_msg);
        textView.setText(context.getString(R.string.str_fingerprint_confirm));

        Button btnConfirm = dialog.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // 지문삭제창 노출
                showFingerprintScreen(fidoDereg, "Dereg", callBack);
            }
        });

        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                AppUtil.logMessage(logEnabled, "d", logTag, context.getString(R.string.SUCCESS_MESSAGE_00_005));
                result = AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005));
                FidoFingerprintAuth.this.callBack.sSoCallBack(result);
            }
        });

        dialog.show();
    }

    /**
     * Registers the FIDO listener that handles the result of the fingerprint operation
     */
    public void handleFidoProcess(final String cmd, String text, String dummy) {
        // Registers a new listener with the engine; the engine later calls
        // authenticationFailed(int, String) or authenticationSucceeded(String). For Dereg, the
        // success path can call this method again with the server's message, replacing the
        // listener.
        AppUtil.logMessage(logEnabled, "d", logTag, "FidoProcess [cmd:" + cmd + " | userName:" + text + " | message:" + dummy + "]");
        // The comparison is case-sensitive: only exact Reg and Auth get 701 and 702, while Dereg,
        // Cert and Isu all get 704.
        if (cmd.equals("Reg")) {
            errorCode = "701";
            errorMessage = context.getString(R.string.ERROR_MESSAGE_44_701);
        } else if (cmd.equals("Auth")) {
            errorCode = "702";
            errorMessage = context.getString(R.string.ERROR_MESSAGE_44_702);
        } else {
            errorCode = "704";
            errorMessage = context.getString(R.string.ERROR_MESSAGE_44_704);
        }

        fidoListener = new SSUserManager.SSFidoListener() {
            @Override
            public void authenticationFailed(int i, String s) {
                AppUtil.logMessage(logEnabled, "d", logTag, "authenticationFailed [errorCode:" + i + " | errString:" + s + "]");
                // Events that arrive after the screen has closed, for example after a cancel, are
                // ignored.
                if (fingerDialog == null || !fingerDialog.isShowing()) {
                    return;
                }

                // Code 10 ends the attempt with 44/717. For Isu, the failure is first recorded
                // through createFidoCtfFaHist with reason 01/0101, which passes this result on
                // only if the record is accepted.
                if (i == 10) {
                    dismissFingerprintDialog();

                    result = AppUtil.buildResponseMapWithAlert(context, "44", "717", "A", context.getString(R.string.ERROR_MESSAGE_44_717));
                    AppUtil.logMessage(logEnabled, "e", logTag, "authenticationFailed [Error:" + result + "]");
                    // The comparison is exact, so only the Isu command records history; every
                    // other command reports directly.
                    if (cmd.equals("Isu")) {
                        final String faRsonC = "01";
                        final String faRsonDtlC = "0101";

                        createFidoCtfFaHist(result, faRsonC, faRsonDtlC);
                    } else {
                        callBack.sSoCallBack(result);
                    }
                    return;
                } else if (i == 1 || i == 2 || i == 4 || i == 11) {
                    // 안내 문구 갱신은 Handler를 통해 처리
                    new Thread() {
                        @Override
                        public void run() {
                            // Codes 1, 2, 4 and 11 leave the prompt open. A throwaway thread posts
                            // an empty message, and the handler shows ERROR_MESSAGE_44_713 and
                            // shakes the text on its own Looper thread.
                            Message msg = handler.obtainMessage();
                            handler.sendMessage(msg);
                        }
                    }.start();
                } else if (i == 3) {
                    try {
                        // Code 3 carries JSON in s. CANCEL_CAUSE 2 is reported like the cancel
                        // button (00/005 over extraParams). CANCEL_CAUSE 1 or an absent key, which
                        // optInt reads as 0, does nothing, and malformed JSON is swallowed.
                        JSONObject jsonObj = new JSONObject(s);
                        int cancelCause = jsonObj.optInt("CANCEL_CAUSE");
                        if (cancelCause == 1) {
                            // 취소 사유 1은 별도 처리 없음
                        } else if (cancelCause == 2) {
                            result = new HashMap<String, Object>();

                            dismissFingerprintDialog();

                            if (extraParams != null) {
                                result.putAll(extraParams);
                            }
                            result.putAll(AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005)));
                            AppUtil.logMessage(logEnabled, "d", logTag, "authenticationFailed [Callback rspMap:" + result + "]");
                            if (callBack != null) {
                                callBack.sSoCallBack(result);
                            }
                        }
                    } catch (Exception ex) {
                    }
                } else if (i == 200) {
                    // Codes 200 and 255 both give 44/722, and 201 gives 44/720. Any other code
                    // falls through with no result and leaves the prompt as it is.
                    dismissFingerprintDialog();

                    result = AppUtil.buildResponseMapWithAlert(context, "44", "722", "E", context.getString(R.string.ERROR_MESSAGE_44_722));
                    AppUtil.logMessage(logEnabled, "e", logTag, "authenticationFailed [Error:" + result + "]");
                    if (callBack != null) {
                        callBack.sSoCallBack(result);
                    }
                    return;
                } else if (i == 201) {
                    dismissFingerprintDialog();

                    result = AppUtil.buildResponseMapWithAlert(context, "44", "720", "E", context.getString(R.string.ERROR_MESSAGE_44_720));
                    AppUtil.logMessage(logEnabled, "e", logTag, "authenticationFailed [Error:" + result + "]");
                    if (callBack != null) {
                        callBack.sSoCallBack(result);
                    }
                    return;
                } else if (i == 255) {
                    dismissFingerprintDialog();

                    result = AppUtil.buildResponseMapWithAlert(context, "44", "722", "E", context.getString(R.string.ERROR_MESSAGE_44_722));
                    AppUtil.logMessage(logEnabled, "e", logTag, "authenticationFailed [Error:" + result + "]");
                    if (callBack != null) {
                        callBack.sSoCallBack(result);
                    }
                    return;
                }
                return;
            }

            @Override
            public void authenticationSucceeded(String s) {

                // s is the engine's reply, which each command's second server request forwards as
                // fidoReqMsg.
                AppUtil.logMessage(logEnabled, "d", logTag, "authenticationSucceeded [responseMsg:" + s + "]");
                Map<String, Object> jsonMap = new HashMap<String, Object>();

                // The second Auth leg posts akDc 2 with the engine reply, the access token,
                // lgoSepYn and, when set, returnUrl as appScheme.
                if (cmd.equals("Auth")) {
                    try {
                        String reqKey = CryptoUtil.createNonce();
                        String reqNo = CryptoUtil.deriveKey(reqKey);
                        if (AppUtil.isEmpty(reqNo)) {
                            dismissFingerprintDialog();

                            result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "A", context.getString(R.string.ERROR_MESSAGE_77_021));
                            AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                            callBack.sSoCallBack(result);
                            return;
                        }

                        jsonMap.put("akDc", "2");
                        jsonMap.put("fidoReqMsg", s);
                        jsonMap.put("acesTkn", acesTkn);
                        jsonMap.put("lgoSepYn", lgoSepYn);
                        // appScheme is included only for a non-null returnUrl.
                        if (returnUrl != null) {
                            jsonMap.put("appScheme", returnUrl);
                        }
                        AppUtil.logMessage(logEnabled, "d", logTag, "authenticationSucceeded [FIDO Auth Request Data 2:" + jsonMap.toString() + "]");

                        String payLoad = CryptoUtil.createJwt(context, reqKey, reqNo, reqNo, siteNo, jsonMap);
                        if (AppUtil.isEmpty(payLoad)) {
                            dismissFingerprintDialog();

                            result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "A", context.getString(R.string.ERROR_MESSAGE_77_021));
                            AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                            callBack.sSoCallBack(result);
                            return;
                        }

                        // The old ssoTkn is removed before posting, and a new one is saved only on
                        // rspC 00, so any failure leaves no token stored.
                        new SharedPrefs(context);
                        SharedPrefs.removePreference("ssoTkn");
                        String rspStr = HttpRequester.postRequest(serverUrl + reqUrl, payLoad);
                        if (AppUtil.isEmpty(rspStr)) {
                            dismissFingerprintDialog();

                            result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "A", context.getString(R.string.ERROR_MESSAGE_77_004));
                            AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                            callBack.sSoCallBack(result);
                            return;
                        }

                        if (!CryptoUtil.verifyResponse(reqNo, rspStr)) {
                            dismissFingerprintDialog();

                            result = AppUtil.buildResponseMapWithAlert(context, "77", "022", "A", context.getString(R.string.ERROR_MESSAGE_77_022));
                            AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                            callBack.sSoCallBack(result);
                            return;
                        }

                        String getDataStr = CryptoUtil.decryptResponse(reqNo, rspStr);
                        if (AppUtil.isEmpty(getDataStr)) {
                            dismissFingerprintDialog();

                            result = AppUtil.buildResponseMapWithAlert(context, "77", "023", "A", context.getString(R.string.ERROR_MESSAGE_77_023));
                            AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                            callBack.sSoCallBack(result);
                            return;
                        }

                        AppUtil.logMessage(logEnabled, "d", logTag, "authenticationSucceeded [FIDO Auth Response Data 2:::" + getDataStr + "]");
                        result = JsonUtil.jsonToMap(getDataStr);
                        if ("00".equals(result.get("rspC"))) {
                            // 성공 시 ssoTkn 저장
                            SharedPrefs.savePreference("ssoTkn", AppUtil.valueOrDefault(result.get("ssoTkn"), ""));
                            AppUtil.logMessage(logEnabled, "d", logTag, "authenticationSucceeded [sso Token save!!!]");
                        }

                        // The screen closes before the 1496 check, so the reset dialog and the
                        // callback both appear without it.
                        dismissFingerprintDialog();

                        // A rspMsgCn containing 1496 builds a reset dialog like the 1491 case.
                        // Here a failed deletion formats errorMessage, set at the top of this
                        // method, with the fingerprint label, FIDO and a fixed text. A missing
                        // rspMsgCn throws and is reported as 99/702.
                        if (result.get("rspMsgCn").toString().contains("1496")) {
                            final Dialog dialog = AppUtil.createDialog(context, context.getString(R.string.str_reset));

                            Button btnConfirm = dialog.findViewById(R.id.btn_confirm);
                            btnConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();

                                    // Uses whatever userManager is current when the button is
                                    // pressed.
                                    Boolean deleted = userManager.SSConfirmDeregUser("FIDOUSER");
                                    AppUtil.logMessage(logEnabled, "d", logTag, "authenticationSucceeded-Fido Reg Delete!!!" + deleted);

                                    if (!deleted) {
                                        String fingerprint = context.getString(R.string.str_fingerprint);
                                        String cde = errorMessage;
                                        String errorMessage1 = "Fido Reg Delete Error";

                                        AppUtil.logMessage(logEnabled, "e", logTag, String.format(cde, fingerprint, "FIDO", errorMessage1));
                                        result = AppUtil.buildResponseMapWithAlert(context, "99", "702", "A", String.format(cde, fingerprint, "FIDO", errorMessage1));
                                        callBack.sSoCallBack(result);
                                        return;
                                    }
                                }
                            });
                            // The caller gets 00/005 right away, before the user answers the reset
                            // dialog.
                            result = AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005));
                            AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                            callBack.sSoCallBack(result);
                            return;
                        }
                        AppUtil.logMessage(logEnabled, "d", logTag, "authenticationSucceeded [Callback rspMap:" + result + "]");
                        // The caller gets the server map before any follow-up page opens.
                        callBack.sSoCallBack(result);

                        // The follow-up runs only when afcPcMode is 0 and easy login is on;
                        // callLoginAftPc decides from rspC and rspDtc whether a browser page is
                        // needed.
                        if (afcPcMode.equals("0") && easyLoginEnabled) {
                            callLoginAftPc(result, ccoDlyMsg);
                        }
                    } catch (Exception ex) {
                        dismissFingerprintDialog();

                        String fingerprint = context.getString(R.string.str_fingerprint);
                        result = AppUtil.buildResponseMapWithAlert(context, "99", "702", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_702), fingerprint, AppConstants.noticeMessageG));
                        AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                        callBack.sSoCallBack(result);
                        return;
                    }
                } else if (cmd.equalsIgnoreCase("Reg")) {
                    // The second Reg leg posts akDc 2 with the engine reply and the model name
                    // saved from the first leg. On rspC 00, the local registration is confirmed
                    // only after the PIN data is reconciled.
                    try {
                        String reqKey = CryptoUtil.createNonce();
                        String reqNo = CryptoUtil.deriveKey(reqKey);

                        if (AppUtil.isEmpty(reqNo)) {
                            dismissFingerprintDialog();

                            result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "A", context.getString(R.string.ERROR_MESSAGE_77_021));
                            AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                            callBack.sSoCallBack(result);
                            return;
                        }
                        jsonMap.put("akDc", "2");
                        jsonMap.put("fidoReqMsg", s);
                        jsonMap.put("acesTkn", acesTkn);
                        // mobDvcModelName was stored when the first Reg leg succeeded.
                        jsonMap.put("mobDvcMdlNm", mobDvcModelName);

                        AppUtil.logMessage(logEnabled, "d", logTag, "authenticationSucceeded [FIDO Reg Request Data 2:::" + jsonMap + "]");
                        String payLoad = CryptoUtil.createJwt(context, reqKey, reqNo, reqNo, siteNo, jsonMap);
                        if (AppUtil.isEmpty(payLoad)) {
                            dismissFingerprintDialog();

                            result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "A", context.getString(R.string.ERROR_MESSAGE_77_021));
                            AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                            callBack.sSoCallBack(result);
                            return;
                        }

                        String rspStr = HttpRequester.postRequest(serverUrl + reqUrl, payLoad);
                        if (AppUtil.isEmpty(rspStr)) {
                            dismissFingerprintDialog();

                            result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "A", context.getString(R.string.ERROR_MESSAGE_77_004));
                            AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                            callBack.sSoCallBack(result);
                            return;
                        }

                        if (!CryptoUtil.verifyResponse(reqNo, rspStr)) {
                            dismissFingerprintDialog();

                            result = AppUtil.buildResponseMapWithAlert(context, "77", "022", "A", context.getString(R.string.ERROR_MESSAGE_77_022));
                            AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                            callBack.sSoCallBack(result);
                            return;
                        }

                        String getDataStr = CryptoUtil.decryptResponse(reqNo, rspStr);
                        if (AppUtil.isEmpty(getDataStr)) {
                            dismissFingerprintDialog();

                            result = AppUtil.buildResponseMapWithAlert(context, "77", "023", "A", context.getString(R.string.ERROR_MESSAGE_77_023));
                            AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                            callBack.sSoCallBack(result);
                            return;
                        }
                        AppUtil.logMessage(logEnabled, "d", logTag, "authenticationSucceeded [FIDO Reg Response Data 2:::" + getDataStr + "]");

                        result = JsonUtil.jsonToMap(getDataStr);
                        if ("00".equals(result.get("rspC"))) {
                            // Checked before SSConfirmRegUser. For example, a PINUSER id A with
                            // fidoCtfInf B is deleted first, and if that deletion fails, FIDOUSER
                            // is not saved and 99/701 is reported. An empty PINUSER id skips this
                            // step.
                            String idPinReg = userManager.SSCheckUser("PINUSER");
                            AppUtil.logMessage(logEnabled, "d", logTag, "authenticationSucceeded [ PIN Reg CcoUseId:" + idPinReg + " | FIDO Reg CcoUserId:" + fidoCtfInf + " ]");
                            if (!AppUtil.isEmpty(idPinReg) && !fidoCtfInf.equals(idPinReg)) {
                                // PIN Reg정보와 Fido Reg 정보가 다를경우 PIN Reg Info delete로 강제동기화
                                Boolean deleted = userManager.SSConfirmDeregUser("PINUSER");
                                AppUtil.logMessage(logEnabled, "d", logTag, "PIN Reg Reset!!!" + deleted);

                                if (!deleted) {
                                    dismissFingerprintDialog();

                                    String fingerprint = context.getString(R.string.str_fingerprint);
                                    String txt = context.getString(R.string.str_error_saveinfo_delete);

                                    result = AppUtil.buildResponseMapWithAlert(context, "99", "701", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_701), fingerprint, txt));
                                    AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                                    callBack.sSoCallBack(result);
                                    return;
                                }
                            }

                            // Confirms the engine's pending registration under FIDOUSER;
                            // isFidoLoginRegistered later compares this stored id with the
                            // server's fidoCtfInf.
                            boolean saved = userManager.SSConfirmRegUser("FIDOUSER");
                            AppUtil.logMessage(logEnabled, "d", logTag, "authenticationSucceeded [FIDO Reg Save!!]");

                            if (!saved) {
                                dismissFingerprintDialog();

                                String fingerprint = context.getString(R.string.str_fingerprint);
                                String txt = context.getString(R.string.str_error_saveinfo_save);

                                result = AppUtil.buildResponseMapWithAlert(context, "99", "701", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_701), fingerprint, txt));
                                AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                                callBack.sSoCallBack(result);
                                return;
                            } else {

                                // extraParams is merged over the server reply here, so caller keys
                                // win on a clash, the reverse of the cancel handlers.
                                if (extraParams != null) {
                                    result.putAll(extraParams);
                                }

                                final Dialog dialog = AppUtil.createDialog(context, String.format(context.getString(R.string.SUCCESS_MESSAGE_00_206), context.getString(R.string.str_fingerprint)));
                                Button btnConfirm = dialog.findViewById(R.id.btn_confirm);
                                btnConfirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();

                                        dismissFingerprintDialog();

                                        // The screen closes only once the success dialog is
                                        // confirmed, and the map sent is the result field as it
                                        // stands at that moment.
                                        callBack.sSoCallBack(result);
                                    }
                                });
                            }
                        } else {
                            // A non-00 server reply closes the screen and goes to the callback
                            // unchanged.
                            dismissFingerprintDialog();

                            callBack.sSoCallBack(result);
                        }
                    } catch (Exception ex) {
                        dismissFingerprintDialog();

                        String fingerprint = context.getString(R.string.str_fingerprint);
                        result = AppUtil.buildResponseMapWithAlert(context, "99", "701", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_701), fingerprint, AppConstants.noticeMessageG));
                        AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                        callBack.sSoCallBack(result);
                        return;
                    }
                } else if (cmd.equals("Cert")) {
                    // The Cert and Isu second legs reuse verifyFidoCtf and createFidoCtfSttKey
                    // with type 2; both already close the screen.
                    result = verifyFidoCtf("2", s);
                    callBack.sSoCallBack(result);
                    return;
                } else if (cmd.equals("Isu")) {
                    result = createFidoCtfSttKey("2", s);
                    callBack.sSoCallBack(result);
                    return;
                } else {
                    try {
                        // Dereg runs as two engine rounds. The first reply has statusCode 99: a
                        // dereg request goes to the server, whose fidoRspMsg restarts the engine
                        // through a recursive handleFidoProcess. The second reply has statusCode
                        // 0, which deletes FIDOUSER locally and reports. Other status codes do
                        // nothing, and a missing statusCode throws into the 99/704 catch.
                        JSONObject jObject = new JSONObject(s);
                        int statusCode = jObject.getInt("statusCode");
                        if (statusCode == 99) {
                            // 해제 요청 메세지로 변경
                            s = userManager.FIDOMakeDeregReqMessage();
                            String reqKey = CryptoUtil.createNonce();
                            String reqNo = CryptoUtil.deriveKey(reqKey);

                            if (AppUtil.isEmpty(reqNo)) {
                                dismissFingerprintDialog();

                                result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "A", context.getString(R.string.ERROR_MESSAGE_77_021));
                                AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                                callBack.sSoCallBack(result);
                                return;
                            }

                            // The dereg request sends only the engine message and the access
                            // token, with no akDc.
                            jsonMap.put("fidoReqMsg", s);
                            jsonMap.put("acesTkn", acesTkn);
                            AppUtil.logMessage(logEnabled, "d", "authenticationSucceeded [FIDO Dereg Request Data:", jsonMap.toString() + "]");

                            String payLoad = CryptoUtil.createJwt(context, reqKey, reqNo, reqNo, siteNo, jsonMap);
                            if (AppUtil.isEmpty(payLoad)) {
                                dismissFingerprintDialog();

                                result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "A", context.getString(R.string.ERROR_MESSAGE_77_021));
                                AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                                callBack.sSoCallBack(result);
                                return;
                            }

                            // Posts to serverUrl + reqUrl, which processFingerPrintDereg set to
                            // fidoDereg through showFingerprintScreen.
                            String rspStr = HttpRequester.postRequest(serverUrl + reqUrl, payLoad);
                            if (AppUtil.isEmpty(rspStr)) {
                                dismissFingerprintDialog();

                                result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "A", context.getString(R.string.ERROR_MESSAGE_77_004));
                                AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                                callBack.sSoCallBack(result);
                                return;
                            }

                            if (!CryptoUtil.verifyResponse(reqNo, rspStr)) {
                                dismissFingerprintDialog();

                                result = AppUtil.buildResponseMapWithAlert(context, "77", "022", "A", context.getString(R.string.ERROR_MESSAGE_77_022));
                                AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                                callBack.sSoCallBack(result);
                                return;
                            }

                            String getDataStr = CryptoUtil.decryptResponse(reqNo, rspStr);
                            if (AppUtil.isEmpty(getDataStr)) {
                                dismissFingerprintDialog();

                                result = AppUtil.buildResponseMapWithAlert(context, "77", "023", "A", context.getString(R.string.ERROR_MESSAGE_77_023));
                                AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                                callBack.sSoCallBack(result);
                                return;
                            }
                            AppUtil.logMessage(logEnabled, "d", logTag, "authenticationSucceeded [FIDO Dereg Response Data:" + getDataStr);

                            result = JsonUtil.jsonToMap(getDataStr);
                            // rspC 00 continues the engine with the server's fidoRspMsg; anything
                            // else closes the screen.
                            if ("00".equals(result.get("rspC"))) {
                                // text passes through unchanged, and the new listener replaces
                                // this one.
                                handleFidoProcess("Dereg", text, result.get("fidoRspMsg").toString());
                            } else {
                                dismissFingerprintDialog();

                                // For 1496 or 1401, the local FIDOUSER record is removed anyway
                                // and an alert is shown, but the caller still receives the
                                // server's error map.
                                if (result.get("rspMsgCn").toString().contains("1496") || result.get("rspMsgCn").toString().contains("1401")) {
                                    String fingerprint = context.getString(R.string.str_fingerprint);

                                    AppUtil.showAlert(context, String.format(context.getString(R.string.SUCCESS_MESSAGE_00_208), fingerprint));
                                    userManager.SSConfirmDeregUser("FIDOUSER");
                                }

                                AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                                callBack.sSoCallBack(result);
                                return;
                            }
                        } else if (statusCode == 0) {
                            // The final round deletes FIDOUSER locally and shows an alert. The
                            // callback then receives the result field as last assigned, which
                            // after the statusCode 99 round is that round's server map.
                            dismissFingerprintDialog();

                            String txt = context.getString(R.string.str_fingerprint);
                            AppUtil.showAlert(context, String.format(context.getString(R.string.SUCCESS_MESSAGE_00_208), txt));
                            userManager.SSConfirmDeregUser("FIDOUSER");
                            AppUtil.logMessage(logEnabled, "d", logTag, "authenticationSucceeded [rspMap:" + result + "]");
                            callBack.sSoCallBack(result);
                        }
                    } catch (Exception ex) {
                        dismissFingerprintDialog();

                        String fingerprint = context.getString(R.string.str_fingerprint);
                        // Any exception in the Dereg rounds, including JSON errors, becomes
                        // 99/704.
                        result = AppUtil.buildResponseMapWithAlert(context, "99", "704", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_704), fingerprint, AppConstants.noticeMessageG));
                        AppUtil.logMessage(logEnabled, "e", logTag, "authenticationSucceeded [Error:" + result + "]");
                        callBack.sSoCallBack(result);
                        return;
                    }
                }
            }
        };
        // context is cast to Activity here, so every entry point that reaches this line must be
        // given an Activity context; text and dummy reach the engine unchanged.
        userManager.setFidoListener(fidoListener, (Activity) context, text, dummy, null, null);
    }

    /**
     * Checks whether fingerprint login is registered
     *
     * @return Map (esyLgnRgYn, rspC, rspMsgCn, rspClac)
     */
    public Map<String, Object> isFidoLoginRegistered() {

        // 결과 Map 초기화
        result = new HashMap<String, Object>();

        // 컨텍스트가 Null이면 예외 처리
        if (AppUtil.isEmpty(context)) {
            // With no context there is nothing to build an alert with, so this branch returns a
            // plain map from buildResponseMap.
            result = AppUtil.buildResponseMap("44", "002", "E", AppConstants.noticeMessageB);
            // Return
            return result;
        }
        // 서버 URL이 Null이면 예외 처리
        if (AppUtil.isEmpty(serverUrl)) {
            String paramName = "통합회원제도메인";

            result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
            // 결과값 반환
            return result;
        }
        // 사이트번호 Null이면 예외 처리
        if (AppUtil.isEmpty(siteNo)) {
            String paramName = "제휴사사이트번호";

            result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
            // 결과값 반환
            return result;
        }

        // Required because the server comparison below sends acesTkn.
        if (AppUtil.isEmpty(acesTkn)) {
            String paramName = "접근토큰";

            result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
            // 결과값 반환
            return result;
        }

        // Fido Mobile Pass Server URL 환경설정
        userManager = new SSUserManager();
        // Unlike the entry points, the engine URL here is serverUrl alone, and this instance
        // replaces userManager for later calls. The result is Y only when the local FIDOUSER id
        // equals the server's fidoCtfInf. An init failure, a class-E reply or a mismatch deletes
        // the local registration and returns N.
        String usrProp = "{\"USERREQUESTURL\":\"" + serverUrl + "\",\"LICKEY\":\"YOUR_LICENSE_KEY\"}";
        // StonePass Fingerprint Engine 초기화
        int inited = userManager.SSInit(context, null, usrProp);
        // The engine that failed SSInit is still the one initEasyLoginRegistration uses to
        // deregister.
        if (inited != 0) {
            return initEasyLoginRegistration();
        }

        // 유저 멥핑정보 조회
        String mFidoUserID = userManager.SSCheckUser("FIDOUSER");
        AppUtil.logMessage(logEnabled, "d", logTag, "isFidoLoginRegistered [mFidoUserID:" + mFidoUserID);
        // 단말에 유저id가 없는지 확인
        if (AppUtil.isEmpty(mFidoUserID)) {
            // No local id returns N without contacting the server or deleting anything.
            result = new HashMap<String, Object>();

            result.put("esyLgnRgYn", "N");
            result.putAll(AppUtil.buildResponseMap("00", "000", "S", AppConstants.noticeMessageA));
            return result;
        }
        // 서버의 인증 정보를 조회해서 단말 정보와 비교
        result = checkFidoCtfInf();
        AppUtil.logMessage(logEnabled, "d", logTag, "checkFidoCtfInf Response Data:" + result);
        // Any class-E reply, including checkFidoCtfInf's own network and crypto failures, which
        // are built with class E, resets the local registration.
        if ("E".equals(result.get("rspClac"))) {
            // 초기화 준비 메소드 호출
            return initEasyLoginRegistration();
        }
        AppUtil.logMessage(logEnabled, "d", logTag, "isFidoLoginRegistered [fidoCtfInf:" + result.get("fidoCtfInf"));

        // For example, a local id X with server fidoCtfInf X gives Y, while a local Z against
        // server X resets and gives N. A reply without fidoCtfInf compares unequal and also
        // resets.
        if (mFidoUserID.equals(result.get("fidoCtfInf"))) {
            result = new HashMap<String, Object>();

            result.put("esyLgnRgYn", "Y");
            result.putAll(AppUtil.buildResponseMap("00", "000", "S", AppConstants.noticeMessageA));
            return result;
        } else {
            return initEasyLoginRegistration();
        }
    }

    /**
     * After a successful login, opens the follow-up page for the response code if one is required
     *
     * @param bfSrnPmt Login information
     * @return Map (rspC, rspMsgCn, rspClac), empty if nothing failed
     */
    private Map<String, Object> callLoginAftPc(Map<String, Object> bfSrnPmt, String ccoDlyMsg) {
        // Inspects the login reply and, for certain rspC/rspDtc pairs, opens a browser page. It
        // returns an empty map when no page is needed or the page opened, and an error map
        // otherwise.
        AppUtil.logMessage(logEnabled, "d", logTag, "callLoginAftPc [rtnData:" + bfSrnPmt + " | ccoDlyMsg:" + ccoDlyMsg + "]");
        String reqUrl = "";
        Map<String, Object> rtnData = new HashMap<>();
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        Boolean flagNextLoginProcess = false;
        try {
            // Pairs that need a page are 00/401 with pswdChCmpExpsYn Y and 00/403 with
            // choPrvAgCmpExpsYn Y, both of which also forward the reply's acesTkn. Also included
            // is rspC 44 with rspDtc 404, 405, 406, 407, 408, 410, 414, 419 or 420. A missing
            // rspC, or a missing rspDtc when rspC is 00 or 44, throws into the 99/999 catch.
            if (bfSrnPmt.get("rspC").equals("00")) {
                if (bfSrnPmt.get("rspDtc").equals("401")) {
                    if ("Y".equals(bfSrnPmt.get("pswdChCmpExpsYn"))) {
                        jsonMap.put("acesTkn", bfSrnPmt.get("acesTkn"));
                        flagNextLoginProcess = true;
                    }
                }
            }
            if (bfSrnPmt.get("rspC").equals("00")) {
                if (bfSrnPmt.get("rspDtc").equals("403")) {
                    if ("Y".equals(bfSrnPmt.get("choPrvAgCmpExpsYn"))) {
                        jsonMap.put("acesTkn", bfSrnPmt.get("acesTkn"));
                        flagNextLoginProcess = true;
                    }
                }
            }
            if (bfSrnPmt.get("rspC").equals("44")) {
                if (bfSrnPmt.get("rspDtc").equals("405")) {
                    flagNextLoginProcess = true;
                }
            }
            if (bfSrnPmt.get("rspC").equals("44")) {
                if (bfSrnPmt.get("rspDtc").equals("404") || bfSrnPmt.get("rspDtc").equals("410") || bfSrnPmt.get("rspDtc").equals("414")) {
                    flagNextLoginProcess = true;
                }
            }
            if (bfSrnPmt.get("rspC").equals("44")) {
                if (bfSrnPmt.get("rspDtc").equals("406") || bfSrnPmt.get("rspDtc").equals("407") || bfSrnPmt.get("rspDtc").equals("408")) {
                    flagNextLoginProcess = true;
                }
            }
            if (bfSrnPmt.get("rspC").equals("44")) {
                if (bfSrnPmt.get("rspDtc").equals("419") || bfSrnPmt.get("rspDtc").equals("420")) {
                    flagNextLoginProcess = true;
                }
            }
            if (flagNextLoginProcess) {
                // For example, rspC 44 with rspDtc 405 looks up URL_LOGIN_44_405 in
                // AppConstants.urlByErrorCode; an absent key throws into the catch.
                reqUrl = AppConstants.urlByErrorCode.get("URL_LOGIN_" + bfSrnPmt.get("rspC") + "_" + bfSrnPmt.get("rspDtc")).toString();
                String reqKey = CryptoUtil.createNonce();
                String reqNo = CryptoUtil.deriveKey(reqKey);

                // Failures return an error map with class E; the login result itself has already
                // gone to the callback before this method runs.
                if (AppUtil.isEmpty(reqNo)) {
                    AppUtil.logMessage(logEnabled, "e", logTag, context.getString(R.string.ERROR_MESSAGE_77_021));
                    rtnData = AppUtil.buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
                    return rtnData;
                }
                // The whole reply goes back as JSON under bfSrnPmt, along with returnUrl and GET
                // as its call method.
                jsonMap.put("bfSrnPmt", JsonUtil.mapToJson(bfSrnPmt));
                jsonMap.put("rturUrl", returnUrl);
                jsonMap.put("rturUrlCaloMethd", "GET");
                jsonMap.put("urEvnmtDc", "1");
                jsonMap.put("opMd", "2");
                jsonMap.put("langCode", langCode);
                if (!AppUtil.isEmpty(ccoDlyMsg)) {
                    jsonMap.put("ccoDlyMsg", ccoDlyMsg);
                }

                AppUtil.logMessage(logEnabled, "d", logTag, "login after process:reqUrl:::" + reqUrl + " |payload:::" + jsonMap);
                String payLoad = CryptoUtil.createJwt(context, reqKey, reqNo, reqNo, siteNo, jsonMap);
                if (AppUtil.isEmpty(payLoad)) {
                    AppUtil.logMessage(logEnabled, "e", logTag, context.getString(R.string.ERROR_MESSAGE_77_021));
                    return rtnData = AppUtil.buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
                }

                // The JWT reaches the browser as the jwt parameter for serverUrl + reqUrl; a false
                // return from openBrowser becomes 99/999.
                if (!AppUtil.openBrowser(context, serverUrl + reqUrl, "jwt", payLoad)) {
                    AppUtil.logMessage(logEnabled, "e", logTag, AppConstants.noticeMessageG);
                    return rtnData = AppUtil.buildResponseMapWithAlert(context, "99", "999", "E", AppConstants.noticeMessageG);
                }
            }
        } catch (Exception ex) {
            AppUtil.logMessage(logEnabled, "e", logTag, AppConstants.noticeMessageG);
            return rtnData = AppUtil.buildResponseMapWithAlert(context, "99", "999", "E", AppConstants.noticeMessageG);

        }
        // Empty when no follow-up was needed or the browser opened.
        return rtnData;
    }

    /**
     * Validates the commonly used parameters; the last failing check wins
     *
     * @param fidoCmdUrl Processing URL
     * @return Map (rspC, rspMsgCn, rspClac), empty if all parameters are valid
     */
    private Map<String, Object> validateParams(String fidoCmdUrl) {
        // Runs every check without stopping, each failure overwriting paramMap, in the order
        // context, serverUrl, siteNo, returnUrl, fidoCmdUrl. With siteNo and returnUrl both empty,
        // for example, the map names the return URL. An empty map means all checks passed, and
        // acesTkn is not checked here.
        Map<String, Object> paramMap = new HashMap<String, Object>();

        // 컨텍스트가 널이면 예외 처리
        if (AppUtil.isEmpty(context)) {
            // Only this branch uses buildResponseMap without an alert, since there is no context
            // to show one.
            AppUtil.logMessage(logEnabled, "e", logTag, AppConstants.noticeMessageB);
            // 결과값 입출력
            paramMap = AppUtil.buildResponseMap("44", "002", "E", AppConstants.noticeMessageB);
        }
        // 서버 URL이 널이면 예외 처리
        if (AppUtil.isEmpty(serverUrl)) {
            String paramName = "통합회원제도메인";

            AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
            // 결과값 입출력
            paramMap = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
        }
        // 사이트번호 널이면 예외 처리
        if (AppUtil.isEmpty(siteNo)) {
            String paramName = "제휴사사이트번호";

            AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
            // 결과값 입출력
            paramMap = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
        }
        // 리턴 URL이 널이면 예외 처리
        if (AppUtil.isEmpty(returnUrl)) {
            String paramName = "팝업리턴 URL";

            AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
            // 결과값 입출력
            paramMap = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
        }
        // 요청 URL이 널이면 예외 처리
        if (AppUtil.isEmpty(fidoCmdUrl)) {
            // Checked last, so an empty request URL replaces every earlier failure message.
            String paramName = "요청 URL";

            AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
            // 결과값 입출력
            paramMap = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), paramName));
        }

        return paramMap;
    }

    /**
     * Calls the certificate issuance API with the value sent from the FIDO engine
     *
     * @param transTyp Transaction type ("1" request, "2" response)
     * @param fidoRspMsg FIDO engine message
     */
    private Map<String, Object> createFidoCtfSttKey(String transTyp, String fidoRspMsg) {

        // Follows the same two-leg pattern as verifyFidoCtf for Isu: type 1 before the prompt and
        // type 2 with the engine reply. Every exit dismisses the loading dialog and returns a map.
        AppUtil.logMessage(logEnabled, "d", logTag, "createFidoCtfSttKey");
        result = new HashMap<String, Object>();

        Map<String, Object> jsonMap = new HashMap<String, Object>();
        try {
            String reqKey = CryptoUtil.createNonce();
            String reqNo = CryptoUtil.deriveKey(reqKey);
            if (AppUtil.isEmpty(reqNo)) {
                dismissFingerprintDialog();

                result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "A", context.getString(R.string.ERROR_MESSAGE_77_021));
                AppUtil.logMessage(logEnabled, "e", logTag, "createFidoCtfSttKey [Error:" + result + "]");
                return result;
            }
            // Reads the FIDOUSER id from the current engine; as in verifyFidoCtf, it is sent as
            // copUsid.
            String ccousid = userManager.SSCheckUser("FIDOUSER");
            AppUtil.logMessage(logEnabled, "e", logTag, "mFidoCcoUseId " + ccousid);

            jsonMap.put("ccoSiteNo", siteNo);
            jsonMap.put("acesTkn", acesTkn);
            jsonMap.put("akDc", transTyp);
            jsonMap.put("copUsid", ccousid);
            jsonMap.put("fidoReqMsg", fidoRspMsg);
            // sttDc comes from processFingerPrintCertIsu; termInfV carries Build.MODEL through
            // AppUtil.valueOrDefault with an empty default.
            jsonMap.put("sttDc", sttDc);
            jsonMap.put("termInfV", AppUtil.valueOrDefault(Build.MODEL, ""));

            AppUtil.logMessage(logEnabled, "d", logTag, "createFidoCtfSttKey [FIDO Isu Request Data 2:" + jsonMap.toString() + "]");

            String payLoad = CryptoUtil.createJwt(context, reqKey, reqNo, reqNo, siteNo, jsonMap);
            if (AppUtil.isEmpty(payLoad)) {
                dismissFingerprintDialog();

                result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "A", context.getString(R.string.ERROR_MESSAGE_77_021));
                AppUtil.logMessage(logEnabled, "e", logTag, "createFidoCtfSttKey [Error:" + result + "]");
                return result;
            }

            // Removes any stored ssoTkn before posting; this method never saves one.
            new SharedPrefs(context);
            SharedPrefs.removePreference("ssoTkn");
            // Posts to serverUrl + reqUrl, which for Isu is fidoIsu.
            String rspStr = HttpRequester.postRequest(serverUrl + reqUrl, payLoad);
            if (AppUtil.isEmpty(rspStr)) {
                dismissFingerprintDialog();

                result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "A", context.getString(R.string.ERROR_MESSAGE_77_004));
                AppUtil.logMessage(logEnabled, "e", logTag, "createFidoCtfSttKey [Error:" + result + "]");
                return result;
            }

            if (!CryptoUtil.verifyResponse(reqNo, rspStr)) {
                dismissFingerprintDialog();

                result = AppUtil.buildResponseMapWithAlert(context, "77", "022", "A", context.getString(R.string.ERROR_MESSAGE_77_022));
                AppUtil.logMessage(logEnabled, "e", logTag, "createFidoCtfSttKey [Error:" + result + "]");
                return result;
            }

            String getDataStr = CryptoUtil.decryptResponse(reqNo, rspStr);
            if (AppUtil.isEmpty(getDataStr)) {
                dismissFingerprintDialog();

                result = AppUtil.buildResponseMapWithAlert(context, "77", "023", "A", context.getString(R.string.ERROR_MESSAGE_77_023));
                AppUtil.logMessage(logEnabled, "e", logTag, "createFidoCtfSttKey [Error:" + result + "]");
                return result;
            }

            AppUtil.logMessage(logEnabled, "d", logTag, "createFidoCtfSttKey [FIDO Isu Response Data 2:::" + getDataStr + "]");

            result = JsonUtil.jsonToMap(getDataStr);

            dismissFingerprintDialog();

            AppUtil.logMessage(logEnabled, "d", logTag, "createFidoCtfSttKey [Callback rspMap:" + result + "]");
        } catch (Exception ex) {
            dismissFingerprintDialog();

            String fingerprint = context.getString(R.string.str_fingerprint);

            result = AppUtil.buildResponseMapWithAlert(context, "99", "702", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_702), fingerprint, AppConstants.noticeMessageG));
            AppUtil.logMessage(logEnabled, "e", logTag, "createFidoCtfSttKey [Error:" + result + "]");
            return result;
        }

        return result;
    }

    /**
     * Records a fingerprint certificate failure, then passes rspMap to the callback if that succeeded
     *
     * @param rspMap Result to pass on when the record succeeds
     * @param faRsonC Failure reason code
     * @param faRsonDtlC Failure reason detail code
     */
    private void createFidoCtfFaHist(Map<String, Object> rspMap, String faRsonC, String faRsonDtlC) {

        // Reached only from authenticationFailed code 10 during Isu. Unlike the other server
        // helpers, it calls the callback itself, once on each path: rspMap when the history post
        // returns class S, the history reply otherwise, or an error map for any failure.
        AppUtil.logMessage(logEnabled, "d", logTag, "createFidoCtfFaHist");
        result = new HashMap<String, Object>();

        Map<String, Object> jsonMap = new HashMap<String, Object>();
        try {
            String reqKey = CryptoUtil.createNonce();
            String reqNo = CryptoUtil.deriveKey(reqKey);

            if (AppUtil.isEmpty(reqNo)) {
                AppUtil.logMessage(logEnabled, "e", logTag, context.getString(R.string.ERROR_MESSAGE_77_021));
                result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));

                callBack.sSoCallBack(result);
                return;
            }
            jsonMap.put("ccoSiteNo", siteNo);
            jsonMap.put("acesTkn", acesTkn);
            jsonMap.put("sttDc", sttDc);
            jsonMap.put("faRsonC", faRsonC);
            jsonMap.put("faRsonDtlC", faRsonDtlC);
            jsonMap.put("termInfV", AppUtil.valueOrDefault(Build.MODEL, ""));

            AppUtil.logMessage(logEnabled, "d", logTag, "createFidoCtfFaHist [Request Data :" + jsonMap.toString() + "]");

            String payLoad = CryptoUtil.createJwt(context, reqKey, reqNo, reqNo, siteNo, jsonMap);
            if (AppUtil.isEmpty(payLoad)) {
                AppUtil.logMessage(logEnabled, "e", logTag, context.getString(R.string.ERROR_MESSAGE_77_021));
                result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));

                callBack.sSoCallBack(result);
                return;
            }

            // This local reqUrl shadows the field; the post goes to the fixed
            // AppConstants.fidoCtfUrl02.
            String reqUrl = serverUrl + AppConstants.fidoCtfUrl02;
            String rspStr = HttpRequester.postRequest(reqUrl, payLoad);
            if (AppUtil.isEmpty(rspStr)) {
                AppUtil.logMessage(logEnabled, "e", logTag, context.getString(R.string.ERROR_MESSAGE_77_004));
                result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "E", context.getString(R.string.ERROR_MESSAGE_77_004));

                callBack.sSoCallBack(result);
                return;
            }

            if (!CryptoUtil.verifyResponse(reqNo, rspStr)) {
                AppUtil.logMessage(logEnabled, "e", logTag, context.getString(R.string.ERROR_MESSAGE_77_022));
                result = AppUtil.buildResponseMapWithAlert(context, "77", "022", "E", context.getString(R.string.ERROR_MESSAGE_77_022));

                callBack.sSoCallBack(result);
                return;
            }

            // Here an empty decoded map, not an empty string, is the 77/023 condition.
            String getDataStr = CryptoUtil.decryptResponse(reqNo, rspStr);
            result = JsonUtil.jsonToMap(getDataStr);
            if (AppUtil.isEmpty(result)) {
                AppUtil.logMessage(logEnabled, "e", logTag, context.getString(R.string.ERROR_MESSAGE_77_023));
                result = AppUtil.buildResponseMapWithAlert(context, "77", "023", "E", context.getString(R.string.ERROR_MESSAGE_77_023));

                callBack.sSoCallBack(result);
                return;
            }

            AppUtil.logMessage(logEnabled, "d", logTag, "createFidoCtfFaHist Response Data:::" + result.toString());
            // Only an accepted record passes the original 44/717 result through.
            if ("S".equals(result.get("rspClac"))) {
                // Callback 호출
                callBack.sSoCallBack(rspMap);
                return;
            }

            // Callback 호출
            callBack.sSoCallBack(result);
        } catch (Exception ex) {
            // Exceptions are reported through the callback as 99/701.
            String fingerprint = context.getString(R.string.str_fingerprint);

            AppUtil.logMessage(logEnabled, "e", logTag, String.format(context.getString(R.string.ERROR_MESSAGE_99_701), fingerprint, AppConstants.noticeMessageG));
            result = AppUtil.buildResponseMapWithAlert(context, "99", "701", "E", String.format(context.getString(R.string.ERROR_MESSAGE_99_701), fingerprint, AppConstants.noticeMessageG));

            // Callback 호출
            callBack.sSoCallBack(result);
        }
    }

}
