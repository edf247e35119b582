// Stands in for the pocket mall SDK's server side (the /mall/ endpoints behind MallApi), with billing
// left out: nothing reachable over HTTP marks an order paid; only a test's own markPaid(..) does.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers every /mall/ path from stubs/data/pocket-mall.json (read once per instance); orders live in
 * memory. Envelope {"code","message","data"}: 0 success, 4000 a bad field, 4001 an unpaid order,
 * 4004 an unknown id; an unknown path is HTTP 404.
 */
public class MallEndpoints implements HttpHandler {

    private static final String PREFIX = "/mall/";

    private final ReplacementServer server;
    private final JSONArray categories;
    private final JSONArray goods;
    private final JSONArray fileOrders;
    /** Orders made through pay_info, by id, in creation order. */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, Boolean> paid = new HashMap<>();
    private int nextOrder = 1;

    public MallEndpoints(ReplacementServer server) {
        this.server = server;
        JSONObject data;
        try {
            data = JSON.parseObject(new String(Files.readAllBytes(
                    new File(server.dataDir(), "pocket-mall.json").toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException("pocket-mall.json not readable", e);
        }
        categories = data.getJSONArray("categories");
        goods = data.getJSONArray("goods");
        fileOrders = data.getJSONArray("orders");
    }

    /** Tests only: the order becomes paid and its recharge state "complete". */
    public synchronized void markPaid(String orderId) {
        JSONObject order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("unknown order " + orderId);
        }
        paid.put(orderId, true);
        order.put("recharge_state", "complete");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(PREFIX.length());
        boolean post = "POST".equals(ex.getRequestMethod());
        boolean get = "GET".equals(ex.getRequestMethod());
        if (get && name.equals("pay_page")) {
            String html = payPage(parse(ex.getRequestURI().getRawQuery()).get("order_id"));
            if (html == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                send(ex, html, "text/html; charset=utf-8");
            }
            return;
        }
        if (get && name.equals("pay_return")) {
            send(ex, "<html><body><p>请返回应用</p></body></html>", "text/html; charset=utf-8");
            return;
        }
        if (!post) {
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
                switch (name) {
                    case "goods_category":
                        answer = list(categories);
                        break;
                    case "recommend_goods_list":
                        answer = list(page(goodsCells(null), f));
                        break;
                    case "goods_list":
                        answer = list(page(goodsCells(number(f, "category_id")), f));
                        break;
                    case "goods_info":
                        answer = goodsInfo(f.get("goods_id"));
                        break;
                    case "pay_info":
                        answer = payInfo(f);
                        break;
                    case "order_detail":
                        answer = orderDetail(f.get("identification_id"), f.get("order_id"));
                        break;
                    case "order_records":
                        answer = list(page(records(f.get("identification_id")), f));
                        break;
                    default:
                        ex.sendResponseHeaders(404, -1);
                        return;
                }
            }
        } catch (Failure failure) {
            sendJson(ex, failure.code, failure.getMessage(), null);
            return;
        }
        sendJson(ex, 0, "ok", answer);
    }

    /** The cells of the goods marked recommend (categoryId null) or of one category, in file order. */
    private List<Object> goodsCells(Integer categoryId) {
        List<Object> cells = new ArrayList<>();
        for (int i = 0; i < goods.size(); i++) {
            JSONObject g = goods.getJSONObject(i);
            boolean take = categoryId == null ? g.getBooleanValue("recommend") : g.getIntValue("category_id") == categoryId;
            if (take) {
                JSONObject cell = new JSONObject(true);
                for (String key : new String[]{"id", "name", "img_url", "discount", "coupon_price", "reward_desc"}) {
                    cell.put(key, g.get(key));
                }
                cells.add(cell);
            }
        }
        return cells;
    }

    private JSONObject goodsInfo(String goodsId) throws Failure {
        JSONObject g = findGoods(goodsId);
        JSONObject info = new JSONObject(true);
        info.put("account_lable", g.get("account_lable"));
        info.put("account_hint", g.get("account_hint"));
        info.put("face_values", g.get("face_values"));
        return info;
    }

    private JSONObject payInfo(Map<String, String> f) throws Failure {
        String account = f.get("account");
        if (account == null || account.trim().isEmpty()) {
            throw new Failure(4000, "bad field: account");
        }
        String payWay = f.get("pay_way");
        if (!"weixin".equals(payWay) && !"alipay".equals(payWay)) {
            throw new Failure(4000, "bad field: pay_way");
        }
        JSONObject g = findGoods(f.get("good_id"));
        JSONObject faceValue = null;
        JSONArray faceValues = g.getJSONArray("face_values");
        for (int i = 0; i < faceValues.size(); i++) {
            if (faceValues.getJSONObject(i).getString("id").equals(f.get("face_values_id"))) {
                faceValue = faceValues.getJSONObject(i);
            }
        }
        if (faceValue == null) {
            throw new Failure(4004, "unknown face value");
        }
        String orderId = "o" + nextOrder++;
        JSONObject order = new JSONObject(true);
        order.put("order_id", orderId);
        order.put("order_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        order.put("goods_name", g.getString("name"));
        order.put("desc", faceValue.getString("name"));
        order.put("pay_money", faceValue.getString("payment_price"));
        order.put("recharge_state", "processing");
        order.put("identification_id", f.get("identification_id") == null ? "" : f.get("identification_id"));
        order.put("goods_id", g.getString("id"));
        order.put("face_values_id", faceValue.getString("id"));
        orders.put(orderId, order);
        paid.put(orderId, false);
        JSONObject answer = new JSONObject(true);
        answer.put("pay_url", server.origin() + "mall/pay_page?order_id=" + orderId);
        return answer;
    }

    /** The stand-in pay page: viewing it changes nothing; its one link is the pay return. */
    private synchronized String payPage(String orderId) {
        JSONObject order = orderId == null ? null : orders.get(orderId);
        if (order == null) {
            return null;
        }
        String back = server.origin() + "mall/pay_return?order_id=" + orderId
                + "&goods_id=" + order.getString("goods_id") + "&face_values_id=" + order.getString("face_values_id");
        return "<html><head><meta charset=\"utf-8\"></head><body>"
                + "<p>" + escape(order.getString("goods_name")) + " " + escape(order.getString("desc")) + "</p>"
                + "<p>¥ " + escape(order.getString("pay_money")) + "</p>"
                + "<a href=\"" + escape(back) + "\">我已完成支付</a>"
                + "</body></html>";
    }

    private JSONObject orderDetail(String identificationId, String orderId) throws Failure {
        JSONObject order = orderId == null ? null : orders.get(orderId);
        if (order == null || !order.getString("identification_id").equals(identificationId == null ? "" : identificationId)) {
            // The file's records belong to every device and are settled.
            JSONObject record = fileOrder(orderId, identificationId);
            if (record == null) {
                throw new Failure(4004, "unknown order");
            }
            return detail(record);
        }
        if (!paid.get(orderId)) {
            throw new Failure(4001, "not paid");
        }
        return detail(order);
    }

    private JSONObject fileOrder(String orderId, String identificationId) {
        for (int i = 0; i < fileOrders.size(); i++) {
            JSONObject record = fileOrders.getJSONObject(i);
            if (record.getString("order_id").equals(orderId) && belongsTo(record, identificationId)) {
                return record;
            }
        }
        return null;
    }

    private static boolean belongsTo(JSONObject record, String identificationId) {
        String owner = record.getString("identification_id");
        return owner == null || owner.isEmpty() || owner.equals(identificationId);
    }

    private static JSONObject detail(JSONObject order) {
        JSONObject detail = new JSONObject(true);
        for (String key : new String[]{"order_id", "goods_name", "desc", "pay_money", "recharge_state", "order_time"}) {
            detail.put(key, order.get(key));
        }
        return detail;
    }

    /** The device's paid orders and the file's records, newest order_time first. */
    private List<Object> records(String identificationId) {
        String device = identificationId == null ? "" : identificationId;
        List<JSONObject> all = new ArrayList<>();
        List<String> ids = new ArrayList<>(orders.keySet());
        // Newest created first, so equal times keep that order through the stable sort.
        for (int i = ids.size() - 1; i >= 0; i--) {
            JSONObject order = orders.get(ids.get(i));
            if (paid.get(ids.get(i)) && order.getString("identification_id").equals(device)) {
                all.add(order);
            }
        }
        for (int i = 0; i < fileOrders.size(); i++) {
            if (belongsTo(fileOrders.getJSONObject(i), device)) {
                all.add(fileOrders.getJSONObject(i));
            }
        }
        all.sort((a, b) -> b.getString("order_time").compareTo(a.getString("order_time")));
        List<Object> rows = new ArrayList<>();
        for (JSONObject order : all) {
            JSONObject row = detail(order);
            rows.add(row);
        }
        return rows;
    }

    /** Items from (page_num-1)*page_size; [] past the end; page_num or page_size below 1 → 4000. */
    private static List<Object> page(List<Object> items, Map<String, String> f) throws Failure {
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

    private static JSONObject list(List<Object> items) {
        JSONObject answer = new JSONObject(true);
        answer.put("list", items);
        return answer;
    }

    private JSONObject findGoods(String goodsId) throws Failure {
        for (int i = 0; i < goods.size(); i++) {
            if (goods.getJSONObject(i).getString("id").equals(goodsId)) {
                return goods.getJSONObject(i);
            }
        }
        throw new Failure(4004, "unknown goods");
    }

    private static int number(Map<String, String> f, String key) throws Failure {
        try {
            return Integer.parseInt(f.get(key));
        } catch (NumberFormatException e) {
            throw new Failure(4000, "bad field: " + key);
        }
    }

    private static Map<String, String> parse(String form) {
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

    private static String escape(String s) {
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

    private static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
