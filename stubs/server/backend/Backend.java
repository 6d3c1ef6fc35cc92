// Stand-in for the SDK's HTTP back end, which cannot be had here: a small server on the JDK's
// com.sun.net.httpserver, on 127.0.0.1:18321, that the asset overseasdk and the data URLs point at.
// It keeps accounts, tokens, codes, orders, invites and claims in memory and answers the paths the
// SDK calls in the shapes its callers parse. Tests start it with BackendRule; main runs it alone.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class Backend implements BackendMBean {
    public static final int PORT = 18321;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    /** The name the running server is registered under in the platform MBean server. */
    public static final String NAME = "backend:type=Backend";

    // Error ids of the /v1 answers {"result":false,"error":{"id":..,"message":..}}.
    static final int BAD_SIGN = 1001;
    static final int NOT_LOGGED_IN = 1002;
    static final int BAD_INPUT = 1003;
    static final int NO_ACCOUNT = 1004;
    static final int WRONG_PASSWORD = 1005;
    static final int TAKEN = 1006;
    static final int BAD_CODE = 1007;
    static final int NOT_FOUND = 1008;
    static final int REFUSED = 1009;
    static final int NOT_DONE = 1010;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    interface Route {
        Answer handle(Call call) throws Exception;
    }

    /** One request: its path and its form fields (query and body together). */
    static final class Call {
        final String path;
        final String ip;
        final Map<String, String> params;

        Call(String path, String ip, Map<String, String> params) {
            this.path = path;
            this.ip = ip;
            this.params = params;
        }

        String get(String key) {
            return params.get(key);
        }

        boolean has(String key) {
            String value = params.get(key);
            return value != null && !value.isEmpty();
        }

        /** A field as the client's string concatenation wrote it into a key: absent means null. */
        String part(String key) {
            return String.valueOf(params.get(key));
        }
    }

    static final class Answer {
        final int status;
        final String type;
        final String body;

        Answer(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer json(Object body) {
            return json(200, body);
        }

        static Answer json(int status, Object body) {
            return new Answer(status, "application/json; charset=utf-8", GSON.toJson(body));
        }

        static Answer html(String title, String body) {
            return new Answer(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title)
                    + "</title></head><body><h3>" + escape(title) + "</h3>" + body + "</body></html>");
        }
    }

    final File dir;
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    final Map<String, String> settings = new ConcurrentHashMap<>();
    final Accounts accounts;
    final Gifts gifts;
    final Shop shop;
    final SystemApi system;
    final Services services;
    final Support support;
    final WebPay webPay;

    Backend(File dir) throws Exception {
        this.dir = dir;
        accounts = new Accounts(this);
        gifts = new Gifts(this);
        shop = new Shop(this);
        system = new SystemApi(this);
        services = new Services(this);
        support = new Support(this);
        webPay = new WebPay(this);
        accounts.routes(routes);
        gifts.routes(routes);
        shop.routes(routes);
        system.routes(routes);
        services.routes(routes);
        support.routes(routes);
        webPay.routes(routes);
        reset();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Back end listening on " + BASE);
        Thread.currentThread().join();
    }

    /**
     * Starts the server once per JVM: the running one is registered in the platform MBean server,
     * which all class loaders share, so a second call (from any loader) does nothing.
     */
    public static void start() throws Exception {
        MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName(NAME);
        synchronized (beans) {
            if (beans.isRegistered(name)) {
                return;
            }
            File dir = new File(System.getProperty("backend.dir", "stubs/server"));
            if (!new File(dir, "product.properties").isFile()) {
                throw new IllegalStateException("no back-end data in " + dir.getAbsolutePath() + " (set -Dbackend.dir)");
            }
            final Backend backend = new Backend(dir);
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", backend::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
                Thread thread = new Thread(runnable, "backend");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            beans.registerMBean(backend, name);
        }
    }

    @Override
    public String lastCode(String email) {
        return accounts.lastCode(email);
    }

    @Override
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> params : received.getOrDefault(path, new ArrayList<>())) {
            copy.add(new LinkedHashMap<>(params));
        }
        return copy;
    }

    @Override
    public void refuseVerify(boolean refuse) {
        shop.refuse = refuse;
    }

    @Override
    public void setting(String key, String value) {
        settings.put(key, value);
    }

    @Override
    public synchronized void reset() {
        received.clear();
        settings.clear();
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(dir, "product.properties")), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String key : properties.stringPropertyNames()) {
            settings.put(key, properties.getProperty(key).trim());
        }
        accounts.clear();
        gifts.clear();
        shop.clear();
        services.clear();
        support.clear();
        webPay.clear();
    }

    String setting(String key) {
        String value = settings.get(key);
        return value == null ? "" : value;
    }

    int intSetting(String key) {
        String value = setting(key);
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            readForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(exchange.getRequestMethod())) {
                readForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            Route route = routes.get(exchange.getRequestMethod() + " " + path);
            Answer answer;
            if (route == null) {
                answer = Answer.json(404, map("code", 404, "msg", "no such path: " + path));
            } else {
                received.computeIfAbsent(path, key -> new CopyOnWriteArrayList<>()).add(params);
                String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
                answer = route.handle(new Call(path, ip, params));
            }
            send(exchange, answer);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, Answer.json(500, map("code", 500, "msg", String.valueOf(e))));
        } finally {
            exchange.close();
        }
    }

    static void send(HttpExchange exchange, Answer answer) throws IOException {
        byte[] body = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void readForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** A JSON object from key, value, key, value... in that order. */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The /v1 success answer. */
    static Answer ok(Object data) {
        return Answer.json(map("result", true, "data", data));
    }

    /** The /v1 failure answer, whose error.message the binders show. */
    static Answer fail(int id, String message) {
        return Answer.json(map("result", false, "error", map("id", id, "message", message)));
    }

    /**
     * /v1 requests carry "sign" = MD5 of every other field as key=value&amp; in key order, then
     * "YOUR_SIGN_SALT" (SdkUtils.signData over RequestBuilder's fields).
     */
    static Route signed(Route route) {
        return call -> {
            TreeMap<String, String> sorted = new TreeMap<>(call.params);
            String sign = sorted.remove("sign");
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> field : sorted.entrySet()) {
                text.append(field.getKey()).append('=').append(field.getValue()).append('&');
            }
            if (sign == null || !sign.equals(md5(text + "YOUR_SIGN_SALT"))) {
                return fail(BAD_SIGN, "bad sign");
            }
            return route.handle(call);
        };
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
