/*
 * Registers the device with the server and applies the configuration the server returns.
 * requestDeviceCert may start a location fetch, then hands the work to a DeviceCertThread. That
 * thread resets data for a changed user, ensures a UUID, obtains a Firebase token when none is
 * stored, and posts deviceCert.m with the body from buildRequestBody. On result code "000" the
 * certification status is marked complete, and applyConfig stores the server settings, stops
 * MQTTService for several server flags, flushes queued read and click reports and may send the
 * daily log. The caller's callback gets each response after that processing.
 */
package app.push.device;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.valtarel.sdk.push.mqtt.MQTTService;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import apms.ApmsLog;
import apms.ApmsProperties;
import apms.ApmsSettings;
import apms.ApmsStore;
import apms.DateUtils;
import apms.DeviceInfo;
import apms.PrefsHelper;
import apms.StringUtil;
import api.ApiClient;
import model.DeviceRequestBody;

/**
 * 디바이스 인증 요청 처리 클래스.
 * 단말 등록, 위치 정보 수집, 디바이스 정보 전송,
 * 푸시 토큰 수신 모두를 처리한다.
 */
public class DeviceCertRequest extends BaseRequest {

    public DeviceCertRequest(Context context) {
        super(context);
    }

    /**
     * Reads every value from stored settings at call time, so a push token saved just before the
     * call is included. Returns null if a JSONException occurs.
     */
    public JSONObject buildRequestBody(JSONObject userData) {
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("appKey", ApmsSettings.getAppKey(context));
            jsonParams.put("uuid", ApmsSettings.getUniqueId(context));
            jsonParams.put("pushToken", ApmsSettings.getRegistrationIdValue(context));
            jsonParams.put("custId", ApmsSettings.getCustId(context));
            jsonParams.put("appVer", DeviceInfo.getAppVersion(context));
            jsonParams.put("sdkVer", "2.4.6");
            jsonParams.put("os", "A");
            jsonParams.put("osVer", DeviceInfo.getOsVersion());
            jsonParams.put("device", DeviceInfo.getDeviceModel());
            jsonParams.put("sessCnt", "1");

            // loginCheck is "Y" only when a customer id is stored and loginChecker matches it.
            // That case also writes a login-check row with the current timestamp, so every call to
            // this builder can add a row.
            if (!StringUtil.isEmpty(ApmsSettings.getCustId(context))) {
                if (loginChecker.isLoginCheckMatch(ApmsSettings.getCustId(context))) {
                    jsonParams.put("loginCheck", "Y");
                    DeviceRequestBody body = new DeviceRequestBody();
                    body.custId = ApmsSettings.getCustId(context);
                    body.date = DateUtils.getCurrentTimestamp();
                    loginChecker.insertLoginCheck(body);
                } else {
                    jsonParams.put("loginCheck", "N");
                }
            } else {
                jsonParams.put("loginCheck", "N");
            }

            // userData is attached only when given; a null argument leaves the key out of the
            // body.
            if (userData != null) {
                jsonParams.put("userData", userData);
            }
            return jsonParams;
        }
        catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void requestDeviceCert(JSONObject userData, ApiClient.ResponseCallback callback) {
        ApmsLog.logDebug("lat DeviceCert:request");
        // location
        if ("Y".equals(ApmsProperties.getProperty(context, "use_location"))) {
            new LocationHelper(context).requestLocation();
        }

        // devicecert
        DeviceCertThread thread = new DeviceCertThread("DeviceCert:request", callback);
        // createHandler must run before postRequest, because handler stays null until then. The
        // constructor has already started the thread, so getLooper is available.
        thread.createHandler();
        thread.postRequest(userData);
    }

    /**
     * Returns false as soon as any getString finds a required key missing or any other exception
     * occurs. Settings written before that point stay stored, and later steps such as report
     * flushing and the daily log are skipped.
     */
    private boolean applyConfig(JSONObject result) {
        try {
            // appUserId, encKey, etqStart, etqEnd, both collect-log flags, msgFlag, notiFlag and
            // mktFlag are required keys. privateFlag is also required when the MQTT flag is "Y".
            ApmsSettings.setUserId(context, result.getString("appUserId"));
            ApmsSettings.setEncKey(context, result.getString("encKey"));

            // appDeny, license, sdkHalt and trackable are optional; each is stored only when the
            // server sends it.
            if (result.has("appDeny")) {
                ApmsSettings.setDenyFlag(context, result.getString("appDeny"));
                if ("Y".equals(result.getString("appDeny"))) {
                    context.stopService(new Intent(context, MQTTService.class));
                }
            }

            if (result.has("license")) {
                ApmsSettings.setLicenseFlag(context, result.getString("license"));
                // License values "E" and "P" both stop MQTTService, while "A" clears the stored
                // license_yesterday value.
                if ("E".equals(ApmsSettings.getLicenseFlagValue(context))) {
                    context.stopService(new Intent(context, MQTTService.class));
                } else if ("P".equals(ApmsSettings.getLicenseFlagValue(context))) {
                    context.stopService(new Intent(context, MQTTService.class));
                } else if ("A".equals(ApmsSettings.getLicenseFlagValue(context))) {
                    ApmsStore.setConfigValue(context, "license_yesterday", "");
                }
            }

            if (result.has("sdkHalt")) {
                ApmsSettings.setSdkLockFlag(context, result.getString("sdkHalt"));
                if ("Y".equals(ApmsSettings.getSdkLockFlag(context))) {
                    context.stopService(new Intent(context, MQTTService.class));
                }
            }

            if (result.has("trackable")) {
                ApmsSettings.setTrackFlag(context, result.getString("trackable"));
            }

            String etqStart = result.getString("etqStart");
            String etqEnd = result.getString("etqEnd");
            ApmsStore.setConfigValue(context, "etq_start", etqStart);
            ApmsStore.setConfigValue(context, "etq_end", etqEnd);
            // collect log flag
            ApmsStore.setConfigValue(context, "api_log_flag", result.getString("collectApiLogFlag"));
            ApmsStore.setConfigValue(context, "private_log_flag", result.getString("collectPrivateLogFlag"));
            // The current customer id is recorded here so that handleDeviceCert can detect a
            // different user on the next request.
            if (!StringUtil.isEmpty(ApmsSettings.getCustId(context))) {
                ApmsStore.setConfigValue(context, "logined_cust_id", ApmsSettings.getCustId(context));
            }

            String msgFlag = result.getString("msgFlag");
            String notiFlag = result.getString("notiFlag");
            String mktFlag = result.getString("mktFlag");
            // A server flag fills a local flag only when the local one is empty, so a value the
            // user already has is kept.
            if (StringUtil.isEmpty(ApmsStore.getConfigValue(context, "msg_flag"))) {
                ApmsStore.setConfigValue(context, "msg_flag", msgFlag);
            }
            if (StringUtil.isEmpty(ApmsStore.getConfigValue(context, "noti_flag"))) {
                ApmsStore.setConfigValue(context, "noti_flag", notiFlag);
            }
            if (StringUtil.isEmpty(ApmsStore.getConfigValue(context, "mkt_flag"))) {
                ApmsStore.setConfigValue(context, "mkt_flag", mktFlag);
            }
            // When a kept local flag differs from the server value, the local values are sent to
            // FlagSyncRequest, along with the etq window, so the server takes them.
            if (!ApmsStore.getConfigValue(context, "msg_flag").equals(msgFlag)
                    || !ApmsStore.getConfigValue(context, "noti_flag").equals(notiFlag)
                    || !ApmsStore.getConfigValue(context, "mkt_flag").equals(mktFlag)) {
                new FlagSyncRequest(context).sendSettings(ApmsStore.getConfigValue(context, "msg_flag"),
                        ApmsStore.getConfigValue(context, "noti_flag"), ApmsStore.getConfigValue(context, "mkt_flag"),
                        etqStart, etqEnd, null);
            }

            // Queued read reports are flushed on each successful certification, and read_list is
            // emptied only after the server answers "000".
            final JSONArray readArray = ApmsSettings.getPrefJsonArray(context, "read_list");
            ReadReportRequest readReportRequest;
            if (readArray.length() > 0) {
                readReportRequest = new ReadReportRequest(context);
                readReportRequest.sendReadReport(readArray, new ApiClient.ResponseCallback() {

                    @Override
                    public void onResponse(String code, JSONObject response) {
                        if ("000".equals(code)) {
                            new PrefsHelper(context).putString("read_list", "");
                        }
                        // On code "104" the same array is changed in place: plain string entries
                        // become objects through buildWorkdayMessage. The array is then sent once
                        // more, and no further retry follows.
                        if ("104".equals(code)) {
                            for (int i = 0; i < readArray.length(); i++) {
                                try {
                                    if (!(readArray.get(i) instanceof JSONObject)) {
                                        readArray.put(i, ApmsSettings.buildWorkdayMessage(readArray.getString(i)));
                                    }
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            ReadReportRequest retryRequest = new ReadReportRequest(context);
                            retryRequest.sendReadReport(readArray, new ApiClient.ResponseCallback() {

                                @Override
                                public void onResponse(String code, JSONObject response) {
                                    if ("000".equals(code)) {
                                        new PrefsHelper(context).putString("read_list", "");
                                    }
                                }
                            });
                        }

                    }
                });
            } else {
                ApmsLog.logDebug("readArray is null");
            }

            // Queued click reports are flushed the same way; click_list is cleared only on "000",
            // so any other code leaves the queue for the next certification.
            final JSONArray clickArray = ApmsSettings.getPrefJsonArray(context, "click_list");
            if (clickArray.length() > 0) {
                ReadClickRequest clickRequest = new ReadClickRequest(context);
                clickRequest.sendClickReport(clickArray, new ApiClient.ResponseCallback() {

                    @Override
                    public void onResponse(String code, JSONObject response) {
                        if ("000".equals(code)) {
                            new PrefsHelper(context).putString("click_list", "");
                        }
                    }
                });
            } else {
                ApmsLog.logDebug("clickArray is null");
            }

            // The private-connection settings are read only when the MQTT flag is "Y". A
            // privateFlag other than "Y" stops MQTTService.
            if ("Y".equals(ApmsSettings.getMqttFlag(context))) {
                String privateFlag = result.getString("privateFlag");
                ApmsStore.setConfigValue(context, "private_flag", privateFlag);
                if ("Y".equals(privateFlag)) {
                    String privateProtocol = result.getString("privateProtocol");
                    try {
                        // A malformed server URL throws URISyntaxException, which only the outer
                        // catch handles, so applyConfig then returns false.
                        URI serverUri = new URI(ApmsSettings.getMqttServerUrl(context));

                        String protocol = "";
                        // "T" maps to "tcp" and "S" to "ssl"; any other value leaves an empty
                        // string, which does not equal a non-null scheme. For example, "S" against
                        // a stored URL with scheme "tcp" gives "ssl", so the service is stopped.
                        if (privateProtocol.equals("T")) {
                            protocol = privateProtocol.toLowerCase() + "cp";
                        }
                        else if (privateProtocol.equals("S")) {
                            protocol = privateProtocol.toLowerCase() + "sl";
                        }

                        // 서버에서 받은 프로토콜이 MQTT 서버 주소의 스킴과 다르면 MQTT 서비스를 중지한다.
                        if (!serverUri.getScheme().equals(protocol)) {
                            // Both branches store the protocol; the branches differ only in
                            // stopping MQTTService.
                            ApmsStore.setConfigValue(context, "private_protocol", privateProtocol);
                            context.stopService(new Intent(context, MQTTService.class));
                        } else {
                            ApmsStore.setConfigValue(context, "private_protocol", privateProtocol);
                        }
                    }
                    catch (NullPointerException npe) {
                        ApmsStore.setConfigValue(context, "private_protocol", privateProtocol);
                    }
                    ApmsLog.logVerbose("Device build version: " + Build.VERSION.SDK_INT
                            + ", Release version: " + Build.VERSION.RELEASE);
                } else {
                    context.stopService(new Intent(context, MQTTService.class));
                }

            }

            // yesterday log
            if (!"N".equals(ApmsStore.getConfigValue(context, "api_log_flag"))
                    || !"N".equals(ApmsStore.getConfigValue(context, "private_log_flag"))) {
                // Runs when either log flag is anything other than "N", including an empty value.
                sendDailyLog();
            }

            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the daily log at most while oneday_log is not "N". When DateUtils.isAfterDate returns
     * true for the stored date against today, oneday_log is set to "N" and nothing is sent. An
     * exception from that check leaves isAfter false.
     */
    public final void sendDailyLog() {
        String yesterday = ApmsStore.getConfigValue(context, "yesterday");
        String currentDate = DateUtils.getCurrentDate();
        boolean isAfter = false;
        try {
            isAfter = DateUtils.isAfterDate(yesterday, currentDate);
        }
        catch (Exception e) {
            // ignore
        }
        if (isAfter) {
            ApmsStore.setConfigValue(context, "oneday_log", "N");
        }

        if (!"N".equals(ApmsStore.getConfigValue(context, "oneday_log"))) {
            // An empty stored date is replaced by today's date and saved, so the request always
            // carries a date.
            if (yesterday.equals("")) {
                yesterday = DateUtils.getCurrentDate();
                ApmsStore.setConfigValue(context, "yesterday", yesterday);
            }
            DailyLogRequest dailyLogRequest = new DailyLogRequest(context);
            dailyLogRequest.send(yesterday, null);
        }
    }

    /**
     * 단말 인증 전용 스레드.
     */
    public class DeviceCertThread extends HandlerThread implements Handler.Callback {

        /**
         * handler is null until createHandler runs. callback may be null, and every call on it is
         * null-checked.
         */
        public Handler handler;
        public final ApiClient.ResponseCallback callback;

        public DeviceCertThread(String name, final ApiClient.ResponseCallback callback) {
            super(name);
            this.callback = callback;
            start();
        }

        /**
         * Quitting the looper ends the thread; messages still queued are not handled.
         */
        public final void quitThread() {
            handler.removeCallbacks(this);
            handler.getLooper().quit();
        }

        /**
         * 핸들러 생성.
         */
        public void createHandler() {
            handler = new Handler(getLooper(), this);
        }

        /**
         * 인증 요청 처리 메시지를 생성하여 핸들러 스레드에 위임한다.
         */
        public void postRequest(JSONObject userData) {
            // Message code 3 routes to handleDeviceCert in handleMessage.
            Message msg = handler.obtainMessage(3);
            msg.obj = userData;
            msg.sendToTarget();
        }

        /**
         * 푸시 토큰을 기다리며 2초간 대기한다.
         * 대기가 중단되면 실패 메시지로 바꾼다.
         */
        public final Message waitForToken(final Message msg) {
            try {
                ApmsLog.logVerbose("Token null");
                // Each call blocks the handler thread for 2000 ms. Only an interrupt changes msg,
                // switching it to code 5, which ends the loop.
                Thread.sleep(2000);
            }
            catch (InterruptedException e) {
                msg.obj = e.getMessage();
                msg.what = 5;
            }
            return msg;
        }

        /**
         * 디바이스 인증을 요청한다. 푸시 토큰이 없으면 먼저 토큰을 받아온다.
         */
        public final Message handleDeviceCert(JSONObject userData) {
            // msg.what is set to 5 and never changed, so handleMessage quits the thread after this
            // one call. Any responses arrive through the callbacks registered here.
            final Message msg = new Message();
            msg.what = 5;

            // 이전에 로그인한 사용자와 다른 경우 초기화한다.
            if (!(ApmsSettings.getCustId(context).equals(ApmsStore.getConfigValue(context, "logined_cust_id")))) {
                ApmsLog.logDebug("DeviceCert:new user");
                // loginChecker tables are cleared when the stored customer id differs from the
                // last one saved by applyConfig, including when one of the two is empty.
                loginChecker.clearTables();
            }
            if (DeviceInfo.refreshUuid(context)) {
                ApmsLog.logDebug("Device Cert request get UUID : Created");
            } else {
                ApmsLog.logDebug("Device Cert request get UUID : Exists");
            }

            // An empty token or the value "noToken" both take the token path. Certification is
            // then posted only from the Firebase success listener.
            if (StringUtil.isEmpty(ApmsSettings.getRegistrationIdValue(context)) || ApmsSettings.getRegistrationIdValue(context).equals("noToken")) {
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener() {

                    public void handleToken(InstanceIdResult instanceIdResult) {
                        String token = instanceIdResult.getToken();
                        ApmsLog.logDebug("requestToken received");

                        // The token must be saved before buildRequestBody runs, because that
                        // builder reads pushToken from settings.
                        ApmsSettings.setRegistrationId(context, token);

                        try {
                            apiClient.post("deviceCert.m", buildRequestBody(userData), new ApiClient.ResponseCallback() {

                                @Override
                                public void onResponse(String code, JSONObject result) {
                                    if ("000".equals(code)) {
                                        ApmsSettings.setDeviceCertStatus(context, "devicecert_complete");
                                        applyConfig(result);
                                    }
                                    // Any code, not only "000", is passed on to the caller after
                                    // the status and config updates.
                                    if (callback != null) callback.onResponse(code, result);
                                }
                            });
                        } catch (Exception e) {
                            // ignore
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleToken((InstanceIdResult) o);
                    }
                });

                // A token failure reports code "902" to the caller, with the exception message
                // stored under "code" in the result.
                FirebaseInstanceId.getInstance().getInstanceId().addOnFailureListener(new OnFailureListener() {

                  @Override
                  public void onFailure(Exception e) {
                    if (callback != null) {
                      try {
                        JSONObject result = new JSONObject();
                        result.put("code", e.getMessage());
                        callback.onResponse("902", result);
                      } catch (Exception e1) {
                        // ignore
                      }
                    }
                  }
                });

                // Returns without posting here; the request is sent asynchronously from the
                // success listener.
                return msg;
            }

            try {
              apiClient.post("deviceCert.m", buildRequestBody(userData), new ApiClient.ResponseCallback() {

                  @Override
                  public void onResponse(String code, JSONObject result) {
                      // devicecert complete.
                      if ("000".equals(code)) {
                          ApmsSettings.setDeviceCertStatus(context, "devicecert_complete");
                          applyConfig(result);
                      }
                      if (callback != null) callback.onResponse(code, result);
                  }
              });
            }
            catch (Exception e) {
                // A failure while posting is kept in msg.obj, but msg.what stays 5, so the thread
                // still quits.
                msg.obj = e.getMessage();
            }
            return msg;
        }

        /**
         * 푸시 토큰이 생길 때까지 최대 15번 기다린다.
         */
        public final Message waitForTokenAndRetry(JSONObject userData, int retryCount) {
            Message msg = new Message();
            // Loops while the token is empty or "noToken", for at most 15 waits of 2 seconds each,
            // which is about 30 seconds. If the token appears after the third wait, the loop stops
            // after 6 seconds.
            for (int i = 0; i < 15 && (StringUtil.isEmpty(ApmsSettings.getRegistrationIdValue(context))
                    || "noToken".equals(ApmsSettings.getRegistrationIdValue(context))); i++) {
                msg = this.waitForToken(msg);
            }
            return msg;
        }

        @Override
        public boolean handleMessage(Message inputMsg) {
            // Code 3 starts certification and code 1 waits for a token. Any other code, such as
            // the code 0 message returned by the token wait, falls to default and ends the thread.
            Message outputMsg = new Message();
            switch (inputMsg.what) {
                case 3:
                    outputMsg = this.handleDeviceCert((JSONObject) inputMsg.obj);
                    break;
                case 1:
                    outputMsg = this.waitForTokenAndRetry((JSONObject) inputMsg.obj, 1);
                    break;
                default:
                    if (outputMsg.obj != null) {
                        ApmsLog.logError(outputMsg.obj.toString());
                    }
                    outputMsg.what = 5;
                    break;
            }

            // A result other than 5 is sent back through this handler, so handling continues as
            // another message on the same thread.
            if (outputMsg.what != 5) {
                handler.sendMessage(outputMsg);
            } else {
                this.quitThread();
            }

            return false;
        }
    }
}
