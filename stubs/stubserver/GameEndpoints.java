// Stands in for the pocket game SDK's server side (the /game/ endpoints behind GameApi, and the game
// pages its links open).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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
public class GameEndpoints extends PocketEndpoints {

    private final JSONArray categories;
    private final JSONArray games;
    /** Game ids, most recently played first. */
    private final List<String> played = new ArrayList<>();
    /** Seconds played, by game id. */
    private final Map<String, Long> playSeconds = new HashMap<>();

    public GameEndpoints(ReplacementServer server) {
        super(server, "/game/", "pocket-game.json");
        categories = data.getJSONArray("categories");
        games = data.getJSONArray("games");
        played.addAll(data.getJSONArray("played").toJavaList(String.class));
    }

    @Override
    String page(String name, Map<String, String> query) {
        return name.startsWith("page/") ? gamePage(name.substring("page/".length())) : null;
    }

    @Override
    Object answer(String name, Map<String, String> f) throws Failure {
        switch (name) {
            case "home_info":
                return homeInfo();
            case "list":
                return list(f);
            case "play":
                return play(f);
            case "play_duration":
                return playDuration(f);
            case "quit_recommend":
                return quitRecommend(f);
            default:
                return NOT_FOUND;
        }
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
        List<Object> all = new ArrayList<>();
        for (int i = 0; i < games.size(); i++) {
            if (games.getJSONObject(i).getIntValue("category_id") == categoryId) {
                all.add(cell(games.getJSONObject(i), "id", "name", "desc", "img_url", "link"));
            }
        }
        return list(slice(all, f));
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
}
