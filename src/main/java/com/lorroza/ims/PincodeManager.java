/*
 * Runs PIN-based easy login on Android through the StonePASS FIDO SDK: registering,
 * authenticating, changing and deregistering a six-digit PIN, each through full-screen dialogs.
 * The public entry points check configuration and the device's automatic time setting, create a
 * fresh SSUserManager and swap layouts into one shared Dialog. The input listeners on those
 * layouts call the process methods, which send JSON commands such as USERADD, CHECKAUTH, CHANGEPIN
 * and DELUSER to the SDK and decode what comes back. Outcomes, cancellations and errors are
 * reported as maps through the stored CallBack. The instance keeps mutable state that these steps
 * share, such as the dialog, the PIN fields, userManager, callBack, authType and the result map,
 * so the later screens depend on an entry point having set those fields first.
 */
package com.lorroza.ims;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.teltevio.stonepass.libstonepass_sdk.SSUserManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The constructor holds configuration, while each flow stores its callback, auth type and SDK
 * manager in fields that later listeners read; starting a second flow on the same instance
 * replaces those values for any dialog that is still open.
 */
public class PincodeManager {
    /** 로그용 태그 */
    private static final String TAG = "h";
    /** 사용자 인증 매니저 */
    private SSUserManager userManager;
    /** FIDO 인증 후 호출할 CallBack */
    private CallBack callBack;
    /** 후처리모드 */
    private String authType;
    /** 일일 메세지 */
    private String dailyMessage;
    /** 로그인 구분 여부 */
    private String loginSeparateYn;
    /** PIN 등록 결과에 추가할 데이터 */
    private Map<String, Object> extraData;
    /** PIN 입력창 */
    private EditText pinInput = null;
    /** PIN 확인 입력창 */
    private EditText pinConfirmInput = null;
    /** 새 PIN 확인 입력창 */
    private EditText pinNewInput = null;
    /** 시스템 구분 ID */
    private String systemId = null;
    /** 회원제휴사ID */
    private String userId = null;
    /** 결과 맵 */
    private Map<String, Object> result = null;
    /** 자동시간설정 여부 */
    private boolean autoTimeEnabled = false;
    /** PIN 입력 다이얼로그 */
    private Dialog dialog = null;

    /**
     * Used for string resources, dialogs, the settings lookup and SDK initialisation; almost every
     * error path formats its message through it.
     */
    private Context context;
    /** 통합회원제도 도메인 */
    private String baseUrl;
    /** 제휴사 사이트 번호 */
    private String siteNo;
    /** 접근토큰 */
    private String accessToken;
    /** 팝업 리턴 URL */
    private String returnUrl;
    /** 언어코드 */
    private String langCode;
    /** 로깅여부 */
    private Boolean loggingEnabled;
    /** 로그인 후처리 호출여부 */
    private Boolean loginAfterEnabled;

    /**
     * Stores configuration only and validates nothing, so empty values surface later through
     * validateInputs or isPinLoginRegistered when a flow starts.
     */
    public PincodeManager(Context context, String baseUrl, String siteNo, String accessToken, String returnUrl, String langCode, Boolean loggingEnabled, Boolean loginAfterEnabled) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.siteNo = siteNo;
        this.accessToken = accessToken;
        this.returnUrl = returnUrl;
        this.langCode = langCode;
        this.loggingEnabled = loggingEnabled;
        this.loginAfterEnabled = loginAfterEnabled;
    }

    /**
     * Checks context, base URL, site number, return URL and request URL in that order; each failed
     * check replaces resultMap, so when several are missing the last one found is returned (empty
     * siteNo and empty loginAkUrl reports the request URL message). An empty map means every check
     * passed, which callers test with isEmpty. The access token is not checked here.
     */
    private Map<String, Object> validateInputs(String loginAkUrl) {
        Map<String, Object> resultMap = new HashMap<>();
        // Uses the non-alert builder and a literal message, because the string resources used by
        // the other checks are read through the context being tested.
        if (AppUtil.isEmpty(context)) {
            resultMap = AppUtil.buildResponseMap("44", "002", "E", "제휴사화면정보은(는) 필수항목입니다.");
        }
        if (AppUtil.isEmpty(baseUrl)) {
            resultMap = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "통합회원제도메인"));
        }
        if (AppUtil.isEmpty(siteNo)) {
            resultMap = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "제휴사사이트번호"));
        }
        if (AppUtil.isEmpty(returnUrl)) {
            resultMap = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "팝업리턴 URL"));
        }
        if (AppUtil.isEmpty(loginAkUrl)) {
            resultMap = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "요청 URL"));
        }
        return resultMap;
    }

    /**
     * PIN 규칙 검사
     * @return 0: 정상, 1: 미입력, 2: 6자리 미만, 3: 같은 숫자 3회 이상 반복, 4: 연속된 숫자
     */
    private int validatePin(@NonNull String pin) {
        // Checked before the length test, so an empty field maps to 1 rather than 2.
        if (pin.isEmpty()) {
            return 1;
        }
        // A string shorter than six characters, e.g. "12345", returns 2; longer strings are not
        // rejected by this method.
        if (pin.length() < 6) {
            return 2;
        }
        // The backreference matches a digit followed by two or more copies of itself, so "112223"
        // returns 3 because of "222", while "112233" passes this rule.
        if (Pattern.compile("(\\p{Digit})\\1{2,}").matcher(pin).find()) {
            return 3;
        }
        // Three-character windows over "01234567890" for i = 0..8 give "012" up to "890", so
        // ascending runs such as "345" and the wrap "890" return 4; descending runs like "321" are
        // not in the list.
        for (int i = 0; i < 9; i++) {
            if (pin.contains("01234567890".substring(i, i + 3))) {
                return 4;
            }
        }
        // Zero means every rule passed; for example "135792" has no tripled digit and none of its
        // windows "135", "357", "579", "792" is in the ascending list.
        return 0;
    }

    /**
     * Dismisses only a showing dialog and swallows exceptions from dismiss. Unlike closeDialog it
     * neither hides the keyboard nor clears the dialog field, so callers that want a new dialog
     * next time set dialog to null themselves.
     */
    private void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // 이미 닫힌 다이얼로그는 무시
        }
    }

    /** 로그 출력용으로 PIN 값을 가린 요청 데이터 */
    private String maskPin(JSONObject request) {
        // Works on a copy parsed from the request's text, so the JSON actually sent to the SDK
        // keeps the real PIN. Only keys that already exist are overwritten, and a parse failure
        // logs an empty string instead of the raw request.
        try {
            JSONObject masked = new JSONObject(request.toString());
            if (masked.has("PIN")) {
                masked.put("PIN", "******");
            }
            if (masked.has("NEWPIN")) {
                masked.put("NEWPIN", "******");
            }
            return masked.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Shows the PIN entry screen for deregistration, reusing the shared dialog when one exists;
     * six typed digits or the Done key pass the PIN to processEasyPinDeregister. Back and the
     * close button report 00/005 to the callback, while the cancel button instead restarts the PIN
     * login flow.
     */
    public void showPincodeDelView(final Context context, Boolean loginView, String loginAkUrl) {
        AppUtil.logMessage(loggingEnabled, "d", TAG, "showPincodeDelView [mContext:" + context + "|mLoginView:" + loginView + "|mLoginAkUrl:" + loginAkUrl + "]");
        if (dialog == null) {
            // Created lazily; closeDialog sets the field back to null, so the screen shown after a
            // close builds a new Dialog.
            dialog = new Dialog(context, R.style.FullScreenDialogStyle);
        }
        // setContentView replaces the whole layout, so views and listeners from an earlier screen
        // on the same dialog are discarded and must be looked up again below.
        dialog.setContentView(R.layout.esy_manage_ns_1004);
        dialog.setCancelable(true);
        // The back button cancels and triggers the listener below, while touches outside the
        // dialog do nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // The dialog field is cleared before the callback runs, so a callback that opens
                // another PIN screen gets a new dialog.
                closeDialog();
                AppUtil.logMessage(loggingEnabled, "d", TAG, context.getString(R.string.SUCCESS_MESSAGE_00_005));
                result = AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005));
                // callBack is the field set by checkFingerPrintLogin before this screen is shown.
                callBack.sSoCallBack(result);
            }
        });
        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
                AppUtil.logMessage(loggingEnabled, "d", TAG, context.getString(R.string.SUCCESS_MESSAGE_00_005));
                result = AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005));
                callBack.sSoCallBack(result);
            }
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the user back to PIN login with easy-auth code "0", the stored authType
                // and dailyMessage, and the loginSeparateYn kept from the last loginPin call.
                loginPinSimple(loginAkUrl, "0", callBack, authType, dailyMessage);
            }
        });
        // Outside the login screen the button that returns to login is hidden.
        if (!loginView) {
            btnCancel.setVisibility(View.GONE);
        }
        pinInput = (EditText) dialog.findViewById(R.id.edit_pin);
        pinInput.setTransformationMethod(new PasswordMaskTransformation());
        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The Done key submits whatever has been typed, including entries that are not six
                // characters long; the text watcher below handles the six-digit case on its own.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Map<String, Object> result = new HashMap<>();
                    int checkResult = validatePin(textView.getText().toString());
                    // Only the empty (1) and short (2) outcomes stop here, each with its
                    // alert-keyed response and a cleared field; other outcomes go on to the SDK
                    // check.
                    if (checkResult > 0) {
                        if (checkResult == 1) {
                            AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_706));
                            AppUtil.buildResponseMapWithAlertKey(context, "44", "706", "A", context.getString(R.string.ERROR_MESSAGE_44_706), "P");
                            // Clearing the text fires the watcher with length 0, which does
                            // nothing because the watcher only acts at length 6.
                            pinInput.setText("");
                            return true;
                        }
                        if (checkResult == 2) {
                            AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_707));
                            AppUtil.buildResponseMapWithAlertKey(context, "44", "707", "A", context.getString(R.string.ERROR_MESSAGE_44_707), "P");
                            pinInput.setText("");
                            return true;
                        }
                    }
                    // The typed text is sent as is; the checks above never modify it.
                    processEasyPinDeregister(textView.getText().toString());
                    return true;
                }
                return false;
            }
        });
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Acts at exactly six characters, so typing the sixth digit submits without
                // pressing Done.
                if (editable.length() == 6) {
                    Map<String, Object> result = new HashMap<>();
                    int checkResult = validatePin(editable.toString());
                    if (checkResult > 0) {
                        if (checkResult == 1) {
                            AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_706));
                            AppUtil.buildResponseMapWithAlertKey(context, "44", "706", "A", context.getString(R.string.ERROR_MESSAGE_44_706), "P");
                            pinInput.setText("");
                            return;
                        }
                        if (checkResult == 2) {
                            AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_707));
                            AppUtil.buildResponseMapWithAlertKey(context, "44", "707", "A", context.getString(R.string.ERROR_MESSAGE_44_707), "P");
                            pinInput.setText("");
                            return;
                        }
                    }
                    processEasyPinDeregister(editable.toString());
                }
            }
        });
        // show is skipped when the dialog is already visible, because the other screens swap
        // layouts on the same instance while it stays on screen.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        /** show 한후  수행 */
        pinInput.post(new Runnable() {
            @Override
            public void run() {
                // Posted so that focus and the soft keyboard are applied once the newly shown
                // field is attached; the direct showKeyboard call below runs earlier, before that.
                pinInput.requestFocus();
                AppUtil.showKeyboard(context);
            }
        });
        // Runs immediately, ahead of the posted runnable, which repeats it after the field has
        // focus.
        AppUtil.showKeyboard(context);
    }

    /**
     *  PIN 인증
     */
    private void processPinAuthenticate(String pincode) {
        // Authenticates a PIN for login with CHECKAUTH: success stores the returned SSO token and
        // reports the SDK map, a wrong PIN with a fail count up to 5 keeps the dialog open for
        // retries, and a higher count removes the PINUSER registration from the device.
        AppUtil.logMessage(loggingEnabled, "d", TAG, "processPinAuthenticate [mPincode:******]");
        // Reset for each attempt; every branch below either replaces it with an error map or with
        // the parsed SDK response.
        result = new HashMap<>();
        try {
            // When no PIN user is registered on the device the flow ends with 44/705 before any
            // request is built.
            if (AppUtil.isEmpty(userManager.SSCheckUser("PINUSER"))) {
                result = AppUtil.buildResponseMapWithAlert(context, "44", "705", "E", context.getString(R.string.ERROR_MESSAGE_44_705));
                closeDialog();
                AppUtil.logMessage(loggingEnabled, "e", TAG, "processPinAuthenticate [Error:" + result + "]");
                callBack.sSoCallBack(result);
                return;
            }

            JSONObject jsonDataOfTrans = new JSONObject();
            jsonDataOfTrans.put("ACMD", "CHECKAUTH");
            jsonDataOfTrans.put("PIN", pincode);

            JSONObject obj = new JSONObject();
            // SSOINFO carries the site number, the lgoSepYn flag stored by loginPin and, when
            // present, the return URL as appScheme, encoded through CryptoUtil before being added
            // to the request.
            obj.put("ccoSiteNo", siteNo);
            obj.put("lgoSepYn", loginSeparateYn);
            if (returnUrl != null) {
                obj.put("appScheme", returnUrl);
            }
            jsonDataOfTrans.put("SSOINFO", CryptoUtil.encode(obj.toString()));

            AppUtil.logMessage(loggingEnabled, "d", TAG, "processPinAuthenticate [PIN Auth FIDO Request Data:" + maskPin(jsonDataOfTrans) + "]");

            /** 로그인 토큰 삭제 */
            new SharedPrefs(this.context);
            // The previous SSO token is removed before the SDK call, so a failed authentication
            // leaves no token from an earlier login in preferences.
            SharedPrefs.removePreference("ssoTkn");

            // StonePASS takes the request JSON as text and returns the response text directly to
            // this method.
            String trdrMsgString = userManager.StonePASS(jsonDataOfTrans.toString());

            // An empty response is reported as 77/004 and closes the dialog.
            if (AppUtil.isEmpty(trdrMsgString)) {
                closeDialog();
                result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "A", context.getString(R.string.ERROR_MESSAGE_77_004));
                AppUtil.logMessage(loggingEnabled, "e", TAG, "processPinAuthenticate [Error:" + result + "]");
                callBack.sSoCallBack(result);
                return;
            }

            AppUtil.logMessage(loggingEnabled, "d", TAG, "processPinAuthenticate [PIN Auth FIDO Response Data:" + trdrMsgString + "]");
            result = JsonUtil.jsonToMap(trdrMsgString);
            // A response without rspMsgCn is handled the same way as no response at all.
            if (AppUtil.isEmpty(result.get("rspMsgCn"))) {
                closeDialog();
                result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "A", context.getString(R.string.ERROR_MESSAGE_77_004));
                AppUtil.logMessage(loggingEnabled, "e", TAG, "processPinAuthenticate [Error:" + result + "]");
                callBack.sSoCallBack(result);
                return;
            }
            // rspMsgCn arrives encoded and is decoded in place, so every map passed on from here
            // carries readable text.
            result.put("rspMsgCn", CryptoUtil.decode(result.get("rspMsgCn").toString()));

            // rspC "00" is success; the response's ssoTkn, or an empty string when it has none, is
            // saved under the ssoTkn key.
            if ("00".equals(result.get("rspC"))) {
                /** SSO토큰 처리 */
                SharedPrefs.savePreference("ssoTkn", AppUtil.valueOrDefault(result.get("ssoTkn"), ""));
                AppUtil.logMessage(loggingEnabled, "d", TAG, "processPinAuthenticate [sso Token save!!!]");

                closeDialog();
                callBack.sSoCallBack(result);
            } else {
                // A wrong PIN (G110) with FAILCOUNT up to 5 clears the field and returns without a
                // callback, so the user can retry on the same dialog; FAILCOUNT "3" shows the
                // 44/711 message formatted with 3. A missing FAILCOUNT counts as 0 in the
                // comparison.
                if ("G110".equals(result.get("ERRORCODE")) && Integer.parseInt(AppUtil.valueOrDefault(result.get("FAILCOUNT"), "0")) <= 5) {
                    pinInput.setText("");
                    result = AppUtil.buildResponseMapWithAlertKey(context, "44", "711", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_711), result.get("FAILCOUNT").toString()), "P");
                    AppUtil.logMessage(loggingEnabled, "e", TAG, "processPinAuthenticate [Error:" + result + "]");
                    return;
                }
                // FAILCOUNT 6 or more closes the dialog and removes the PINUSER registration; the
                // callback gets 44/712 when that succeeds or 99/702 when it fails. A non-numeric
                // FAILCOUNT throws in parseInt and ends in the catch with 99/702.
                if ("G110".equals(result.get("ERRORCODE")) && Integer.parseInt(AppUtil.valueOrDefault(result.get("FAILCOUNT"), "0")) > 5) {
                    closeDialog();

                    // 5회 이상 실패하였을 경우에는 FIDO에 PIN 정보를 등록해지
                    boolean deRegistFidoResult = userManager.SSConfirmDeregUser("PINUSER");
                    AppUtil.logMessage(loggingEnabled, "d", TAG, "processPinAuthenticate [PIN Reg Delete:" + deRegistFidoResult + "]");

                    if (!deRegistFidoResult) {
                        AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_99_702), context.getString(R.string.str_pin), context.getString(R.string.str_error_saveinfo_delete)));
                        result = AppUtil.buildResponseMapWithAlert(context, "99", "702", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_702), context.getString(R.string.str_pin), context.getString(R.string.str_error_saveinfo_delete)));
                        callBack.sSoCallBack(result);
                        return;
                    }
                    AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_44_712)));
                    result = AppUtil.buildResponseMapWithAlert(context, "44", "712", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_712)));
                    callBack.sSoCallBack(result);
                    return;
                }
                // G101 opens a reset confirmation whose button later closes everything and removes
                // PINUSER, reporting only when removal fails. The callback is told 00/005 at once,
                // before the user answers, and the PIN dialog stays open until the button is
                // pressed.
                if ("G101".equals(result.get("ERRORCODE"))) {
                    final Dialog alertDialog = AppUtil.createDialog(context, context.getString(R.string.str_reset));
                    Button btnConfirm = (Button) alertDialog.findViewById(R.id.btn_confirm);
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            closeDialog();

                            boolean deRegistFidoResult = userManager.SSConfirmDeregUser("PINUSER");
                            AppUtil.logMessage(loggingEnabled, "d", TAG, "processPinAuthenticate [PIN Reg Delete:" + deRegistFidoResult + "]");

                            if (!deRegistFidoResult) {
                                AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_99_702), context.getString(R.string.str_pin), context.getString(R.string.str_error_saveinfo_delete)));
                                result = AppUtil.buildResponseMapWithAlert(context, "99", "702", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_702), context.getString(R.string.str_pin), context.getString(R.string.str_error_saveinfo_delete)));
                                callBack.sSoCallBack(result);
                            }
                        }
                    });
                    result = AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005));
                    AppUtil.logMessage(loggingEnabled, "e", TAG, "processPinAuthenticate [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }
                // Any other failure closes the dialog and passes the decoded SDK map through
                // unchanged.
                closeDialog();
                AppUtil.logMessage(loggingEnabled, "e", TAG, "processPinInsert [Error:" + result + "]");
                callBack.sSoCallBack(result);
            }
            // Reached after success or the generic failure branch, since the other branches return
            // early. With authType "0" and post-login processing enabled, loginAfterProcess
            // inspects the result; it returns a non-empty map only on its own errors, and that map
            // is sent as a second callback.
            if (this.authType.equals("0") && this.loginAfterEnabled) {
                Map<String, Object> map = loginAfterProcess(result, dailyMessage);
                if (!AppUtil.isEmpty(map)) {
                    callBack.sSoCallBack(map);
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception thrown by the steps above, including JSON errors and number parsing,
            // ends here with 99/702 and a closed dialog.
            closeDialog();
            AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_99_702), context.getString(R.string.str_pin), AppConstants.noticeMessageG));
            result = AppUtil.buildResponseMapWithAlertKey(context, "99", "702", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_702), context.getString(R.string.str_pin), AppConstants.noticeMessageG), "P");
            callBack.sSoCallBack(result);
        }
    }

    /**
     * Second registration screen: the PIN is typed again and compared with pinInput from
     * showPincodeRegView before processPinInsert runs. It expects the shared dialog created by
     * showPincodeRegView, and back returns to that first screen instead of ending the flow.
     */
    public void showPincodeRegConfirmView(final Context context) {
        AppUtil.logMessage(loggingEnabled, "d", TAG, "showPincodeRegConfirmView [mContext:" + context + "]");
        // Swapping the layout detaches the first screen's views, but pinInput still references
        // that EditText object, and its text is what the comparisons below read.
        dialog.setContentView(R.layout.esy_reg_ns_1002);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Back rebuilds the first entry screen on the same dialog instance, so the user
                // starts the PIN over.
                showPincodeRegView(context);
            }
        });
        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // result still holds whatever insertPin last put there, such as the FIDO lookup
                // response, and extraData and the 00/005 fields are merged into it rather than
                // replacing it.
                closeDialog();
                if (extraData != null) {
                    result.putAll(extraData);
                }
                result.putAll(AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005)));
                AppUtil.logMessage(loggingEnabled, "d", TAG, "showPincodeRegView [Callback rspMap:" + result + "]");
                callBack.sSoCallBack(result);
            }
        });
        Button btnPincodeChange = (Button) dialog.findViewById(R.id.btn_pin_change);
        btnPincodeChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPincodeRegView(context);
            }
        });
        pinConfirmInput = (EditText) dialog.findViewById(R.id.edit_pin);
        pinConfirmInput.setTransformationMethod(new PasswordMaskTransformation());
        pinConfirmInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done events that AppUtil.isDoubleClick flags are consumed without doing
                    // anything.
                    if (AppUtil.isDoubleClick()) {
                        return true;
                    }
                    Map<String, Object> result = new HashMap<>();
                    // A mismatch with the first entry shows 44/710 and clears only this field, so
                    // the user retypes the confirmation against the same first PIN; validatePin is
                    // not repeated because the first screen already applied it.
                    if (!pinInput.getText().toString().equals(textView.getText().toString())) {
                        AppUtil.showAlertDialog(context, context.getString(R.string.ERROR_MESSAGE_44_710), "P");
                        pinConfirmInput.setText("");
                        return true;
                    }
                    processPinInsert(textView.getText().toString());
                    return true;
                }
                return false;
            }
        });
        pinConfirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher submits at six characters, the same path as Done but without the
                // isDoubleClick check.
                if (editable.length() == 6) {
                    Map<String, Object> result = new HashMap<>();
                    if (!pinInput.getText().toString().equals(editable.toString())) {
                        AppUtil.showAlertDialog(context, context.getString(R.string.ERROR_MESSAGE_44_710), "P");
                        pinConfirmInput.setText("");
                        return;
                    }
                    processPinInsert(editable.toString());
                }
            }
        });
        // Focus is requested directly, not posted, because the dialog is already showing from the
        // first screen.
        pinConfirmInput.requestFocus();
        AppUtil.showKeyboard(context);
    }

    /**
     * PIN 등록
     *
     * @param loginAkUrl 요청 URL
     * @param withPincode true면 전달된 PIN으로 바로 등록, false면 PIN 입력 화면 표시
     * @param pincode 등록할 PIN
     */
    public void insertPin(String loginAkUrl, String systemId, String userId, String authType, Map<String, Object> extraData, Boolean withPincode, String pincode, CallBack callBack) {
        // Registers a PIN: checks the callback, inputs and auto time, fetches the FIDO system and
        // user IDs from the server when either is missing, initialises the SDK with the request
        // URL, then either submits the given PIN directly or opens the two entry screens.
        result = new HashMap<>();
        // Without a callback nothing can be reported, so the error is only logged and the method
        // returns.
        if (AppUtil.isEmpty(callBack)) {
            result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), context.getString(R.string.str_callback)));
            AppUtil.logMessage(loggingEnabled, "e", TAG, "insertPin [Error:" + result + "]");
            return;
        }
        this.systemId = systemId;
        this.userId = userId;
        this.callBack = callBack;
        this.authType = authType;
        // extraData is taken only when post-login processing is off; otherwise the field keeps
        // whatever value it already had.
        if (!loginAfterEnabled) {
            this.extraData = extraData;
        }
        // The assignment happens inside the test, so result holds the validation map whether or
        // not it is empty.
        if (!AppUtil.isEmpty(result = validateInputs(loginAkUrl))) {
            AppUtil.logMessage(loggingEnabled, "e", TAG, "insertPin [Error:" + result + "]");
            callBack.sSoCallBack(result);
            return;
        }
        // The global auto_time setting must be on; otherwise 44/701 is reported with "0130" as its
        // last format argument.
        loadAutoTimeSetting();
        if (!autoTimeEnabled) {
            result = AppUtil.buildResponseMapWithAlert(context, "44", "701", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_701), "PIN", "FIDO", "0130"));
            AppUtil.logMessage(loggingEnabled, "e", TAG, "insertPin [Error:" + result + "]");
            callBack.sSoCallBack(result);
            return;
        }
        /** 시스템 구분 ID 또는 회원제휴사 ID가 없으면 FIDO 인증정보 조회 */
        if (AppUtil.isEmpty(this.systemId) || AppUtil.isEmpty(this.userId)) {
            Map<String, Object> params = new HashMap<>();
            try {
                String randomKeyStr = CryptoUtil.createNonce();
                String secretKeyStr = CryptoUtil.deriveKey(randomKeyStr);
                // An empty derived key or JWT both report 77/021, before any network request is
                // made.
                if (AppUtil.isEmpty(secretKeyStr)) {
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
                    AppUtil.logMessage(loggingEnabled, "e", TAG, "insertPin [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }
                params.put("acesTkn", accessToken);
                // The derived key is passed for both key arguments of createJwt, and the access
                // token goes in the params map as acesTkn.
                String jwt = CryptoUtil.createJwt(context, randomKeyStr, secretKeyStr, secretKeyStr, siteNo, params);
                if (AppUtil.isEmpty(jwt)) {
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
                    AppUtil.logMessage(loggingEnabled, "e", TAG, "insertPin [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }
                // The request goes to baseUrl joined with AppConstants.mgFidoUrl01; an empty reply
                // gives 77/004.
                String response = HttpRequester.postRequest(baseUrl + AppConstants.mgFidoUrl01, jwt);
                if (AppUtil.isEmpty(response)) {
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "E", context.getString(R.string.ERROR_MESSAGE_77_004));
                    AppUtil.logMessage(loggingEnabled, "e", TAG, "insertPin [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }
                // A response that fails verification with the derived key is rejected with 77/022
                // before it is decrypted.
                if (!CryptoUtil.verifyResponse(secretKeyStr, response)) {
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "022", "E", context.getString(R.string.ERROR_MESSAGE_77_022));
                    AppUtil.logMessage(loggingEnabled, "e", TAG, "insertPin [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }
                // Decrypts and parses in one step, storing the map in result; an empty map gives
                // 77/023.
                if (AppUtil.isEmpty(result = JsonUtil.jsonToMap(CryptoUtil.decryptResponse(secretKeyStr, response)))) {
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "023", "E", context.getString(R.string.ERROR_MESSAGE_77_023));
                    AppUtil.logMessage(loggingEnabled, "e", TAG, "insertPin [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }
                AppUtil.logMessage(loggingEnabled, "d", TAG, "FIDO CtfInfo Response Data:::" + result.toString());
                // A reply whose rspClac is not "S" is passed to the callback unchanged, so the
                // caller sees the server's own codes.
                if (!result.get("rspClac").equals("S")) {
                    AppUtil.logMessage(loggingEnabled, "e", TAG, "insertPin [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }
                // Both server values overwrite the IDs given by the caller, even when only one of
                // them was missing.
                this.systemId = result.get("fidoSysId").toString();
                this.userId = result.get("fidoCtfInf").toString();
            } catch (Exception e) {
                result = AppUtil.buildResponseMapWithAlert(context, "99", "701", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_701), "PIN", AppConstants.noticeMessageG));
                AppUtil.logMessage(loggingEnabled, "e", TAG, "insertPin [Error:" + result + "]");
                callBack.sSoCallBack(result);
                return;
            }
        }
        // A new SSUserManager is created for this flow and processPinInsert uses it; an SSInit
        // code other than 0 aborts with that code in the 44/701 message.
        userManager = new SSUserManager();
        // The request URL is baseUrl and loginAkUrl joined with no separator, so loginAkUrl must
        // bring its own leading slash when one is needed.
        String initReq = "{\"USERREQUESTURL\":\"" + baseUrl + loginAkUrl + "\",\"LICKEY\":\"YOUR_LICENSE_KEY\"}";
        int initCode = userManager.SSInit(context, null, initReq);
        if (initCode != 0) {
            result = AppUtil.buildResponseMapWithAlert(context, "44", "701", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_701), "PIN", "FIDO", Integer.toString(initCode)));
            AppUtil.logMessage(loggingEnabled, "e", TAG, "insertPin [Error:" + result + "]");
            callBack.sSoCallBack(result);
            return;
        }
        // With withPincode true the screens are skipped and the PIN goes to the SDK without the
        // validatePin rules.
        if (withPincode) {
            processPinInsert(pincode);
        } else {
            showPincodeRegView(context);
        }
    }

    /** 키보드를 숨기고 PIN 다이얼로그를 닫는다 */
    private void closeDialog() {
        AppUtil.toggleKeyboard(context);
        dismissDialog();
        // Clearing the field makes the next show method create a new Dialog instead of reusing the
        // dismissed one.
        dialog = null;
    }

    private void loadAutoTimeSetting() {
        try {
            // Settings.Global auto_time is 1 when the device takes its time from the network; any
            // other value, or a missing setting, leaves autoTimeEnabled false.
            autoTimeEnabled = Settings.Global.getInt(context.getContentResolver(), "auto_time") == 1;
        } catch (Settings.SettingNotFoundException e) {
            autoTimeEnabled = false;
        }
    }

    /**
     * Sends USERADD with the user ID, system ID and PIN. On rspC "00" it removes a FIDOUSER
     * registration that belongs to a different user, confirms the PINUSER registration, and shows
     * a success dialog whose button delivers the result; other outcomes close the dialog and
     * report at once.
     */
    private void processPinInsert(String pincode) {
        AppUtil.logMessage(loggingEnabled, "d", TAG, "processPinInsert [mPincode:******]");
        result = new HashMap<>();
        try {
            JSONObject jsonDataOfTrans = new JSONObject();
            jsonDataOfTrans.put("ACMD", "USERADD");
            jsonDataOfTrans.put("USERID", userId);
            jsonDataOfTrans.put("PIN", pincode);
            jsonDataOfTrans.put("SYSTEMID", systemId);
            // Registration sends only the site number in SSOINFO, unlike authentication, which
            // also sends lgoSepYn and appScheme.
            jsonDataOfTrans.put("SSOINFO", CryptoUtil.encode(new JSONObject().put("ccoSiteNo", siteNo).toString()));
            AppUtil.logMessage(loggingEnabled, "d", TAG, "PIN Insert Request Data:" + maskPin(jsonDataOfTrans));

            String trdrMsgString = userManager.StonePASS(jsonDataOfTrans.toString());
            if (AppUtil.isEmpty(trdrMsgString)) {
                closeDialog();
                result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "A", context.getString(R.string.ERROR_MESSAGE_77_004));
                callBack.sSoCallBack(result);
                AppUtil.logMessage(loggingEnabled, "e", TAG, "processPinInsert [Error:" + result + "]");
                return;
            }
            AppUtil.logMessage(loggingEnabled, "d", TAG, "PIN Insert Response Data:" + trdrMsgString);
            result = JsonUtil.jsonToMap(trdrMsgString);
            if (AppUtil.isEmpty(result.get("rspMsgCn"))) {
                closeDialog();
                result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "A", context.getString(R.string.ERROR_MESSAGE_77_004));
                AppUtil.logMessage(loggingEnabled, "e", TAG, "processPinInsert [Error:" + result + "]");
                callBack.sSoCallBack(result);
                return;
            }
            result.put("rspMsgCn", CryptoUtil.decode(result.get("rspMsgCn").toString()));

            if ("00".equals(result.get("rspC"))) {
                AppUtil.toggleKeyboard(context);
                // The returned ID is compared with userId below; an empty value means no FIDOUSER
                // registration to reconcile.
                String fidoUserId = userManager.SSCheckUser("FIDOUSER");
                AppUtil.logMessage(loggingEnabled, "d", TAG, "processPinInsert [ FIDO Reg CcoUseId:" + fidoUserId + " | PIN Reg CcoUserId:" + userId + " ]");
                /** 다른 사용자로 등록된 FIDO 정보는 해지 */
                if (!AppUtil.isEmpty(fidoUserId) && !userId.equals(fidoUserId)) {
                    boolean fidoDeregResult = userManager.SSConfirmDeregUser("FIDOUSER");
                    AppUtil.logMessage(loggingEnabled, "d", TAG, "Fido Reg Reset!!!" + fidoDeregResult);
                    if (!fidoDeregResult) {
                        // dismissDialog plus clearing the field does what closeDialog does, minus
                        // the keyboard call, which already ran after the "00" check.
                        dismissDialog();
                        dialog = null;
                        result = AppUtil.buildResponseMapWithAlert(context, "99", "701", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_701), "PIN", context.getString(R.string.str_error_saveinfo_delete)));
                        AppUtil.logMessage(loggingEnabled, "e", TAG, "processPinInsert [Error:" + result + "]");
                        callBack.sSoCallBack(result);
                        return;
                    }
                }
                // The device-side PINUSER registration is confirmed only after the SDK accepted
                // USERADD; a false result reports 99/701 with the save-info message.
                boolean pinRegResult = userManager.SSConfirmRegUser("PINUSER");
                AppUtil.logMessage(loggingEnabled, "d", TAG, "PIN Reg Save!!!" + pinRegResult);
                if (!pinRegResult) {
                    dismissDialog();
                    dialog = null;
                    result = AppUtil.buildResponseMapWithAlert(context, "99", "701", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_701), "PIN", context.getString(R.string.str_error_saveinfo_save)));
                    AppUtil.logMessage(loggingEnabled, "e", TAG, "processPinInsert [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }
                // extraData is merged into the decoded SDK response that the success dialog later
                // delivers.
                if (extraData != null) {
                    result.putAll(extraData);
                }
                final Dialog alertDialog = AppUtil.createDialog(context, String.format(context.getString(R.string.SUCCESS_MESSAGE_00_206), context.getString(R.string.str_pincode)));
                Button btnConfirm = (Button) alertDialog.findViewById(R.id.btn_confirm);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The success callback fires only from this button, so the caller hears
                        // nothing until the user confirms.
                        alertDialog.dismiss();
                        dismissDialog();
                        dialog = null;
                        AppUtil.logMessage(loggingEnabled, "d", TAG, "processPinInsert [Callback rspMap:" + result + "]");
                        callBack.sSoCallBack(result);
                    }
                });
            } else {
                // A non-"00" response closes the dialog and is passed on as the decoded SDK map.
                closeDialog();
                AppUtil.logMessage(loggingEnabled, "e", TAG, "processPinInsert [Error:" + result + "]");
                callBack.sSoCallBack(result);
            }
        } catch (Exception e) {
            // Any exception in the steps above ends with 99/701 and a closed dialog.
            closeDialog();
            result = AppUtil.buildResponseMapWithAlert(context, "99", "701", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_701), "PIN", AppConstants.noticeMessageG));
            AppUtil.logMessage(loggingEnabled, "e", TAG, "processPinInsert [Error:" + result + "]");
            callBack.sSoCallBack(result);
        }
    }

    /**
     *  FIDO PIN 해지
     */
    private void processPincodeDeregist(String pincode) {
        // Final deregistration step after the PIN was verified: initialises a new SDK manager with
        // easyPinUrl0401, sends DELUSER, and on success or a G101 error shows a confirmation whose
        // button removes PINUSER from the device and reports the result.
        AppUtil.logMessage(loggingEnabled, "d", TAG, "processPincodeDeregist [mPincode:******]");
        result = new HashMap<>();
        try {
            // Replaces the userManager used for the preceding CHECKAUTH; SSConfirmDeregUser in the
            // confirm button runs on this new instance.
            userManager = new SSUserManager();
            String initReq = "{\"USERREQUESTURL\":\"" + baseUrl + AppConstants.easyPinUrl0401 + "\",\"LICKEY\":\"YOUR_LICENSE_KEY\"}";
            int initCode = userManager.SSInit(context, null, initReq);
            // A non-zero SSInit code closes the dialog and reports 44/704 with that code.
            if (initCode != 0) {
                closeDialog();
                AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_44_704), "PIN", "FIDO", Integer.toString(initCode)));
                result = AppUtil.buildResponseMapWithAlertKey(context, "44", "704", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_704), "PIN", "FIDO", Integer.toString(initCode)), "P");
                callBack.sSoCallBack(result);
                return;
            }

            JSONObject jsonDataOfTrans = new JSONObject();
            jsonDataOfTrans.put("ACMD", "DELUSER");
            jsonDataOfTrans.put("PIN", pincode);
            // As in the other commands, SSOINFO holds only the encoded site number.
            jsonDataOfTrans.put("SSOINFO", CryptoUtil.encode(new JSONObject().put("ccoSiteNo", siteNo).toString()));

            AppUtil.logMessage(loggingEnabled, "d", TAG, "PIN 해지 FIDO 넘겨준 데이터:::" + maskPin(jsonDataOfTrans));

            String trdrMsgString = userManager.StonePASS(jsonDataOfTrans.toString());
            // Empty responses and responses without rspMsgCn both close the dialog with 77/004.
            if (AppUtil.isEmpty(trdrMsgString)) {
                closeDialog();
                AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_77_004));
                result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "A", context.getString(R.string.ERROR_MESSAGE_77_004));
                callBack.sSoCallBack(result);
                return;
            }

            AppUtil.logMessage(loggingEnabled, "d", TAG, "PIN 해지 응답데이터:::" + trdrMsgString);

            result = JsonUtil.jsonToMap(trdrMsgString);
            if (AppUtil.isEmpty(result.get("rspMsgCn"))) {
                closeDialog();
                AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_77_004));
                result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "A", context.getString(R.string.ERROR_MESSAGE_77_004));
                callBack.sSoCallBack(result);
                return;
            }

            result.put("rspMsgCn", CryptoUtil.decode(result.get("rspMsgCn").toString()));

            // Goes on when rspC is "00" or ERRORCODE is "G101"; any other response closes the
            // dialog and is reported as is.
            if (!result.get("rspC").equals("00") && !"G101".equals(result.get("ERRORCODE"))) {
                closeDialog();
                AppUtil.logMessage(loggingEnabled, "e", TAG, "processPincodeChange [Error:" + result + "]");
                callBack.sSoCallBack(result);
            } else {
                AppUtil.toggleKeyboard(context);
                final Dialog alertDialog = AppUtil.createDialog(context, String.format(context.getString(R.string.SUCCESS_MESSAGE_00_208), context.getString(R.string.str_pincode)));
                Button btnConfirm = (Button) alertDialog.findViewById(R.id.btn_confirm);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The device registration is removed only when the user confirms. If
                        // removal fails, the PIN dialog is closed while the confirmation dialog is
                        // not dismissed here, and 99/702 is reported.
                        boolean deRegistFidoResult = userManager.SSConfirmDeregUser("PINUSER");
                        AppUtil.logMessage(loggingEnabled, "d", TAG, "PIN 등록 앱저장소삭제:::" + deRegistFidoResult);

                        if (!deRegistFidoResult) {
                            dismissDialog();
                            dialog = null;
                            AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_99_702), context.getString(R.string.str_pin), context.getString(R.string.str_error_saveinfo_delete)));
                            result = AppUtil.buildResponseMapWithAlert(context, "99", "702", "E", String.format(context.getString(R.string.ERROR_MESSAGE_99_702), context.getString(R.string.str_pin), context.getString(R.string.str_error_saveinfo_delete)));
                            callBack.sSoCallBack(result);
                            return;
                        }
                        alertDialog.dismiss();
                        dismissDialog();
                        dialog = null;
                        // On success the callback receives the decoded DELUSER response map held
                        // in result.
                        callBack.sSoCallBack(result);
                    }
                });
            }
        } catch (Exception e) {
            closeDialog();
            AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_99_704), context.getString(R.string.str_pin), AppConstants.noticeMessageG));
            result = AppUtil.buildResponseMapWithAlert(context, "99", "704", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_704), context.getString(R.string.str_pin), AppConstants.noticeMessageG));
            callBack.sSoCallBack(result);
        }
    }

    /**
     *  PIN 등록 정보를 해지하고 미등록 상태를 반환
     */
    private Map<String, Object> initEasyLoginInfo() {
        // Used by isPinLoginRegistered when registration cannot be confirmed: removes the device
        // PINUSER registration without checking the outcome and reports esyLgnRgYn "N" with a
        // success code. It relies on userManager having been created by the caller.
        AppUtil.logMessage(loggingEnabled, "d", TAG, "initialEsyLgnRgInf");
        result = new HashMap<>();
        userManager.SSConfirmDeregUser("PINUSER");
        result.put("esyLgnRgYn", "N");
        result.putAll(AppUtil.buildResponseMap("00", "000", "S", AppConstants.noticeMessageA));
        return result;
    }

    /**
     * First registration screen: a PIN that passes every validatePin rule moves on to
     * showPincodeRegConfirmView on the same dialog, and a rule failure shows an alert and clears
     * the field. The close button and back both report 00/005 merged with extraData into result.
     */
    public void showPincodeRegView(final Context context) {
        AppUtil.logMessage(loggingEnabled, "d", TAG, "showPincodeRegView [mContext:" + context + "]");
        if (dialog == null) {
            dialog = new Dialog(context, R.style.FullScreenDialogStyle);
        }
        dialog.setContentView(R.layout.esy_reg_ns_1001);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
                if (extraData != null) {
                    result.putAll(extraData);
                }
                result.putAll(AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005)));
                AppUtil.logMessage(loggingEnabled, "d", TAG, "showPincodeRegView [Callback rspMap:" + result + "]");
                callBack.sSoCallBack(result);
            }
        });
        Button btnInfo = (Button) dialog.findViewById(R.id.btn_pin_info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the 44/708 text, the same message used below when a PIN fails the repeat
                // or sequence rule.
                AppUtil.showAlertDialog(context, context.getString(R.string.ERROR_MESSAGE_44_708), "P");
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                closeDialog();
                if (extraData != null) {
                    result.putAll(extraData);
                }
                result.putAll(AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005)));
                AppUtil.logMessage(loggingEnabled, "d", TAG, "showPincodeRegView [Callback rspMap:" + result + "]");
                callBack.sSoCallBack(result);
            }
        });
        pinInput = (EditText) dialog.findViewById(R.id.edit_pin);
        pinInput.setTransformationMethod(new PasswordMaskTransformation());
        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Map<String, Object> result = new HashMap<>();
                    int checkResult = validatePin(textView.getText().toString());
                    if (checkResult > 0) {
                        // Every non-zero code is rejected here: 1 and 2 get their own messages,
                        // while 3 and 4 share 44/708.
                        if (checkResult == 1) {
                            AppUtil.showAlertDialog(context, context.getString(R.string.ERROR_MESSAGE_44_706), "P");
                            pinInput.setText("");
                            return true;
                        }
                        if (checkResult == 2) {
                            AppUtil.showAlertDialog(context, context.getString(R.string.ERROR_MESSAGE_44_707), "P");
                            pinInput.setText("");
                            return true;
                        }
                        AppUtil.showAlertDialog(context, context.getString(R.string.ERROR_MESSAGE_44_708), "P");
                        pinInput.setText("");
                        return true;
                    }
                    // After moving on, the Done path falls through to return false, leaving the
                    // editor action unconsumed.
                    showPincodeRegConfirmView(context);
                }
                return false;
            }
        });
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rules as the Done path, applied when the sixth character is typed.
                if (editable.length() == 6) {
                    Map<String, Object> result = new HashMap<>();
                    int checkResult = validatePin(editable.toString());
                    if (checkResult > 0) {
                        if (checkResult == 1) {
                            AppUtil.showAlertDialog(context, context.getString(R.string.ERROR_MESSAGE_44_706), "P");
                            pinInput.setText("");
                            return;
                        }
                        if (checkResult == 2) {
                            AppUtil.showAlertDialog(context, context.getString(R.string.ERROR_MESSAGE_44_707), "P");
                            pinInput.setText("");
                            return;
                        }
                        AppUtil.showAlertDialog(context, context.getString(R.string.ERROR_MESSAGE_44_708), "P");
                        pinInput.setText("");
                        return;
                    }
                    showPincodeRegConfirmView(context);
                }
            }
        });
        // The first screen of the flow shows the dialog; later registration screens reuse it while
        // it stays visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        /** show 한후  수행 */
        pinInput.post(new Runnable() {
            @Override
            public void run() {
                pinInput.requestFocus();
                AppUtil.showKeyboard(context);
            }
        });
        AppUtil.showKeyboard(context);
    }

    /**
     * Second change screen: asks for the new PIN after the old one was verified, rejects a PIN
     * equal to the old one (44/709) or one failing any validatePin rule, then moves to the
     * confirmation screen. It expects the dialog from showPincodeChgView, and back returns there.
     */
    public void showPincodeChgNewView(final Context context, Boolean loginView, String loginAkUrl) {
        AppUtil.logMessage(loggingEnabled, "d", TAG, "showPincodeChgNewView [mContext:" + context + "|mLoginView:" + loginView + "|mLoginAkUrl:" + loginAkUrl + "]");
        dialog.setContentView(R.layout.esy_manage_ns_1002);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Back reopens the old-PIN screen, so the old PIN must be verified again.
                showPincodeChgView(context, loginView, loginAkUrl);
            }
        });
        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
                AppUtil.logMessage(loggingEnabled, "d", TAG, context.getString(R.string.SUCCESS_MESSAGE_00_005));
                result = AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005));
                callBack.sSoCallBack(result);
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel button goes back to PIN login with the stored authType and
                // dailyMessage.
                loginPinSimple(loginAkUrl, "0", callBack, authType, dailyMessage);
            }
        });

        if (!loginView) {
            btnCancel.setVisibility(View.GONE);
        }

        Button btnInfo = (Button) dialog.findViewById(R.id.btn_pin_info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.showAlertDialog(context, context.getString(R.string.ERROR_MESSAGE_44_708), "P");
            }
        });

        // On this screen pinConfirmInput holds the new PIN, while pinInput still references the
        // old-PIN field from showPincodeChgView.
        pinConfirmInput = (EditText) dialog.findViewById(R.id.edit_pin);
        pinConfirmInput.setTransformationMethod(new PasswordMaskTransformation());
        pinConfirmInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (AppUtil.isDoubleClick()) {
                        return true;
                    }
                    Map<String, Object> result = new HashMap<>();
                    // Computed first but used only after the old-PIN comparison, so reusing the
                    // old PIN reports 709 whatever rule it also breaks.
                    int checkResult = validatePin(textView.getText().toString());
                    /** 기존 PIN과 같은 PIN은 사용 불가 */
                    if (pinInput.getText().toString().equals(textView.getText().toString())) {
                        AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_709));
                        AppUtil.buildResponseMapWithAlertKey(context, "44", "709", "A", context.getString(R.string.ERROR_MESSAGE_44_709), "P");
                        pinConfirmInput.setText("");
                        return true;
                    }
                    // Codes 1, 2 and the rest map to 706, 707 and 708; the returned maps are
                    // discarded and the field is cleared for every case.
                    if (checkResult > 0) {
                        if (checkResult == 1) {
                            AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_706));
                            AppUtil.buildResponseMapWithAlertKey(context, "44", "706", "A", context.getString(R.string.ERROR_MESSAGE_44_706), "P");
                        } else if (checkResult == 2) {
                            AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_707));
                            AppUtil.buildResponseMapWithAlertKey(context, "44", "707", "A", context.getString(R.string.ERROR_MESSAGE_44_707), "P");
                        } else {
                            AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_708));
                            AppUtil.buildResponseMapWithAlertKey(context, "44", "708", "A", context.getString(R.string.ERROR_MESSAGE_44_708), "P");
                        }
                        pinConfirmInput.setText("");
                        return true;
                    }

                    // Moves on without storing the PIN anywhere else; the next screen reads it
                    // back from pinConfirmInput.
                    showPincodeChgConfirmView(context, loginView, loginAkUrl);
                    return true;
                }
                return false;
            }
        });
        pinConfirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 6) {
                    Map<String, Object> result = new HashMap<>();
                    int checkResult = validatePin(editable.toString());
                    // Same old-PIN comparison and rule checks as the Done path, run when the sixth
                    // character is typed.
                    if (pinInput.getText().toString().equals(editable.toString())) {
                        AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_709));
                        AppUtil.buildResponseMapWithAlertKey(context, "44", "709", "A", context.getString(R.string.ERROR_MESSAGE_44_709), "P");
                        pinConfirmInput.setText("");
                        return;
                    }
                    if (checkResult > 0) {
                        if (checkResult == 1) {
                            AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_706));
                            AppUtil.buildResponseMapWithAlertKey(context, "44", "706", "A", context.getString(R.string.ERROR_MESSAGE_44_706), "P");
                        } else if (checkResult == 2) {
                            AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_707));
                            AppUtil.buildResponseMapWithAlertKey(context, "44", "707", "A", context.getString(R.string.ERROR_MESSAGE_44_707), "P");
                        } else {
                            AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_708));
                            AppUtil.buildResponseMapWithAlertKey(context, "44", "708", "A", context.getString(R.string.ERROR_MESSAGE_44_708), "P");
                        }
                        pinConfirmInput.setText("");
                        return;
                    }

                    showPincodeChgConfirmView(context, loginView, loginAkUrl);
                }
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Focus is set directly because the dialog is already showing from the old-PIN screen.
        pinConfirmInput.requestFocus();
        AppUtil.showKeyboard(context);
    }

    /**
     * Third change screen: the new PIN is typed again and must equal pinConfirmInput from the
     * previous screen; then processPincodeChange sends the old PIN from pinInput together with the
     * new one.
     */
    public void showPincodeChgConfirmView(final Context context, Boolean loginView, String loginAkUrl) {
        AppUtil.logMessage(loggingEnabled, "d", TAG, "showPincodeChgConfirmView [mContext:" + context + "|mLoginView:" + loginView + "|mLoginAkUrl:" + loginAkUrl + "]");
        dialog.setContentView(R.layout.esy_manage_ns_1003);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Back returns to the new-PIN screen, so both new entries are typed again.
                showPincodeChgNewView(context, loginView, loginAkUrl);
            }
        });
        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
                AppUtil.logMessage(loggingEnabled, "d", TAG, context.getString(R.string.SUCCESS_MESSAGE_00_005));
                result = AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005));
                callBack.sSoCallBack(result);
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginPinSimple(loginAkUrl, "0", callBack, authType, dailyMessage);
            }
        });

        if (!loginView) {
            btnCancel.setVisibility(View.GONE);
        }

        Button btnPincodeChange = (Button) dialog.findViewById(R.id.btn_pin_change);
        btnPincodeChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The change button also restarts new-PIN entry.
                showPincodeChgNewView(context, loginView, loginAkUrl);
            }
        });
        pinNewInput = (EditText) dialog.findViewById(R.id.edit_pin);
        pinNewInput.setTransformationMethod(new PasswordMaskTransformation());
        pinNewInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (AppUtil.isDoubleClick()) {
                        return true;
                    }
                    Map<String, Object> result = new HashMap<>();
                    int checkResult = validatePin(textView.getText().toString());
                    // The match is checked before the rules; since the first entry already passed
                    // validatePin, a matching entry passes the rules as well, so a mistyped
                    // confirmation reports 710.
                    if (!pinConfirmInput.getText().toString().equals(textView.getText().toString())) {
                        AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_710));
                        AppUtil.buildResponseMapWithAlertKey(context, "44", "710", "A", context.getString(R.string.ERROR_MESSAGE_44_710), "P");
                        pinNewInput.setText("");
                        return true;
                    }
                    if (checkResult > 0) {
                        if (checkResult == 1) {
                            AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_706));
                            AppUtil.buildResponseMapWithAlertKey(context, "44", "706", "A", context.getString(R.string.ERROR_MESSAGE_44_706), "P");
                            pinNewInput.setText("");
                            return true;
                        }
                        if (checkResult == 2) {
                            AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_707));
                            AppUtil.buildResponseMapWithAlertKey(context, "44", "707", "A", context.getString(R.string.ERROR_MESSAGE_44_707), "P");
                            pinNewInput.setText("");
                            return true;
                        }
                    }
                    // pinInput is the old-PIN field from showPincodeChgView, and its text is the
                    // PIN verified by processEasyPinChange.
                    processPincodeChange(pinInput.getText().toString(), textView.getText().toString());
                    return true;
                }
                return false;
            }
        });
        pinNewInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 6) {
                    Map<String, Object> result = new HashMap<>();
                    int checkResult = validatePin(editable.toString());
                    // Same match and rule checks as the Done path, run when the sixth character is
                    // typed.
                    if (!pinConfirmInput.getText().toString().equals(editable.toString())) {
                        AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_710));
                        AppUtil.buildResponseMapWithAlertKey(context, "44", "710", "A", context.getString(R.string.ERROR_MESSAGE_44_710), "P");
                        pinNewInput.setText("");
                        return;
                    }
                    if (checkResult > 0) {
                        if (checkResult == 1) {
                            AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_706));
                            AppUtil.buildResponseMapWithAlertKey(context, "44", "706", "A", context.getString(R.string.ERROR_MESSAGE_44_706), "P");
                            pinNewInput.setText("");
                            return;
                        }
                        if (checkResult == 2) {
                            AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_707));
                            AppUtil.buildResponseMapWithAlertKey(context, "44", "707", "A", context.getString(R.string.ERROR_MESSAGE_44_707), "P");
                            pinNewInput.setText("");
                            return;
                        }
                    }
                    processPincodeChange(pinInput.getText().toString(), editable.toString());
                }
            }
        });
        // Focus is set directly because the dialog is already showing.
        pinNewInput.requestFocus();
        AppUtil.showKeyboard(context);
    }

    public void loginPinSimple(String loginAkUrl, String esyCtfDc, CallBack callBack, String authType, String dailyMessage) {
        // Reuses the loginSeparateYn field from the last loginPin call; before any such call it is
        // null, and loginPin then passes it through valueOrDefault with "N".
        loginPin(loginAkUrl, esyCtfDc, callBack, authType, dailyMessage, loginSeparateYn);
    }

    public void loginPin(String loginAkUrl, String esyCtfDc, CallBack callBack, String authType, String dailyMessage, String loginSeparateYn) {
        // PIN login entry point: validates inputs, the easy-auth code and the post-processing
        // mode, stores them for later screens, requires auto time and initialises the SDK. With a
        // registered PIN user it shows the login screen; otherwise it opens the registration web
        // page or reports 44/705.
        result = new HashMap<>();
        // Without a callback nothing can be reported, so the error is only logged.
        if (AppUtil.isEmpty(callBack)) {
            result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "콜백함수"));
            AppUtil.logMessage(loggingEnabled, "e", TAG, "loginPin [Error:" + result + "]");
            return;
        }
        if (!AppUtil.isEmpty(result = validateInputs(loginAkUrl))) {
            AppUtil.logMessage(loggingEnabled, "e", TAG, "loginPin [Error:" + result + "]");
            callBack.sSoCallBack(result);
            return;
        }
        if (AppUtil.isEmpty(esyCtfDc)) {
            result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "간편인증구분코드"));
            AppUtil.logMessage(loggingEnabled, "e", TAG, "loginPin [Error:" + result + "]");
            callBack.sSoCallBack(result);
            return;
        }
        if (AppUtil.isEmpty(authType)) {
            result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "후처리모드"));
            AppUtil.logMessage(loggingEnabled, "e", TAG, "loginPin [Error:" + result + "]");
            callBack.sSoCallBack(result);
            return;
        }
        // These fields are stored only after every argument check passed, so a rejected call
        // leaves the previous flow's values in place.
        this.callBack = callBack;
        this.authType = authType;
        this.dailyMessage = dailyMessage;
        this.loginSeparateYn = AppUtil.valueOrDefault(loginSeparateYn, "N");
        loadAutoTimeSetting();
        // Auto time off reports 44/702 here, while insertPin uses 44/701 for the same condition.
        if (!autoTimeEnabled) {
            result = AppUtil.buildResponseMapWithAlert(context, "44", "702", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_702), "PIN", "FIDO", "0130"));
            AppUtil.logMessage(loggingEnabled, "e", TAG, "loginPin [Error:" + result + "]");
            callBack.sSoCallBack(result);
            return;
        }
        // This SSUserManager is the one processPinAuthenticate later uses from the login screen.
        userManager = new SSUserManager();
        String initReq = "{\"USERREQUESTURL\":\"" + baseUrl + loginAkUrl + "\",\"LICKEY\":\"YOUR_LICENSE_KEY\"}";
        int initCode = userManager.SSInit(context, null, initReq);
        if (initCode != 0) {
            result = AppUtil.buildResponseMapWithAlert(context, "44", "701", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_702), "PIN", "FIDO", Integer.toString(initCode)));
            AppUtil.logMessage(loggingEnabled, "e", TAG, "loginPin [Error:" + result + "]");
            callBack.sSoCallBack(result);
            return;
        }
        /** PIN 미등록 상태 */
        if (AppUtil.isEmpty(userManager.SSCheckUser("PINUSER"))) {
            // AppConstants receives the base URL, site number and auth type through these setters
            // before either branch below runs.
            AppConstants.setAuthToken(baseUrl);
            AppConstants.setAuthKey(this.siteNo);
            AppConstants.setAuthSecret(this.authType);
            // With post-login processing on and authType other than "1", an unregistered user is
            // sent to the registration web page: the JWT carries lgnTpDc 6 and esyCtfDc 0 in
            // bfSrnPmt with the language and daily message, and SsoWebViewDialog is handed the
            // callback.
            if (loginAfterEnabled && !"1".equals(this.authType)) {
                Map<String, Object> params = new HashMap<>();
                try {
                    String popupUrl = AppConstants.esyRegUrl;
                    String randomKeyStr = CryptoUtil.createNonce();
                    String secretKeyStr = CryptoUtil.deriveKey(randomKeyStr);
                    params.put("bfSrnPmt", "{\"lgnTpDc\":\"6\",\"esyCtfDc\":\"0\"}");
                    params.put("urEvnmtDc", "3");
                    params.put("langCode", langCode);
                    params.put("ccoDlyMsg", dailyMessage);
                    params.put("opMd", "2");
                    String jwt = CryptoUtil.createJwt(context, randomKeyStr, secretKeyStr, secretKeyStr, siteNo, params);
                    SsoWebViewDialog.showSsoWebView(context, baseUrl + popupUrl, jwt, this.callBack, returnUrl, loggingEnabled);
                    return;
                } catch (Exception e) {
                    // Any exception while building the JWT or opening the web view reports 99/702.
                    result = AppUtil.buildResponseMapWithAlert(context, "99", "702", "E", String.format(context.getString(R.string.ERROR_MESSAGE_99_702), "PIN", AppConstants.noticeMessageG));
                    AppUtil.logMessage(loggingEnabled, "e", TAG, "loginPin [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                    return;
                }
            }
            // Otherwise the 44/705 result is extended with lgnTpDc "6" and the caller's esyCtfDc
            // before it is reported.
            result = AppUtil.buildResponseMapWithAlert(context, "44", "705", "E", context.getString(R.string.ERROR_MESSAGE_44_705));
            result.put("lgnTpDc", "6");
            result.put("esyCtfDc", esyCtfDc);
            AppUtil.logMessage(loggingEnabled, "e", TAG, "loginPin [Error:" + result + "]");
            callBack.sSoCallBack(result);
            return;
        }
        // Reached only with a registered PINUSER on the device.
        showPincodeLoginView(context, loginAkUrl);
    }

    /**
     * PIN 해지 확인 후 PIN 해지 화면 표시
     *
     * @param requestUrl 요청 URL
     * @param loginView 로그인 화면에서 호출 여부
     * @param loginAkUrl 회원엑세스URL
     */
    public void checkFingerPrintLogin(String requestUrl, CallBack callBack, Boolean loginView, String loginAkUrl) {
        // Leads to PIN deregistration: checks the callback and inputs, forces authType "1" when
        // not called from the login screen, confirms a registration exists, initialises the SDK
        // and asks for confirmation before showing showPincodeDelView.
        result = new HashMap<>();
        if (AppUtil.isEmpty(callBack)) {
            result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "콜백함수"));
            AppUtil.logMessage(loggingEnabled, "e", TAG, "processFingerPrintLogin [Error:" + result + "]");
            return;
        }
        this.callBack = callBack;
        // authType "1" is not "0", so processPinAuthenticate skips its post-login step while this
        // value is stored.
        if (!loginView) {
            this.authType = "1";
        }

        // Validation uses requestUrl, so loginAkUrl is not checked by this method.
        if (!(result = validateInputs(requestUrl)).isEmpty()) {
            callBack.sSoCallBack(result);
            return;
        }
        loadAutoTimeSetting();

        if (!autoTimeEnabled) {
            AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_44_704), "PIN", "FIDO", "0130"));
            callBack.sSoCallBack(result = AppUtil.buildResponseMapWithAlert(context, "44", "704", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_704), "PIN", "FIDO", "0130")));
            return;
        }

        /** 간편 인증 등록 여부 확인 */
        if (!loginView && !"Y".equals(isPinLoginRegistered().get("esyLgnRgYn"))) {
            // Reached outside the login screen when isPinLoginRegistered does not say "Y"; that
            // call asks the server and may remove a mismatched device registration, while on the
            // login screen only the local PINUSER check after SSInit applies.
            AppUtil.logMessage(loggingEnabled, "e", TAG, this.context.getString(R.string.ERROR_MESSAGE_44_705));
            result = AppUtil.buildResponseMapWithAlert(context, "44", "705", "E", this.context.getString(R.string.ERROR_MESSAGE_44_705));
            this.callBack.sSoCallBack(result);
            return;
        }

        /** FIDO 초기화 */
        userManager = new SSUserManager();
        // Initialised with easyPinUrl0301; processPincodeDeregist later initialises another
        // manager with easyPinUrl0401 for DELUSER.
        String initReq = "{\"USERREQUESTURL\":\"" + baseUrl + AppConstants.easyPinUrl0301 + "\",\"LICKEY\":\"YOUR_LICENSE_KEY\"}";
        int initCode = userManager.SSInit(context, null, initReq);

        // A non-zero SSInit code reports 44/704 with that code.
        if (initCode != 0) {
            AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_44_704), "PIN", "FIDO", Integer.toString(initCode)));
            result = AppUtil.buildResponseMapWithAlert(context, "44", "704", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_704), "PIN", "FIDO", Integer.toString(initCode)));
            this.callBack.sSoCallBack(result);
            return;
        }

        if (loginView && AppUtil.isEmpty(userManager.SSCheckUser("PINUSER"))) {
            AppUtil.logMessage(loggingEnabled, "e", TAG, this.context.getString(R.string.ERROR_MESSAGE_44_705));
            result = AppUtil.buildResponseMapWithAlert(context, "44", "705", "E", this.context.getString(R.string.ERROR_MESSAGE_44_705));
            this.callBack.sSoCallBack(result);
            return;
        }

        // The keyboard is toggled before the confirmation dialog, and both of its buttons call
        // showKeyboard again.
        AppUtil.toggleKeyboard(this.context);

        // A separate alert-style dialog, not the shared dialog field, asks the user to confirm.
        final Dialog fidoChk = new Dialog(this.context, R.style.AlertDialogStyle);
        fidoChk.setContentView(R.layout.confirm_ns_1001);

        TextView strAlertMsg = (TextView) fidoChk.findViewById(R.id.str_alert_msg);
        Button btnConfirm = (Button) fidoChk.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fidoChk.dismiss();
                AppUtil.showKeyboard(context);
                // Confirm opens the PIN entry screen for deregistration with the same loginView
                // and loginAkUrl.
                showPincodeDelView(context, loginView, loginAkUrl);
            }
        });
        Button btnCancel = (Button) fidoChk.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fidoChk.dismiss();
                AppUtil.showKeyboard(context);
                AppUtil.logMessage(loggingEnabled, "d", TAG, context.getString(R.string.SUCCESS_MESSAGE_00_005));
                result = AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005));
                // Reads the field rather than the method's callBack parameter; they are the same
                // object unless another flow replaces the field before the user answers.
                PincodeManager.this.callBack.sSoCallBack(result);
            }
        });
        fidoChk.show();
    }

    /**
     *  FIDO 인증정보 조회
     */
    private Map<String, Object> checkFidoCtfInf() {
        // Asks the server for the FIDO certification info with fidoCtfInfInqYn "Y", using the same
        // nonce, derived key and JWT exchange as insertPin. It returns the decrypted response map,
        // or an error map built with "E" as its class argument, and stores the returned map in
        // result too.
        AppUtil.logMessage(loggingEnabled, "d", TAG, "checkFidoCtfInf");
        result = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        try {
            String randomKeyStr = CryptoUtil.createNonce();
            String secretKeyStr = CryptoUtil.deriveKey(randomKeyStr);
            if (AppUtil.isEmpty(secretKeyStr)) {
                AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_77_021));
                return result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }
            params.put("acesTkn", accessToken);
            // This flag, together with the access token, is what distinguishes this request from
            // the ID lookup in insertPin, which posts to the same URL.
            params.put("fidoCtfInfInqYn", "Y");
            String jwt = CryptoUtil.createJwt(context, randomKeyStr, secretKeyStr, secretKeyStr, siteNo, params);
            if (AppUtil.isEmpty(jwt)) {
                AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_77_021));
                return result = AppUtil.buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
            }
            String response = HttpRequester.postRequest(baseUrl + AppConstants.mgFidoUrl01, jwt);
            if (AppUtil.isEmpty(response)) {
                AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_77_004));
                return result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "E", context.getString(R.string.ERROR_MESSAGE_77_004));
            }
            // A response that fails verification with the derived key is rejected before
            // decryption.
            if (!CryptoUtil.verifyResponse(secretKeyStr, response)) {
                AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_77_022));
                return result = AppUtil.buildResponseMapWithAlert(context, "77", "022", "E", context.getString(R.string.ERROR_MESSAGE_77_022));
            }
            // Decrypts and parses in one step; an empty map gives 77/023.
            if (AppUtil.isEmpty(result = JsonUtil.jsonToMap(CryptoUtil.decryptResponse(secretKeyStr, response)))) {
                AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_77_023));
                return result = AppUtil.buildResponseMapWithAlert(context, "77", "023", "E", context.getString(R.string.ERROR_MESSAGE_77_023));
            }
            AppUtil.logMessage(loggingEnabled, "d", TAG, "FIDO CtfInfo Response Data:::" + result.toString());
            return result;
        } catch (Exception e) {
            AppUtil.logMessage(loggingEnabled, "e", TAG, AppConstants.noticeMessageG);
            // Any exception gives 99/999 instead of a decrypted map.
            return result = AppUtil.buildResponseMapWithAlert(context, "99", "999", "E", AppConstants.noticeMessageG);
        }
    }

    public void showPincodeLoginView(final Context context, String loginAkUrl) {
        // PIN login screen: six digits or Done send the PIN to processPinAuthenticate, and its two
        // buttons open the change flow through startPinChange and deregistration through
        // checkFingerPrintLogin, both as called from the login screen.
        AppUtil.logMessage(loggingEnabled, "d", TAG, "showPincodeLoginView [mContext:" + context + "|mLoginAkUrl:" + loginAkUrl + "]");
        // Reset so a close or back reports a new 00/005 map rather than an older result.
        result = new HashMap<>();
        if (dialog == null) {
            dialog = new Dialog(context, R.style.FullScreenDialogStyle);
        }
        dialog.setContentView(R.layout.esy_login_ns_1001);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                closeDialog();
                result = AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005));
                AppUtil.logMessage(loggingEnabled, "e", TAG, "showPincodeLoginView [Callback rspMap:" + result + "]");
                callBack.sSoCallBack(result);
            }
        });
        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
                result = AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005));
                AppUtil.logMessage(loggingEnabled, "e", TAG, "showPincodeLoginView [Callback rspMap:" + result + "]");
                callBack.sSoCallBack(result);
            }
        });
        pinInput = (EditText) dialog.findViewById(R.id.edit_pin);
        pinInput.setTransformationMethod(new PasswordMaskTransformation());
        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (AppUtil.isDoubleClick()) {
                        return true;
                    }
                    int checkResult = validatePin(textView.getText().toString());
                    if (checkResult > 0) {
                        if (checkResult == 1) {
                            // Here the error maps are stored in the result field, while other
                            // screens discard them.
                            result = AppUtil.buildResponseMapWithAlertKey(context, "44", "706", "A", context.getString(R.string.ERROR_MESSAGE_44_706), "P");
                            pinInput.setText("");
                            AppUtil.logMessage(loggingEnabled, "e", TAG, "showPincodeLoginView [Error:" + result + "]");
                            return true;
                        }
                        if (checkResult == 2) {
                            result = AppUtil.buildResponseMapWithAlertKey(context, "44", "707", "A", context.getString(R.string.ERROR_MESSAGE_44_707), "P");
                            pinInput.setText("");
                            AppUtil.logMessage(loggingEnabled, "e", TAG, "showPincodeLoginView [Error:" + result + "]");
                            return true;
                        }
                    }
                    // Each submission is a full CHECKAUTH call, and the SDK's fail count decides
                    // how many retries remain.
                    processPinAuthenticate(textView.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // pin 변경
        Button btnPincodeChange = (Button) dialog.findViewById(R.id.btn_pin_change);
        btnPincodeChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The change flow starts with fidoCtfUrl02 as its request URL and loginView true,
                // so authType stays as loginPin stored it.
                startPinChange(AppConstants.fidoCtfUrl02, callBack, Boolean.TRUE, loginAkUrl);
            }
        });

        // pin 해지
        Button btnPinDelete = (Button) dialog.findViewById(R.id.btn_pin_delete);
        btnPinDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deregistration starts with easyPinUrl0401 as its request URL and loginView true.
                checkFingerPrintLogin(AppConstants.easyPinUrl0401, callBack, Boolean.TRUE, loginAkUrl);
            }
        });

        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same checks as the Done path, run when the sixth character is typed, without the
                // isDoubleClick guard.
                if (editable.length() == 6) {
                    Map<String, Object> result = new HashMap<>();
                    int checkResult = validatePin(editable.toString());
                    if (checkResult > 0) {
                        if (checkResult == 1) {
                            result = AppUtil.buildResponseMapWithAlertKey(context, "44", "706", "A", context.getString(R.string.ERROR_MESSAGE_44_706), "P");
                            pinInput.setText("");
                            AppUtil.logMessage(loggingEnabled, "e", TAG, "showPincodeLoginView [Error:" + result + "]");
                            return;
                        }
                        if (checkResult == 2) {
                            result = AppUtil.buildResponseMapWithAlertKey(context, "44", "707", "A", context.getString(R.string.ERROR_MESSAGE_44_707), "P");
                            pinInput.setText("");
                            AppUtil.logMessage(loggingEnabled, "e", TAG, "showPincodeLoginView [Error:" + result + "]");
                            return;
                        }
                    }
                    processPinAuthenticate(editable.toString());
                }
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
        /** show 한후  수행 */
        pinInput.post(new Runnable() {
            @Override
            public void run() {
                pinInput.requestFocus();
                // Posted so focus and the keyboard apply after the shown dialog attaches the
                // field.
                AppUtil.showKeyboard(context);
            }
        });
        AppUtil.showKeyboard(context);
    }

    /**
     * PIN 변경 화면 표시 전 확인
     *
     * @param requestUrl 요청 URL
     * @param loginView 로그인 화면에서 호출 여부
     * @param loginAkUrl 회원엑세스URL
     */
    public void startPinChange(String requestUrl, CallBack callBack, Boolean loginView, String loginAkUrl) {
        new HashMap<String, Object>();
        // Without a callback nothing can be reported, so the error is only logged.
        if (AppUtil.isEmpty(callBack)) {
            Map<String, Object> errorMap = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "콜백함수"));
            AppUtil.logMessage(loggingEnabled, "e", TAG, "processFingerPrintLogin [Error:" + errorMap + "]");
            return;
        }
        // Mirrors checkFingerPrintLogin with 44/703 codes for auto time and SDK init, ending in
        // showPincodeChgView instead of a confirmation dialog.
        this.callBack = callBack;
        if (!loginView) {
            this.authType = "1";
        }
        // Validation uses requestUrl, not loginAkUrl.
        Map<String, Object> resultMap = validateInputs(requestUrl);
        if (!resultMap.isEmpty()) {
            callBack.sSoCallBack(resultMap);
            return;
        }
        loadAutoTimeSetting();
        if (!autoTimeEnabled) {
            AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_44_703), "FIDO", "0130"));
            callBack.sSoCallBack(AppUtil.buildResponseMapWithAlert(context, "44", "703", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_703), "FIDO", "0130")));
            return;
        }
        // Outside the login screen registration is confirmed with isPinLoginRegistered, which asks
        // the server and may remove a mismatched device registration.
        if (!loginView && !"Y".equals(isPinLoginRegistered().get("esyLgnRgYn"))) {
            AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_705));
            Map<String, Object> errorMap = AppUtil.buildResponseMapWithAlert(context, "44", "705", "E", context.getString(R.string.ERROR_MESSAGE_44_705));
            this.callBack.sSoCallBack(errorMap);
            return;
        }
        // processEasyPinChange sends CHECKAUTH through this instance, and processPincodeChange
        // later replaces it with a new one.
        userManager = new SSUserManager();
        String initReq = "{\"USERREQUESTURL\":\"" + baseUrl + AppConstants.easyPinUrl0301 + "\",\"LICKEY\":\"YOUR_LICENSE_KEY\"}";
        int initCode = userManager.SSInit(context, null, initReq);
        if (initCode != 0) {
            AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_44_703), "FIDO", Integer.toString(initCode)));
            Map<String, Object> errorMap = AppUtil.buildResponseMapWithAlert(context, "44", "703", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_703), "FIDO", Integer.toString(initCode)));
            this.callBack.sSoCallBack(errorMap);
            return;
        }
        // On the login screen only the local PINUSER registration is checked.
        if (loginView && AppUtil.isEmpty(userManager.SSCheckUser("PINUSER"))) {
            AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_705));
            Map<String, Object> errorMap = AppUtil.buildResponseMapWithAlert(context, "44", "705", "E", context.getString(R.string.ERROR_MESSAGE_44_705));
            this.callBack.sSoCallBack(errorMap);
            return;
        }
        showPincodeChgView(context, loginView, loginAkUrl);
    }

    /**
     * First change screen: collects the current PIN and passes it to processEasyPinChange for
     * verification. Back and the cancel button both return to PIN login through loginPinSimple,
     * while the close button reports 00/005.
     */
    public void showPincodeChgView(final Context context, Boolean loginView, String loginAkUrl) {
        AppUtil.logMessage(loggingEnabled, "d", TAG, "showPincodeChgView [mContext:" + context + "|mLoginView:" + loginView + "|mLoginAkUrl:" + loginAkUrl + "]");
        if (dialog == null) {
            dialog = new Dialog(context, R.style.FullScreenDialogStyle);
        }
        dialog.setContentView(R.layout.esy_manage_ns_1001);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Back calls loginPinSimple even when the screen was opened outside the login
                // screen, where the cancel button is hidden.
                loginPinSimple(loginAkUrl, "0", callBack, authType, dailyMessage);
            }
        });
        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
                AppUtil.logMessage(loggingEnabled, "d", TAG, context.getString(R.string.SUCCESS_MESSAGE_00_005));
                result = AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005));
                callBack.sSoCallBack(result);
            }
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginPinSimple(loginAkUrl, "0", callBack, authType, dailyMessage);
            }
        });
        if (!loginView) {
            btnCancel.setVisibility(View.GONE);
        }
        pinInput = (EditText) dialog.findViewById(R.id.edit_pin);
        pinInput.setTransformationMethod(new PasswordMaskTransformation());
        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (AppUtil.isDoubleClick()) {
                        return true;
                    }
                    Map<String, Object> result = new HashMap<>();
                    int checkResult = validatePin(textView.getText().toString());
                    if (checkResult > 0) {
                        if (checkResult == 1) {
                            AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_706));
                            AppUtil.buildResponseMapWithAlertKey(context, "44", "706", "A", context.getString(R.string.ERROR_MESSAGE_44_706), "P");
                            pinInput.setText("");
                            return true;
                        }
                        if (checkResult == 2) {
                            AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_707));
                            AppUtil.buildResponseMapWithAlertKey(context, "44", "707", "A", context.getString(R.string.ERROR_MESSAGE_44_707), "P");
                            pinInput.setText("");
                            return true;
                        }
                    }
                    // The callback field is passed in, so processEasyPinChange stores the same
                    // object again.
                    processEasyPinChange(callBack, textView.getText().toString(), loginView, loginAkUrl);
                    return true;
                }
                return false;
            }
        });
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 6) {
                    Map<String, Object> result = new HashMap<>();
                    int checkResult = validatePin(editable.toString());
                    if (checkResult > 0) {
                        if (checkResult == 1) {
                            AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_706));
                            AppUtil.buildResponseMapWithAlertKey(context, "44", "706", "A", context.getString(R.string.ERROR_MESSAGE_44_706), "P");
                            pinInput.setText("");
                            return;
                        }
                        if (checkResult == 2) {
                            AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_707));
                            AppUtil.buildResponseMapWithAlertKey(context, "44", "707", "A", context.getString(R.string.ERROR_MESSAGE_44_707), "P");
                            pinInput.setText("");
                            return;
                        }
                    }
                    processEasyPinChange(callBack, editable.toString(), loginView, loginAkUrl);
                }
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Focus is set directly rather than posted, after show has run.
        pinInput.requestFocus();
        AppUtil.showKeyboard(context);
    }

    /**
     * PIN 변경 전 기존 PIN 인증
     *
     * @param callBack 콜백 인스턴스
     * @param pincode 기존 PIN
     * @param loginView 로그인 화면에서 호출 여부
     * @param loginAkUrl 회원엑세스URL
     */
    public void processEasyPinChange(CallBack callBack, String pincode, Boolean loginView, String loginAkUrl) {
        // Verifies the current PIN with CHECKAUTH before a change: success opens
        // showPincodeChgNewView with pinInput still holding that PIN, a wrong PIN up to FAILCOUNT
        // 5 clears the field for retry, a higher count removes PINUSER, G101 offers a reset and
        // anything else is reported.
        AppUtil.logMessage(loggingEnabled, "d", TAG, "processCtfEsyPinChg [callBack:" + callBack + "|mPincode:******|mLoginView:" + loginView + "|mLoginAkUrl:" + loginAkUrl + "]");

        this.result = new HashMap<>();
        // The argument replaces the stored callback, which the later change screens and
        // processPincodeChange use.
        this.callBack = callBack;

        try {
            JSONObject jsonDataOfTrans = new JSONObject();
            jsonDataOfTrans.put("ACMD", "CHECKAUTH");
            jsonDataOfTrans.put("PIN", pincode);
            jsonDataOfTrans.put("SSOINFO", CryptoUtil.encode(new JSONObject().put("ccoSiteNo", siteNo).toString()));

            AppUtil.logMessage(loggingEnabled, "d", TAG, "PIN번호 인증-FIDO 넘겨준 데이터:::" + maskPin(jsonDataOfTrans));

            // Uses the userManager initialised by startPinChange.
            String trdrMsgString = userManager.StonePASS(jsonDataOfTrans.toString());

            AppUtil.logMessage(loggingEnabled, "d", TAG, "PIN 변경 시 기존 PIN번호 인증-응답데이터:::" + trdrMsgString);
            if (!trdrMsgString.isEmpty()) {
                // Parses and stores the map in one step; a response without rspC is treated as
                // unusable and reported as 77/004.
                if ((this.result = JsonUtil.jsonToMap(trdrMsgString)).get("rspC") != null) {
                    this.result.put("rspMsgCn", CryptoUtil.decode(this.result.get("rspMsgCn").toString()));
                    if (this.result.get("rspC").equals("00")) {
                        showPincodeChgNewView(context, loginView, loginAkUrl);
                    } else if (this.result.get("ERRORCODE").equals("G110") && Integer.parseInt(this.result.get("FAILCOUNT").toString()) <= 5) {
                        AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_44_711), this.result.get("FAILCOUNT").toString()));
                        pinInput.setText("");
                        this.result = AppUtil.buildResponseMapWithAlertKey(context, "44", "711", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_711), this.result.get("FAILCOUNT").toString()), "P");
                    } else if (this.result.get("ERRORCODE").equals("G110") && Integer.parseInt(this.result.get("FAILCOUNT").toString()) > 5) {
                        // Closes the dialog and removes PINUSER; the callback gets 44/712, or
                        // 99/703 when removal fails.
                        closeDialog();

                        /** 5회 이상 실패하였을 경우에는 FIDO에 PIN 정보를 등록해지 */
                        boolean deRegisterFidoResult = userManager.SSConfirmDeregUser("PINUSER");
                        AppUtil.logMessage(loggingEnabled, "d", TAG, "PIN 변경 시 기존 PIN번호 초기화-앱저장소삭제:::" + deRegisterFidoResult);

                        if (!deRegisterFidoResult) {
                            AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_99_703), context.getString(R.string.str_error_saveinfo_delete)));
                            this.result = AppUtil.buildResponseMapWithAlert(context, "99", "703", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_703), context.getString(R.string.str_error_saveinfo_delete)));
                            this.callBack.sSoCallBack(this.result);
                            return;
                        }
                        AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_44_712)));
                        this.result = AppUtil.buildResponseMapWithAlert(context, "44", "712", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_712)));
                        this.callBack.sSoCallBack(this.result);
                    } else {
                        if ("G101".equals(this.result.get("ERRORCODE"))) {
                            final Dialog alertDialog = AppUtil.createDialog(context, context.getString(R.string.str_reset));
                            Button btnConfirm = (Button) alertDialog.findViewById(R.id.btn_confirm);
                            btnConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                    closeDialog();

                                    boolean deRegistFidoResult = userManager.SSConfirmDeregUser("PINUSER");
                                    AppUtil.logMessage(loggingEnabled, "d", TAG, "PIN 변경 시 기존 PIN번호 초기화-앱저장소삭제:::" + deRegistFidoResult);

                                    if (!deRegistFidoResult) {
                                        AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_99_703), context.getString(R.string.str_error_saveinfo_delete)));
                                        result = AppUtil.buildResponseMapWithAlert(context, "99", "703", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_703), context.getString(R.string.str_error_saveinfo_delete)));
                                        PincodeManager.this.callBack.sSoCallBack(result);
                                    }
                                }
                            });

                            // As in processPinAuthenticate, 00/005 is reported before the reset
                            // dialog is answered.
                            this.result = AppUtil.buildResponseMapWithAlert(context, "00", "005", "S", context.getString(R.string.SUCCESS_MESSAGE_00_005));
                            AppUtil.logMessage(loggingEnabled, "e", TAG, "processCtfEsyPinChg [Error:" + this.result + "]");
                            this.callBack.sSoCallBack(this.result);
                            return;
                        }
                        // Other failures close the dialog and pass the decoded response on.
                        closeDialog();
                        AppUtil.logMessage(loggingEnabled, "e", TAG, "processCtfEsyPinChg [Error:" + this.result + "]");
                        this.callBack.sSoCallBack(this.result);
                    }
                } else {
                    closeDialog();
                    AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_77_004));
                    this.result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "A", context.getString(R.string.ERROR_MESSAGE_77_004));
                    this.callBack.sSoCallBack(this.result);
                }
            } else {
                closeDialog();
                AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_77_004));
                this.result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "A", context.getString(R.string.ERROR_MESSAGE_77_004));
                this.callBack.sSoCallBack(this.result);
            }
        } catch (Exception e) {
            // Any exception in these steps ends with 99/703.
            closeDialog();
            AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_99_703), AppConstants.noticeMessageG));
            this.result = AppUtil.buildResponseMapWithAlert(context, "99", "703", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_703), AppConstants.noticeMessageG));
            this.callBack.sSoCallBack(this.result);
        }
    }

    /**
     *  간편인증 비밀번호 변경
     * @param pincode 현재 사용자 핀번호.
     * @param newPincode 새롭게 설정될 사용자 핀번호.
     */
    private void processPincodeChange(String pincode, String newPincode) {
        // Sends CHANGEPIN with the old and new PIN after initialising a new SDK manager with
        // fidoCtfUrl02 and confirming a PINUSER exists. Success shows a confirmation that delivers
        // the decoded response, a wrong PIN up to FAILCOUNT 5 clears the last field for retry, and
        // higher counts end with 44/712 without removing the registration.
        AppUtil.logMessage(loggingEnabled, "d", TAG, "processPincodeChange [mPincode:******|mNewPincode:******]");

        result = new HashMap<>();

        try {
            userManager = new SSUserManager();
            String initReq = "{\"USERREQUESTURL\":\"" + baseUrl + AppConstants.fidoCtfUrl02 + "\",\"LICKEY\":\"YOUR_LICENSE_KEY\"}";
            int initCode = userManager.SSInit(context, null, initReq);

            // A non-zero SSInit code closes the dialog and reports 44/703 with that code.
            if (initCode != 0) {
                closeDialog();
                AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_44_703), "FIDO", Integer.toString(initCode)));
                result = AppUtil.buildResponseMapWithAlert(context, "44", "703", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_703), "FIDO", Integer.toString(initCode)));
                callBack.sSoCallBack(result);
                return;
            }

            // With no PINUSER the dialog is dismissed and 44/705 is stored in result; this branch
            // makes no callback.
            if (AppUtil.isEmpty(userManager.SSCheckUser("PINUSER"))) {
                AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_44_705));
                result = AppUtil.buildResponseMapWithAlert(context, "44", "705", "E", context.getString(R.string.ERROR_MESSAGE_44_705));
                dismissDialog();
            } else {
                JSONObject jsonDataOfTrans = new JSONObject();
                jsonDataOfTrans.put("ACMD", "CHANGEPIN");
                jsonDataOfTrans.put("PIN", pincode);
                jsonDataOfTrans.put("NEWPIN", newPincode);
                jsonDataOfTrans.put("SSOINFO", CryptoUtil.encode(new JSONObject().put("ccoSiteNo", siteNo).toString()));

                // Both PIN and NEWPIN are masked in the logged copy.
                AppUtil.logMessage(loggingEnabled, "d", TAG, "PIN Change Request Data:::" + maskPin(jsonDataOfTrans));

                String trdrMsgString = userManager.StonePASS(jsonDataOfTrans.toString());

                if (AppUtil.isEmpty(trdrMsgString)) {
                    closeDialog();
                    AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_77_004));
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "A", context.getString(R.string.ERROR_MESSAGE_77_004));
                    callBack.sSoCallBack(result);
                    return;
                }

                AppUtil.logMessage(loggingEnabled, "d", TAG, "PIN Change Response Data:::" + trdrMsgString);
                result = JsonUtil.jsonToMap(trdrMsgString);
                if (AppUtil.isEmpty(result.get("rspMsgCn"))) {
                    closeDialog();
                    AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_77_004));
                    result = AppUtil.buildResponseMapWithAlert(context, "77", "004", "A", context.getString(R.string.ERROR_MESSAGE_77_004));
                    callBack.sSoCallBack(result);
                    return;
                }

                result.put("rspMsgCn", CryptoUtil.decode(result.get("rspMsgCn").toString()));

                // On "00" the success dialog's button dismisses both dialogs and delivers the
                // decoded CHANGEPIN response.
                if (result.get("rspC").equals("00")) {
                    AppUtil.toggleKeyboard(context);
                    final Dialog alertDialog = AppUtil.createDialog(context, context.getString(R.string.SUCCESS_MESSAGE_00_207));
                    Button btnConfirm = (Button) alertDialog.findViewById(R.id.btn_confirm);
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            dismissDialog();
                            dialog = null;
                            callBack.sSoCallBack(result);
                        }
                    });
                } else {
                    // A retry clears pinNewInput only; pinInput with the old PIN and
                    // pinConfirmInput with the new PIN keep their text, so retyping the
                    // confirmation sends the same pair again.
                    if ("G110".equals(result.get("ERRORCODE")) && Integer.parseInt(AppUtil.valueOrDefault(result.get("FAILCOUNT"), "0")) <= 5) {
                        AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_44_711), result.get("FAILCOUNT").toString()));
                        pinNewInput.setText("");
                        result = AppUtil.buildResponseMapWithAlertKey(context, "44", "711", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_711), result.get("FAILCOUNT").toString()), "P");
                        return;
                    }
                    // Unlike the authentication paths, a count above 5 here does not remove the
                    // PINUSER registration.
                    if ("G110".equals(result.get("ERRORCODE")) && Integer.parseInt(AppUtil.valueOrDefault(result.get("FAILCOUNT"), "0")) > 5) {
                        AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_44_712)));
                        closeDialog();
                        result = AppUtil.buildResponseMapWithAlert(context, "44", "712", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_712)));
                        callBack.sSoCallBack(result);
                        return;
                    }
                    // Other failures close the dialog and report the decoded response.
                    closeDialog();
                    AppUtil.logMessage(loggingEnabled, "e", TAG, "processPincodeChange [Error:" + result + "]");
                    callBack.sSoCallBack(result);
                }
            }
        } catch (Exception e) {
            closeDialog();
            AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_99_703), AppConstants.noticeMessageG));
            result = AppUtil.buildResponseMapWithAlert(context, "99", "703", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_703), AppConstants.noticeMessageG));
            callBack.sSoCallBack(result);
        }
    }

    /**
     *  PIN 해지 전 사용자 인증
     */
    public void processEasyPinDeregister(String pincode) {
        // Verifies the PIN with CHECKAUTH on the userManager from checkFingerPrintLogin before
        // processPincodeDeregist sends DELUSER. Its maps are local, so the result field is left
        // unchanged when verification fails.
        AppUtil.logMessage(loggingEnabled, "d", TAG, "processCtfEsyPinDereg [mPincode:******]");

        new HashMap<String, Object>();

        try {
            JSONObject jsonDataOfTrans = new JSONObject();
            jsonDataOfTrans.put("ACMD", "CHECKAUTH");
            jsonDataOfTrans.put("PIN", pincode);
            jsonDataOfTrans.put("SSOINFO", CryptoUtil.encode(new JSONObject().put("ccoSiteNo", siteNo).toString()));

            AppUtil.logMessage(loggingEnabled, "d", TAG, "PIN 해지 사용자 인증-FIDO 넘겨준 데이터:::" + maskPin(jsonDataOfTrans));

            String trdrMsgString = userManager.StonePASS(jsonDataOfTrans.toString());
            // An empty response or one without rspMsgCn closes the dialog with 77/004.
            if (AppUtil.isEmpty(trdrMsgString)) {
                closeDialog();
                AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_77_004));
                Map<String, Object> errorMap = AppUtil.buildResponseMapWithAlert(context, "77", "004", "A", context.getString(R.string.ERROR_MESSAGE_77_004));
                callBack.sSoCallBack(errorMap);
                return;
            }
            AppUtil.logMessage(loggingEnabled, "d", TAG, "PIN 해지 시 사용자 인증-응답데이터:::" + trdrMsgString);

            Map<String, Object> fidoAuthResponse = JsonUtil.jsonToMap(trdrMsgString);
            if (AppUtil.isEmpty(fidoAuthResponse.get("rspMsgCn"))) {
                closeDialog();
                AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_77_004));
                Map<String, Object> errorMap = AppUtil.buildResponseMapWithAlert(context, "77", "004", "A", context.getString(R.string.ERROR_MESSAGE_77_004));
                callBack.sSoCallBack(errorMap);
                return;
            }

            fidoAuthResponse.put("rspMsgCn", CryptoUtil.decode(fidoAuthResponse.get("rspMsgCn").toString()));

            // Passes the same PIN on, since DELUSER needs it as well.
            if (fidoAuthResponse.get("rspC").equals("00")) {
                processPincodeDeregist(pincode);
            } else {
                // FAILCOUNT up to 5 clears the field and leaves the dialog open; the alert map is
                // built but not reported.
                if (fidoAuthResponse.get("ERRORCODE").equals("G110") && Integer.parseInt(fidoAuthResponse.get("FAILCOUNT").toString()) <= 5) {
                    AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_44_711), fidoAuthResponse.get("FAILCOUNT").toString()));
                    AppUtil.buildResponseMapWithAlertKey(context, "44", "711", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_711), fidoAuthResponse.get("FAILCOUNT").toString()), "P");
                    pinInput.setText("");
                    return;
                }
                // A count above 5 removes PINUSER and reports 44/712, or 99/704 when removal
                // fails.
                if (fidoAuthResponse.get("ERRORCODE").equals("G110") && Integer.parseInt(fidoAuthResponse.get("FAILCOUNT").toString()) > 5) {
                    closeDialog();

                    // 5회 이상 실패하였을 경우에는 FIDO에 PIN 정보를 등록해지
                    boolean deRegistFidoResult = userManager.SSConfirmDeregUser("PINUSER");
                    AppUtil.logMessage(loggingEnabled, "d", TAG, "PIN 해지 시 PIN 등록 초기화-앱저장소삭제:::" + deRegistFidoResult);

                    if (!deRegistFidoResult) {
                        AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_99_704), context.getString(R.string.str_pin), context.getString(R.string.str_error_saveinfo_delete)));
                        Map<String, Object> errorMap = AppUtil.buildResponseMapWithAlertKey(context, "99", "704", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_704), context.getString(R.string.str_pin), context.getString(R.string.str_error_saveinfo_delete)), "P");
                        callBack.sSoCallBack(errorMap);
                        return;
                    }
                    AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_44_712)));
                    Map<String, Object> errorMap = AppUtil.buildResponseMapWithAlert(context, "44", "712", "A", String.format(context.getString(R.string.ERROR_MESSAGE_44_712)));
                    callBack.sSoCallBack(errorMap);
                } else {
                    // Other errors, including G101, pass the decoded response through after
                    // closing the dialog.
                    closeDialog();
                    AppUtil.logMessage(loggingEnabled, "e", TAG, "processPincodeChange [Error:" + fidoAuthResponse + "]");
                    callBack.sSoCallBack(fidoAuthResponse);
                }
            }
        } catch (Exception e) {
            // Any exception in these steps ends with 99/704.
            closeDialog();
            AppUtil.logMessage(loggingEnabled, "e", TAG, String.format(context.getString(R.string.ERROR_MESSAGE_99_704), "PIN", AppConstants.noticeMessageG));
            Map<String, Object> errorMap = AppUtil.buildResponseMapWithAlert(context, "99", "704", "A", String.format(context.getString(R.string.ERROR_MESSAGE_99_704), "PIN", AppConstants.noticeMessageG));
            callBack.sSoCallBack(errorMap);
        }
    }

    /**
     *  PIN 로그인 등록 여부 확인
     * @return esyLgnRgYn 이 포함된 결과 Map
     */
    public Map<String, Object> isPinLoginRegistered() {
        // Reports esyLgnRgYn "Y" only when the device has a PINUSER and the server's fidoCtfInf
        // equals that user ID. An SDK init failure, a server error or a mismatch removes the
        // device registration through initEasyLoginInfo and reports "N"; missing configuration
        // returns a 44/002 map without esyLgnRgYn, which callers comparing with "Y" treat as not
        // registered.
        result = new HashMap<>();
        if (AppUtil.isEmpty(context)) {
            return result = AppUtil.buildResponseMap("44", "002", "E", AppConstants.noticeMessageB);
        }
        if (AppUtil.isEmpty(baseUrl)) {
            return result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "통합회원제도메인"));
        }
        if (AppUtil.isEmpty(siteNo)) {
            return result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "제휴사사이트번호"));
        }
        // The access token is required here because checkFidoCtfInf sends it; validateInputs does
        // not check it.
        if (AppUtil.isEmpty(accessToken)) {
            return result = AppUtil.buildResponseMapWithAlert(context, "44", "002", "E", String.format(context.getString(R.string.ERROR_MESSAGE_44_002), "접근토큰"));
        }
        userManager = new SSUserManager();
        // SSInit here uses baseUrl alone as the request URL.
        String initReq = "{\"USERREQUESTURL\":\"" + baseUrl + "\",\"LICKEY\":\"YOUR_LICENSE_KEY\"}";
        if (userManager.SSInit(context, null, initReq) != 0) {
            return initEasyLoginInfo();
        }
        String fidoUserId = userManager.SSCheckUser("PINUSER");
        AppUtil.logMessage(loggingEnabled, "d", TAG, "isPinLoginRegistered [mFidoUserID:" + fidoUserId);
        // With no device registration the answer is "N" without asking the server or removing
        // anything.
        if (AppUtil.isEmpty(fidoUserId)) {
            result = new HashMap<>();
            result.put("esyLgnRgYn", "N");
            result.putAll(AppUtil.buildResponseMap("00", "000", "S", AppConstants.noticeMessageA));
            return result;
        }
        result = checkFidoCtfInf();
        AppUtil.logMessage(loggingEnabled, "d", TAG, "checkFidoCtfInf Response Data:" + result);
        // A response with rspClac "E", whether from the server or built by checkFidoCtfInf on a
        // local failure, clears the registration.
        if ("E".equals(result.get("rspClac"))) {
            return initEasyLoginInfo();
        }
        // With device user "U1" and server fidoCtfInf "U1" the answer is "Y"; "U2" or a missing
        // value falls through to initEasyLoginInfo.
        AppUtil.logMessage(loggingEnabled, "d", TAG, "isPinLoginRegistered [fidoCtfInf:" + result.get("fidoCtfInf"));
        /** 서버의 인증정보와 단말에 등록된 사용자가 같을 때만 등록 상태 */
        if (fidoUserId.equals(result.get("fidoCtfInf"))) {
            result = new HashMap<>();
            result.put("esyLgnRgYn", "Y");
            result.putAll(AppUtil.buildResponseMap("00", "000", "S", AppConstants.noticeMessageA));
            return result;
        }
        return initEasyLoginInfo();
    }

    /**
     *  로그인 응답 코드에 따라 후처리 화면을 브라우저로 연다
     */
    public Map<String, Object> loginAfterProcess(Map<String, Object> rtnData, String ccoDlyMsg) {
        // Decides from rspC and rspDtc whether a login needs a follow-up web page, then builds a
        // signed JWT with the original response and return URL and opens it in the browser. It
        // returns an empty map when nothing was needed or the browser opened, and an error map
        // otherwise.
        AppUtil.logMessage(loggingEnabled, "d", TAG, "callLoginAftPc [rtnData:" + rtnData + "|ccoDlyMsg" + ccoDlyMsg + "]");

        try {
            HashMap<String, Object> resultData = new HashMap<>();
            Boolean needsAfterProcess = false;
            Map<String, Object> dataMap = new HashMap<>();

            // The success codes 00/401 and 00/403 need follow-up only when their exposure flag is
            // "Y", and they forward the access token; the listed 44 codes need it unconditionally.
            // Example: rspC "44" with rspDtc "410" qualifies, while "00"/"401" with
            // pswdChCmpExpsYn "N" does not.
            if (rtnData.get("rspC").equals("00") && rtnData.get("rspDtc").equals("401") && "Y".equals(rtnData.get("pswdChCmpExpsYn"))) {
                dataMap.put("acesTkn", rtnData.get("acesTkn"));
                needsAfterProcess = true;
            }
            if (rtnData.get("rspC").equals("00") && rtnData.get("rspDtc").equals("403") && "Y".equals(rtnData.get("choPrvAgCmpExpsYn"))) {
                dataMap.put("acesTkn", rtnData.get("acesTkn"));
                needsAfterProcess = true;
            }
            if (rtnData.get("rspC").equals("44") && rtnData.get("rspDtc").equals("405")) {
                needsAfterProcess = true;
            }
            if (rtnData.get("rspC").equals("44") && (rtnData.get("rspDtc").equals("404") || rtnData.get("rspDtc").equals("410") || rtnData.get("rspDtc").equals("414"))) {
                needsAfterProcess = true;
            }
            if (rtnData.get("rspC").equals("44") && (rtnData.get("rspDtc").equals("406") || rtnData.get("rspDtc").equals("407") || rtnData.get("rspDtc").equals("408"))) {
                needsAfterProcess = true;
            }
            if (rtnData.get("rspC").equals("44") && (rtnData.get("rspDtc").equals("419") || rtnData.get("rspDtc").equals("420"))) {
                needsAfterProcess = true;
            }

            if (needsAfterProcess) {
                // The page URL comes from urlByErrorCode keyed "URL_LOGIN_" + rspC + "_" + rspDtc,
                // e.g. URL_LOGIN_44_405; a code with no entry throws and is reported as 99/999 by
                // the catch.
                String loginAfterUrl = AppConstants.urlByErrorCode.get("URL_LOGIN_" + rtnData.get("rspC") + "_" + rtnData.get("rspDtc")).toString();

                String randomKeyStr = CryptoUtil.createNonce();
                String secretKeyStr = CryptoUtil.deriveKey(randomKeyStr);
                if (AppUtil.isEmpty(secretKeyStr)) {
                    AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_77_021));
                    return AppUtil.buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
                }

                // The whole login response travels as JSON in bfSrnPmt, with the return URL to be
                // called by GET.
                dataMap.put("bfSrnPmt", JsonUtil.mapToJson(rtnData));
                dataMap.put("rturUrl", returnUrl);
                dataMap.put("rturUrlCaloMethd", "GET");
                dataMap.put("urEvnmtDc", "1");
                dataMap.put("opMd", "2");
                dataMap.put("langCode", langCode);
                // The daily message is added only when non-empty.
                if (!AppUtil.isEmpty(ccoDlyMsg)) {
                    dataMap.put("ccoDlyMsg", ccoDlyMsg);
                }

                AppUtil.logMessage(loggingEnabled, "d", TAG, "login after process:reqUrl:::" + loginAfterUrl + " |payload:::" + dataMap);
                String jwt = CryptoUtil.createJwt(this.context, randomKeyStr, secretKeyStr, secretKeyStr, siteNo, dataMap);
                if (AppUtil.isEmpty(jwt)) {
                    AppUtil.logMessage(loggingEnabled, "e", TAG, context.getString(R.string.ERROR_MESSAGE_77_021));
                    return AppUtil.buildResponseMapWithAlert(context, "77", "021", "E", context.getString(R.string.ERROR_MESSAGE_77_021));
                }

                // The JWT is passed to openBrowser under the name "jwt" with baseUrl joined to the
                // page path; a false return gives 99/999.
                if (!AppUtil.openBrowser(context, baseUrl + loginAfterUrl, "jwt", jwt)) {
                    AppUtil.logMessage(loggingEnabled, "e", TAG, AppConstants.noticeMessageG);
                    return AppUtil.buildResponseMapWithAlert(context, "99", "999", "E", AppConstants.noticeMessageG);
                }
            }

            // An empty map, which processPinAuthenticate treats as needing no further callback.
            return resultData;
        } catch (Exception e) {
            AppUtil.logMessage(loggingEnabled, "e", TAG, AppConstants.noticeMessageG);
            // Any exception, such as a missing rspC or rspDtc, gives 99/999.
            return AppUtil.buildResponseMapWithAlert(context, "99", "999", "E", AppConstants.noticeMessageG);
        }
    }
}
