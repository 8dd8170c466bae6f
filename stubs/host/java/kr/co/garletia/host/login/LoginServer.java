package kr.co.garletia.host.login;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import kr.co.garletia.host.LocalTls;

/**
 * Stand-in for the sign-in service (the membership server that the login SDK, com.lorroza.ims,
 * and the FIDO engine call), over HTTPS on 127.0.0.1 with a certificate it makes for itself at
 * start (DeviceTrust puts it in the device's trust store). Every call is the SDK's token: a JWT
 * signed HS256 with the SHA-256 of the nonce in its header's kid, whose payload's dta is the body
 * JSON under AES-GCM with that key; every reply goes back in the same form. It answers from the
 * members a run gives it and the tokens and FIDO registrations it has issued: ID and password,
 * SSO-token, auto, partner-account, customer-number, CI and level-2 login, CI sign-up, logout
 * (the access token is dropped), member info, the FIDO certificate info, and the two-leg FIDO
 * exchanges (engine request message, UAF request with a challenge, signed UAF response) for
 * registration, authentication and deregistration, with the app facets it trusts.
 */
public final class LoginServer implements AutoCloseable {

    /** A member of the service. */
    public static final class Member {
        public final String onlId;
        public final String onlCno;
        public final String cstNm;
        /** The member's FIDO user (the engine's user name) and the FIDO system id. */
        public final String fidoCtfInf;
        public final String fidoSysId;
        /** The member's CI: given at sign-up, or by a run. */
        public String ciNo = "";
        final String passwordSha512;

        Member(String onlId, String password, String cstNm, String onlCno) {
            this.onlId = onlId;
            this.passwordSha512 = hex(digest("SHA-512", password.getBytes(StandardCharsets.UTF_8)));
            this.cstNm = cstNm;
            this.onlCno = onlCno;
            this.fidoCtfInf = "CTF" + onlCno;
            this.fidoSysId = "IMS";
        }
    }

    /** A FIDO key that a device registered for a user. */
    public static final class Registration {
        public final String userName;
        public final String aaid;
        final PublicKey publicKey;

        Registration(String userName, String aaid, PublicKey publicKey) {
            this.userName = userName;
            this.aaid = aaid;
            this.publicKey = publicKey;
        }
    }

    private static final class Challenge {
        final String op;
        final String userName;

        Challenge(String op, String userName) {
            this.op = op;
            this.userName = userName;
        }
    }

    private static final class Renewal {
        final Member member;
        final String autoLgnRgDtti;

        Renewal(Member member, String autoLgnRgDtti) {
            this.member = member;
            this.autoLgnRgDtti = autoLgnRgDtti;
        }
    }

    public static final String FACETS_PATH = "/fido/facets";

    /** Members by online id (one who signed up without an online id: by customer number). */
    public final Map<String, Member> members = new ConcurrentHashMap<>();
    /** The app facets (android:apk-key-hash:...) that the FIDO exchanges accept. */
    public final Set<String> trustedFacets = ConcurrentHashMap.newKeySet();
    /** FIDO registrations by key id. */
    public final Map<String, Registration> registrations = new ConcurrentHashMap<>();
    /** Members by partner account ("copAccDc:copTkn"), as a run links them. */
    public final Map<String, Member> partnerAccounts = new ConcurrentHashMap<>();
    /** Members by the level-2 token that the service's phone check issued them, as a run gives them. */
    public final Map<String, Member> levelTwoTokens = new ConcurrentHashMap<>();
    /** Every request, as "METHOD path", in order. */
    public final List<String> requests = new ArrayList<>();

    private final Map<String, Member> ssoTokens = new ConcurrentHashMap<>();
    private final Map<String, Member> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Renewal> renewals = new ConcurrentHashMap<>();
    private final Map<String, Challenge> challenges = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final HttpsServer server;
    private final X509Certificate certificate;

    /** Starts on 127.0.0.1 at the port (0: any free one). */
    public LoginServer(int port) throws IOException {
        try {
            LocalTls tls = new LocalTls("login");
            certificate = tls.certificate;
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls.context));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("the login server's TLS could not be set up", e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server's address, as the app's ssoServerUrl setting takes it. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The server's own certificate, for the device's trust store. */
    public X509Certificate certificate() {
        return certificate;
    }

    /** Adds a member who signs in with the online id and password (without an online id: kept by customer number). */
    public Member addMember(String onlId, String password, String cstNm) {
        Member member = new Member(onlId, password, cstNm, String.valueOf(100000000L + members.size() + 1));
        members.put(onlId.isEmpty() ? member.onlCno : onlId, member);
        return member;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        synchronized (requests) {
            requests.add(exchange.getRequestMethod() + " " + path);
        }
        if ("GET".equals(exchange.getRequestMethod()) && FACETS_PATH.equals(path)) {
            send(exchange, 200, facets().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] jwt = new String(body, StandardCharsets.UTF_8).trim().split("\\.");
        byte[] key;
        JsonObject request;
        try {
            JsonObject header = JsonParser.parseString(text(jwt[0])).getAsJsonObject();
            key = digest("SHA-256", header.get("kid").getAsString().getBytes(StandardCharsets.UTF_8));
            if (!MessageDigest.isEqual(sign(key, jwt[0] + "." + jwt[1]).getBytes(StandardCharsets.UTF_8),
                    jwt[2].getBytes(StandardCharsets.UTF_8))) {
                send(exchange, 401, new byte[0]);
                return;
            }
            JsonObject payload = JsonParser.parseString(text(jwt[1])).getAsJsonObject();
            request = JsonParser.parseString(decrypt(key, payload.get("dta").getAsString())).getAsJsonObject();
        } catch (Exception e) {
            send(exchange, 400, new byte[0]);
            return;
        }
        Map<String, Object> reply;
        try {
            reply = answer(path, request);
        } catch (RuntimeException e) {
            reply = fail("99", "999", "시스템 오류가 발생하였습니다.");
        }
        if (reply == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        try {
            send(exchange, 200, token(key, gson.toJson(reply)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, new byte[0]);
        }
    }

    private Map<String, Object> answer(String path, JsonObject request) {
        switch (path) {
            case "/exBiz/login/login_01_001": {
                Member member = members.get(string(request, "onlId"));
                if (member == null) return fail("44", "404", "아이디 정보를 확인해 주세요.");
                if (!member.passwordSha512.equals(string(request, "cstPswdSha512"))) {
                    return fail("44", "405", "비밀번호가 일치하지 않습니다.");
                }
                return signedIn(member);
            }
            case "/exBiz/login/ssoLogin_01_001": {
                Member member = ssoTokens.get(string(request, "ssoTkn"));
                return member == null ? fail("44", "426", "유효하지 않은 토큰입니다.") : signedIn(member);
            }
            case "/exBiz/login/autoLogin_01_001": {
                Renewal renewal = renewals.get(string(request, "rnwTkn"));
                if (renewal == null || !renewal.autoLgnRgDtti.equals(string(request, "autoLgnRgDtti"))) {
                    return fail("44", "426", "유효하지 않은 토큰입니다.");
                }
                renewals.remove(string(request, "rnwTkn"));
                return signedIn(renewal.member);
            }
            case "/exBiz/login/sociLogin_01_001": {
                Member member = partnerAccounts.get(string(request, "copAccDc") + ":" + string(request, "copTkn"));
                return member == null ? fail("44", "423", "연결된 통합회원 정보가 없습니다.") : signedIn(member);
            }
            case "/exBiz/login/ccoLogin_01_001": {
                for (Member member : members.values()) {
                    if (member.onlCno.equals(string(request, "onlCno"))) return signedIn(member);
                }
                return fail("44", "404", "회원 정보를 확인해 주세요.");
            }
            case "/exBiz/login/ctfLogin_01_001": {
                Member member = byCi(string(request, "ciNo"));
                return member == null ? fail("44", "419", "가입된 회원 정보가 없습니다.") : signedIn(member);
            }
            case "/exBiz/login/ctfLogin_02_001": {
                String onlId = string(request, "onlId");
                if (byCi(string(request, "ciNo")) != null || members.containsKey(onlId)) {
                    return fail("44", "418", "이미 가입된 회원입니다.");
                }
                Member member = addMember(onlId, randomText(16), string(request, "cstNm"));
                member.ciNo = string(request, "ciNo");
                return signedIn(member);
            }
            case "/exBiz/login/lv2CtfLogin_02_001": {
                Member member = levelTwoTokens.remove(string(request, "lv2CtfTkn"));
                return member == null ? fail("44", "426", "유효하지 않은 토큰입니다.") : signedIn(member);
            }
            case "/biz/login/logout_01_001":
                return accessTokens.remove(string(request, "acesTkn")) == null ? fail("44", "426", "유효하지 않은 토큰입니다.") : ok();
            case "/biz/login/urInfInq_01_001": {
                Member member = accessTokens.get(string(request, "acesTkn"));
                if (member == null) return fail("44", "426", "유효하지 않은 토큰입니다.");
                Map<String, Object> reply = ok();
                reply.put("onlId", member.onlId);
                reply.put("onlCno", member.onlCno);
                reply.put("cstNm", member.cstNm);
                return reply;
            }
            case "/biz/manage/mgFido_01_001": {
                Member member = accessTokens.get(string(request, "acesTkn"));
                if (member == null) return fail("44", "426", "유효하지 않은 토큰입니다.");
                Map<String, Object> reply = ok();
                reply.put("fidoSysId", member.fidoSysId);
                reply.put("fidoCtfInf", member.fidoCtfInf);
                return reply;
            }
            default:
                return request.has("fidoReqMsg") ? fido(request) : null;
        }
    }

    /** The FIDO legs: an engine request message (an object) or a UAF response (an array). */
    private Map<String, Object> fido(JsonObject request) {
        JsonElement message = JsonParser.parseString(string(request, "fidoReqMsg"));
        if (message.isJsonArray()) return uafResponse(message.getAsJsonArray().get(0).getAsJsonObject());
        JsonObject engine = message.getAsJsonObject();
        String op = string(engine, "op");
        String userName = string(engine, "userName");
        if (byFidoUser(userName) == null) return fail("44", "705", "간편인증 등록 정보가 없습니다.");
        JsonObject header = new JsonObject();
        JsonObject upv = new JsonObject();
        upv.addProperty("major", 1);
        upv.addProperty("minor", 0);
        header.add("upv", upv);
        header.addProperty("op", op);
        header.addProperty("appID", url() + FACETS_PATH);
        JsonObject uaf = new JsonObject();
        uaf.add("header", header);
        Map<String, Object> reply = ok();
        if ("Dereg".equals(op)) {
            String keyId = string(engine, "keyID");
            Registration registration = registrations.get(keyId);
            if (registration == null || !registration.userName.equals(userName)) {
                return fail("44", "705", "간편인증 등록 정보가 없습니다.");
            }
            registrations.remove(keyId);
            JsonObject authenticator = new JsonObject();
            authenticator.addProperty("aaid", registration.aaid);
            authenticator.addProperty("keyID", keyId);
            JsonArray authenticators = new JsonArray();
            authenticators.add(authenticator);
            uaf.add("authenticators", authenticators);
        } else if ("Reg".equals(op) || "Auth".equals(op)) {
            String challenge = randomText(32);
            challenges.put(challenge, new Challenge(op, userName));
            uaf.addProperty("challenge", challenge);
            if ("Reg".equals(op)) {
                uaf.addProperty("username", userName);
                reply.put("mobDvcMdlNm", string(engine, "mobDvcMdlNm"));
            }
        } else {
            return fail("44", "722", "지원하지 않는 요청입니다.");
        }
        JsonArray uafRequest = new JsonArray();
        uafRequest.add(uaf);
        reply.put("fidoRspMsg", uafRequest.toString());
        return reply;
    }

    /** Checks a UAF response against the challenge it answers, the facet, and the key's signature. */
    private Map<String, Object> uafResponse(JsonObject response) {
        try {
            String op = response.getAsJsonObject("header").get("op").getAsString();
            String fcParams = response.get("fcParams").getAsString();
            JsonObject finalChallenge = JsonParser.parseString(text(fcParams)).getAsJsonObject();
            Challenge challenge = challenges.remove(string(finalChallenge, "challenge"));
            if (challenge == null || !challenge.op.equals(op)
                    || !(url() + FACETS_PATH).equals(string(finalChallenge, "appID"))
                    || !trustedFacets.contains(string(finalChallenge, "facetID"))) {
                return fail("44", "722", "인증 요청이 유효하지 않습니다.");
            }
            JsonObject assertion = JsonParser.parseString(text(response.getAsJsonArray("assertions").get(0)
                    .getAsJsonObject().get("assertion").getAsString())).getAsJsonObject();
            String krdText = string(assertion, "krd");
            JsonObject krd = JsonParser.parseString(krdText).getAsJsonObject();
            if (!hex(digest("SHA-256", fcParams.getBytes(StandardCharsets.UTF_8))).equals(string(krd, "fcHash"))) {
                return fail("44", "722", "인증 요청이 유효하지 않습니다.");
            }
            String keyId = string(krd, "keyID");
            PublicKey key;
            Registration registration = registrations.get(keyId);
            if ("Reg".equals(op)) {
                key = ecPublicKey(Base64.getUrlDecoder().decode(string(krd, "publicKey")));
            } else if (registration != null && registration.userName.equals(challenge.userName)) {
                key = registration.publicKey;
            } else {
                return fail("44", "705", "간편인증 등록 정보가 없습니다.");
            }
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(key);
            verifier.update(digest("SHA-256", krdText.getBytes(StandardCharsets.UTF_8)));
            if (!verifier.verify(Base64.getUrlDecoder().decode(string(assertion, "sig")))) {
                return fail("44", "722", "서명이 일치하지 않습니다.");
            }
            if ("Reg".equals(op)) {
                registrations.put(keyId, new Registration(challenge.userName, string(krd, "aaid"), key));
                return ok();
            }
            return signedIn(byFidoUser(registration.userName));
        } catch (Exception e) {
            return fail("44", "722", "인증 요청이 유효하지 않습니다.");
        }
    }

    private Member byCi(String ciNo) {
        for (Member member : members.values()) {
            if (!ciNo.isEmpty() && member.ciNo.equals(ciNo)) return member;
        }
        return null;
    }

    private Member byFidoUser(String userName) {
        for (Member member : members.values()) {
            if (member.fidoCtfInf.equals(userName)) return member;
        }
        return null;
    }

    private Map<String, Object> signedIn(Member member) {
        Map<String, Object> reply = ok();
        String ssoTkn = randomText(24);
        String acesTkn = randomText(24);
        String rnwTkn = randomText(24);
        String autoLgnRgDtti = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        ssoTokens.put(ssoTkn, member);
        accessTokens.put(acesTkn, member);
        renewals.put(rnwTkn, new Renewal(member, autoLgnRgDtti));
        reply.put("ssoTkn", ssoTkn);
        reply.put("acesTkn", acesTkn);
        reply.put("rnwTkn", rnwTkn);
        reply.put("autoLgnRgDtti", autoLgnRgDtti);
        reply.put("onlCno", member.onlCno);
        return reply;
    }

    private String facets() {
        JsonObject version = new JsonObject();
        version.addProperty("major", 1);
        version.addProperty("minor", 0);
        JsonArray ids = new JsonArray();
        for (String facet : trustedFacets) ids.add(facet);
        JsonObject entry = new JsonObject();
        entry.add("version", version);
        entry.add("ids", ids);
        JsonArray list = new JsonArray();
        list.add(entry);
        JsonObject facets = new JsonObject();
        facets.add("trustedFacets", list);
        return facets.toString();
    }

    private static Map<String, Object> ok() {
        return fail("00", "000", "정상 처리되었습니다.", "S");
    }

    private static Map<String, Object> fail(String rspC, String rspDtc, String message) {
        return fail(rspC, rspDtc, message, "E");
    }

    private static Map<String, Object> fail(String rspC, String rspDtc, String message, String rspClac) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("rspC", rspC);
        reply.put("rspDtc", rspDtc);
        reply.put("rspClac", rspClac);
        reply.put("rspMsgCn", message);
        return reply;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private String randomText(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
    }

    private static PublicKey ecPublicKey(byte[] point) throws Exception {
        if (point.length != 65 || point[0] != 0x04) throw new IllegalArgumentException("not an uncompressed point");
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec("secp256r1"));
        ECParameterSpec spec = parameters.getParameterSpec(ECParameterSpec.class);
        ECPoint w = new ECPoint(new BigInteger(1, Arrays.copyOfRange(point, 1, 33)),
                new BigInteger(1, Arrays.copyOfRange(point, 33, 65)));
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, spec));
    }

    // The SDK's token: header and payload in Base64url without padding, HS256 over both, the body
    // in dta as Base64 of the 12-byte IV and the AES-GCM cipher text.
    private String token(byte[] key, String json) throws Exception {
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
        byte[] dta = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, dta, iv.length, sealed.length);
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        JsonObject payload = new JsonObject();
        payload.addProperty("iss", "ims");
        payload.addProperty("iat", System.currentTimeMillis() / 1000);
        payload.addProperty("dta", Base64.getEncoder().encodeToString(dta));
        String signing = url64(header.toString()) + "." + url64(payload.toString());
        return signing + "." + sign(key, signing);
    }

    private static String decrypt(byte[] key, String dta) throws Exception {
        byte[] in = Base64.getDecoder().decode(dta);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, in, 0, 12));
        return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }

    private static String sign(byte[] key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String url64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String text(String url64) {
        return new String(Base64.getUrlDecoder().decode(url64), StandardCharsets.UTF_8);
    }

    static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) out.append(String.format("%02x", b));
        return out.toString();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
