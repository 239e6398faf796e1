/*
 * Serves /login on the loopback address only, parsing the URL-encoded request body into a map and
 * always answering 200 with JSON that echoes uid, name, avatar and type plus a fresh random UUID
 * token, or an error object when uid is absent or empty.
 */
package loginserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's server, on this machine: java stubs/server/loginserver/LoginServer.java [port]
 * POST /login with the form fields type, uid, name, avatar, token and other answers
 * {"data": the user that was sent, with a new token}, or {"error": {"message": ...}} when uid is missing.
 */
public class LoginServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = new HashMap<>();
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
                String answer = form.getOrDefault("uid", "").isEmpty()
                        ? "{\"error\":{\"message\":\"缺少用户标识\"}}"
                        : "{\"data\":{\"uid\":" + quote(form.get("uid")) + ",\"name\":" + quote(form.get("name"))
                        + ",\"avatar\":" + quote(form.get("avatar")) + ",\"type\":" + quote(form.get("type"))
                        + ",\"token\":" + quote(UUID.randomUUID().toString()) + "}}";
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static String quote(String value) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : String.valueOf(value == null ? "" : value).toCharArray()) {
            json.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return json.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("login server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
