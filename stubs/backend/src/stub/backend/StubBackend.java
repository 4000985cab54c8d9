/*
 * Stand-in for the app's server, which cannot be had: a small HTTP server on 127.0.0.1 that answers
 * every path the app calls, keeping users, tokens, OTPs, credits, share codes, orders and feedback in
 * memory, seeded from the JSON files in stubs/backend/data. It also serves plain placeholder PNGs
 * under /images/ for the image URLs in its answers. Start it with main (port from -Dbackend.port,
 * default 8080) or in-process with start(port).
 */
package stub.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubBackend {

    private final HttpServer server;
    private final Accounts accounts;
    private final Catalog catalog;
    private final Orders orders;

    private StubBackend(HttpServer server, File dataDir) throws IOException {
        this.server = server;
        accounts = new Accounts(dataDir);
        catalog = new Catalog(dataDir);
        orders = new Orders(accounts, catalog);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    /** Starts a server on 127.0.0.1 at the port (0 = a free one). */
    public static StubBackend start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        return new StubBackend(server, new File("stubs/backend/data"));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The last OTP sent to this mobile number, or null. */
    public String lastOtp(String mobile) {
        synchronized (this) {
            return accounts.lastOtp(mobile);
        }
    }

    public static void main(String[] args) throws IOException {
        StubBackend backend = start(Integer.getInteger("backend.port", 8080));
        System.out.println("Stub backend listening at " + backend.baseUrl());
    }

    /** One request as the routes see it. */
    static final class Call {
        final String method, path, token, base;
        final Map<String, String> query;
        final JsonObject body;

        Call(String method, String path, String token, String base, Map<String, String> query, JsonObject body) {
            this.method = method;
            this.path = path;
            this.token = token;
            this.base = base;
            this.query = query;
            this.body = body;
        }

        boolean is(String m, String p) {
            return method.equals(m) && path.equals(p);
        }

        String after(String m, String prefix) {
            return method.equals(m) && path.startsWith(prefix) && path.length() > prefix.length()
                    ? path.substring(prefix.length()) : null;
        }

        String image(String name) {
            return base + "/images/" + name + ".png";
        }
    }

    /** An answer other than 200, with its message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private JsonObject route(Call c) {
        String rest;
        if (c.is("POST", "/user/register")) return accounts.register(c);
        if (c.is("POST", "/user/login")) return accounts.login(c);
        if ((rest = c.after("GET", "/user/otp/")) != null) return accounts.otp(rest);
        if (c.is("GET", "/user/account")) return accounts.account(c);
        if (c.is("GET", "/user/myShareCode")) return accounts.shareCode(c);
        if (c.is("POST", "/user/device")) return accounts.device(c);
        if (c.is("POST", "/place/get")) return catalog.places(c);
        if (c.is("POST", "/outlet/get")) return catalog.outlets(c);
        if ((rest = c.after("GET", "/menu/")) != null) return catalog.menu(c, rest);
        if ((rest = c.after("POST", "/user/offer/claim/")) != null) return catalog.claim(c, rest);
        if (c.is("GET", "/user/offer")) return catalog.offers(c);
        if (c.is("GET", "/prisatra/payment/option")) return catalog.paymentOptions();
        if (c.is("POST", "/payu/payment/checksum")) return catalog.checksum(c);
        if (c.is("POST", "/user/order")) return orders.place(c);
        if (c.is("GET", "/user/order")) return orders.list(c);
        if (c.is("POST", "/order/feedback")) return orders.feedback(c);
        if (c.is("POST", "/outlet/order/state")) return orders.state(c);
        throw new Fail(404, "No route for " + c.method + " " + c.path);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            if (method.equals("GET") && path.startsWith("/images/")) {
                out = Json.png(path);
                type = "image/png";
            } else {
                JsonObject answer;
                try {
                    String host = ex.getRequestHeaders().getFirst("Host");
                    Call call = new Call(method, path, ex.getRequestHeaders().getFirst("Authorization"),
                            host == null ? baseUrl() : "http://" + host, query(ex.getRequestURI().getRawQuery()),
                            body(ex.getRequestBody()));
                    synchronized (this) {
                        answer = route(call);
                    }
                } catch (Fail f) {
                    code = f.code;
                    answer = Json.fail(f.getMessage());
                }
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            code = 500;
            out = Json.fail("Server error: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[backend] " + method + " " + ex.getRequestURI() + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static JsonObject body(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return query;
    }
}
