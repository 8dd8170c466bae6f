/*
 * Sends signed requests to a remote login and membership server and manages the tokens kept on the
 * device. Each public method first checks the stored settings. It then builds a body map and signs
 * it into a JWT with a key made fresh for that call. The JWT is posted to baseUrl plus a path,
 * opened in a browser or deep link, or returned as a URL. Posted responses go through
 * verifyResponse and decryptResponse with the same per-call key, are parsed into a map and
 * returned; failures come back as maps from buildResponseMap or buildResponseMapWithAlert rather
 * than as exceptions. The login methods share one order: clear the stored "ssoTkn" preference,
 * call the server, store a new token only on an "S" result, then in post-process mode "0" pass the
 * result to handleLoginResult, which may open a browser page. Easy-login and fingerprint calls are
 * handed to new FidoFingerprintAuth or PincodeManager objects built from this instance's settings.
 */
package com.lorroza.ims;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import static com.lorroza.ims.AppUtil.buildResponseMap;
import static com.lorroza.ims.AppUtil.buildResponseMapWithAlert;
import static com.lorroza.ims.AppUtil.getTimestamp;
import static com.lorroza.ims.AppUtil.isEmpty;
import static com.lorroza.ims.AppUtil.logMessage;
import static com.lorroza.ims.AppUtil.openBrowser;
import static com.lorroza.ims.AppUtil.showAlert;
import static com.lorroza.ims.AppUtil.valueOrDefault;
import static com.lorroza.ims.JsonUtil.jsonToMap;
import static com.lorroza.ims.SharedPrefs.getPreference;
import static com.lorroza.ims.SharedPrefs.removePreference;
import static com.lorroza.ims.SharedPrefs.savePreference;

public class SsoAppLibrary {

    /**
     * Tag given to every logMessage call in this class.
     */
    public final static String logTag = "k";

    /**
     * Needed by nearly every method: string resources, alerts, preferences and starting activities
     * all go through it, and checkRequiredConfig treats a missing one as an error.
     */
    private Context context;
    /**
     * Prefix for every posted path and browser URL. Paths are joined to it by plain string
     * concatenation with no separator added, so the two must fit together as given.
     */
    private String baseUrl;
    /**
     * Passed as the appKey argument to every createJwt call; checkRequiredConfig rejects an empty
     * one.
     */
    private String appKey;
    /**
     * Optional for most calls: sent as acesTkn by buildJwtCallUrl, submitJwtForm and
     * callServiceApi only when set, but required by logout.
     */
    private String accessToken;
    /**
     * Required by checkRequiredConfig. Sent as appScheme in most login bodies and as rturUrl in
     * browser-bound bodies; launchLpointApp sends its own parameter of the same name instead.
     */
    private String returnUrl;
    /**
     * Never checked; put into browser-bound bodies as langCode even when null.
     */
    private String langCode;
    /**
     * First argument to nearly every logMessage call here, and passed on unchanged to the
     * easy-login helpers.
     */
    private Boolean debugEnabled;
    /** 로그인 후처리 화면 호출여부 (PincodeManager, FidoFingerprintAuth 에 전달) */
    private Boolean loginAfterEnabled = Boolean.FALSE;

    /**
     * Leaves baseUrl, appKey and returnUrl null, so every method that calls checkRequiredConfig
     * returns an error map. Only the three preference-token methods, which check just the context,
     * work with this form.
     */
    public SsoAppLibrary(
            final Context context
            , final Boolean debugEnabled
    ) {
        this.context = context;
        this.debugEnabled = debugEnabled;
    }

    /**
     * Stores the values as given. Nothing is checked here; each public method runs
     * checkRequiredConfig itself on every call, so a later change to a field is seen at once.
     */
    public SsoAppLibrary(
            final Context context
            , final String baseUrl
            , final String appKey
            , final String accessToken
            , final String returnUrl
            , final String langCode
            , final Boolean debugEnabled
    ) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.appKey = appKey;
        this.accessToken = accessToken;
        this.returnUrl = returnUrl;
        this.langCode = langCode;
        this.debugEnabled = debugEnabled;
    }

    /**
     * Same as the seven-argument form with debug logging off.
     */
    public SsoAppLibrary(
            final Context context
            , final String baseUrl
            , final String appKey
            , final String accessToken
            , final String returnUrl
            , final String langCode
    ) {
        this(context, baseUrl, appKey, accessToken, returnUrl, langCode, Boolean.FALSE);
    }

    /**
     * loginAfterEnabled is set after delegating, so the other constructors keep its FALSE default.
     */
    public SsoAppLibrary(
            final Context context
            , final String baseUrl
            , final String appKey
            , final String accessToken
            , final String returnUrl
            , final String langCode
            , final Boolean debugEnabled
            , final Boolean loginAfterEnabled
    ) {
        this(context, baseUrl, appKey, accessToken, returnUrl, langCode, debugEnabled);
        this.loginAfterEnabled = loginAfterEnabled;
    }

    /**
     * SSO 토큰 로그인 / 자동 로그인 (loginWithSsoToken). reqData 는 읽기만 하므로 값이 String 인 맵도 받는다.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> callSsoLogin(final String reqUrlType
            , final Map<String, ?> reqData
            , final String lgiMtnRspPmtMd
            , final String ccoDlyMsg) {
        // The unchecked cast only relabels the map; its values are read and never written. The
        // arguments are reordered: this method's lgiMtnRspPmtMd goes to the last slot and lgoSepYn
        // is always null, so no lgoSepYn is ever sent from this entry point.
        return loginWithSsoToken(reqUrlType, (Map<String, Object>) reqData, ccoDlyMsg, null, lgiMtnRspPmtMd);
    }

    /**
     * 서비스 API 호출 (callServiceApi)
     */
    public Map<String, Object> callApi(String urlType, Map<String, Object> reqData, String ccoDlyMsg) {
        // Plain delegate with the same argument order.
        return callServiceApi(urlType, reqData, ccoDlyMsg);
    }

    /**
     * 간편 로그인: 간편인증구분코드 "1" 은 지문(FIDO), 그 외는 간편비밀번호(PIN)
     */
    public void callEasyLogin(String reqUrl, String esyCtfDc, CallBack callBack, String aftPcMd, String ccoDlyMsg, String lgoSepYn) {
        // The literal comes first, so a null esyCtfDc is not an error; it takes the PIN branch.
        if ("1".equals(esyCtfDc)) {
            // A new helper is built on each call from this instance's current settings, so no
            // helper state carries over between calls made through this class.
            new FidoFingerprintAuth(context, baseUrl, appKey, accessToken, returnUrl, langCode, debugEnabled, loginAfterEnabled)
                    .processFingerPrintLogin(reqUrl, esyCtfDc, callBack, aftPcMd, ccoDlyMsg, lgoSepYn);
        } else {
            new PincodeManager(context, baseUrl, appKey, accessToken, returnUrl, langCode, debugEnabled, loginAfterEnabled)
                    .loginPin(reqUrl, esyCtfDc, callBack, aftPcMd, ccoDlyMsg, lgoSepYn);
        }
    }

    /**
     * 지문 인증 (FidoFingerprintAuth.processFingerPrintCert)
     */
    public void callFidoCtf(String reqUrl, String esyCtfDc, String ccoDlyMsg, CallBack callBack) {
        // Same settings hand-off as callEasyLogin; the outcome arrives only through callBack,
        // since nothing is returned.
        new FidoFingerprintAuth(context, baseUrl, appKey, accessToken, returnUrl, langCode, debugEnabled, loginAfterEnabled)
                .processFingerPrintCert(reqUrl, esyCtfDc, callBack, ccoDlyMsg);
    }

    /**
     * 지문 인증 키 발급 (FidoFingerprintAuth.processFingerPrintCertIsu, 상태구분코드 sttDc);
     * processFingerPrintCertIsu 는 fidoSysId, ccoDlyMsg 를 받지 않는다.
     */
    public void callFidoCtfSttKeyIsu(String reqUrl, String sttDc, String fidoSysId, String ccoDlyMsg, CallBack callBack) {
        new FidoFingerprintAuth(context, baseUrl, appKey, accessToken, returnUrl, langCode, debugEnabled, loginAfterEnabled)
                .processFingerPrintCertIsu(reqUrl, sttDc, callBack);
    }

    /**
     * Returns an empty map when every setting is present. Each later missing setting replaces the
     * earlier result, so only the last missing one (context, base URL, app key, then return URL)
     * is reported. Callers treat any non-empty map as a failure and return it as is.
     */
    private Map<String, Object> checkRequiredConfig() {

        // Stays empty when nothing is missing, and callers read that emptiness through isEmpty as
        // the success signal.
        Map<String, Object> rtnObj = new HashMap<>();

        // The context check builds its response without an alert, since an alert needs a context
        // to show.
        if (isEmpty(context)) {
            rtnObj = buildResponseMap(
                    "44"
                    , "002"
                    , "E"
                    , AppConstants.noticeMessageB
            );
        }

        if (isEmpty(this.baseUrl)) {
            // The label passed to String.format fills the placeholder of ERROR_MESSAGE_44_002;
            // that same resource serves every missing-field error in this class.
            rtnObj = buildResponseMapWithAlert(
                    context,
                    "44"
                    , "002"
                    , "E"
                    , String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "통합회원제도메인")
            );
        }

        if (isEmpty(this.appKey)) {
            rtnObj = buildResponseMapWithAlert(
                    context,
                    "44"
                    , "002"
                    , "E"
                    , String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "제휴사사이트번호")
            );
        }

        if (isEmpty(this.returnUrl)) {
            rtnObj = buildResponseMapWithAlert(
                    context
                    , "44"
                    , "002"
                    , "E"
                    , String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "팝업리턴 URL")
            );
        }

        // Example: with appKey and returnUrl both empty, the appKey map is built first, then
        // replaced by the returnUrl map. The caller sees only the return-URL error, though
        // buildResponseMapWithAlert ran twice.
        return rtnObj;

    }

    /**
     * Runs one of three login types chosen by reqUrlType. Any other URL still sends a request,
     * with only the optional fields in the body. The stored SSO token is cleared before the call
     * and stored again only on an "S" result, so a failed login leaves no token behind.
     */
    public Map<String, Object> loginByType(final String reqUrlType
            , final Map<String, Object> reqData
            , final String ccoDlyMsg
            , final String lgoSepYn
            , final String lgiMtnRspPmtMd) {

        // Replaced by the decoded server map once a response arrives, and returned as is unless an
        // earlier branch returns first.
        Map<String, Object> rtnObj = new HashMap<>();
        // Fields collected here are signed into the JWT and, in mode "0", also handed to
        // handleLoginResult as its reqData.
        Map<String, Object> bodyObj = new HashMap<>();

        // 전역 설정 체크
        Map<String, Object> config = this.checkRequiredConfig();
        // A non-empty map from the config check is already a complete error response.
        if (!isEmpty(config)) return config;

        // Checks run in order and the first failure returns, so only one missing argument is
        // reported per call.
        if (isEmpty(reqUrlType)) {
            return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_ak_url)));
        }

        if (isEmpty(reqData)) {
            return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_ak_dta)));
        }

        // Required, though only the value "0" changes behaviour below; any other non-empty value
        // skips both the "A" alert and post-processing.
        if (isEmpty(lgiMtnRspPmtMd)) {
            return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_aft_pc_md)));
        }

        // Everything from key creation to post-processing sits in this try, so any unexpected
        // exception becomes the 99/999 map in the catch.
        try {

            // A new nonce is made on every call and passed to createJwt beside the key derived
            // from it.
            String aKey = CryptoUtil.createNonce();
            // The same derived key ak signs the request, verifies the response and decrypts it, so
            // all three steps must use this one value.
            String ak = CryptoUtil.deriveKey(aKey);

            // 암복호화 키 null 체크
            if (isEmpty(ak)) {
                return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            // 간편 ID/PW 로그인
            if (reqUrlType.equals(AppConstants.easyPinUrl0101)) {

                // Both checks read the raw map values. cstPswd is hashed with sha512 only after it
                // is known to be non-empty, and its plain value never enters the body.
                if (isEmpty(reqData.get("onlId"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_onl_id)));
                }

                if (isEmpty(reqData.get("cstPswd"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_cst_pswd)));
                }

                // 체크 로그인 구분 코드
                bodyObj.put("lgnTpDc", "1");
                // 고객 온라인 ID
                bodyObj.put("onlId", reqData.get("onlId"));
                // 고객 패스워드 (SHA-512)
                bodyObj.put("cstPswdSha512", CryptoUtil.sha512(reqData.get("cstPswd")));
            }
            // 제휴계정 로그인
            else if (reqUrlType.equals(AppConstants.socialLoginUrl)) {

                // copAccDc and copTkn are copied unchanged. The lgnTpDc sent is "1", the same as
                // the ID/password branch, so these two logins differ in the body only by their
                // fields and in the path.
                if (isEmpty(reqData.get("copAccDc"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "제휴계정구분코드"));
                }

                if (isEmpty(reqData.get("copTkn"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "제휴토큰"));
                }

                // For account type "04" the extra info is required; other types send it as "" when
                // missing.
                if ("04".equals(reqData.get("copAccDc")) && isEmpty(reqData.get("copAdInf"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "제휴추가정보"));
                }

                // 체크 로그인 구분 코드
                bodyObj.put("lgnTpDc", "1");
                // 제휴계정구분코드
                bodyObj.put("copAccDc", reqData.get("copAccDc"));
                // 제휴토큰
                bodyObj.put("copTkn", reqData.get("copTkn"));
                // 제휴추가정보
                bodyObj.put("copAdInf", valueOrDefault(reqData.get("copAdInf"), ""));
            }
            // 온라인고객번호 로그인
            else if (reqUrlType.equals(AppConstants.ccoLoginUrl)) {

                // This branch sends lgnTpDc "8" and takes only onlCno from reqData; other keys in
                // reqData are ignored here.
                if (isEmpty(reqData.get("onlCno"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "온라인고객번호"));
                }

                // 체크 로그인 구분 코드
                bodyObj.put("lgnTpDc", "8");

                // 온라인고객번호
                bodyObj.put("onlCno", reqData.get("onlCno"));
            }

            // 통합대고객메세지
            if (null != ccoDlyMsg) bodyObj.put("ccoDlyMsg", ccoDlyMsg);

            // 제휴사로그아웃화면출력여부
            if (null != lgoSepYn) bodyObj.put("lgoSepYn", lgoSepYn);

            // 앱 스킴 (리턴 URL)
            if (null != returnUrl) bodyObj.put("appScheme", this.returnUrl);


            // sso 토큰 데이터 삭제
            new SharedPrefs(context);
            // Cleared before the request is sent, so an exception or error anywhere later also
            // leaves no token.
            removePreference("ssoTkn");

            // 암호화 실행
            String enBodyObj = CryptoUtil.createJwt(context, aKey, ak, ak, appKey, bodyObj);
            // An empty JWT is reported with the same key-failure code 77/021 as an empty key.
            if (isEmpty(enBodyObj)) {
                return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            // 서버 호출
            String response = HttpRequester.postRequest(baseUrl + reqUrlType, enBodyObj);

            // 응답값 null 체크
            if (isEmpty(response)) {
                // An empty or null response string is reported before any verification is
                // attempted.
                return buildResponseMapWithAlert(context, "77", "004", "E", context.getString(R.string.ERROR_MESSAGE_77_004));
            }

            // 응답값 검증
            if (!CryptoUtil.verifyResponse(ak, response)) {
                // Verification comes before decryption, so a response that fails it is never
                // decrypted.
                return buildResponseMapWithAlert(context, "77", "022", "E", context.getString(R.string.ERROR_MESSAGE_77_022));
            }

            // 응답값 복호화
            String deRtnObj = CryptoUtil.decryptResponse(ak, response);

            // 응답값 map 형태로 데이터 전환
            rtnObj = jsonToMap(deRtnObj);

            // 데이터가 없을경우
            if (isEmpty(rtnObj)) {
                // Any decoded result that isEmpty rejects ends here; the SSO token was already
                // cleared, so none is left stored.
                return buildResponseMapWithAlert(context, "77", "023", "E", context.getString(R.string.ERROR_MESSAGE_77_023));
            }

            // The whole decoded map, including any ssoTkn, is passed to logMessage together with
            // the debugEnabled flag.
            logMessage(debugEnabled, "d", logTag, "callLogin response Data:" + rtnObj.toString());

            // 1-1. 호출 후 결과값 이 성공시에 로컬 데이터에 sso데이터 따로 저장
            if ("S".equals(rtnObj.get("rspClac"))) {
                // An "S" result with no ssoTkn stores "" rather than leaving the key absent, so
                // getSsoToken returns "" either way. After storing, execution still reaches the
                // mode-"0" post-processing below.
                savePreference("ssoTkn", valueOrDefault(rtnObj.get("ssoTkn"), ""));
                logMessage(debugEnabled, "d", logTag, "sso Token save!!!");
            } else if (Looper.myLooper() == Looper.getMainLooper() && "A".equals(rtnObj.get("rspClac"))) {
                // Reached only for rspClac "A" on the main thread. In mode "0" the alert is shown
                // and the server map returned; in any other mode nothing happens here. Off the
                // main thread an "A" result skips this and, in mode "0", goes to handleLoginResult
                // like any other result.
                if ("0".equals(lgiMtnRspPmtMd)) {
                    showAlert(context, context.getString(R.string.ERROR_MESSAGE_44_401));
                    // Returns the raw server map after the alert, skipping handleLoginResult.
                    return rtnObj;
                }
            }

            // 후처리 모드가 0인 경우
            if ("0".equals(lgiMtnRspPmtMd)) {
                // 로그인 추가 작업 실행
                Map<String, Object> rtnTemp = handleLoginResult(bodyObj, rtnObj, ccoDlyMsg);
                // 후처리 결과가 있으면 그 결과를 리턴
                if (!isEmpty(rtnTemp)) rtnObj = rtnTemp;
            }


        } catch (Exception e) {
            // Exceptions from hashing, JWT creation, the request or parsing all end here as
            // 99/999, and the SSO token cleared earlier stays cleared.
            return buildResponseMapWithAlert(context, "99", "999", "E", AppConstants.noticeMessageG);
        }

        // In mode "0", handleLoginResult returns an empty map both when it found nothing to do and
        // after it opened the browser, so the server map is kept; only its error maps replace
        // rtnObj.
        return rtnObj;

    }

    /**
     * SSO-token or auto login. For SSO login the token comes from reqData when given, otherwise
     * from the stored preference. It is read before the stored copy is cleared further down, and
     * that order must be kept.
     */
    public Map<String, Object> loginWithSsoToken(final String reqUrlType
            , final Map<String, Object> reqData
            , final String ccoDlyMsg
            , final String lgoSepYn
            , final String lgiMtnRspPmtMd) {

        Map<String, Object> rtnObj = new HashMap<>();
        Map<String, Object> bodyObj = new HashMap<>();
        // True only when the caller supplied the SSO token; it gates post-processing of a non-"S"
        // result.
        Boolean isAutoChoCmpLgiProcess = false;

        // 전역 설정 체크
        Map<String, Object> config = this.checkRequiredConfig();
        if (!isEmpty(config)) return config;

        // Unlike loginByType, reqData is not checked up front. It may be null for an SSO login,
        // which then falls back to the stored token; for other path types it is never read.
        if (isEmpty(reqUrlType)) {
            return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "요청URL"));
        }

        if (isEmpty(lgiMtnRspPmtMd)) {
            return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "후처리모드"));
        }

        try {

            String aKey = CryptoUtil.createNonce();
            String ak = CryptoUtil.deriveKey(aKey);

            // 암복호화 키 null 체크
            if (isEmpty(ak)) {
                return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            // sso 데이터 셋팅
            new SharedPrefs(context);

            // sso 로그인
            if (reqUrlType.equals(AppConstants.ssoLoginUrl)) {

                // 데이터 체크
                String ssoToken;
                // Example: reqData {ssoTkn: "x"} sends "x" and sets the flag; reqData {} or null
                // reads the preference and leaves the flag false, so a failed stored-token login
                // never runs post-processing.
                if (isEmpty(reqData)) {
                    // 파라미터가 빈값일경우 로컬 데이터 값 사용
                    ssoToken = getPreference("ssoTkn");
                    isAutoChoCmpLgiProcess = false;
                } else if (isEmpty(reqData.get("ssoTkn"))) {
                    // 파라미터가 빈값일경우 로컬 데이터 값 사용
                    ssoToken = getPreference("ssoTkn");
                    isAutoChoCmpLgiProcess = false;
                } else {
                    // 그외는 파라미터로 받은 값 사용
                    ssoToken = reqData.get("ssoTkn").toString();
                    isAutoChoCmpLgiProcess = true;
                }

                // An empty token from either source, including no stored token at all, stops with
                // 44/425 before the stored copy is removed.
                if (isEmpty(ssoToken)) {
                    return buildResponseMapWithAlert(context, "44", "425", "E", context.getString(R.string.ERROR_MESSAGE_44_425));
                }

                // 체크 로그인 구분 코드
                bodyObj.put("lgnTpDc", "2");
                // sso토큰
                bodyObj.put("ssoTkn", ssoToken);
            }
            // 자동로그인
            else if (reqUrlType.equals(AppConstants.autoLoginUrl)) {

                // The reqData null check comes first, so reqData.get is never reached on a null
                // map.
                if (isEmpty(reqData) || isEmpty(reqData.get("rnwTkn"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "갱신토큰"));
                }

                // Both values are checked only for presence and sent through toString, so
                // non-String values are accepted.
                if (isEmpty(reqData.get("autoLgnRgDtti"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "자동로그인등록일시"));
                }

                // 체크 로그인 구분 코드
                bodyObj.put("lgnTpDc", "3");
                // 갱신토큰
                bodyObj.put("rnwTkn", reqData.get("rnwTkn").toString());
                // 자동로그인등록일시
                bodyObj.put("autoLgnRgDtti", reqData.get("autoLgnRgDtti").toString());
            }

            // 통합대고객메세지
            if (null != ccoDlyMsg) bodyObj.put("ccoDlyMsg", ccoDlyMsg);

            // 제휴사로그아웃화면출력여부
            if (null != lgoSepYn) bodyObj.put("lgoSepYn", lgoSepYn);

            // sso 토큰 데이터 삭제
            removePreference("ssoTkn");

            // 암호화 실행
            String enBodyObj = CryptoUtil.createJwt(context, aKey, ak, ak, appKey, bodyObj);
            // The body signed here never carries appScheme in this method, whatever returnUrl
            // holds; a path matching neither branch sends only the optional fields.
            if (isEmpty(enBodyObj)) {
                return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            // 서버 호출
            String response = HttpRequester.postRequest(baseUrl + reqUrlType, enBodyObj);

            // 응답값 null 체크
            if (isEmpty(response)) {
                return buildResponseMapWithAlert(context, "77", "004", "E", context.getString(R.string.ERROR_MESSAGE_77_004));
            }

            // 위조 체크값 검증
            if (!CryptoUtil.verifyResponse(ak, response)) {
                return buildResponseMapWithAlert(context, "77", "022", "E", context.getString(R.string.ERROR_MESSAGE_77_022));
            }

            // 응답값 복호화
            String deRtnObj = CryptoUtil.decryptResponse(ak, response);

            // 응답값 map 형태로 데이터 전환
            rtnObj = jsonToMap(deRtnObj);

            // 데이터가 없을경우
            if (isEmpty(rtnObj)) {
                return buildResponseMapWithAlert(context, "77", "023", "E", context.getString(R.string.ERROR_MESSAGE_77_023));
            }

            logMessage(debugEnabled, "d", logTag, "callSsoLogin response Data:" + rtnObj.toString());

            // 호출 후 결과값 이 성공시에 로컬 데이터에 sso데이터 따로 저장
            if ("S".equals(rtnObj.get("rspClac"))) {
                // Same storing rule as loginByType: "" is stored when the server sends no token.
                savePreference("ssoTkn", valueOrDefault(rtnObj.get("ssoTkn"), ""));
                logMessage(debugEnabled, "d", logTag, "sso Token save!!!");
            } else if ("0".equals(lgiMtnRspPmtMd) && isAutoChoCmpLgiProcess) {
                // Reached only when rspClac is not "S", the mode is "0" and the token came from
                // reqData. There is no main-thread "A" alert in this method, so an "A" result also
                // goes to handleLoginResult.
                Map<String, Object> tempRtnObj = handleLoginResult(bodyObj, rtnObj, ccoDlyMsg);
                if (!isEmpty(tempRtnObj)) rtnObj = tempRtnObj;
            }

        } catch (Exception e) {
            // Unlike the other login methods this assigns and falls through to the return, but the
            // caller gets the same 99/999 map.
            rtnObj = buildResponseMapWithAlert(context, "99", "999", "E", AppConstants.noticeMessageG);
        }

        return rtnObj;

    }

    /**
     * CI-based login. Besides ciNo for the ctfLoginUrl01 type, an optional onlId is forwarded
     * whenever reqData has one.
     */
    public Map<String, Object> loginWithCi(final String reqUrlType
            , final Map<String, Object> reqData
            , final String ccoDlyMsg
            , final String lgoSepYn
            , final String lgiMtnRspPmtMd) {

        Map<String, Object> rtnObj = new HashMap<>();
        Map<String, Object> bodyObj = new HashMap<>();

        // 전역 설정 체크
        Map<String, Object> config = this.checkRequiredConfig();
        if (!isEmpty(config)) return config;

        if (isEmpty(reqUrlType)) {
            return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_ak_url)));
        }

        // reqData is required even for a path other than ctfLoginUrl01, because onlId is read from
        // it below in every case.
        if (isEmpty(reqData)) {
            return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_ak_dta)));
        }

        if (isEmpty(lgiMtnRspPmtMd)) {
            return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_aft_pc_md)));
        }

        try {

            String aKey = CryptoUtil.createNonce();
            String ak = CryptoUtil.deriveKey(aKey);

            // 암복호화 키 null 체크
            if (isEmpty(ak)) {
                return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            // 실명기반 간편 로그인
            if (reqUrlType.equals(AppConstants.ctfLoginUrl01)) {

                // Only ciNo is required; it goes with lgnTpDc "9", the same code joinMembership
                // sends.
                if (isEmpty(reqData.get("ciNo"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_ci_no)));
                }

                // 체크 로그인 구분 코드
                bodyObj.put("lgnTpDc", "9");
                // CI 번호
                bodyObj.put("ciNo", reqData.get("ciNo"));
            }

            // 온라인 ID (있는 경우)
            if (reqData.get("onlId") != null) bodyObj.put("onlId", reqData.get("onlId"));

            // 통합대고객메세지
            if (null != ccoDlyMsg) bodyObj.put("ccoDlyMsg", ccoDlyMsg);

            // 제휴사로그아웃화면출력여부
            if (null != lgoSepYn) bodyObj.put("lgoSepYn", lgoSepYn);

            // 앱 스킴 (리턴 URL)
            if (null != returnUrl) bodyObj.put("appScheme", this.returnUrl);


            // sso 토큰 데이터 삭제
            new SharedPrefs(context);
            // onlId above is tested with != null, not isEmpty, so an empty string is still
            // forwarded. The token is cleared after the body is complete but before signing, so a
            // JWT failure also leaves it cleared.
            removePreference("ssoTkn");

            // 암호화 실행
            String enBodyObj = CryptoUtil.createJwt(context, aKey, ak, ak, appKey, bodyObj);
            if (isEmpty(enBodyObj)) {
                return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            // 서버 호출
            String response = HttpRequester.postRequest(baseUrl + reqUrlType, enBodyObj);

            // 응답값 null 체크
            if (isEmpty(response)) {
                return buildResponseMapWithAlert(context, "77", "004", "E", context.getString(R.string.ERROR_MESSAGE_77_004));
            }

            // 응답값 검증
            if (!CryptoUtil.verifyResponse(ak, response)) {
                return buildResponseMapWithAlert(context, "77", "022", "E", context.getString(R.string.ERROR_MESSAGE_77_022));
            }

            // 응답값 복호화
            String deRtnObj = CryptoUtil.decryptResponse(ak, response);

            // 응답값 map 형태로 데이터 전환
            rtnObj = jsonToMap(deRtnObj);

            // 데이터가 없을경우
            if (isEmpty(rtnObj)) {
                return buildResponseMapWithAlert(context, "77", "023", "E", context.getString(R.string.ERROR_MESSAGE_77_023));
            }

            logMessage(debugEnabled, "d", logTag, "callLogin response Data:" + rtnObj.toString());

            // 1-1. 호출 후 결과값 이 성공시에 로컬 데이터에 sso데이터 따로 저장
            if ("S".equals(rtnObj.get("rspClac"))) {
                savePreference("ssoTkn", valueOrDefault(rtnObj.get("ssoTkn"), ""));
                logMessage(debugEnabled, "d", logTag, "sso Token save!!!");
            } else if (Looper.myLooper() == Looper.getMainLooper() && "A".equals(rtnObj.get("rspClac"))) {
                // Same main-thread "A" rule as loginByType: only mode "0" shows the alert and
                // returns early.
                if ("0".equals(lgiMtnRspPmtMd)) {
                    showAlert(context, context.getString(R.string.ERROR_MESSAGE_44_401));
                    return rtnObj;
                }
            }

            // 후처리 모드가 0인 경우
            if ("0".equals(lgiMtnRspPmtMd)) {
                // 로그인 추가 작업 실행
                Map<String, Object> rtnTemp = handleLoginResult(bodyObj, rtnObj, ccoDlyMsg);
                // 후처리 결과가 있으면 그 결과를 리턴
                if (!isEmpty(rtnTemp)) rtnObj = rtnTemp;
            }


        } catch (Exception e) {
            return buildResponseMapWithAlert(context, "99", "999", "E", AppConstants.noticeMessageG);
        }

        return rtnObj;

    }

    /**
     * Member sign-up for the ctfLoginUrl02 type. All eleven identity fields are required and
     * copied unchanged. The response handling, including the SSO token and the post-process step,
     * matches the login methods.
     */
    public Map<String, Object> joinMembership(final String reqUrlType
            , final Map<String, Object> reqData
            , final String ccoDlyMsg
            , final String lgoSepYn
            , final String lgiMtnRspPmtMd) {

        Map<String, Object> rtnObj = new HashMap<>();
        Map<String, Object> bodyObj = new HashMap<>();

        // 전역 설정 체크
        Map<String, Object> config = this.checkRequiredConfig();
        if (!isEmpty(config)) return config;

        if (isEmpty(reqUrlType)) {
            return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_ak_url)));
        }

        // reqData is required for every path, since onlId is read from it even when the sign-up
        // branch does not run.
        if (isEmpty(reqData)) {
            return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_ak_dta)));
        }

        if (isEmpty(lgiMtnRspPmtMd)) {
            return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_aft_pc_md)));
        }

        try {

            String aKey = CryptoUtil.createNonce();
            String ak = CryptoUtil.deriveKey(aKey);

            // 암복호화 키 null 체크
            if (isEmpty(ak)) {
                return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            // 간편회원가입(실명)
            if (reqUrlType.equals(AppConstants.ctfLoginUrl02)) {

                // Each field is checked in the order it is copied below; the first empty one
                // returns 44/002 with that field's label, so filling one gap may reveal the next.
                if (isEmpty(reqData.get("hsCtfMdc"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_hs_ctf_mdc)));
                }

                if (isEmpty(reqData.get("cstNm"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_cst_nm)));
                }

                if (isEmpty(reqData.get("bird"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_bird)));
                }

                if (isEmpty(reqData.get("maFemDvC"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_ma_fem_dv_c)));
                }

                if (isEmpty(reqData.get("frnYn"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_frn_yn)));
                }

                if (isEmpty(reqData.get("ciNo"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_ci_no)));
                }

                if (isEmpty(reqData.get("diNo"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_di_no)));
                }

                if (isEmpty(reqData.get("tcccDc"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_tccc_dc)));
                }

                if (isEmpty(reqData.get("mbzNoC"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_mbz_no_c)));
                }

                if (isEmpty(reqData.get("mmtExno"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_mmt_exno)));
                }

                if (isEmpty(reqData.get("mtlno"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_mtlno)));
                }

                // 체크 로그인 구분 코드
                bodyObj.put("lgnTpDc", "9");
                // 본인인증구분
                bodyObj.put("hsCtfMdc", reqData.get("hsCtfMdc"));
                // 고객명
                bodyObj.put("cstNm", reqData.get("cstNm"));
                // 생년월일
                bodyObj.put("bird", reqData.get("bird"));
                // 성별구분
                bodyObj.put("maFemDvC", reqData.get("maFemDvC"));
                // 외국인여부
                bodyObj.put("frnYn", reqData.get("frnYn"));
                // ci번호
                bodyObj.put("ciNo", reqData.get("ciNo"));
                // di번호
                bodyObj.put("diNo", reqData.get("diNo"));
                // 통신사구분
                bodyObj.put("tcccDc", reqData.get("tcccDc"));
                // 휴대폰번호
                bodyObj.put("mbzNoC", reqData.get("mbzNoC"));
                // 이동통신국번
                bodyObj.put("mmtExno", reqData.get("mmtExno"));
                // 이동통신번호
                bodyObj.put("mtlno", reqData.get("mtlno"));
            }

            // 온라인 ID (있는 경우)
            if (reqData.get("onlId") != null) bodyObj.put("onlId", reqData.get("onlId"));

            // 통합대고객메세지
            if (null != ccoDlyMsg) bodyObj.put("ccoDlyMsg", ccoDlyMsg);

            // 제휴사로그아웃화면출력여부
            if (null != lgoSepYn) bodyObj.put("lgoSepYn", lgoSepYn);

            // 앱 스킴 (리턴 URL)
            if (null != returnUrl) bodyObj.put("appScheme", this.returnUrl);


            // sso 토큰 데이터 삭제
            new SharedPrefs(context);
            // As in loginWithCi, a non-null onlId from reqData is added to the sign-up body as
            // well.
            removePreference("ssoTkn");

            // 암호화 실행
            String enBodyObj = CryptoUtil.createJwt(context, aKey, ak, ak, appKey, bodyObj);
            if (isEmpty(enBodyObj)) {
                return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            // 서버 호출
            String response = HttpRequester.postRequest(baseUrl + reqUrlType, enBodyObj);

            // 응답값 null 체크
            if (isEmpty(response)) {
                return buildResponseMapWithAlert(context, "77", "004", "E", context.getString(R.string.ERROR_MESSAGE_77_004));
            }

            // 응답값 검증
            if (!CryptoUtil.verifyResponse(ak, response)) {
                return buildResponseMapWithAlert(context, "77", "022", "E", context.getString(R.string.ERROR_MESSAGE_77_022));
            }

            // 응답값 복호화
            String deRtnObj = CryptoUtil.decryptResponse(ak, response);

            // 응답값 map 형태로 데이터 전환
            rtnObj = jsonToMap(deRtnObj);

            // 데이터가 없을경우
            if (isEmpty(rtnObj)) {
                return buildResponseMapWithAlert(context, "77", "023", "E", context.getString(R.string.ERROR_MESSAGE_77_023));
            }

            logMessage(debugEnabled, "d", logTag, "callLogin response Data:" + rtnObj.toString());

            // 1-1. 호출 후 결과값 이 성공시에 로컬 데이터에 sso데이터 따로 저장
            if ("S".equals(rtnObj.get("rspClac"))) {
                savePreference("ssoTkn", valueOrDefault(rtnObj.get("ssoTkn"), ""));
                logMessage(debugEnabled, "d", logTag, "sso Token save!!!");
            } else if (Looper.myLooper() == Looper.getMainLooper() && "A".equals(rtnObj.get("rspClac"))) {
                if ("0".equals(lgiMtnRspPmtMd)) {
                    showAlert(context, context.getString(R.string.ERROR_MESSAGE_44_401));
                    return rtnObj;
                }
            }

            // 후처리 모드가 0인 경우
            if ("0".equals(lgiMtnRspPmtMd)) {
                // 로그인 추가 작업 실행
                Map<String, Object> rtnTemp = handleLoginResult(bodyObj, rtnObj, ccoDlyMsg);
                // 후처리 결과가 있으면 그 결과를 리턴
                if (!isEmpty(rtnTemp)) rtnObj = rtnTemp;
            }


        } catch (Exception e) {
            return buildResponseMapWithAlert(context, "99", "999", "E", AppConstants.noticeMessageG);
        }

        return rtnObj;

    }

    /**
     * Level-2 token login. Unlike the other logins, the body carries no lgnTpDc and no appScheme.
     */
    public Map<String, Object> loginWithLv2Token(final String reqUrlType
            , final Map<String, Object> reqData
            , final String ccoDlyMsg
            , final String lgoSepYn
            , final String lgiMtnRspPmtMd) {

        Map<String, Object> rtnObj = new HashMap<>();
        Map<String, Object> bodyObj = new HashMap<>();

        // 전역 설정 체크
        Map<String, Object> config = this.checkRequiredConfig();
        if (!isEmpty(config)) return config;

        if (isEmpty(reqUrlType)) {
            return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_ak_url)));
        }

        // reqData is required here too, though only lv2CtfTkn is ever read from it.
        if (isEmpty(reqData)) {
            return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_ak_dta)));
        }

        if (isEmpty(lgiMtnRspPmtMd)) {
            return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_aft_pc_md)));
        }

        try {

            String aKey = CryptoUtil.createNonce();
            String ak = CryptoUtil.deriveKey(aKey);

            // 암복호화 키 null 체크
            if (isEmpty(ak)) {
                return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            // 레벨2 인증 토큰 로그인
            if (reqUrlType.equals(AppConstants.lv2CtfLoginUrl02)) {

                // With this token the body holds at most lv2CtfTkn, ccoDlyMsg and lgoSepYn.
                if (isEmpty(reqData.get("lv2CtfTkn"))) {
                    return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_lv2_ctf_tkn)));
                }

                // 레벨2 CTF Token
                bodyObj.put("lv2CtfTkn", reqData.get("lv2CtfTkn"));
            }

            // 통합대고객메세지
            if (null != ccoDlyMsg) bodyObj.put("ccoDlyMsg", ccoDlyMsg);

            // 제휴사로그아웃화면출력여부
            if (null != lgoSepYn) bodyObj.put("lgoSepYn", lgoSepYn);

            // sso 토큰 데이터 삭제
            new SharedPrefs(context);
            // Cleared as in the other logins, so a level-2 login that fails also drops any earlier
            // SSO token.
            removePreference("ssoTkn");

            // 암호화 실행
            String enBodyObj = CryptoUtil.createJwt(context, aKey, ak, ak, appKey, bodyObj);
            if (isEmpty(enBodyObj)) {
                return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            // 서버 호출
            String response = HttpRequester.postRequest(baseUrl + reqUrlType, enBodyObj);

            // 응답값 null 체크
            if (isEmpty(response)) {
                return buildResponseMapWithAlert(context, "77", "004", "E", context.getString(R.string.ERROR_MESSAGE_77_004));
            }

            // 응답값 검증
            if (!CryptoUtil.verifyResponse(ak, response)) {
                return buildResponseMapWithAlert(context, "77", "022", "E", context.getString(R.string.ERROR_MESSAGE_77_022));
            }

            // 응답값 복호화
            String deRtnObj = CryptoUtil.decryptResponse(ak, response);

            // 응답값 map 형태로 데이터 전환
            rtnObj = jsonToMap(deRtnObj);

            // 데이터가 없을경우
            if (isEmpty(rtnObj)) {
                return buildResponseMapWithAlert(context, "77", "023", "E", context.getString(R.string.ERROR_MESSAGE_77_023));
            }

            logMessage(debugEnabled, "d", logTag, "callLogin response Data:" + rtnObj.toString());

            // 1-1. 호출 후 결과값 이 성공시에 로컬 데이터에 sso데이터 따로 저장
            if ("S".equals(rtnObj.get("rspClac"))) {
                savePreference("ssoTkn", valueOrDefault(rtnObj.get("ssoTkn"), ""));
                logMessage(debugEnabled, "d", logTag, "sso Token save!!!");
            } else if (Looper.myLooper() == Looper.getMainLooper() && "A".equals(rtnObj.get("rspClac"))) {
                if ("0".equals(lgiMtnRspPmtMd)) {
                    showAlert(context, context.getString(R.string.ERROR_MESSAGE_44_401));
                    return rtnObj;
                }
            }

            // 후처리 모드가 0인 경우
            if ("0".equals(lgiMtnRspPmtMd)) {
                // 로그인 추가 작업 실행
                Map<String, Object> rtnTemp = handleLoginResult(bodyObj, rtnObj, ccoDlyMsg);
                // 후처리 결과가 있으면 그 결과를 리턴
                if (!isEmpty(rtnTemp)) rtnObj = rtnTemp;
            }


        } catch (Exception e) {
            return buildResponseMapWithAlert(context, "99", "999", "E", AppConstants.noticeMessageG);
        }

        return rtnObj;

    }

    /**
     * Returns "" rather than null both when the config is incomplete and when no token is stored.
     */
    public String getSsoToken() {
        // 전역 정보 누락 체크
        Map<String, Object> rtnObj = this.checkRequiredConfig();
        // The error map, along with whatever alert building it triggered, is discarded; callers
        // cannot tell a settings error from an empty store.
        if (!isEmpty(rtnObj)) return "";

        // sso데이터 셋팅
        new SharedPrefs(context);
        // valueOrDefault turns a missing preference into "".
        return valueOrDefault(getPreference("ssoTkn"), "");
    }

    // 로그인 호출후 결과값 확인
    public Map<String, Object> handleLoginResult(
            Map<String, Object> reqData
            , Map<String, Object> rtnData
            , String ccoDlyMsg
    ) {
        // Set by any matching block below; it alone decides whether a browser page is opened.
        Boolean isLoginProcess = false;
        // Never filled on success, so an empty map means either nothing matched or the browser was
        // opened; callers keep the server map in both cases.
        Map<String, Object> rtnObj = new HashMap<>();
        Map<String, Object> bodyObj = new HashMap<>();

        // Passes both maps and the message to logMessage with the debugEnabled flag.
        logMessage(debugEnabled, "d", logTag, "callLoginAftPc [reqData:" + reqData + "|rtnData:" + rtnData + "|ccoDlyMsg:" + ccoDlyMsg + "]");

        try {
            // 후처리 화면이 필요한 응답코드 확인
            if (rtnData.get("rspC").equals("00")
                    && rtnData.get("rspDtc").equals("401")
                    && "Y".equals(rtnData.get("pswdChCmpExpsYn"))
            ) {
                // Example: rspC "00", rspDtc "401" and pswdChCmpExpsYn "Y" send acesTkn plus the
                // whole response as JSON in bfSrnPmt; with the flag "N" this block is skipped.
                isLoginProcess = true;
                bodyObj.put("acesTkn", rtnData.get("acesTkn")); // 접근토큰
                bodyObj.put("bfSrnPmt", JsonUtil.mapToJson(rtnData)); // 응답값 string 변환
            }

            // These blocks are not exclusive; a later match would overwrite the same body keys.
            if (rtnData.get("rspC").equals("00")
                    && rtnData.get("rspDtc").equals("403")
                    && "Y".equals(rtnData.get("choPrvAgCmpExpsYn"))
            ) {
                // Same output as the 401 block, but gated on choPrvAgCmpExpsYn instead.
                isLoginProcess = true;
                bodyObj.put("acesTkn", rtnData.get("acesTkn")); // 접근토큰
                bodyObj.put("bfSrnPmt", JsonUtil.mapToJson(rtnData)); // 응답값 string 변환
            }

            // For rspC "44" no acesTkn is sent; only the serialized response goes into bfSrnPmt.
            if (rtnData.get("rspC").equals("44") && rtnData.get("rspDtc").equals("405")) {
                isLoginProcess = true;
                bodyObj.put("bfSrnPmt", JsonUtil.mapToJson(rtnData)); // 응답값 string 변환
            }

            // Grouped codes share one handling, but each is still looked up under its own key in
            // urlByErrorCode below.
            if (rtnData.get("rspC").equals("44")
                    && (rtnData.get("rspDtc").equals("404")
                    || rtnData.get("rspDtc").equals("410")
                    || rtnData.get("rspDtc").equals("414"))
            ) {
                isLoginProcess = true;
                bodyObj.put("bfSrnPmt", JsonUtil.mapToJson(rtnData)); // 응답값 string 변환
            }

            if (rtnData.get("rspC").equals("44")
                    && (rtnData.get("rspDtc").equals("406")
                    || rtnData.get("rspDtc").equals("407")
                    || rtnData.get("rspDtc").equals("408"))
            ) {
                isLoginProcess = true;
                bodyObj.put("bfSrnPmt", JsonUtil.mapToJson(rtnData)); // 응답값 string 변환
            }

            if (rtnData.get("rspC").equals("44")
                    && (rtnData.get("rspDtc").equals("419")
                    || rtnData.get("rspDtc").equals("420"))
            ) {
                isLoginProcess = true;
                bodyObj.put("bfSrnPmt", JsonUtil.mapToJson(rtnData)); // 응답값 string 변환
            }

            if (rtnData.get("rspC").equals("44")
                    && rtnData.get("rspDtc").equals("423")
            ) {
                isLoginProcess = true;
                // Code 423 forwards the original request body instead of the server response.
                bodyObj.put("bfSrnPmt", JsonUtil.mapToJson(reqData)); // 요청데이터 string 변환
            }

            if (rtnData.get("rspC").equals("44")
                    && rtnData.get("rspDtc").equals("434")
            ) {
                isLoginProcess = true;
                bodyObj.put("bfSrnPmt", JsonUtil.mapToJson(rtnData)); // 응답값 string 변환
            }

            // 추가처리가 필요한 경우
            if (isLoginProcess) {

                // 호출 URL
                String reqUrl = AppConstants.urlByErrorCode.get("URL_LOGIN_"
                        + rtnData.get("rspC")
                        + "_" + rtnData.get("rspDtc")).toString();

                // 암복호화키
                String aKey = CryptoUtil.createNonce();
                // reqUrl above comes from urlByErrorCode under a key such as "URL_LOGIN_44_405"
                // for rspC "44" and rspDtc "405"; a combination with no entry throws on toString
                // and ends in the catch as 99/999.
                String ak = CryptoUtil.deriveKey(aKey);

                // 암복호화 키 null 체크
                if (isEmpty(ak)) {
                    return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
                }

                // 설정된 returnUrl 값 추가
                bodyObj.put("rturUrl", returnUrl);
                // rturUrl 호출 method
                bodyObj.put("rturUrlCaloMethd", "GET");
                // 사용자 이벤트 구분
                bodyObj.put("urEvnmtDc", "1");
                // 오픈 모드
                bodyObj.put("opMd", "2");
                // 언어코드
                bodyObj.put("langCode", langCode);


                // 통합대고객메세지
                if (!isEmpty(ccoDlyMsg)) bodyObj.put("ccoDlyMsg", ccoDlyMsg);

                // The full payload, including acesTkn when present, is logged before signing.
                logMessage(debugEnabled, "d", logTag, "login after process:reqUrl:" + reqUrl + " |payload:::" + bodyObj);


                // 암호화 실행
                String enBodyObj = CryptoUtil.createJwt(context, aKey, ak, ak, appKey, bodyObj);
                if (isEmpty(enBodyObj)) {
                    return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
                }

                // 브라우저 오픈
                if (!openBrowser(context, baseUrl + reqUrl, "jwt", enBodyObj)) {
                    // A false return from openBrowser becomes 99/999; on true the method falls
                    // through and returns the empty map.
                    return buildResponseMapWithAlert(context, "99", "999", "E", AppConstants.noticeMessageG);
                }

            }

        } catch (Exception e) {
            return buildResponseMapWithAlert(context, "99", "999", "E", AppConstants.noticeMessageG);
        }

        return rtnObj;
    }

    /**
     * Builds a signed JWT and returns it three ways: raw (oriJwt), the bare URL (oriUrl), and the
     * URL with the JWT encoded once as the jwt query value (callUrl). No request is sent.
     */
    public Map<String, Object> buildJwtCallUrl(
            final String urlType
            , final Map<String, Object> pagePm // jwt 파라미터
            , final String uiEvt          // 사용자 이벤트 구분
            , final String opmd           // 오픈 모드
            , final String ccoDlyMsg      // 통합대고객메세지
    ) {
        Map<String, Object> rtnObj = new HashMap<>();
        Map<String, Object> bodyObj = new HashMap<>();

        // 전역 설정 체크
        Map<String, Object> config = this.checkRequiredConfig();
        if (!isEmpty(config)) return config;

        // Only urlType is checked; uiEvt and opmd are put into the body as given, null included.
        if (isEmpty(urlType)) {
            return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "요청URL"));
        }

        try {

            String aKey = CryptoUtil.createNonce();
            String ak = CryptoUtil.deriveKey(aKey);

            // 암복호화 키 null 체크
            if (isEmpty(ak)) {
                return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            // access Token
            if (!isEmpty(accessToken)) bodyObj.put("acesTkn", accessToken);

            // 화면 파라미터
            if (!isEmpty(pagePm)) bodyObj.put("bfSrnPmt", JsonUtil.mapToJson(pagePm));

            // 설정된 returnUrl 값 추가
            bodyObj.put("rturUrl", returnUrl);

            // rturUrl 호출 method
            bodyObj.put("rturUrlCaloMethd", "GET");

            // uiEvt
            bodyObj.put("urEvnmtDc", uiEvt);

            // opMd
            bodyObj.put("opMd", opmd);

            // ccoDlyMsg
            if (!isEmpty(ccoDlyMsg)) bodyObj.put("ccoDlyMsg", ccoDlyMsg);

            // 언어코드
            bodyObj.put("langCode", langCode);

            // 암호화 실행
            String enBodyObj = CryptoUtil.createJwt(context, aKey, ak, ak, appKey, bodyObj);
            if (isEmpty(enBodyObj)) {
                return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            try {
                // The success map is built first and the URL fields are added to it, so an
                // encoding failure replaces the whole result with 99/999.
                rtnObj = buildResponseMapWithAlert(context, "00", "000", "S", AppConstants.noticeMessageA);
                // Example: baseUrl "B" and urlType "/p" give oriUrl "B/p" and callUrl "B/p?jwt="
                // followed by the JWT after one URLEncoder pass with UTF-8.
                rtnObj.put("oriJwt", enBodyObj);
                rtnObj.put("oriUrl", baseUrl + urlType);
                rtnObj.put("callUrl", baseUrl + urlType + "?jwt=" + URLEncoder.encode(enBodyObj, "UTF-8"));
            } catch (Exception e) {
                return buildResponseMapWithAlert(context, "99", "999", "E", AppConstants.noticeMessageG);
            }


        } catch (Exception e) {
            return buildResponseMapWithAlert(context, "99", "999", "E", AppConstants.noticeMessageG);
        }

        // Reached only after the inner try succeeds, so rtnObj here always holds the success map
        // with the three URL fields.
        return rtnObj;
    }

    /**
     * Same body as buildJwtCallUrl with the event fixed to "1" and open mode to "2". It opens the
     * browser instead of returning the URL.
     */
    public Map<String, Object> submitJwtForm(
            final String urlType
            , final Map<String, Object> pagePm // jwt 파라미터
            , final String ccoDlyMsg      // 통합대고객메세지
    ) {
        Map<String, Object> rtnObj = new HashMap<>();
        Map<String, Object> bodyObj = new HashMap<>();

        // 전역 설정 체크
        Map<String, Object> config = this.checkRequiredConfig();
        if (!isEmpty(config)) return config;

        if (isEmpty(urlType)) {
            return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "요청URL"));
        }


        try {

            String aKey = CryptoUtil.createNonce();
            String ak = CryptoUtil.deriveKey(aKey);

            // 암복호화 키 null 체크
            if (isEmpty(ak)) {
                return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            // access Token
            if (!isEmpty(accessToken)) bodyObj.put("acesTkn", accessToken);

            // 화면 파라미터
            if (!isEmpty(pagePm)) bodyObj.put("bfSrnPmt", JsonUtil.mapToJson(pagePm));

            // 설정된 returnUrl 값 추가
            bodyObj.put("rturUrl", returnUrl);

            // rturUrl 호출 method
            bodyObj.put("rturUrlCaloMethd", "GET");

            // uiEvt
            bodyObj.put("urEvnmtDc", "1");

            // opMd
            bodyObj.put("opMd", "2");

            // ccoDlyMsg
            if (!isEmpty(ccoDlyMsg)) bodyObj.put("ccoDlyMsg", ccoDlyMsg);

            // 언어코드
            bodyObj.put("langCode", langCode);


            // 암호화 실행
            String enBodyObj = CryptoUtil.createJwt(context, aKey, ak, ak, appKey, bodyObj);
            if (isEmpty(enBodyObj)) {
                return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            // 브라우저 오픈
            if (!openBrowser(context, baseUrl + urlType, "jwt", enBodyObj)) {
                return buildResponseMapWithAlert(context, "99", "999", "E", AppConstants.noticeMessageG);
            }

            // This success means only that openBrowser returned true; nothing here waits for the
            // page or its outcome.
            return buildResponseMapWithAlert(context, "00", "000", "S", AppConstants.noticeMessageA);

        } catch (Exception e) {
            return buildResponseMapWithAlert(context, "99", "999", "E", AppConstants.noticeMessageG);
        }

    }

    /**
     * Opens the deep link carrying a signed JWT. If no app handles it, it falls back to the store
     * page and still reports success "00/000/S", so callers cannot tell the two outcomes apart
     * from the result.
     */
    public Map<String, Object> launchLpointApp(final String returnUrl) {

        Map<String, Object> rtnObj = new HashMap<>();
        Map<String, Object> bodyObj = new HashMap<>();

        // 전역 설정 체크
        Map<String, Object> config = this.checkRequiredConfig();
        if (!isEmpty(config)) return config;

        // This parameter, not the configured returnUrl field, goes into the body as rturUrl; the
        // field must still be set to pass checkRequiredConfig.
        if (isEmpty(returnUrl)) {
            return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "리턴URL"));
        }

        try {


            // Used as is, without the baseUrl prefix that the other methods add.
            String reqUrl = AppConstants.imsDeepLinkUrl;

            String aKey = CryptoUtil.createNonce();
            String ak = CryptoUtil.deriveKey(aKey);

            // 암복호화 키 null 체크
            if (isEmpty(ak)) {
                return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            // 전달받은 returnUrl 값 추가
            bodyObj.put("rturUrl", returnUrl);

            // rturUrl 호출 method
            bodyObj.put("rturUrlCaloMethd", "GET");

            // urEvnmtDc
            bodyObj.put("urEvnmtDc", "2");

            // langCode
            bodyObj.put("langCode", langCode);

            // 암호화 실행
            String enBodyObj = CryptoUtil.createJwt(context, aKey, ak, ak, appKey, bodyObj);
            if (isEmpty(enBodyObj)) {
                return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            // The JWT is URL-encoded twice before being appended with "&", so the deep link keeps
            // it intact through one decoding step. The "&" relies on imsDeepLinkUrl already
            // containing a query string.
            Uri uri = Uri.parse(reqUrl + "&jwt=" + URLEncoder.encode(URLEncoder.encode(enBodyObj, "UTF-8"), "UTF-8"));
            // Encoding example for the URI above: a "+" in the JWT becomes "%2B" after the first
            // pass and "%252B" after the second.
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            // NEW_TASK is set because context need not be an Activity, and starting an activity
            // from a non-Activity context without this flag throws.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setData(uri);
            // When nothing can handle the URI this throws ActivityNotFoundException, which the
            // first catch turns into the store fallback.
            context.startActivity(it);

            rtnObj = buildResponseMapWithAlert(context, "00", "000", "S", AppConstants.noticeMessageA);

        } catch (ActivityNotFoundException e) {
            // 앱이 없으면 스토어 페이지로 이동
            logMessage(true, "e", logTag, "Lpoint App Not Found:::");
            // The store intent uses the same NEW_TASK flag for the same reason as the deep-link
            // intent.
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setData(Uri.parse(AppConstants.playStoreUrl));
            context.startActivity(it);
            rtnObj = buildResponseMapWithAlert(context, "00", "000", "S", AppConstants.noticeMessageA);
        } catch (Exception e) {
            // Covers encoding and JWT failures and any other exception from startActivity.
            rtnObj = buildResponseMapWithAlert(context, "99", "999", "E", AppConstants.noticeMessageG);
        }

        return rtnObj;
    }

    /**
     * 엘포인트앱 인증 토큰을 저장
     * 기존 토큰과 등록일시를 삭제한 뒤 새로 저장
     *
     * @param lpointAppToken 엘포인트앱 인증 토큰
     * @return 결과 맵
     */
    public Map<String, Object> saveLpointAppToken(String lpointAppToken) {

        Map<String, Object> rtnObj = new HashMap<>();

        // Only the context is checked, not baseUrl or appKey, so this works with the two-argument
        // constructor.
        if (isEmpty(context)) {
            return buildResponseMap("44", "002", "E", AppConstants.noticeMessageB);
        }

        // 엘포인트앱 인증 토큰 검증
        if (isEmpty(lpointAppToken)) {
            return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "엘포인트앱토큰"));
        }

        // Constructed before the static preference helpers are used, as at every other preference
        // access in this class.
        new SharedPrefs(context);
        // The timestamp is taken before the writes, so it marks the call, not the moment of
        // saving.
        String lpointAppLgnRgDtti = getTimestamp();

        // Old values are removed before the new ones are written; if a write throws partway, the
        // pair can be left incomplete, and getLpointAppToken then reports 44/003.
        try {
            // 엘포인트앱 인증토큰 삭제
            removePreference("lpointAppTkn");
            // 엘포인트앱 로그인등록일시 삭제
            removePreference("lpointAppLgnRgDtti");

            // 엘포인트앱 인증토큰 등록
            savePreference("lpointAppTkn", lpointAppToken);
            // 엘포인트앱 로그인등록일시 등록
            savePreference("lpointAppLgnRgDtti", lpointAppLgnRgDtti);

            // putAll into the still-empty map yields the same content as returning the built map
            // directly.
            rtnObj.putAll(buildResponseMapWithAlert(context, "00", "000", "S", AppConstants.noticeMessageA));

        } catch (Exception e) {
            rtnObj = buildResponseMapWithAlert(context, "88", "002", "E", context.getString(R.string.ERROR_MESSAGE_88_002));
        }

        return rtnObj;
    }

    /**
     * Failures are ignored silently. A missing context is only logged.
     */
    public void clearLpointAppToken() {

        if (isEmpty(context)) {
            logMessage(debugEnabled, "e", logTag, AppConstants.noticeMessageB);
            return;
        }

        new SharedPrefs(context);

        // Both keys are removed together, matching the pair saveLpointAppToken writes.
        try {
            // 엘포인트앱 인증토큰 삭제
            removePreference("lpointAppTkn");
            // 엘포인트앱 로그인등록일시 삭제
            removePreference("lpointAppLgnRgDtti");
        } catch (Exception e) {
        }

    }

    /**
     * Returns the stored token and its registration time in one map with the success codes, or
     * 44/003 when either value is missing.
     */
    public Map<String, Object> getLpointAppToken() {
        Map<String, Object> rtnObj = new HashMap<>();

        if (isEmpty(context)) {
            return buildResponseMap("44", "002", "E", AppConstants.noticeMessageB);
        }

        try {
            // Here the SharedPrefs construction is inside the try, so a failure in it also becomes
            // 88/001.
            new SharedPrefs(context);
            String lpointAppTkn = getPreference("lpointAppTkn");
            String lpointAppLgnRgDtti = getPreference("lpointAppLgnRgDtti");

            // Either value missing is treated as no token, so a half-written pair is never
            // returned.
            if (isEmpty(lpointAppTkn) || isEmpty(lpointAppLgnRgDtti)) {
                return buildResponseMapWithAlert(context, "44", "003", "E", context.getString(R.string.ERROR_MESSAGE_44_003));
            }

            // The two token fields are added before the success codes are merged in.
            rtnObj.put("lpointAppTkn", lpointAppTkn);
            rtnObj.put("lpointAppLgnRgDtti", lpointAppLgnRgDtti);
            rtnObj.putAll(buildResponseMapWithAlert(context, "00", "000", "S", AppConstants.noticeMessageA));
        } catch (Exception e) {
            rtnObj = buildResponseMapWithAlert(context, "88", "001", "E", context.getString(R.string.ERROR_MESSAGE_88_001));
        }

        return rtnObj;
    }

    /**
     * Generic signed call to baseUrl + urlType. reqData is merged last, so its keys override
     * acesTkn and ccoDlyMsg. The decrypted response is returned without any check of rspClac.
     */
    public Map<String, Object> callServiceApi(
            String urlType // url
            , Map<String, Object> reqData // 데이터
            , String ccoDlyMsg // 통합대고객메세지
    ) {
        Map<String, Object> rtnObj = new HashMap<>();
        Map<String, Object> bodyObj = new HashMap<>();

        // 전역 설정 체크
        Map<String, Object> config = this.checkRequiredConfig();
        if (!isEmpty(config)) return config;

        if (isEmpty(urlType)) {
            return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "요청URL"));
        }

        try {

            String reqUrl;

            // 요청 URL
            reqUrl = urlType;

            String aKey = CryptoUtil.createNonce();
            String ak = CryptoUtil.deriveKey(aKey);

            // 암복호화 키 null 체크
            if (isEmpty(ak)) {
                return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            // access Token
            if (!isEmpty(accessToken)) bodyObj.put("acesTkn", accessToken);

            // 통합대고객메세지
            if (!isEmpty(ccoDlyMsg)) bodyObj.put("ccoDlyMsg", ccoDlyMsg);

            // 데이터
            if (!isEmpty(reqData)) bodyObj.putAll(reqData);

            // 암호화 실행
            String enBodyObj = CryptoUtil.createJwt(context, aKey, ak, ak, appKey, bodyObj);
            // Example of the merge above: accessToken "a" and reqData {acesTkn: "b", x: 1} sign
            // the body {acesTkn: "b", x: 1}.
            if (isEmpty(enBodyObj)) {
                return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            // 서버 호출
            String response = HttpRequester.postRequest(baseUrl + reqUrl, enBodyObj);

            // 응답값 null 체크
            if (isEmpty(response)) {
                return buildResponseMapWithAlert(context, "77", "004", "E", context.getString(R.string.ERROR_MESSAGE_77_004));
            }

            // 응답값 검증
            if (!CryptoUtil.verifyResponse(ak, response)) {
                return buildResponseMapWithAlert(context, "77", "022", "E", context.getString(R.string.ERROR_MESSAGE_77_022));
            }

            // 응답값 복호화
            String deRtnObj = CryptoUtil.decryptResponse(ak, response);

            // 응답값 map 형태로 데이터 전환
            rtnObj = jsonToMap(deRtnObj);

            // 데이터가 없을경우
            if (isEmpty(rtnObj)) {
                return buildResponseMapWithAlert(context, "77", "023", "E", context.getString(R.string.ERROR_MESSAGE_77_023));
            }

        } catch (Exception e) {
            return buildResponseMapWithAlert(context, "99", "999", "E", AppConstants.noticeMessageG);
        }

        // No logging and no preference change here, unlike the login methods.
        return rtnObj;

    }

    /**
     * Needs an access token. The local SSO token is removed only when the server answers "S"; any
     * other result keeps it.
     */
    public Map<String, Object> logout() {
        Map<String, Object> rtnObj = new HashMap<>();
        Map<String, Object> bodyObj = new HashMap<>();

        // 전역 설정 체크
        Map<String, Object> config = this.checkRequiredConfig();
        if (!isEmpty(config)) return config;

        // Checked after checkRequiredConfig, so a missing setting is reported before a missing
        // access token.
        if (isEmpty(accessToken)) {
            return buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "접근토큰"));
        }

        try {

            // 통합회원 로그아웃
            String reqUrl = AppConstants.logoutUrl;

            String aKey = CryptoUtil.createNonce();
            String ak = CryptoUtil.deriveKey(aKey);

            // 암복호화 키 null 체크
            if (isEmpty(ak)) {
                return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            // 체크 로그인 구분 코드
            bodyObj.put("lgnTpDc", "3");
            // access Token
            bodyObj.put("acesTkn", accessToken);

            // 암호화 실행
            String enBodyObj = CryptoUtil.createJwt(context, aKey, ak, ak, appKey, bodyObj);
            if (isEmpty(enBodyObj)) {
                return buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }

            // 서버 호출
            String response = HttpRequester.postRequest(baseUrl + reqUrl, enBodyObj);

            // 응답값 null 체크
            if (isEmpty(response)) {
                return buildResponseMapWithAlert(context, "77", "004", "E", context.getString(R.string.ERROR_MESSAGE_77_004));
            }

            // 위조 체크값 검증
            if (!CryptoUtil.verifyResponse(ak, response)) {
                return buildResponseMapWithAlert(context, "77", "022", "E", context.getString(R.string.ERROR_MESSAGE_77_022));
            }

            // 응답값 복호화
            String deRtnObj = CryptoUtil.decryptResponse(ak, response);

            // 응답값 map 형태로 데이터 전환
            rtnObj = jsonToMap(deRtnObj);

            // 데이터가 없을경우
            if (isEmpty(rtnObj)) {
                return buildResponseMapWithAlert(context, "77", "023", "E", context.getString(R.string.ERROR_MESSAGE_77_023));
            }

            logMessage(debugEnabled, "d", logTag, "callLogout response Data:::" + rtnObj.toString());

            // 응답 성공에 대한 데이터 삭제
            if ("S".equals(rtnObj.get("rspClac"))) {
                // sso 데이터 셋팅
                new SharedPrefs(context);
                // Removed only after a verified "S" response, so a network failure keeps the local
                // session token.
                removePreference("ssoTkn");
                logMessage(debugEnabled, "d", logTag, "sso Token remove!!!");
            }


        } catch (Exception e) {
            return buildResponseMapWithAlert(context, "99", "999", "E", AppConstants.noticeMessageG);
        }

        return rtnObj;
    }
}
