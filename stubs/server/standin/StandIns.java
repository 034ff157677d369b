/*
 * Stand-ins for the app's outside servers on 127.0.0.1 (stubs/hosts points their host names
 * here): the company's web service (WebService) over TLS on port 443, with the key and
 * certificate of the trust store that the run names (javax.net.ssl.trustStore), and on port 80
 * HERE's geocoder and router (Here) and the driver photo host, which serves
 * stubs/data/driver.png for every driver's photo file.
 * start() brings them up once per JVM; tests and the README's start command call it, and tests
 * call stop() to play a network failure.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {

    /** stubs/ of this checkout: the data files live in stubs/data. */
    static final File STUBS = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts")).getAbsoluteFile().getParentFile();

    private static HttpServer server;
    private static HttpsServer secure;

    private StandIns() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            // Already serving in this JVM (another class loader started it).
            return;
        }
        ExecutorService threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(threads);
        server.createContext("/", StandIns::handle);
        server.start();
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
        secure.setExecutor(threads);
        secure.createContext("/", StandIns::handle);
        secure.start();
    }

    /** Stops serving, as a lost network would, until start() again. */
    public static synchronized void stop() {
        server.stop(0);
        secure.stop(0);
        server = null;
    }

    /** TLS with the key pair of the trust store that the run names, made by the build. */
    private static SSLContext tls() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        try {
            if (host.equals("ws06.example") && exchange instanceof HttpsExchange) {
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                int at = type.toLowerCase().indexOf("charset=");
                // The app's HTTP client sends ISO-8859-1 form values and names no charset.
                String charset = at < 0 ? "ISO-8859-1" : type.substring(at + 8).split(";")[0].trim();
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset);
                reply(exchange, 200, "application/json; charset=utf-8", json(WebService.answer(path.substring(path.lastIndexOf('/') + 1), form)));
            } else if (host.endsWith(".api.here.com")) {
                Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery(), "UTF-8");
                String answer = path.endsWith("/calculateroute.json") ? Here.route(query) : Here.search(query.get("searchtext"));
                exchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
                reply(exchange, 200, "application/json; charset=utf-8", json(answer));
            } else if (host.equals("fotos.example") && path.startsWith("/uploads/images/") && WebService.isDriverPhoto(path.substring(16))) {
                reply(exchange, 200, "image/png", Files.readAllBytes(new File(STUBS, "data/driver.png").toPath()));
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** JSON with every non-ASCII character escaped, so any client charset reads it alike. */
    private static byte[] json(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    static Map<String, String> parseForm(String body, String charset) {
        Map<String, String> form = new HashMap<>();
        if (body == null) {
            return form;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, Charset.forName(charset)), URLDecoder.decode(value, Charset.forName(charset)));
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String readData(String name) {
        try {
            return new String(Files.readAllBytes(new File(STUBS, "data/" + name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
