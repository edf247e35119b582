// Stands in for the pocket mall SDK's server side (the /mall/ endpoints behind MallApi), with billing
// left out: nothing reachable over HTTP marks an order paid; only a test's own markPaid(..) does.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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
public class MallEndpoints extends PocketEndpoints {

    private final JSONArray categories;
    private final JSONArray goods;
    private final JSONArray fileOrders;
    /** Orders made through pay_info, by id, in creation order. */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, Boolean> paid = new HashMap<>();
    private int nextOrder = 1;

    public MallEndpoints(ReplacementServer server) {
        super(server, "/mall/", "pocket-mall.json");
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
    String page(String name, Map<String, String> query) {
        if (name.equals("pay_page")) {
            return payPage(query.get("order_id"));
        }
        return name.equals("pay_return") ? "<html><body><p>请返回应用</p></body></html>" : null;
    }

    @Override
    Object answer(String name, Map<String, String> f) throws Failure {
        switch (name) {
            case "goods_category":
                return list(categories);
            case "recommend_goods_list":
                return list(slice(goodsCells(null), f));
            case "goods_list":
                return list(slice(goodsCells(number(f, "category_id")), f));
            case "goods_info":
                return goodsInfo(f.get("goods_id"));
            case "pay_info":
                return payInfo(f);
            case "order_detail":
                return orderDetail(f.get("identification_id"), f.get("order_id"));
            case "order_records":
                return list(slice(records(f.get("identification_id")), f));
            default:
                return NOT_FOUND;
        }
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
            throw new Failure(4004, "unknown order");
        }
        if (!paid.get(orderId)) {
            throw new Failure(4001, "not paid");
        }
        return detail(order);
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

    private JSONObject findGoods(String goodsId) throws Failure {
        for (int i = 0; i < goods.size(); i++) {
            if (goods.getJSONObject(i).getString("id").equals(goodsId)) {
                return goods.getJSONObject(i);
            }
        }
        throw new Failure(4004, "unknown goods");
    }
}
