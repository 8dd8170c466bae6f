/*
 * Exposes methods that JavaScript in a WebView can call, covering app deep links, token storage in
 * shared preferences, and easy-login, PIN and fingerprint flows. Login and FIDO calls pass their
 * inputs to SsoAppLibrary, PincodeManager or FidoFingerprintAuth. The result map then goes back as
 * JSON, either to a page function named by the caller through webView.post and loadUrl, or to a
 * native CallBack when one was supplied at construction. Server URL, site number and aftPcMd are
 * kept both in fields and in AppConstants, so a later showFidoInput can fall back to values
 * recorded by an earlier login or FIDO request. The constructor used decides whether dialog and
 * callBack exist.
 */
package com.lorroza.ims;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * JavaScript to Android Interface 
 */
public class SsoJavascriptInterface {

    public static final String TAG = SsoJavascriptInterface.class.getSimpleName();

    private WebView webView; // 원본용 WebView
    private Dialog dialog; // 핀코드 처리를 위한 다이얼로그
    /**
     * When non-null, showFidoInput and endScreen deliver results here and close the dialog instead
     * of calling a page function; only the six-argument constructor sets it.
     */
    private CallBack callBack; // 기 Callback 설정

    /**
     * Passed to PincodeManager and FidoFingerprintAuth in showFidoInput, which replaces it with
     * "FIDO" when no native callBack is set.
     */
    private String authType; // 간편인증강제유형
    private SharedPrefs storage; // 토큰 저장소
    /**
     * Boxed flag handed to every AppUtil.logMessage call; the two-argument constructor fixes it to
     * FALSE.
     */
    private Boolean debugFlag;

    /**
     * This field and the two below hold the values of the most recent request; each login, FIDO or
     * showFidoInput call overwrites them.
     */
    private String serverUrl;
    private String ccoSiteNo;
    private String aftPcMd;
    private Context context;

    /**
     * 생성자(WebViewClient 에서 활용)
     * @param context
     * @param webView
     * @param debugFlag
     */
    public SsoJavascriptInterface(Context context, WebView webView, Boolean debugFlag) {
        this.webView = webView;
        this.context = context;
        this.debugFlag = debugFlag;
    }

    /**
     * 생성자(WebViewMethod 에서 활용)
     * @param context
     * @param webView
     * @param callBack
     * @param authType
     * @param debugFlag
     */
    public SsoJavascriptInterface(Context context, WebView webView, Dialog dialog, CallBack callBack, String authType, Boolean debugFlag) {
        // Only this constructor sets dialog and callBack together; showFidoInput calls
        // dialog.isShowing() whenever callBack is non-null, so a non-null callBack needs a
        // non-null dialog.
        this.webView = webView;
        this.context = context;
        this.dialog = dialog;
        this.callBack = callBack;
        this.authType = authType;
        this.debugFlag = debugFlag;
    }

    /**
     * @param context
     * @param webView
     */
    public SsoJavascriptInterface(Context context, WebView webView) {
        this.webView = webView;
        this.context = context;
        this.debugFlag = Boolean.FALSE;
    }

    /**
     * Lpoint App Deep Link
     * */
    @JavascriptInterface
    public void requestLpointApp(String jwt) {

        AppUtil.logMessage(debugFlag, "d", TAG, "requestLpointApp:::");
        Intent intent = new Intent();
        try {

            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK lets startActivity work when context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The token is URL-encoded twice: "a=b" becomes "a%3Db", then "a%253Db". It follows
            // "&jwt=", so imsDeepLinkUrl is expected to already carry a query string.
            intent.setData(Uri.parse(AppConstants.imsDeepLinkUrl+"&jwt=" + URLEncoder.encode(URLEncoder.encode(jwt, "UTF-8"), "UTF-8")));
            context.startActivity(intent);

        }

        catch (android.content.ActivityNotFoundException e) {

            // When no installed app handles the deep link, the store URL is opened instead; this
            // second intent carries no NEW_TASK flag.
            AppUtil.logMessage(debugFlag, "e", TAG, "Lpoint App Not Found");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(AppConstants.playStoreUrl));
            context.startActivity(intent);

        } catch (UnsupportedEncodingException e) {

            // UTF-8 is a charset every Java platform must support, so this branch only satisfies
            // the checked exception.
            AppUtil.logMessage(debugFlag, "e", TAG, AppConstants.noticeMessageG);
        }
    }

    /**
     * App Link, Deep Link Method Call
     * */
    @JavascriptInterface
    public void requestApp(String rturUrl, String jwt, String ccoDlyMsg) {

        AppUtil.logMessage(debugFlag, "d", TAG, "requestApp:::" + "rturUrl" + rturUrl + "|jwt" + "***");
        Intent intent = new Intent();
        String paramAlgo = "";
        if (rturUrl.contains("?")) {
            paramAlgo = "&";
        } else {
            paramAlgo = "?";
        }
        try {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Values are appended as given without encoding, with valueOrDefault supplying "" as
            // the default.
            intent.setData(Uri.parse(rturUrl + paramAlgo + "ssoTkn=" + AppUtil.valueOrDefault(jwt, "") + "&ccoDlyMsg="
                   + AppUtil.valueOrDefault(ccoDlyMsg, "")));
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {

            // Unlike requestLpointApp, there is no fallback here; a missing handler is only
            // logged.
            AppUtil.logMessage(debugFlag, "e", TAG, "App Not Found:::");
        }
    }


    /**
     * Lpoint SSO Value Get from SharedPreferance
     * */
    @JavascriptInterface
    public String getLpointLoginInf() {

        AppUtil.logMessage(debugFlag, "d", TAG, "getLpointLoginInf 호출");
        String jsonStr = "";
        String returnStr = "";
        try {
            storage = new SharedPrefs(context);
            // Builds the JSON by concatenation: rnwTkn is the token written by saveLpointLoginInf,
            // and autoLgnRgDtti is the time it was saved. Stored values go in unescaped.
            jsonStr = "{\"rnwTkn\":\"" + SharedPrefs.getPreference("lpointAppTkn") + "\", \"autoLgnRgDtti\":\""+ SharedPrefs.getPreference("lpointAppLgnRgDtti") + "\"}";
        } catch (Exception e) {
            // Any failure returns "" rather than JSON, so the page has to handle an empty string.
            return returnStr;
        }
        // Only the length is logged, which keeps the token text out of the log.
        AppUtil.logMessage(debugFlag, "d", TAG, "jsonStr length:" + jsonStr.length());
        returnStr = jsonStr;
        return returnStr;
    }


    /**
     * Lpoint Login Inf Remove(SharedPreferance)
     * */
    @JavascriptInterface
    public boolean removeLpointLoginInf() {

        AppUtil.logMessage(debugFlag, "d", TAG, "removeLpointLoginInf 호출");
        boolean returnBool = false;
        try {
            storage = new SharedPrefs(context);
            SharedPrefs.removePreference("lpointAppTkn");
            SharedPrefs.removePreference("lpointAppLgnRgDtti");
            // Reached only when both removals finish without an exception; otherwise false is
            // returned.
            returnBool = true;
        } catch (Exception e) {

        }

        return returnBool;
    }


    /**
     * Lpoint Service Login Token, Regist Datetime Set(Sharedreferance)
     * */
    @JavascriptInterface
    public boolean saveLpointLoginInf(String lpointAppTkn) {

        AppUtil.logMessage(debugFlag, "d", TAG, "saveLpointLoginInf 호출");
        boolean returnBool = false;

        // A null or empty token returns false and leaves the stored pair untouched.
        if (lpointAppTkn != null && !lpointAppTkn.equals("")) {

            try {
                storage = new SharedPrefs(context);
                // The old pair is cleared before the new one is written. If a save then throws,
                // the old values are already gone and false is returned.
                SharedPrefs.removePreference("lpointAppTkn");
                SharedPrefs.removePreference("lpointAppLgnRgDtti");

                // getLpointLoginInf later returns this value as autoLgnRgDtti.
                String lpointAppLgnRgDtti = AppUtil.getTimestamp();

                SharedPrefs.savePreference("lpointAppTkn", lpointAppTkn);
                SharedPrefs.savePreference("lpointAppLgnRgDtti", lpointAppLgnRgDtti);

                AppUtil.logMessage(debugFlag, "d", TAG, "lpointAppTkn" + "***"
                        + "|lpointAppLgnRgDtti" + SharedPrefs.getPreference("lpointAppLgnRgDtti"));

                returnBool = true;
            } catch (Exception e) {

            }

        } // End if lpointAppTkn=""

        return returnBool;
    }


    /**
     * ims Login 처리
     * */
    @JavascriptInterface
    public void requestEasyLogin(String serverUrl, String reqUrl, String ccoSiteNo, String rturUrl, String rturUrlCaloMethd, String opMd, String aftPcMd, final String callback) {
        // Delegates with an empty langCode.
        requestEasyLogin(serverUrl, reqUrl, ccoSiteNo, "", rturUrl, rturUrlCaloMethd, opMd, aftPcMd, callback);
    }

    /**
     * ims Login 처리(langCode 포함)
     * */
    @JavascriptInterface
    public void requestEasyLogin(String serverUrl, String reqUrl, String ccoSiteNo, String langCode, String rturUrl, String rturUrlCaloMethd, String opMd, String aftPcMd, final String callback) {
        // Delegates with ccoDlyMsg "N".
        requestEasyLogin(serverUrl, reqUrl, ccoSiteNo, langCode, rturUrl, rturUrlCaloMethd, opMd, aftPcMd, "N", callback);
    }

    /**
     * 간편 로그인 요청 처리(ccoDlyMsg 포함)
     * @param serverUrl
     * @param reqUrl
     * @param ccoSiteNo
     * @param langCode
     * @param rturUrl
     * @param rturUrlCaloMethd
     * @param opMd
     * @param aftPcMd
     * @param ccoDlyMsg
     * @param callback
     */
    @JavascriptInterface
    public void requestEasyLogin(String serverUrl, String reqUrl, String ccoSiteNo, String langCode, String rturUrl, String rturUrlCaloMethd, String opMd, String aftPcMd, String ccoDlyMsg, final String callback) {

        AppUtil.logMessage(debugFlag, "d", TAG, "call requestEasyLogin");
        AppUtil.logMessage(debugFlag, "d", "inputData=",
                "serverUrl:" + serverUrl +
                "|reqUrl:" + reqUrl +
                "|ccoSiteNo:" + ccoSiteNo +
                "|langCode:" + langCode +
                "|rturUrl:" + rturUrl +
                "|rturUrlCaloMethd:" + rturUrlCaloMethd +
                "|opMd:" + opMd +
                "|aftPcMd:" + aftPcMd +
                "|callback:" + callback);

        // 파라미터 설정
        this.serverUrl = serverUrl;
        this.ccoSiteNo = ccoSiteNo;
        this.aftPcMd = aftPcMd;

        // Activity Global Variable Setting
        AppConstants.setAuthToken(serverUrl);
        // showFidoInput reads these back through getAuthToken, getAuthKey and getAuthSecret. It
        // uses the first two when its response data lacks domain or ccoSiteNo, and it always takes
        // aftPcMd from getAuthSecret.
        AppConstants.setAuthKey(this.ccoSiteNo);
        AppConstants.setAuthSecret(this.aftPcMd);

        // Call SsoAppLibrary Class
        SsoAppLibrary demo = new SsoAppLibrary(context, serverUrl, ccoSiteNo, "", rturUrl, langCode, debugFlag, Boolean.FALSE);

        // Stays "" for any reqUrl that matches neither the PIN URLs nor the FIDO URLs, and is
        // passed to callEasyLogin that way.
        String authType = "";
        // A one-element array lets the anonymous callback store its JSON despite captured locals
        // having to be effectively final. It starts as "", so a failed conversion produces a call
        // with no argument, such as "javascript:cb()".
        final String[] inResultData = {""};

        // Pincode Mode
        if (reqUrl.equals(AppConstants.easyPinUrl0102) || reqUrl.equals(AppConstants.easyPinUrl0103)) {
            authType = "0";
        }

        // Fido Mode
        else if (reqUrl.equals(AppConstants.fidoLoginUrl01) || reqUrl.equals(AppConstants.fidoLoginUrl02)) {
            authType = "1";
        }

        // Library Method Call
        demo.callEasyLogin(reqUrl, authType, new CallBack() {

            @Override
            public void sSoCallBack(Map<String, Object> inputMap) {

                try {

                    // Adds the caller's return URL, call method and opMd to the library's own map,
                    // so the page receives them with the result.
                    inputMap.put("rturUrl", rturUrl);
                    inputMap.put("rturUrlCaloMethd", rturUrlCaloMethd);
                    inputMap.put("opMd", opMd);

                    // Map => Json String 변환 Call
                    inResultData[0] = JsonUtil.mapToJson(inputMap);

                } catch (Exception ex) {

                    AppUtil.logMessage(debugFlag, "e", TAG, AppConstants.noticeMessageG);
                }

                // JavascriptInterface methods run off the UI thread, and WebView calls belong on
                // its own thread, so the script is posted.
                webView.post(new Runnable() {

                    @Override
                    public void run() {

                        // For callback "onLogin" and result {"a":"1"}, this yields
                        // "javascript:onLogin({"a":"1"})". The callback name is inserted as
                        // received.
                        String script = "javascript:" + callback + "("
                        + inResultData[0] + ")";
                        AppUtil.logMessage(debugFlag, "d", TAG + " script::", script);
                        webView.loadUrl(script);
                    }

                });

            } // End sSoCallBack method

        }, aftPcMd, "", AppUtil.valueOrDefault(ccoDlyMsg, "N"));
    }


    /******************************************************
     * 300   간편비밀번호 등록
     * ****************************************************/
    /**
     * Easy Pin 수행 및 API Response 용
     * @param fidoYn : String 필드(0: Pincode Mode, 1:Fido Mode)
     *                 Pincode Pop up 및 처리 구분 필드
     * @param callback : Callback(Json String Return) 처리 Function
     * @param setData
     */
    @JavascriptInterface
    public void showFidoInput(String fidoYn, String authType, String setData, final String callback) {

        AppUtil.logMessage(debugFlag, "d", TAG,
                "showFidoInput[fido:" + fidoYn + "|type:" + authType + "|rspDta:" + setData
                        + "|callback:" + callback + "]");

        // param forwards only the non-empty tokens from setData, and inputMap collects the result
        // for the native callback.
        final Map<String, Object> param = new HashMap<String, Object>();
        final Map<String, Object> inputMap = new HashMap<String, Object>();

        new Handler();
        // The PIN and fingerprint branches call toString() on acesTkn, fidoSysId and fidoCtfInf,
        // so if jsonToMap leaves any of them out, a NullPointerException is thrown before any
        // result is delivered.
        Map<String, Object> rspMap = JsonUtil.jsonToMap(setData);

        // interface Call
        if (this.callBack == null) {

            // Without a native callback, authType defaults to "FIDO"; aftPcMd is overwritten again
            // a few lines below.
            this.aftPcMd = "1";
            this.authType = "FIDO";

        }

        // Activity Global Setting
        this.serverUrl = AppUtil.valueOrDefault(rspMap.get("domain"), AppConstants.getAuthToken());
        this.ccoSiteNo = AppUtil.valueOrDefault(rspMap.get("ccoSiteNo"), AppConstants.getAuthKey());

        // Replaces any earlier value with the secret stored by requestEasyLogin, or "1" when none
        // is stored.
        this.aftPcMd =
        AppUtil.valueOrDefault(AppConstants.getAuthSecret(), "1");

        // Each token is forwarded only when isEmpty reports it non-empty.
        if (!AppUtil.isEmpty(rspMap.get("ssoTkn"))) {
            param.put("ssoTkn", rspMap.get("ssoTkn"));
        }

        if (!AppUtil.isEmpty(rspMap.get("acesTkn"))) {
            param.put("acesTkn", rspMap.get("acesTkn"));
        }

        if (!AppUtil.isEmpty(rspMap.get("rnwTkn"))) {
            param.put("rnwTkn", rspMap.get("rnwTkn"));
        }

        // 300-01 Easy Pin Regist
        if (fidoYn.equals("0") && authType.equals("0")) {

            // Pincode 호출
            PincodeManager easyPin = new PincodeManager(context, serverUrl, ccoSiteNo, rspMap.get("acesTkn").toString(), this.authType, "", debugFlag, Boolean.FALSE);
            // fidoYn "0" with parameter authType "0" registers a PIN, and fidoYn "1" with "0"
            // registers a fingerprint. Any other pair does nothing, and no callback is ever
            // called. The field this.authType, not the parameter, is what the managers receive.
            final String url = AppConstants.easyPinUrl0201;
            final String[] inResultData = {""};

            // The same method-level param map and this.aftPcMd go to both registration branches.
            easyPin.insertPin(url, rspMap.get("fidoSysId").toString(), rspMap.get("fidoCtfInf").toString(), this.aftPcMd, param, Boolean.FALSE, "", new CallBack() {

                @Override
                public void sSoCallBack(Map<String, Object> resultMap) {

                    // keyboard escape
                    AppUtil.hideKeyboard(context, webView);

                    try {

                        // Map => Json String 변환 Call
                        inResultData[0] = JsonUtil.mapToJson(resultMap);

                    } catch (Exception e) {

                        AppUtil.logMessage(debugFlag, "e", TAG, AppConstants.noticeMessageG);
                    }

                    // callBackField set
                    inputMap.putAll(resultMap);

                    // Exactly one path runs: the page function when no native callback exists, or
                    // the native callback followed by closing the dialog. If the JSON conversion
                    // failed, the page receives no argument, while the native callback still
                    // receives the full map.
                    if (callBack == null) {

                        webView.post(new Runnable() {

                            @Override
                            public void run() {

                                // Js Function Call
                                String script = "javascript:" + callback + "(" + inResultData[0] + ")";
                                AppUtil.logMessage(debugFlag, "d", TAG + " script 호출:", script);
                                webView.loadUrl(script);

                            }

                        });

                    } // End calBack null

                    if (callBack != null) {

                        callBack.sSoCallBack(inputMap);

                        // Assumes dialog is set whenever callBack is, as the six-argument
                        // constructor guarantees.
                        if (dialog.isShowing()) {

                            dialog.dismiss();
                        }
                    }

                }

            });

        }

        // 300-02 FIDO Regist
        else if (fidoYn.equals("1") && authType.equals("0")) {

            // Follows the same flow as the PIN branch, but registers through processFingerPrintReg
            // against mgFidoUrl02.
            FidoFingerprintAuth fidoAuth = new FidoFingerprintAuth(context, serverUrl, ccoSiteNo, rspMap.get("acesTkn")
                      .toString(), this.authType, "", debugFlag, Boolean.FALSE);

            final String url = AppConstants.mgFidoUrl02;
            final String[] inResultData = {""};

            fidoAuth.processFingerPrintReg(url, rspMap.get("fidoSysId").toString(), rspMap.get("fidoCtfInf").toString(), this.aftPcMd, param, new CallBack() {

                @Override
                public void sSoCallBack(Map<String, Object> resultMap) {

                    // keyboard escape
                    AppUtil.hideKeyboard(context, webView);

                    try {

                        // Map => Json String 변환 Call
                        inResultData[0] = JsonUtil.mapToJson(resultMap);

                    } catch (Exception e) {

                        AppUtil.logMessage(debugFlag, "e", TAG, AppConstants.noticeMessageG);
                    }

                    // callBackField set
                    inputMap.putAll(resultMap);

                    // Delivers the result the same way as the PIN branch: the page function
                    // without a native callback, or the native callback otherwise.
                    if (callBack == null) {
                        webView.post(new Runnable() {

                            @Override
                            public void run() {

                                // Js Function Call
                                String script = "javascript:" + callback + "(" + inResultData[0] + ")";
                                AppUtil.logMessage(debugFlag, "d", TAG + " script 호출:", script);
                                webView.loadUrl(script);

                            }

                        });

                    } // End calBack null

                    if (callBack != null) {

                        callBack.sSoCallBack(inputMap);

                        if (dialog.isShowing()) {

                            dialog.dismiss();
                        }
                    }
                }

            });

        }


    }

    //////////////////// SSO 토큰 처리 Method //////////////////////////////////////////////////

    /**
     * @param acesTkn
     * @return
     */
    @JavascriptInterface
    public boolean saveSsoTkn(String acesTkn) {

        AppUtil.logMessage(debugFlag, "d", TAG, "call saveSsoTkn");
        boolean returnBool = false;

        // Returns false and keeps the stored token when isEmpty reports the input empty.
        if (AppUtil.isEmpty(acesTkn)) {
            return returnBool;
        }

        storage = new SharedPrefs(context);

        // The old token is removed before the new one is saved under the same "ssoTkn" key, which
        // getSsoTkn and removeSsoTkn also use.
        SharedPrefs.removePreference("ssoTkn");
        SharedPrefs.savePreference("ssoTkn", acesTkn);
        returnBool = true;

        return returnBool;

    }


    @JavascriptInterface
    public String getSsoTkn() {

        AppUtil.logMessage(debugFlag, "d", TAG, "call getSsoTkn");
        String returnStr = "";
        storage = new SharedPrefs(context);

        // Returns the token saved by saveSsoTkn, with valueOrDefault supplying "" as the default.
        returnStr = AppUtil.valueOrDefault(SharedPrefs.getPreference("ssoTkn"), "");

        return returnStr;
    }


    @JavascriptInterface
    public boolean removeSsoTkn() {

        AppUtil.logMessage(debugFlag, "d", TAG, "call removeSsoTkn");
        storage = new SharedPrefs(context);
        SharedPrefs.removePreference("ssoTkn");
        // Always returns true, whether or not a token was stored.
        return true;
    }


    //////////////////// FIDO 처리 Method //////////////////////////////////////////////////////////////

    /**
     * ccoSiteNo 파라메터 처리 포함
     * @param serverUrl
     * @param reqUrl
     * @param ccoSiteNo
     * @param langCode
     * @param acesTkn
     * @param rturUrl
     * @param ccoDlyMsg
     * @param callback
     */
    @JavascriptInterface
    public void requestFidoCtf(String serverUrl, String reqUrl, String ccoSiteNo, String langCode, String acesTkn, final String rturUrl, String ccoDlyMsg, String callback) {

        AppUtil.logMessage(debugFlag, "d", TAG, "call requestFidoCtf");
        AppUtil.logMessage(debugFlag, "d", "inputData=",
                "serverUrl:" + serverUrl +
                        "|reqUrl:" + reqUrl +
                        "|ccoSiteNo:" + ccoSiteNo +
                        "|langCode:" + langCode +
                        "|acesTkn:" + "***" +
                        "|rturUrl:" + rturUrl +
                        "|ccoDlyMsg:" + ccoDlyMsg +
                        "|callback:" + callback);

        // Param Setting
        this.serverUrl = serverUrl;
        this.ccoSiteNo = ccoSiteNo;

        // Global Setting
        AppConstants.setAuthToken(serverUrl);
        // Unlike requestEasyLogin, this does not set the auth secret, so showFidoInput keeps the
        // aftPcMd from the last easy login, or "1".
        AppConstants.setAuthKey(this.ccoSiteNo);

        // Passes the caller's acesTkn to the library, whereas requestEasyLogin passes "".
        SsoAppLibrary ctfDemo = new SsoAppLibrary(context, serverUrl, ccoSiteNo, acesTkn, rturUrl, langCode, debugFlag, Boolean.FALSE);
        final String[] resultArray = {""};

        // "1" is passed as the auth type for every certification request.
        ctfDemo.callFidoCtf(reqUrl, "1", ccoDlyMsg, new CallBack() {

            @Override
            public void sSoCallBack(Map<String, Object> resultMap) {

                try {
                    // The return URL is added to the library's map so the page gets it back with
                    // the result.
                    resultMap.put("rturUrl", rturUrl);
                    resultArray[0] = JsonUtil.mapToJson(resultMap);

                } catch (Exception e) {
                    AppUtil.logMessage(debugFlag, "e", TAG, AppConstants.noticeMessageG);
                }

                // Posted so that loadUrl runs on the WebView's thread; the callback name is
                // inserted as received.
                webView.post(new Runnable() {

                    @Override
                    public void run() {

                        String script = "javascript:" + callback + "(" + resultArray[0] + ")";
                        AppUtil.logMessage(debugFlag, "d", TAG + " script::", script);
                        webView.loadUrl(script);
                    }

                });

            } // End sSoCallBack method

        });

    }

    /**
     * 재인증 재등록 호출
     * @param serverUrl
     * @param reqUrl
     * @param ccoSiteNo
     * @param langCode
     * @param acesTkn
     * @param rturUrl
     * @param fidoSysId
     * @param ccoDlyMsg
     * @param callback
     */
    @JavascriptInterface
    public void requestFidoCtfSttKeyIsu(String serverUrl, String reqUrl, String ccoSiteNo, String langCode, String acesTkn, final String rturUrl, String fidoSysId, String ccoDlyMsg, String callback) {

        AppUtil.logMessage(debugFlag, "d", TAG, "call requestFidoCtfSttKeyIsu");
        AppUtil.logMessage(debugFlag, "d", "inputData=",
                "serverUrl:" + serverUrl +
                        "|reqUrl:" + reqUrl +
                        "|ccoSiteNo:" + ccoSiteNo +
                        "|langCode:" + langCode +
                        "|acesTkn:" + "***" +
                        "|rturUrl:" + rturUrl +
                        "|ccoDlyMsg:" + ccoDlyMsg +
                        "|callback:" + callback);

        // Param Setting
        this.serverUrl = serverUrl;
        this.ccoSiteNo = ccoSiteNo;

        // Global Setting
        AppConstants.setAuthToken(serverUrl);
        AppConstants.setAuthKey(this.ccoSiteNo);

        SsoAppLibrary ctfDemo = new SsoAppLibrary(context, serverUrl, ccoSiteNo, acesTkn, rturUrl, langCode, debugFlag, Boolean.FALSE);
        final String[] resultArray = {""};

        // Same flow as requestFidoCtf, but the caller's fidoSysId is also passed to
        // callFidoCtfSttKeyIsu.
        ctfDemo.callFidoCtfSttKeyIsu(reqUrl, "1", fidoSysId, ccoDlyMsg, new CallBack() {

            @Override
            public void sSoCallBack(Map<String, Object> resultMap) {

                try {
                    // If the conversion throws, resultArray stays "" and the page function is
                    // called with no argument.
                    resultMap.put("rturUrl", rturUrl);
                    resultArray[0] = JsonUtil.mapToJson(resultMap);

                } catch (Exception e) {

                    AppUtil.logMessage(debugFlag, "e", TAG, AppConstants.noticeMessageG);
                }

                webView.post(new Runnable() {

                    @Override
                    public void run() {

                        String script = "javascript:" + callback + "(" + resultArray[0] + ")";
                        AppUtil.logMessage(debugFlag, "d", TAG + " script::", script);
                        webView.loadUrl(script);
                    }

                });

            } // End sSoCallBack method

        });

    }


    /////////////////////// End FIDO ////////////////////////////////////////////////////////////////////

    /**
     * 외부 브라우저 호출
     * */
    @JavascriptInterface
    public void callExternalBrowser(String url, String packageName, String extra) {

        AppUtil.logMessage(debugFlag, "d", TAG, "call callExternalBrowser");
        // Uses the WebView's own context rather than the stored one; a false result is only
        // logged.
        if (!AppUtil.openExternalBrowser(webView.getContext(), url, packageName, extra)) {
            AppUtil.logMessage(debugFlag, "e", TAG, "call ExternalBrowser Error");
        }
    }

    /**
     * 화면 종료(다이얼로그 표시중이면 성공 결과 전달 후 닫기)
     * */
    @JavascriptInterface
    public void endScreen() {

        AppUtil.logMessage(debugFlag, "d", TAG, "endScreen:::");
        // Does nothing unless a dialog is showing. A native callback, when present, first receives
        // a success map built with codes "00", "005" and "S" before the dialog is dismissed.
        if (dialog != null && dialog.isShowing()) {
            if (callBack != null) {
                Map<String, Object> resultMap = AppUtil.buildResponseMapWithAlert(context, "00", "005", "S",
                        context.getString(R.string.SUCCESS_MESSAGE_00_005));
                callBack.sSoCallBack(resultMap);
            }
            dialog.dismiss();
        }
    }

}
