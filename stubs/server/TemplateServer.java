package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's template server, on the JDK's HTTP server. GET /templates and /groups list
 * the images in the folders of those names beside this file, GET /files/... serves them, and
 * POST /upgrade?name=...&param=use|download|save raises a template's count.
 * Run from the project root: java stubs/server/TemplateServer.java [port, default 8765]
 */
public class TemplateServer {

    /** "name/param" to count */
    public static final Map<String, Integer> counts = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("template server started");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/templates", exchange -> list(exchange, "templates", "preview"));
        server.createContext("/groups", exchange -> list(exchange, "groups", "emoticonUrl"));
        server.createContext("/files/", exchange -> {
            File file = new File("stubs/server", exchange.getRequestURI().getPath().substring(7));
            send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
        });
        server.createContext("/upgrade", exchange -> {
            String[] query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8).split("[=&]");
            send(exchange, 200, ("" + counts.merge(query[1] + "/" + query[3], 1, Integer::sum)).getBytes());
        });
        server.start();
        return server;
    }

    /** A JSON array: each file's name without extension, its address and its counts */
    private static void list(HttpExchange exchange, String folder, String addressKey) throws IOException {
        StringJoiner json = new StringJoiner(",", "[", "]");
        File[] files = new File("stubs/server", folder).listFiles();
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().replaceFirst("\\.[^.]*$", "");
            json.add(String.format("{\"name\":\"%s\",\"%s\":\"http://%s/files/%s/%s\",\"use\":%d,\"download\":%d,\"save\":%d}", name, addressKey,
                    exchange.getRequestHeaders().getFirst("Host"), folder, file.getName(), counts.getOrDefault(name + "/use", 0),
                    counts.getOrDefault(name + "/download", 0), counts.getOrDefault(name + "/save", 0)));
        }
        send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
