package com.lorroza.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import com.teltevio.stonepass.libstonepass_sdk.SSUserManager;
import config.AppConst;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kr.co.garletia.StartTest;
import kr.co.garletia.host.AndroidKeyStoreProvider;
import kr.co.garletia.host.AppHost;
import kr.co.garletia.host.login.LoginServer;
import kr.co.garletia.host.login.ShadowNDKInterface;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * The login SDK's calls as the app makes them, against the sign-in service's stand-in over HTTPS
 * and the FIDO engine's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSdkTest {

    private static final String SITE_NO = AppConst.getLpointCcoSiteNo();
    private static final String RETURN_URL = "k7://";

    private AppHost host;
    private LoginServer server;
    private LoginServer.Member member;
    private Activity activity;

    @Before
    public void setUp() {
        host = new AppHost();
        host.prepareDevice();
        server = host.login;
        member = server.addMember("garletia01", "pass1234!", "홍길동");
        Settings.Global.putInt(host.application().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void idAndPasswordLoginReturnsTheServiceTokensAndAnEmptyIdIsRefusedBeforeAnyCall() {
        Map<String, Object> reply = passwordLogin("garletia01", "pass1234!");

        assertEquals("00", reply.get("rspC"));
        assertTrue(reply.get("ssoTkn").toString().length() > 0);
        assertEquals(reply.get("ssoTkn"), storedSsoToken());

        int calls = server.requests.size();
        Map<String, Object> refused = passwordLogin("", "pass1234!");
        assertEquals("44", refused.get("rspC"));
        assertEquals("002", refused.get("rspDtc"));
        assertEquals(calls, server.requests.size());

        Map<String, Object> wrong = passwordLogin("garletia01", "wrong-pass");
        assertEquals("405", wrong.get("rspDtc"));
        assertEquals("", storedSsoToken());
    }

    @Test
    public void logoutEndsTheAccessTokenAndRemovesTheStoredSsoToken() {
        String acesTkn = passwordLogin("garletia01", "pass1234!").get("acesTkn").toString();
        assertTrue(storedSsoToken().length() > 0);

        assertEquals("00", library(acesTkn).logout().get("rspC"));
        assertEquals("", storedSsoToken());
        assertEquals("426", library(acesTkn).logout().get("rspDtc"));
    }

    @Test
    public void withoutALicenceThePinFingerprintAndUafEnginesStopAtTheirStart() {
        // the app as started, with no test's call letting the licence through
        StartTest.notAFirstRun();
        activity = host.launch();
        String acesTkn = passwordLogin("garletia01", "pass1234!").get("acesTkn").toString();
        int calls = server.requests.size();
        List<Map<String, Object>> results = new ArrayList<>();

        openSsoWebView(results).showFidoInput("0", "0", registrationData(acesTkn), "onEasyPin");
        library(null).callEasyLogin(AppConstants.easyPinUrl0102, "0", results::add, "1", "", "N");
        library(null).callEasyLogin(AppConstants.fidoLoginUrl01, "1", results::add, "1", "", "N");
        for (Map<String, Object> result : results) {
            assertEquals("44", result.get("rspC"));
            assertEquals("701", result.get("rspDtc"));
        }
        assertEquals(3, results.size());
        assertEquals(ShadowNDKInterface.LICENCE_REFUSED, new SSUserManager().SSInit(activity, null, "{\"LICKEY\":\"YOUR_LICENSE_KEY\"}"));
        assertEquals(calls, server.requests.size());
    }

    @Test
    public void pinRegisteredThroughTheBridgeLogsInWithTheRightPinOnlyAndIsRemovedAfterSixFailures() {
        ShadowNDKInterface.letSSInitThroughForThisTest();
        String acesTkn = passwordLogin("garletia01", "pass1234!").get("acesTkn").toString();
        List<Map<String, Object>> page = new ArrayList<>();
        SsoJavascriptInterface bridge = openSsoWebView(page);

        bridge.showFidoInput("0", "0", registrationData(acesTkn), "onEasyPin");
        Dialog registration = ShadowDialog.getLatestDialog();
        type(registration, "135790");
        type(registration, "135790");
        confirm(ShadowDialog.getLatestDialog());
        assertEquals("00", page.get(0).get("rspC"));

        List<Map<String, Object>> logins = new ArrayList<>();
        library(null).callEasyLogin(AppConstants.easyPinUrl0102, "0", logins::add, "1", "", "N");
        Dialog pinScreen = ShadowDialog.getLatestDialog();
        type(pinScreen, "246801");
        assertTrue(logins.isEmpty());
        confirm(ShadowDialog.getLatestDialog());

        type(pinScreen, "135790");
        assertEquals("00", logins.get(0).get("rspC"));
        assertEquals(logins.get(0).get("ssoTkn"), storedSsoToken());

        // Five failures are let through; the sixth removes the registration.
        List<Map<String, Object>> locked = new ArrayList<>();
        library(null).callEasyLogin(AppConstants.easyPinUrl0102, "0", locked::add, "1", "", "N");
        Dialog again = ShadowDialog.getLatestDialog();
        for (int attempt = 1; attempt <= 5; attempt++) type(again, "246801");
        assertTrue(locked.isEmpty());
        type(again, "246801");
        assertEquals("712", locked.get(0).get("rspDtc"));
        library(null).callEasyLogin(AppConstants.easyPinUrl0102, "0", locked::add, "1", "", "N");
        assertEquals("705", locked.get(1).get("rspDtc"));
    }

    @Test
    public void fingerprintRegisteredLogsInCertifiesAndDeregisters() {
        ShadowNDKInterface.letSSInitThroughForThisTest();
        ShadowFingerprintManager sensor = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(host.application()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        String acesTkn = passwordLogin("garletia01", "pass1234!").get("acesTkn").toString();

        List<Map<String, Object>> page = new ArrayList<>();
        openSsoWebView(page).showFidoInput("1", "0", registrationData(acesTkn), "onFido");
        touch(sensor);
        confirm(ShadowDialog.getLatestDialog());
        assertEquals("00", page.get(0).get("rspC"));

        List<Map<String, Object>> logins = new ArrayList<>();
        library(null).callEasyLogin(AppConstants.fidoLoginUrl01, "1", logins::add, "1", "", "N");
        touch(sensor);
        assertEquals("00", logins.get(0).get("rspC"));
        assertEquals(logins.get(0).get("ssoTkn"), storedSsoToken());

        List<Map<String, Object>> certified = new ArrayList<>();
        library(acesTkn).callFidoCtf("/biz/manage/fidoCtf_01_001", "1", "", certified::add);
        touch(sensor);
        assertEquals("00", certified.get(0).get("rspC"));

        List<Map<String, Object>> deregistered = new ArrayList<>();
        FidoFingerprintAuth fido = new FidoFingerprintAuth(activity, AppConst.getSsoAppKey(), SITE_NO, acesTkn, RETURN_URL, "ko", false, false);
        fido.processFingerPrintDereg(AppConstants.mgFidoUrl03, deregistered::add);
        confirm(ShadowDialog.getLatestDialog());
        touch(sensor);
        assertEquals("00", deregistered.get(0).get("rspC"));
        assertTrue(server.registrations.isEmpty());
        assertEquals("N", fido.isFidoLoginRegistered().get("esyLgnRgYn"));
    }

    @Test
    public void aFingerprintKeyThatCannotBeMadeEndsTheRequestWithItsFailureAlone() {
        ShadowNDKInterface.letSSInitThroughForThisTest();
        ShadowFingerprintManager sensor = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(host.application()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        SSUserManager manager = new SSUserManager();
        assertEquals(0, manager.SSInit(activity, null, "{}"));
        List<String> answers = new ArrayList<>();
        Security.removeProvider("AndroidKeyStore");
        try {
            manager.setFidoListener(new SSUserManager.SSFidoListener() {
                @Override
                public void authenticationFailed(int resultCode, String message) {
                    answers.add("failed " + resultCode);
                }

                @Override
                public void authenticationSucceeded(String result) {
                    answers.add(result);
                }
            }, activity, "garletia01", "FINGERPRINT", null, "FINGERPRINT");
        } finally {
            AndroidKeyStoreProvider.install();
        }
        assertEquals(List.of("failed 255"), answers);
        assertThrows("the sensor is not listening", IllegalStateException.class, sensor::authenticationSucceeds);
    }

    @Test
    public void ssoWebViewOpensAndItsBridgeSavesAndReadsBackAToken() {
        List<Map<String, Object>> page = new ArrayList<>();
        SsoJavascriptInterface bridge = openSsoWebView(page);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        assertTrue(bridge.saveSsoTkn("sso-token-1"));
        assertEquals("sso-token-1", bridge.getSsoTkn());
        assertTrue(bridge.removeSsoTkn());
        assertEquals("", bridge.getSsoTkn());

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        assertEquals("005", page.get(0).get("rspDtc"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private SsoAppLibrary library(String acesTkn) {
        return new SsoAppLibrary(activity, AppConst.getSsoAppKey(), SITE_NO, acesTkn, RETURN_URL, "ko");
    }

    private Map<String, Object> passwordLogin(String onlId, String password) {
        Map<String, Object> data = new HashMap<>();
        data.put("onlId", onlId);
        data.put("cstPswd", password);
        return library(null).loginByType(AppConstants.easyPinUrl0101, data, null, null, "1");
    }

    /** The page's data for showFidoInput: the member's FIDO ids as the service gives them. */
    private String registrationData(String acesTkn) {
        Map<String, Object> data = new HashMap<>();
        data.put("domain", AppConst.getSsoAppKey());
        data.put("ccoSiteNo", SITE_NO);
        data.put("acesTkn", acesTkn);
        data.put("fidoSysId", member.fidoSysId);
        data.put("fidoCtfInf", member.fidoCtfInf);
        return JsonUtil.mapToJson(data);
    }

    private SsoJavascriptInterface openSsoWebView(List<Map<String, Object>> page) {
        SsoWebViewDialog.showSsoWebView(activity, AppConst.getSsoAppKey() + AppConstants.esyRegUrl, "jwt", page::add, RETURN_URL, false);
        WebView webView = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        return (SsoJavascriptInterface) shadowOf(webView).getJavascriptInterface("ssoJsItf");
    }

    private String storedSsoToken() {
        return activity.getSharedPreferences("sso_shrdprf", Context.MODE_PRIVATE).getString("ssoTkn", "");
    }

    private static void type(Dialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.edit_pin)).setText(pin);
        idle();
    }

    private static void confirm(Dialog alert) {
        alert.findViewById(R.id.btn_confirm).performClick();
        idle();
    }

    private static void touch(ShadowFingerprintManager sensor) {
        sensor.authenticationSucceeds();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
