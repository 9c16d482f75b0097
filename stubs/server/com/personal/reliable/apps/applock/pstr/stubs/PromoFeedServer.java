// Stand-in for the publisher's promo feed (promo.example, apps.example, publisher.example; not served here): answers
// /Moreapps/json.php from stubs/promo/feed.txt and serves /Moreapps/<logo> from stubs/promo. Tests start and stop it.
package com.personal.reliable.apps.applock.pstr.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PromoFeedServer {
    static final File DIR = new File("stubs/promo");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Moreapps/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/Moreapps/".length());
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                File file = new File(DIR, name);
                if (name.equals("json.php")) {
                    String category = param(exchange.getRequestURI().getRawQuery());
                    if (category == null) {
                        category = param(body);
                    }
                    send(exchange, 200, "application/json", feed(category).getBytes(StandardCharsets.UTF_8));
                } else if (name.indexOf('/') < 0 && name.endsWith(".png") && file.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
        return server;
    }

    // The categoryName value of a form-encoded string, or null
    static String param(String form) {
        if (form == null) {
            return null;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals("categoryName")) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    // {"frontlink":[{"logo": ..., "link_path": ...}, ...]} from the feed lines "category|logo|link" of the category
    static String feed(String category) throws IOException {
        StringBuilder json = new StringBuilder("{\"frontlink\":[");
        for (String line : Files.readAllLines(new File(DIR, "feed.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (f.length == 3 && !line.startsWith("#") && f[0].equals(category)) {
                if (json.charAt(json.length() - 1) == '}') {
                    json.append(',');
                }
                json.append("{\"logo\":").append(quote(f[1])).append(",\"link_path\":").append(quote(f[2])).append('}');
            }
        }
        return json.append("]}").toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
