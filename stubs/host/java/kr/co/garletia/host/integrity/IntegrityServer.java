package kr.co.garletia.host.integrity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.net.InetAddress;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import kr.co.garletia.host.LocalTls;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * Stand-in for the integrity vendor's server, which com.eltenor.appironexpress.AppIronExpress asks
 * at the start: a WebSocket server over TLS on 127.0.0.1, under a certificate that a run installs in
 * the device's trust store. It reads what the app sends about itself in a binary frame (JSON:
 * packageName, versionName, versionCode, certHash = SHA-256 of the signing certificate) and checks
 * it against the apps registered with it. A registered app gets a binary frame {"deviceId",
 * "token"}; anything else (unknown app, other version or certificate, unreadable request, a text
 * frame) gets a text frame with the error. Nothing is registered unless a run registers it.
 */
public final class IntegrityServer implements AutoCloseable {

    /** Registered apps, as "package|version|certHash". */
    private final Set<String> registered = ConcurrentHashMap.newKeySet();
    /** Every request the server was sent, as text, in order. */
    public final List<String> requests = new ArrayList<>();

    private final Gson gson = new Gson();
    private final MockWebServer server = new MockWebServer();
    private final X509Certificate certificate;

    public IntegrityServer() throws IOException {
        try {
            LocalTls tls = new LocalTls("integrity");
            certificate = tls.certificate;
            server.useHttps(tls.context.getSocketFactory(), false);
        } catch (Exception e) {
            throw new IOException("the integrity server's TLS could not be set up", e);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new Check());
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** The server's own certificate, for the device's trust store. */
    public X509Certificate certificate() {
        return certificate;
    }

    /** Registers an app: its package name, version name and signing certificate's SHA-256 (hex). */
    public void register(String packageName, String versionName, String certHash) {
        registered.add(packageName + "|" + versionName + "|" + certHash);
    }

    /** Forgets every registered app. */
    public void unregisterAll() {
        registered.clear();
    }

    /** The service id as the app's appIronServiceId setting takes it: host:port. */
    public String serviceId() {
        return "127.0.0.1:" + server.getPort();
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    private final class Check extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            String text = bytes.utf8();
            synchronized (requests) {
                requests.add(text);
            }
            String app;
            try {
                JsonObject json = gson.fromJson(text, JsonObject.class);
                app = json.get("packageName").getAsString() + "|" + json.get("versionName").getAsString()
                    + "|" + json.get("certHash").getAsString();
            } catch (RuntimeException e) {
                webSocket.send("{\"error\":\"unreadable request\"}");
                return;
            }
            if (registered.contains(app)) {
                JsonObject answer = new JsonObject();
                answer.addProperty("deviceId", UUID.randomUUID().toString());
                answer.addProperty("token", UUID.randomUUID().toString());
                webSocket.send(ByteString.encodeUtf8(answer.toString()));
            } else {
                webSocket.send("{\"error\":\"app not registered\"}");
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (requests) {
                requests.add(text);
            }
            webSocket.send("{\"error\":\"requests are binary\"}");
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }
    }
}
