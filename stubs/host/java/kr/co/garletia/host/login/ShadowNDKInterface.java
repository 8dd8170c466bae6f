package kr.co.garletia.host.login;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import com.lorroza.ims.CryptoUtil;
import com.lorroza.ims.JsonUtil;
import com.teltevio.stonepass.libstonepass_sdk.NDKInterface;
import com.teltevio.stonepass.libstonepass_sdk.SSUserManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for StonePASS's native FIDO engine (libstonepass_android, which NDKInterface loads and
 * which can't be had): a Robolectric shadow of NDKInterface's native methods. It keeps the
 * registered PIN and fingerprint users (the PINUSER and FIDOUSER mappings) in a file that it
 * encrypts with the key store, as SSUserManager's own methods do it; it builds UAF responses (the
 * final challenge, and an assertion signed with the device key that SSUserManager's key methods
 * make on the AndroidKeyStore) and checks the UAF requests it answers (operation, registered key,
 * the app facet against the list at the request's appID). For the PIN commands it talks to the
 * server at USERREQUESTURL itself, in the SDK's token format: registration, authentication (with
 * the PIN checked and failures counted here) and deregistration. SSInit refuses every licence
 * (LICENCE_REFUSED, which SSUserManager and its callers take as a failed start); only a test's own
 * call, letSSInitThroughForThisTest, lets it through, for that test alone.
 */
@Implements(value = NDKInterface.class, isInAndroidSdk = false)
public class ShadowNDKInterface {

    private static final String STORE = "stonepass_users";
    private static final String KEY_PURPOSE = "ENCSGN";
    private static final String AAID = "4746#3208";

    /** SSInit's answer when it refuses the licence: its callers take any code but 0 as the engine not started. */
    public static final int LICENCE_REFUSED = -1;

    /** Whether the running test let SSInit through itself. */
    private static boolean letThroughByTest;

    /** A registration that waits for SSConfirmUser to map it (PINUSER or FIDOUSER). */
    private static JSONObject pending;

    private String requestUrl = "";

    /** A test's own call: SSInit starts the engine behind the licence check until the test ends. */
    public static void letSSInitThroughForThisTest() {
        letThroughByTest = true;
    }

    @Resetter
    public static void reset() {
        pending = null;
        letThroughByTest = false;
    }

    @Implementation
    protected static void __staticInitializer__() {
        // the native library is not loaded
    }

    @Implementation
    protected int SSInit(Context context, String license) {
        if (!letThroughByTest) return LICENCE_REFUSED;
        try {
            requestUrl = new JSONObject(license).optString("USERREQUESTURL");
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    protected String SSCheckUser(Context context, String userName) {
        JSONObject user = store(context).optJSONObject(userName);
        return user == null ? "" : user.optString("userName");
    }

    @Implementation
    protected boolean SSConfirmUser(Context context, String userName, boolean isDereg) {
        JSONObject store = store(context);
        if (isDereg) {
            store.remove(userName);
        } else {
            String kind = "PINUSER".equals(userName) ? "PIN" : "FINGERPRINT";
            if (pending == null || !kind.equals(pending.optString("authenticator"))) return false;
            put(store, userName, pending);
            pending = null;
        }
        return save(context, store);
    }

    @Implementation
    protected String SSGetUser(Context context, String userInfo) {
        JSONObject user = store(context).optJSONObject("FIDOUSER");
        return user == null ? null : user.optString("userName");
    }

    @Implementation
    protected String SSFIDOMakeRegReqMessage(Context context, String userName, String appId) {
        JSONObject message = message("Reg", userName);
        put(message, "fidoSysId", appId);
        put(message, "mobDvcMdlNm", Build.MODEL);
        return message.toString();
    }

    @Implementation
    protected String SSFIDOMakeAuthReqMessage(Context context) {
        return message("Auth", SSCheckUser(context, "FIDOUSER")).toString();
    }

    @Implementation
    protected String SSFIDOMakeDeregReqMessage(Context context) {
        JSONObject user = store(context).optJSONObject("FIDOUSER");
        JSONObject message = message("Dereg", user == null ? "" : user.optString("userName"));
        put(message, "keyID", user == null ? "" : user.optString("keyID"));
        return message.toString();
    }

    /** The facet is trusted when the list at the appID (the server's trusted facets) names it. */
    @Implementation
    protected boolean SSTrustFacetID(Context context, String facetId, String appId) {
        if (facetId == null || appId == null || !appId.startsWith("https://")) return false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(appId).openConnection();
            try (InputStream in = connection.getInputStream()) {
                JSONArray lists = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getJSONArray("trustedFacets");
                for (int i = 0; i < lists.length(); i++) {
                    JSONArray ids = lists.getJSONObject(i).getJSONArray("ids");
                    for (int j = 0; j < ids.length(); j++) {
                        if (facetId.equals(ids.getString(j))) return true;
                    }
                }
            }
        } catch (Exception e) {
            // no list, no trust
        }
        return false;
    }

    @Implementation
    protected String StonePASS(Context context, String request) {
        try {
            JSONObject command = new JSONObject(request);
            switch (command.optString("ACMD")) {
                case "UAFRESPONSE":
                    return uafResponse(context, command);
                case "USERADD":
                    return addPinUser(context, command);
                case "CHECKAUTH":
                    return authenticatePin(context, command);
                case "CHANGEPIN":
                    return changePin(context, command);
                case "DELUSER":
                    return deletePinUser(context, command);
                default:
                    return "{\"statusCode\":5}";
            }
        } catch (Exception e) {
            return "{\"statusCode\":255}";
        }
    }

    // The fingerprint authenticator's answer to a UAF request, once the sensor has matched.
    private String uafResponse(Context context, JSONObject command) throws Exception {
        JSONObject uaf = new JSONArray(command.getString("UAFREQUEST")).getJSONObject(0);
        String op = uaf.getJSONObject("header").getString("op");
        JSONObject user = store(context).optJSONObject("FIDOUSER");
        if ("Reg".equals(op)) {
            JSONObject registration = new JSONObject();
            registration.put("authenticator", "FINGERPRINT");
            registration.put("userName", command.getString("USERNAME"));
            registration.put("keyID", newKeyId());
            pending = registration;
            return respond(context, uaf, command.optString("FACETID"), registration.getString("keyID"), true);
        }
        if (user == null) return "{\"statusCode\":255}";
        if ("Auth".equals(op)) {
            return respond(context, uaf, command.optString("FACETID"), user.getString("keyID"), false);
        }
        if ("Dereg".equals(op)) {
            JSONArray authenticators = uaf.getJSONArray("authenticators");
            for (int i = 0; i < authenticators.length(); i++) {
                if (user.getString("keyID").equals(authenticators.getJSONObject(i).optString("keyID"))) {
                    return "{\"statusCode\":0}";
                }
            }
        }
        return "{\"statusCode\":255}";
    }

    private String addPinUser(Context context, JSONObject command) throws Exception {
        String userName = command.getString("USERID");
        JSONObject sso = new JSONObject(CryptoUtil.decode(command.getString("SSOINFO")));
        JSONObject first = call(context, sso, "1", SSFIDOMakeRegReqMessage(context, userName, command.optString("SYSTEMID")));
        JSONObject uaf = uafRequest(context, first, "Reg");
        if (uaf == null) return encoded(first);
        String keyId = newKeyId();
        JSONObject second = call(context, sso, "2", respond(context, uaf, facet(context), keyId, true));
        if ("00".equals(second.optString("rspC"))) {
            JSONObject registration = new JSONObject();
            registration.put("authenticator", "PIN");
            registration.put("userName", userName);
            registration.put("keyID", keyId);
            registration.put("pin", pinHash(userName, command.getString("PIN")));
            registration.put("failCount", 0);
            pending = registration;
        }
        return encoded(second);
    }

    private String authenticatePin(Context context, JSONObject command) throws Exception {
        JSONObject store = store(context);
        String failure = checkPin(context, store, command.getString("PIN"));
        if (failure != null) return failure;
        JSONObject user = store.getJSONObject("PINUSER");
        JSONObject sso = new JSONObject(CryptoUtil.decode(command.getString("SSOINFO")));
        JSONObject first = call(context, sso, "1", message("Auth", user.getString("userName")).toString());
        JSONObject uaf = uafRequest(context, first, "Auth");
        if (uaf == null) return encoded(first);
        return encoded(call(context, sso, "2", respond(context, uaf, facet(context), user.getString("keyID"), false)));
    }

    private String changePin(Context context, JSONObject command) throws Exception {
        JSONObject store = store(context);
        String failure = checkPin(context, store, command.getString("PIN"));
        if (failure != null) return failure;
        JSONObject user = store.getJSONObject("PINUSER");
        user.put("pin", pinHash(user.getString("userName"), command.getString("NEWPIN")));
        save(context, store);
        return encoded(result("00", "000", "S", "정상 처리되었습니다."));
    }

    private String deletePinUser(Context context, JSONObject command) throws Exception {
        JSONObject store = store(context);
        String failure = checkPin(context, store, command.getString("PIN"));
        if (failure != null) return failure;
        JSONObject user = store.getJSONObject("PINUSER");
        JSONObject sso = new JSONObject(CryptoUtil.decode(command.getString("SSOINFO")));
        JSONObject message = message("Dereg", user.getString("userName"));
        message.put("keyID", user.getString("keyID"));
        JSONObject reply = call(context, sso, null, message.toString());
        JSONObject uaf = uafRequest(context, reply, "Dereg");
        if (uaf != null && !uaf.getJSONArray("authenticators").getJSONObject(0).optString("keyID").equals(user.getString("keyID"))) {
            return encoded(result("44", "722", "E", "해지 요청이 유효하지 않습니다."));
        }
        return encoded(reply);
    }

    /** Null when the PIN is the registered one (the failure count starts again); else the failure. */
    private String checkPin(Context context, JSONObject store, String pin) throws Exception {
        JSONObject user = store.optJSONObject("PINUSER");
        if (user == null) {
            JSONObject failure = result("44", "705", "E", "간편비밀번호 등록 정보가 없습니다.");
            failure.put("ERRORCODE", "G101");
            return encoded(failure);
        }
        if (pinHash(user.getString("userName"), pin).equals(user.getString("pin"))) {
            user.put("failCount", 0);
            save(context, store);
            return null;
        }
        int failCount = user.optInt("failCount") + 1;
        user.put("failCount", failCount);
        save(context, store);
        JSONObject failure = result("44", "711", "E", "간편비밀번호가 일치하지 않습니다.");
        failure.put("ERRORCODE", "G110");
        failure.put("FAILCOUNT", String.valueOf(failCount));
        return encoded(failure);
    }

    /** The UAF request in a server reply, when the reply is a success and its request is for op with a trusted facet. */
    private JSONObject uafRequest(Context context, JSONObject reply, String op) throws Exception {
        if (!"00".equals(reply.optString("rspC"))) return null;
        JSONObject uaf = new JSONArray(reply.getString("fidoRspMsg")).getJSONObject(0);
        JSONObject header = uaf.getJSONObject("header");
        if (!op.equals(header.getString("op")) || !SSTrustFacetID(context, facet(context), header.getString("appID"))) {
            throw new IllegalStateException("untrusted UAF request");
        }
        return uaf;
    }

    // A UAF response: the final challenge (appID, challenge, facet) and an assertion whose key
    // registration data (AAID, key id, hash of the final challenge, and for a registration the
    // public key) is signed with the device key.
    private String respond(Context context, JSONObject uaf, String facetId, String keyId, boolean registration) throws Exception {
        JSONObject header = uaf.getJSONObject("header");
        JSONObject finalChallenge = new JSONObject();
        finalChallenge.put("appID", header.getString("appID"));
        finalChallenge.put("challenge", uaf.getString("challenge"));
        finalChallenge.put("facetID", facetId);
        String fcParams = url64(finalChallenge.toString());
        String alias = (String) user("getAlias", KEY_PURPOSE);
        if (alias == null || alias.isEmpty()) alias = (String) user("updateKeyPair", KEY_PURPOSE, Build.VERSION.SDK_INT);
        JSONObject krd = new JSONObject();
        krd.put("aaid", AAID);
        krd.put("keyID", keyId);
        krd.put("fcHash", user("getSHA256", fcParams));
        if (registration) krd.put("publicKey", user("loadKey", alias, Build.VERSION.SDK_INT));
        String krdText = krd.toString();
        JSONObject assertion = new JSONObject();
        assertion.put("krd", krdText);
        assertion.put("sig", user("getSignature", krdText, Build.VERSION.SDK_INT));
        JSONObject entry = new JSONObject();
        entry.put("assertionScheme", "UAFV1TLV");
        entry.put("assertion", url64(assertion.toString()));
        JSONObject response = new JSONObject();
        response.put("header", header);
        response.put("fcParams", fcParams);
        response.put("assertions", new JSONArray().put(entry));
        return new JSONArray().put(response).toString();
    }

    /** A call that the engine makes itself to USERREQUESTURL, in the SDK's token format. */
    private JSONObject call(Context context, JSONObject sso, String akDc, String fidoReqMsg) throws Exception {
        JSONObject body = new JSONObject();
        if (akDc != null) body.put("akDc", akDc);
        body.put("fidoReqMsg", fidoReqMsg);
        if (sso.has("lgoSepYn")) body.put("lgoSepYn", sso.getString("lgoSepYn"));
        if (sso.has("appScheme")) body.put("appScheme", sso.getString("appScheme"));
        String nonce = CryptoUtil.createNonce();
        String key = CryptoUtil.deriveKey(nonce);
        String jwt = CryptoUtil.createJwt(context, nonce, key, key, sso.optString("ccoSiteNo"), JsonUtil.jsonToMap(body.toString()));
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(jwt.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return result("77", "004", "E", "서버 응답이 없습니다.");
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(reply);
        }
        String token = reply.toString(StandardCharsets.UTF_8.name());
        if (!CryptoUtil.verifyResponse(key, token)) return result("77", "022", "E", "응답 검증에 실패하였습니다.");
        return new JSONObject(CryptoUtil.decryptResponse(key, token));
    }

    private static JSONObject message(String op, String userName) {
        JSONObject message = new JSONObject();
        put(message, "op", op);
        put(message, "userName", userName);
        return message;
    }

    private static JSONObject result(String rspC, String rspDtc, String rspClac, String message) throws Exception {
        JSONObject result = new JSONObject();
        result.put("rspC", rspC);
        result.put("rspDtc", rspDtc);
        result.put("rspClac", rspClac);
        result.put("rspMsgCn", message);
        return result;
    }

    /** The engine hands rspMsgCn back encoded (the SDK decodes it). */
    private static String encoded(JSONObject reply) throws Exception {
        reply.put("rspMsgCn", CryptoUtil.encode(reply.optString("rspMsgCn")));
        return reply.toString();
    }

    private static String pinHash(String userName, String pin) {
        return (String) user("getSHA256", userName + ":" + pin);
    }

    private static String facet(Context context) {
        return com.teltevio.stonepass.libstonepass_sdk.utils.Utils.getFacetId(context);
    }

    private static String newKeyId() {
        byte[] id = new byte[16];
        new SecureRandom().nextBytes(id);
        return url64(id);
    }

    private static JSONObject store(Context context) {
        try {
            if (!new File(context.getFilesDir(), STORE).exists()) return new JSONObject();
            String plain = (String) user("decryptWithKeystore", (String) user("getOID", STORE));
            return plain == null || plain.isEmpty() ? new JSONObject() : new JSONObject(plain);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static boolean save(Context context, JSONObject store) {
        String sealed = (String) user("encryptWithKeystore", store.toString());
        return sealed != null && !sealed.isEmpty() && "success".equals(user("setOID", STORE, sealed));
    }

    /** Calls one of SSUserManager's own methods that the native engine calls back (keys, store, hashes). */
    private static Object user(String method, Object... args) {
        ClassParameter<?>[] parameters = new ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            parameters[i] = args[i] instanceof Integer
                    ? ClassParameter.from(int.class, args[i])
                    : ClassParameter.from(String.class, args[i]);
        }
        return ReflectionHelpers.callInstanceMethod(new SSUserManager(), method, parameters);
    }

    private static void put(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String url64(String text) {
        return url64(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String url64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
