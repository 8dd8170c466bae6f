package kr.co.garletia.host.analytics;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Braze's data endpoint, which the Braze SDK (com.braze.Braze) posts its batches of
 * user attributes and events to: an HTTP server on 127.0.0.1 that keeps each body it is sent and
 * answers with an empty JSON object. The SDK reaches it through its custom endpoint setting
 * (BrazeConfig), set by the run.
 */
public final class BrazeServer implements AutoCloseable {

    /** The bodies of the batches the SDK sent, as text, in order. */
    public final List<String> batches = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public BrazeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            batches.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** The endpoint as the SDK's custom endpoint setting takes it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
