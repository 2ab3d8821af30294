/*
 * The tests' own server on localhost:8080: each test sets the bodies it serves by path; any other
 * path answers 404. It counts the requests of each path.
 */
package eu.dordalin.radio;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each test gets a fresh server through start() and must call stop() afterwards, because every
 * instance binds the same port 8080.
 */
final class LocalServer {

    /**
     * Concurrent maps because the test thread writes bodies and reads counts while the server's
     * own thread runs the handler.
     */
    static final Map<String, String> bodies = new ConcurrentHashMap<>();
    static final Map<String, Integer> requests = new ConcurrentHashMap<>();
    private static HttpServer server;

    static void start() throws IOException {
        // The maps are static and shared across tests, so clearing them here drops earlier bodies
        // and counts.
        bodies.clear();
        requests.clear();
        server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Counted before the body lookup, so paths that answer 404 are counted too.
            requests.merge(path, 1, Integer::sum);
            String body = bodies.get(path);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // An empty body gets length -1, which the HttpServer API takes as no body at all; for
            // example, an unset path answers 404 with nothing sent.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    static int count(String path) {
        return requests.getOrDefault(path, 0);
    }

    static void stop() {
        // Zero delay closes at once rather than waiting on open exchanges, freeing port 8080 for
        // the next test's start().
        server.stop(0);
    }
}
