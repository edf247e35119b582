// Shared part of the replacement server's pocket SDK endpoints (GameEndpoints, MallEndpoints): the data
// file, GET pages, POST forms, the {"code","message","data"} envelope and paging.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class PocketEndpoints implements HttpHandler {
    /** What {@link #answer} returns for a path it does not know: HTTP 404. */
    static final Object NOT_FOUND = new Object();

    final ReplacementServer server;
    /** The data file, read once per instance. */
    final JSONObject data;
    private final String prefix;

    PocketEndpoints(ReplacementServer server, String prefix, String dataFile) {
        this.server = server;
        this.prefix = prefix;
        try {
            data = JSON.parseObject(new String(Files.readAllBytes(
                    new File(server.dataDir(), dataFile).toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(dataFile + " not readable", e);
        }
    }

    /** The HTML of a GET path (after the prefix), or null: HTTP 404. */
    abstract String page(String name, Map<String, String> query);

    /** The data of a POST path (after the prefix), called holding this object's lock; or NOT_FOUND. */
    abstract Object answer(String name, Map<String, String> f) throws Failure;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(prefix.length());
        String method = ex.getRequestMethod();
        if ("GET".equals(method)) {
            String html = page(name, parse(ex.getRequestURI().getRawQuery()));
            if (html == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                send(ex, html, "text/html; charset=utf-8");
            }
            return;
        }
        if (!"POST".equals(method)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        Map<String, String> f = parse(new String(body, StandardCharsets.UTF_8));
        Object answer;
        try {
            synchronized (this) {
                answer = answer(name, f);
            }
        } catch (Failure failure) {
            sendJson(ex, failure.code, failure.getMessage(), null);
            return;
        }
        if (answer == NOT_FOUND) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        sendJson(ex, 0, "ok", answer);
    }

    /** Items from (page_num-1)*page_size; [] past the end; page_num or page_size below 1 → 4000. */
    static List<Object> slice(List<Object> items, Map<String, String> f) throws Failure {
        int size = number(f, "page_size");
        int num = number(f, "page_num");
        if (size < 1 || num < 1) {
            throw new Failure(4000, "bad field: page");
        }
        long from = (long) (num - 1) * size;
        if (from >= items.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(items.subList((int) from, (int) Math.min(items.size(), from + size)));
    }

    static JSONObject list(List<Object> items) {
        JSONObject answer = new JSONObject(true);
        answer.put("list", items);
        return answer;
    }

    static int number(Map<String, String> f, String key) throws Failure {
        try {
            return Integer.parseInt(f.get(key));
        } catch (NumberFormatException e) {
            throw new Failure(4000, "bad field: " + key);
        }
    }

    static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void sendJson(HttpExchange ex, int code, String message, Object data) throws IOException {
        JSONObject envelope = new JSONObject(true);
        envelope.put("code", code);
        envelope.put("message", message);
        envelope.put("data", data);
        send(ex, JSON.toJSONString(envelope, SerializerFeature.WriteMapNullValue), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, String text, String type) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
