/*
 * Stand-in for the radio server that the app asks for countries and stations: a small HTTP
 * server on 127.0.0.1 that serves stubs/stations.tsv (country, stationuuid, name, url, favicon;
 * tab-separated). Start it with: java stubs/radioserver/RadioServer.java [port]
 */
package radioserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the TSV rows into memory once in start, so file edits need a restart; /get-countrys
 * returns each distinct first-column value in first-seen order, and /get-radios returns the rows
 * whose first column exactly equals the decoded country= query, which becomes an empty string when
 * missing.
 */
public class RadioServer {

    public static HttpServer start(int port, Path data) throws IOException {
        List<String[]> stations = new ArrayList<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isEmpty()) {
                stations.add(line.split("\t", -1));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/get-countrys", exchange -> {
            Set<String> countries = new LinkedHashSet<>();
            for (String[] station : stations) {
                countries.add(station[0]);
            }
            List<String> json = new ArrayList<>();
            for (String country : countries) {
                json.add("{\"name\":" + quote(country) + "}");
            }
            send(exchange, json);
        });
        server.createContext("/get-radios", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String country = query == null || !query.startsWith("country=") ? ""
                    : URLDecoder.decode(query.substring("country=".length()), StandardCharsets.UTF_8);
            List<String> json = new ArrayList<>();
            for (String[] station : stations) {
                if (station[0].equals(country)) {
                    json.add("{\"stationuuid\":" + quote(station[1]) + ",\"name\":" + quote(station[2])
                            + ",\"url\":" + quote(station[3]) + ",\"favicon\":" + quote(station[4]) + "}");
                }
            }
            send(exchange, json);
        });
        server.start();
        return server;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, List<String> objects) throws IOException {
        byte[] body = ("[" + String.join(",", objects) + "]").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6688;
        start(port, Paths.get("stubs/stations.tsv"));
        System.out.println("radio server stand-in on http://127.0.0.1:" + port);
    }
}
