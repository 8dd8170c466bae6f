package kr.co.garletia.host.push;

import android.app.Application;
import apms.ApmsStore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the push SDK's server (api.ApiClient's server, apms.properties' api_server_url and
 * tas_server_url), on 127.0.0.1 (on another port while another process holds that one: see
 * pointApp). It keeps each device's registration (deviceCert.m: its uuid, push
 * token, member, and the app user id and key it is given), its switches (setConfig.m) and what it
 * reports (readMsg.m, clickMsg.m, collectLog.m, visit.m, cart.m, purchase.m, event.m), and answers
 * from them. A call after registration names its device by the appUserId header. It sends a device a
 * push through the FCM stand-in (Fcm), and a private push through its MQTT broker (MqttBroker), which
 * lets in the registered devices with their app user id and the app key. A run makes a path answer an
 * error code through {@link #errors}; it makes nothing up.
 */
public final class PushServer implements AutoCloseable {

    /** apms.properties: api_server_url=http://localhost:18090/. */
    public static final int PORT = 18090;
    /** apms.properties: gcm_project_id, the sender the app takes pushes from. */
    public static final String SENDER_ID = "garletia-fcm-sender";

    /** One registered device, as the server keeps it. */
    public static final class Device {
        public volatile String uuid;
        public volatile String appKey;
        public volatile String pushToken;
        public volatile String custId = "";
        public volatile String appUserId;
        public volatile String encKey;
        public volatile String msgFlag = "Y";
        public volatile String notiFlag = "Y";
        public volatile String mktFlag = "Y";
        public volatile String etqStart = "0000";
        public volatile String etqEnd = "0000";
        /** The paths the device has called, in order. */
        public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
        /** What the device has reported, each list in the order it came. */
        public final List<JsonObject> reads = Collections.synchronizedList(new ArrayList<>());
        public final List<JsonObject> clicks = Collections.synchronizedList(new ArrayList<>());
        public final List<JsonObject> logs = Collections.synchronizedList(new ArrayList<>());
        public final List<JsonObject> visits = Collections.synchronizedList(new ArrayList<>());
        public final List<JsonObject> carts = Collections.synchronizedList(new ArrayList<>());
        public final List<JsonObject> purchases = Collections.synchronizedList(new ArrayList<>());
        public final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());
    }

    /** The registered devices by uuid. */
    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    /** Paths that answer the given error code instead of their result. */
    public final Map<String, String> errors = new ConcurrentHashMap<>();
    /** Every request's path, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** What deviceCert.m tells a device: log collection, private push (MQTT over tcp), session tracking. */
    public volatile String collectApiLogFlag = "Y";
    public volatile String collectPrivateLogFlag = "N";
    public volatile String privateFlag = "Y";
    public volatile String privateProtocol = "T";
    public volatile String trackable = "N";

    public final MqttBroker broker;

    private static PushServer running;

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final AtomicInteger messageIds = new AtomicInteger();

    /** Starts the server and its broker on their ports, stopping one that a run left running. */
    public static synchronized PushServer start() throws IOException {
        if (running != null) running.close();
        running = new PushServer();
        return running;
    }

    private PushServer() throws IOException {
        HttpServer made;
        try {
            made = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException taken) {
            made = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        server = made;
        server.createContext("/", this::handle);
        server.start();
        try {
            broker = new MqttBroker((clientId, user, password) -> {
                Device device = user == null ? null : byUserId(user);
                return device != null && password != null
                    && new String(password, StandardCharsets.UTF_8).equals(device.appKey);
            });
        } catch (IOException | RuntimeException e) {
            server.stop(0);
            throw e;
        }
        pointApp();
    }

    /**
     * While another process holds a port of apms.properties, the server or broker runs on a free
     * one, and the app is pointed at it through the push SDK's stored settings, which win over the
     * properties (api_server_check with server_url, mqtt_server_check with mqtt_server_tcp_url). The
     * event uploads (tas_server_url) have no such setting: they reach this server on its own port only.
     */
    private void pointApp() {
        Application app = RuntimeEnvironment.getApplication();
        int port = server.getAddress().getPort();
        if (port != PORT) {
            ApmsStore.setConfigValue(app, "server_url", "http://localhost:" + port + "/");
            ApmsStore.setConfigValue(app, "api_server_check", "Y");
        }
        if (broker.port != MqttBroker.PORT) {
            ApmsStore.setConfigValue(app, "mqtt_server_tcp_url", "tcp://localhost:" + broker.port);
            ApmsStore.setConfigValue(app, "mqtt_server_check", "Y");
        }
    }

    /** Whether nothing listens on the port on 127.0.0.1. */
    static boolean isFree(int port) {
        try (ServerSocket probe = new ServerSocket()) {
            probe.setReuseAddress(true);
            probe.bind(new InetSocketAddress("127.0.0.1", port));
            return true;
        } catch (IOException busy) {
            return false;
        }
    }

    /**
     * The device that this run plays, the one registered with this process's push token, or null
     * before it registers. (Other processes' apps may reach this server too when they run beside.)
     */
    public Device device() {
        String token = FirebaseInstanceId.getInstance().getToken();
        for (Device device : devices.values()) {
            if (token.equals(device.pushToken)) return device;
        }
        return null;
    }

    /** Sends the device a push through FCM: the message's pairs ("i", "t", "notiTitle", "notiMsg", ...). */
    public boolean push(Device device, Map<String, String> message) {
        return Fcm.send(device.pushToken, SENDER_ID, "fcm-" + messageIds.incrementAndGet(), message);
    }

    /** Sends the device a private push: the message as JSON on its topic (its app user id). */
    public void pushPrivate(Device device, Map<String, String> message) {
        broker.publish(device.appUserId, gson.toJson(message));
    }

    @Override
    public void close() {
        server.stop(0);
        broker.close();
        synchronized (PushServer.class) {
            if (running == this) running = null;
        }
    }

    private Device byUserId(String appUserId) {
        for (Device device : devices.values()) {
            if (appUserId.equals(device.appUserId)) return device;
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The answer is chosen before the request is listed, so a run that sees it listed knows how it was answered.
        String error = errors.get(path);
        requests.add(path);
        JsonObject request = body.isEmpty() ? new JsonObject() : gson.fromJson(body, JsonObject.class);
        JsonObject reply = new JsonObject();
        boolean byUuid = path.equals("deviceCert.m") || path.equals("loginPms.m");
        Device known = byUuid ? devices.get(string(request, "uuid"))
            : byUserId(String.valueOf(exchange.getRequestHeaders().getFirst("appUserId")));
        if (known != null) known.requests.add(path);
        if (error != null) {
            reply.addProperty("code", error);
            reply.addProperty("msg", "error answered by the run");
            send(exchange, 200, reply);
            return;
        }
        Device device = path.equals("deviceCert.m") ? register(request) : known;
        if (known == null && device != null) device.requests.add(path);
        if (device == null) {
            reply.addProperty("code", "404");
            reply.addProperty("msg", "no such device");
            send(exchange, 404, reply);
            return;
        }
        switch (path) {
            case "deviceCert.m":
                reply.addProperty("appUserId", device.appUserId);
                reply.addProperty("encKey", device.encKey);
                reply.addProperty("collectApiLogFlag", collectApiLogFlag);
                reply.addProperty("collectPrivateLogFlag", collectPrivateLogFlag);
                reply.addProperty("privateFlag", privateFlag);
                reply.addProperty("privateProtocol", privateProtocol);
                reply.addProperty("trackable", trackable);
                flags(device, reply);
                break;
            case "loginPms.m":
                device.custId = string(request, "custId");
                break;
            case "setConfig.m":
                device.msgFlag = string(request, "msgFlag");
                device.notiFlag = string(request, "notiFlag");
                device.mktFlag = string(request, "mktFlag");
                device.etqStart = string(request, "etqStart");
                device.etqEnd = string(request, "etqEnd");
                flags(device, reply);
                break;
            case "readMsg.m":
                keep(request, "reads", device.reads);
                break;
            case "clickMsg.m":
                keep(request, "clicks", device.clicks);
                break;
            case "collectLog.m":
                device.logs.add(request);
                break;
            case "visit.m":
                keep(request, "params", device.visits);
                break;
            case "cart.m":
                keep(request, "params", device.carts);
                break;
            case "purchase.m":
                keep(request, "params", device.purchases);
                break;
            case "event.m":
                device.events.add(request);
                break;
            default:
                reply.addProperty("code", "404");
                reply.addProperty("msg", "no such call");
                send(exchange, 404, reply);
                return;
        }
        reply.addProperty("code", "000");
        send(exchange, 200, reply);
    }

    /** deviceCert.m: the device by its uuid, made on its first call, with what it sends now. */
    private Device register(JsonObject request) {
        String uuid = string(request, "uuid");
        if (uuid.isEmpty()) return null;
        Device device = devices.computeIfAbsent(uuid, id -> {
            Device made = new Device();
            made.uuid = id;
            made.appUserId = "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            made.encKey = UUID.randomUUID().toString().replace("-", "");
            return made;
        });
        device.appKey = string(request, "appKey");
        device.pushToken = string(request, "pushToken");
        device.custId = string(request, "custId");
        return device;
    }

    private static void flags(Device device, JsonObject reply) {
        reply.addProperty("msgFlag", device.msgFlag);
        reply.addProperty("notiFlag", device.notiFlag);
        reply.addProperty("mktFlag", device.mktFlag);
        reply.addProperty("etqStart", device.etqStart);
        reply.addProperty("etqEnd", device.etqEnd);
    }

    private static void keep(JsonObject request, String key, List<JsonObject> into) {
        JsonElement list = request.get(key);
        if (list instanceof JsonArray) {
            for (JsonElement item : (JsonArray) list) {
                if (item.isJsonObject()) into.add(item.getAsJsonObject());
            }
        }
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
