package kr.co.garletia.host.push;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the push service's MQTT broker (private push): Moquette on 127.0.0.1, on the port of
 * apms.properties' mqtt_server_url_tcp, or on a free one while another process holds that port
 * (PushServer then points the app at it). It lets in the clients that the authenticator accepts
 * (the push server's registered devices), notes the topics they subscribe to, and publishes the push
 * server's messages on a device's topic.
 */
public final class MqttBroker implements AutoCloseable {

    /** apms.properties: mqtt_server_url_tcp=tcp://localhost:18883. */
    public static final int PORT = 18883;

    /** The last broker's stop, which lets the port go while it finishes. */
    private static Thread lastStop;

    /** The topics that clients have subscribed to. */
    public final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    /** The port it listens on. */
    public int port;

    private Server server;

    MqttBroker(IAuthenticator authenticator) throws IOException {
        int chosen = choosePort();
        for (int attempt = 1; ; attempt++) {
            Server started = new Server();
            try {
                started.startServer(config(chosen), Collections.singletonList(new AbstractInterceptHandler() {
                    @Override
                    public String getID() {
                        return "subscriptions";
                    }

                    @Override
                    public void onSubscribe(InterceptSubscribeMessage message) {
                        subscribed.add(message.getTopicFilter());
                    }

                    @Override
                    public void onSessionLoopError(Throwable error) {
                    }
                }), null, authenticator, null);
                server = started;
                port = chosen;
                return;
            } catch (RuntimeException taken) {
                // Another process took the port after it was found free: a free one, twice at most.
                started.stopServer();
                if (attempt == 3) throw taken;
                chosen = freePort();
            }
        }
    }

    private static MemoryConfig config(int port) {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "false");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        return new MemoryConfig(config);
    }

    /** PORT once the last broker has let it go (up to 5 s), else a free port while another process holds it. */
    private static synchronized int choosePort() throws IOException {
        long end = System.currentTimeMillis() + 5_000;
        while (!PushServer.isFree(PORT) && lastStop != null && lastStop.isAlive() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return PushServer.isFree(PORT) ? PORT : freePort();
    }

    private static int freePort() throws IOException {
        try (ServerSocket any = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
            return any.getLocalPort();
        }
    }

    /** Publishes the text on the topic (QoS 1), as the push server sends a private push. */
    public void publish(String topic, String text) {
        server.internalPublish(MqttMessageBuilders.publish()
            .topicName(topic)
            .retained(false)
            .qos(MqttQoS.AT_LEAST_ONCE)
            .payload(Unpooled.copiedBuffer(text, StandardCharsets.UTF_8))
            .build(), "push-server");
    }

    /**
     * Stops the broker. Moquette's stop waits out its network threads' 2 s quiet period, but lets
     * the port go at once, so it finishes on a thread of its own.
     */
    @Override
    public void close() {
        Thread stop = new Thread(server::stopServer, "mqtt-broker-stop");
        stop.setDaemon(true);
        stop.start();
        synchronized (MqttBroker.class) {
            lastStop = stop;
        }
    }
}
