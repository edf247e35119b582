// Stands in for the pocket game SDK's server side (the /game/ endpoints behind GameApi, and the game
// pages its links open).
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers every /game/ path from stubs/data/pocket-game.json (read once per instance); the played
 * list, player counts and play time live in memory. Envelope {"code","message","data"}: 0 success,
 * 4000 a bad field, 4004 an unknown game; an unknown path is HTTP 404. A relative link is answered
 * as origin + link.
 */
public class GameEndpoints implements HttpHandler {

    private static final String PREFIX = "/game/";

    private final ReplacementServer server;
    private final JSONArray categories;
    private final JSONArray games;
    /** Game ids, most recently played first. */
    private final List<String> played = new ArrayList<>();
    /** Seconds played, by game id. */
    private final Map<String, Long> playSeconds = new HashMap<>();

    public GameEndpoints(ReplacementServer server) {
        this.server = server;
        JSONObject data;
        try {
            data = JSON.parseObject(new String(Files.readAllBytes(
                    new File(server.dataDir(), "pocket-game.json").toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException("pocket-game.json not readable", e);
        }
        categories = data.getJSONArray("categories");
        games = data.getJSONArray("games");
        played.addAll(data.getJSONArray("played").toJavaList(String.class));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(PREFIX.length());
        String method = ex.getRequestMethod();
        if ("GET".equals(method) && name.startsWith("page/")) {
            String html = gamePage(name.substring("page/".length()));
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
                switch (name) {
                    case "home_info":
                        answer = homeInfo();
                        break;
                    case "list":
                        answer = list(f);
                        break;
                    case "play":
                        answer = play(f);
                        break;
                    case "play_duration":
                        answer = playDuration(f);
                        break;
                    case "quit_recommend":
                        answer = quitRecommend(f);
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

    /** Categories in file order with their recommended games; the played games, most recent first. */
    private JSONObject homeInfo() {
        JSONArray cats = new JSONArray();
        for (int i = 0; i < categories.size(); i++) {
            JSONObject c = categories.getJSONObject(i);
            JSONArray recommended = new JSONArray();
            for (int j = 0; j < games.size(); j++) {
                JSONObject g = games.getJSONObject(j);
                if (g.getIntValue("category_id") == c.getIntValue("id") && g.getBooleanValue("recommend")) {
                    recommended.add(cell(g, "id", "name", "img_url", "link", "player_num"));
                }
            }
            JSONObject cat = new JSONObject(true);
            cat.put("id", c.getIntValue("id"));
            cat.put("name", c.getString("name"));
            cat.put("img_url", c.getString("img_url"));
            cat.put("recommend_game", recommended);
            cats.add(cat);
        }
        JSONArray playGame = new JSONArray();
        for (String id : played) {
            playGame.add(cell(findGame(id), "id", "name", "img_url", "link"));
        }
        JSONObject answer = new JSONObject(true);
        answer.put("categories", cats);
        answer.put("play_game", playGame);
        return answer;
    }

    /** The category's games from (page_num-1)*page_size; [] past the end or for an unknown category. */
    private JSONObject list(Map<String, String> f) throws Failure {
        int categoryId = number(f, "category_id");
        int size = number(f, "page_size");
        int num = number(f, "page_num");
        if (size < 1 || num < 1) {
            throw new Failure(4000, "bad field: page");
        }
        List<JSONObject> all = new ArrayList<>();
        for (int i = 0; i < games.size(); i++) {
            if (games.getJSONObject(i).getIntValue("category_id") == categoryId) {
                all.add(games.getJSONObject(i));
            }
        }
        JSONArray page = new JSONArray();
        for (long i = (long) (num - 1) * size; i < all.size() && i < (long) num * size; i++) {
            page.add(cell(all.get((int) i), "id", "name", "desc", "img_url", "link"));
        }
        JSONObject answer = new JSONObject(true);
        answer.put("list", page);
        return answer;
    }

    /** Moves the game to the front of the played list and counts one more player. */
    private Object play(Map<String, String> f) throws Failure {
        JSONObject g = game(f);
        String id = g.getString("id");
        played.remove(id);
        played.add(0, id);
        g.put("player_num", g.getIntValue("player_num") + 1);
        return null;
    }

    /** Adds duration (whole seconds, at least 0) to the game's total. */
    private Object playDuration(Map<String, String> f) throws Failure {
        JSONObject g = game(f);
        int seconds = number(f, "duration");
        if (seconds < 0) {
            throw new Failure(4000, "bad field: duration");
        }
        String id = g.getString("id");
        Long total = playSeconds.get(id);
        playSeconds.put(id, (total == null ? 0 : total) + seconds);
        return null;
    }

    /** Up to 6 other games: those of the same category first, then the rest, in file order. */
    private JSONObject quitRecommend(Map<String, String> f) throws Failure {
        JSONObject g = game(f);
        List<JSONObject> others = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < games.size(); i++) {
                JSONObject o = games.getJSONObject(i);
                boolean sameCategory = o.getIntValue("category_id") == g.getIntValue("category_id");
                if (o != g && sameCategory == (pass == 0) && others.size() < 6) {
                    others.add(o);
                }
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject o : others) {
            list.add(cell(o, "id", "name", "img_url", "link", "player_num"));
        }
        JSONObject answer = new JSONObject(true);
        answer.put("list", list);
        return answer;
    }

    /** A plain page standing in for the game itself. */
    private synchronized String gamePage(String id) {
        JSONObject g = findGame(id);
        if (g == null) {
            return null;
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + escape(g.getString("name")) + "</title></head><body>"
                + "<h1>" + escape(g.getString("name")) + "</h1>"
                + "<p>" + escape(g.getString("desc")) + "</p>"
                + "</body></html>";
    }

    /** The game named by the game_id field: missing → 4000, unknown → 4004. */
    private JSONObject game(Map<String, String> f) throws Failure {
        String id = f.get("game_id");
        if (id == null || id.isEmpty()) {
            throw new Failure(4000, "bad field: game_id");
        }
        JSONObject g = findGame(id);
        if (g == null) {
            throw new Failure(4004, "unknown game");
        }
        return g;
    }

    private JSONObject findGame(String id) {
        for (int i = 0; i < games.size(); i++) {
            if (games.getJSONObject(i).getString("id").equals(id)) {
                return games.getJSONObject(i);
            }
        }
        return null;
    }

    /** The given keys of a game; a relative link becomes origin + link. */
    private JSONObject cell(JSONObject g, String... keys) {
        JSONObject cell = new JSONObject(true);
        for (String key : keys) {
            Object value = g.get(key);
            if (key.equals("link") && value != null && !value.toString().isEmpty() && !value.toString().startsWith("http")) {
                value = server.origin() + value;
            }
            cell.put(key, value);
        }
        return cell;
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
