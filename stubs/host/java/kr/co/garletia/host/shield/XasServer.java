package kr.co.garletia.host.shield;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app shield's server (the XAS domain of com.nortevia.xas.XecureAppShield), on
 * 127.0.0.1:
 * - xasservice.do: the native check sends the app's id, version and signing certificate's hash
 *   (form fields app_id, app_ver, hash); an app registered here with those three passes (code 0)
 *   and gets a secure session (sid, token); any other fails (code -2). Answer: JSON.
 * - jsp/checkSecureSession.jsp: CheckSecureSession posts session_id, auth_data, app_id and
 *   app_ver; a session issued here to that app answers the header checkResult OK, any other FAIL.
 * HTTP/1.1 on a plain socket, one request a connection: the JDK's HttpServer would rewrite the
 * header names' case (Checkresult), which the app reads as the server writes them (checkResult).
 */
public final class XasServer {

    /** The code of an app that is not registered. */
    public static final int NOT_REGISTERED = -2;

    private final ServerSocket socket;
    private final Set<String> apps = ConcurrentHashMap.newKeySet();
    /** Issued sessions: the session id (as XecureAppShield.getSID prints it) to token and app. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public XasServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::serve, "xas-server");
        accept.setDaemon(true);
        accept.start();
    }

    /** The XAS domain: the app appends xasservice.do and jsp/checkSecureSession.jsp to it. */
    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    /** Registers an app: its id, version and the hex SHA-256 of its signing certificate. */
    public void register(String appId, String appVer, String certificateHash) {
        apps.add(appId + "|" + appVer + "|" + certificateHash.toLowerCase());
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                InputStream in = new BufferedInputStream(client.getInputStream());
                String path = line(in).split(" ")[1];
                int length = 0;
                for (String header = line(in); !header.isEmpty(); header = line(in)) {
                    if (header.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
                }
                Map<String, String> form = form(new String(in.readNBytes(length), StandardCharsets.UTF_8));
                String answer = path.endsWith("/xasservice.do") ? checkApp(form)
                    : path.endsWith("/jsp/checkSecureSession.jsp") ? checkSession(form)
                    : "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n";
                OutputStream out = client.getOutputStream();
                out.write(answer.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException | RuntimeException e) {
                // a closed server or a broken request: the next one is served
            }
        }
    }

    private String checkApp(Map<String, String> form) {
        String app = form.get("app_id") + "|" + form.get("app_ver");
        String body;
        if (apps.contains(app + "|" + String.valueOf(form.get("hash")).toLowerCase())) {
            int sid = random.nextInt() & 0x7FFFFFFF;
            String token = Long.toHexString(random.nextLong());
            sessions.put(String.format("%08X", sid), token + "|" + app);
            body = "{\"code\":0,\"sid\":" + sid + ",\"token\":\"" + token + "\"}";
        } else {
            body = "{\"code\":" + NOT_REGISTERED + "}";
        }
        return "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: "
            + body.getBytes(StandardCharsets.UTF_8).length + "\r\nConnection: close\r\n\r\n" + body;
    }

    private String checkSession(Map<String, String> form) {
        String issued = sessions.get(String.valueOf(form.get("session_id")));
        boolean ok = issued != null
            && issued.equals(form.get("auth_data") + "|" + form.get("app_id") + "|" + form.get("app_ver"));
        return "HTTP/1.1 200 OK\r\ncheckResult: " + (ok ? "OK" : "FAIL") + "\r\ncode: " + (ok ? "0" : "-1")
            + "\r\nmsge: " + (ok ? "OK" : "unknown session") + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
