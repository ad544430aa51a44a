// Stand-in for the maker's servers (activation, licence checks, subscriptions, registration,
// deletion, cloud settings), which can't be had here: one HTTPS server on 127.0.0.1:443 answering
// every https://<host>.example/... URL the code calls (stubs/hosts points those names here).
// Licence, activation, subscription, order, registration, deactivation and deletion endpoints
// always refuse, with the status the callers parse as a failure. The cloud settings endpoints
// (/app-cloud-settings/create, /update, /import) store the settings JSON by cloud id, for real,
// for as long as the process runs. Port 443 needs root (as on this machine and CI). Its key is
// target/stub.jks, made at build time by stubs/keystore.sh; the JVM trusts it through
// -Djavax.net.ssl.trustStore. Start it with StubServer.start() (idempotent).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final String REFUSED = "The licence server refused this request.";
    private static final Map<String, String> cloudSettings = new ConcurrentHashMap<>();
    private static final Random random = new Random();
    private static HttpsServer server;

    /** Starts the server once per process; a later call (or one from another class loader) does nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            String store = System.getProperty("javax.net.ssl.trustStore", "target/stub.jks");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, whose daemon state the dispatcher thread inherits, so
            // the server never keeps the JVM alive.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (BindException e) {
            // Port 443 is taken: the server already runs in this process under another class loader.
        } catch (Exception e) {
            throw new IllegalStateException("Stand-in server could not start (run as root, build target/stub.jks)", e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = form(exchange);
            if (path.endsWith("/app-cloud-settings/create")) {
                String settings = form.get("settings_file");
                if (settings == null || settings.trim().isEmpty()) {
                    json(exchange, "{\"status\":0,\"message\":\"No settings were sent.\"}");
                    return;
                }
                String id = newCloudId();
                cloudSettings.put(id, settings);
                json(exchange, "{\"status\":1,\"message\":\"Settings saved to the cloud.\",\"cloud_id\":\"" + id
                        + "\",\"qr_code_img_url\":\"https://app.vendor.example/qr/" + id + ".png\"}");
            } else if (path.endsWith("/app-cloud-settings/update")) {
                String id = form.getOrDefault("cloud_id", "").trim();
                String settings = form.get("settings_file");
                if (!cloudSettings.containsKey(id) || settings == null || settings.trim().isEmpty()) {
                    json(exchange, "{\"status\":0,\"message\":\"Cloud ID not found.\"}");
                    return;
                }
                cloudSettings.put(id, settings);
                json(exchange, "{\"status\":1,\"message\":\"Settings updated in the cloud.\",\"cloud_id\":\"" + id + "\"}");
            } else if (path.endsWith("/app-cloud-settings/import")) {
                String settings = cloudSettings.get(form.getOrDefault("cloud_id", "").trim());
                json(exchange, settings == null ? "{\"status\":0,\"message\":\"Cloud ID not found.\"}"
                        : "{\"status\":1,\"message\":\"Settings found.\",\"settings_file\":" + settings + "}");
            } else if (path.endsWith("/activated-device/upgradetoprouser")) {
                json(exchange, "{\"status\":\"0\",\"msg\":\"" + REFUSED + "\"}");
            } else if (path.endsWith("/registration_mobile.php")) {
                send(exchange, 200, "text/html", "<html><body><h3>Registration</h3><p>" + REFUSED + "</p></body></html>");
            } else if (path.endsWith("/realtime_activated_device.php") || path.endsWith("/subscription_prodPlayStore.php")
                    || path.endsWith("/order.php") || path.endsWith("/fetch_record.php")
                    || path.endsWith("/deactive_device.php") || path.endsWith("/delete_user.php")) {
                json(exchange, "{\"status\":0,\"msg\":\"" + REFUSED + "\"}");
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } finally {
            exchange.close();
        }
    }

    private static synchronized String newCloudId() {
        String id;
        do {
            id = String.format("%08d", random.nextInt(100_000_000));
        } while (cloudSettings.containsKey(id));
        return id;
    }

    /** The form fields of the query string and of an x-www-form-urlencoded body. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        String query = exchange.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + body.toString(StandardCharsets.UTF_8)).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json", body);
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
