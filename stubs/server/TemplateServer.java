package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's template server, on the JDK's HTTP server. It lists the images in
 * templates/ and groups/ beside this file (GET /templates, GET /groups), serves them (GET
 * /files/...), and raises a template's count on POST /upgrade?name=...&param=use|download|save.
 * Run from the project root: java stubs/server/TemplateServer.java [port, default 8765]
 */
public class TemplateServer {

    static final File ROOT = new File("stubs/server");

    /** "name/param" to count, as the app reported it */
    public static final Map<String, Integer> counts = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("template server on http://localhost:" + port + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/templates", exchange -> list(exchange, "templates", "preview"));
        server.createContext("/groups", exchange -> list(exchange, "groups", "emoticonUrl"));
        server.createContext("/files/", exchange -> {
            File file = new File(ROOT, exchange.getRequestURI().getPath().substring("/files/".length()));
            if (file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "not found".getBytes());
            }
        });
        server.createContext("/upgrade", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8));
            }
            int count = counts.merge(query.get("name") + "/" + query.get("param"), 1, Integer::sum);
            send(exchange, 200, String.valueOf(count).getBytes());
        });
        server.start();
        return server;
    }

    /** A JSON array of the folder's files: name (the file name without extension), address, counts */
    private static void list(HttpExchange exchange, String folder, String addressKey) throws IOException {
        File[] files = new File(ROOT, folder).listFiles();
        Arrays.sort(files);
        StringBuilder json = new StringBuilder("[");
        for (File file : files) {
            String name = file.getName().replaceFirst("\\.[^.]*$", "");
            json.append(json.length() > 1 ? "," : "").append("{\"name\":\"").append(name).append("\",\"")
                    .append(addressKey).append("\":\"http://").append(exchange.getRequestHeaders().getFirst("Host"))
                    .append("/files/").append(folder).append('/').append(file.getName()).append('"');
            for (String param : new String[]{"use", "download", "save"}) {
                json.append(",\"").append(param).append("\":").append(counts.getOrDefault(name + "/" + param, 0));
            }
            json.append('}');
        }
        send(exchange, 200, json.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
