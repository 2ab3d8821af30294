/*
 * Stand-in for the station's server and the app store, on http://localhost:8080, for trying the app
 * on this machine. Run with: java stubs/StationServer.java (from the project root).
 * It serves, from the files in stubs/data that a person edits:
 *   /calendar          the agenda feed, data/calendar.json as it is
 *   /currentsong       the track on air, worked out by the clock from data/playlist.txt
 *   /store/version?id= the newest published version of an app, from data/store.properties
 *   /img/NAME          the pictures the feed names, from data/img
 * The radio stream itself is not served: under Robolectric the simulated MediaPlayer plays it.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class StationServer {

    static final Path DATA = Paths.get(System.getProperty("stub.data", "stubs/data"));

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/calendar", exchange ->
                send(exchange, 200, "application/json", Files.readAllBytes(DATA.resolve("calendar.json"))));
        server.createContext("/currentsong", exchange ->
                send(exchange, 200, "application/json", currentSong(System.currentTimeMillis())));
        server.createContext("/store/version", StationServer::storeVersion);
        server.createContext("/img/", StationServer::picture);
        server.start();
        System.out.println("Stand-in server on http://localhost:8080 with the data of " + DATA.toAbsolutePath());
    }

    /** The playlist loops from the epoch: the track on air is where now falls in the loop. */
    static byte[] currentSong(long now) throws IOException {
        List<String[]> tracks = new ArrayList<>();
        long loop = 0;
        for (String line : Files.readAllLines(DATA.resolve("playlist.txt"), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] track = line.split(";", 3);
            tracks.add(track);
            loop += Long.parseLong(track[0].trim()) * 1000;
        }
        long position = now % loop;
        for (String[] track : tracks) {
            long length = Long.parseLong(track[0].trim()) * 1000;
            if (position < length) {
                String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date(now - position));
                String json = "{\"track\":{\"title\":" + quote(track[1]) + ",\"artists\":" + quote(track[2])
                        + ",\"starttime\":" + quote(start) + ",\"callmeback\":" + (length - position) + "}}";
                return json.getBytes(StandardCharsets.UTF_8);
            }
            position -= length;
        }
        throw new IllegalStateException("empty playlist");
    }

    static void storeVersion(HttpExchange exchange) throws IOException {
        Properties versions = new Properties();
        try (java.io.Reader in = Files.newBufferedReader(DATA.resolve("store.properties"), StandardCharsets.UTF_8)) {
            versions.load(in);
        }
        String query = exchange.getRequestURI().getQuery();
        String version = query != null && query.startsWith("id=") ? versions.getProperty(query.substring(3)) : null;
        if (version == null) {
            send(exchange, 404, "text/plain", "unknown app".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "text/plain", version.getBytes(StandardCharsets.UTF_8));
        }
    }

    static void picture(HttpExchange exchange) throws IOException {
        Path file = DATA.resolve("img").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
        }
    }

    static String quote(String text) {
        return "\"" + text.trim().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
