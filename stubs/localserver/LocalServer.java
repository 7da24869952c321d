// Replacement for the app's servers, which can't be had here: a small HTTP server on this
// machine (JDK's own) that R.string.server_url points at. Paths:
//   POST /crash  form signature, name, version: keeps the report and answers its number;
//                a report without a signature is refused (400).
//   GET /video/detail?id=N           one video of videos.tsv (beside this file) as JSON; an
//                                    unknown id is answered 404.
//   GET /video/list?channel=C&page=P a channel's videos, PAGE_SIZE a page, as a JSON array.
// Start it with: java -cp target/classes localserver.LocalServer [port]   (port 8765 by default)
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocalServer {
    public static final int PORT = 8765;
    public static final int PAGE_SIZE = 5;

    private final HttpServer http;
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    /** The videos of videos.tsv, each as id, channel, title, link, url. */
    private final List<String[]> videos = new ArrayList<>();

    private LocalServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/crash", this::crash);
        http.createContext("/video/detail", this::detail);
        http.createContext("/video/list", this::list);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                LocalServer.class.getResourceAsStream("videos.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.isEmpty()) {
                    videos.add(line.split("\t"));
                }
            }
        }
    }

    public static LocalServer start(int port) throws IOException {
        LocalServer server = new LocalServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The crash reports the server has kept, oldest first. */
    public List<Map<String, String>> reports() {
        return reports;
    }

    private void crash(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "POST only");
            return;
        }
        Map<String, String> report = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String signature = report.get("signature");
        if (signature == null || signature.isEmpty()) {
            answer(exchange, 400, "no signature");
            return;
        }
        int number;
        synchronized (reports) {
            reports.add(report);
            number = reports.size() - 1;
        }
        answer(exchange, 200, String.valueOf(number));
    }

    private void detail(HttpExchange exchange) throws IOException {
        String id = form(String.valueOf(exchange.getRequestURI().getRawQuery())).get("id");
        for (String[] video : videos) {
            if (video[0].equals(id)) {
                answer(exchange, 200, json(video));
                return;
            }
        }
        answer(exchange, 404, "no video " + id);
    }

    private void list(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(String.valueOf(exchange.getRequestURI().getRawQuery()));
        int page;
        try {
            page = Integer.parseInt(query.getOrDefault("page", "0"));
        } catch (NumberFormatException e) {
            answer(exchange, 400, "bad page");
            return;
        }
        List<String> items = new ArrayList<>();
        for (String[] video : videos) {
            if (video[1].equals(query.get("channel"))) {
                items.add(json(video));
            }
        }
        int from = Math.min(Math.max(page, 0) * PAGE_SIZE, items.size());
        answer(exchange, 200, "[" + String.join(",", items.subList(from, Math.min(from + PAGE_SIZE, items.size()))) + "]");
    }

    private static String json(String[] video) {
        return "{\"id\":" + video[0] + ",\"title\":" + quote(video[2]) + ",\"link\":" + quote(video[3])
                + ",\"url\":" + quote(video[4]) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("LocalServer listening on 127.0.0.1:" + port);
    }
}
