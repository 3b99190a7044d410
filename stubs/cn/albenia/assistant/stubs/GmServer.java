package cn.albenia.assistant.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the GM server (GameHandler.GM_SERVICE), from the games it is given:
 * [{"id","name","commands":[items in the GM server's formats]}].
 * GET /api/games answers [{"id","name"}]; GET /api/games/<id>/commands answers
 * {"ret":1,"total":n,"data":[...]} with all of that game's commands, or one page of them
 * (?page=1..&size=), or those whose fields contain ?key=.
 */
public class GmServer extends StubServer {
    private final JSONArray games;

    public GmServer(String json) throws JSONException {
        games = new JSONArray(json);
    }

    @Override
    protected void handle(HttpExchange exchange, String path, byte[] body) throws IOException {
        try {
            String[] parts = path.split("/");
            if ("/api/games".equals(path)) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < games.length(); i++) {
                    JSONObject game = games.getJSONObject(i);
                    list.put(new JSONObject().put("id", game.getString("id")).put("name", game.getString("name")));
                }
                send(exchange, 200, "application/json", list.toString().getBytes("UTF-8"));
                return;
            }
            JSONArray commands = parts.length == 5 && "commands".equals(parts[4]) ? commands(parts[3]) : null;
            if (commands == null) {
                send(exchange, 404, "application/json", "{\"ret\":0}".getBytes("UTF-8"));
                return;
            }
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            JSONArray data = new JSONArray();
            String key = query.get("key");
            for (int i = 0; i < commands.length(); i++) {
                if (key == null || matches(commands.getJSONObject(i), key)) {
                    data.put(commands.get(i));
                }
            }
            int total = data.length();
            if (query.containsKey("page")) {
                int size = Integer.parseInt(query.get("size"));
                int from = (Integer.parseInt(query.get("page")) - 1) * size;
                JSONArray page = new JSONArray();
                for (int i = from; i < Math.min(total, from + size); i++) {
                    page.put(data.get(i));
                }
                data = page;
            }
            String reply = new JSONObject().put("ret", 1).put("total", total).put("data", data).toString();
            send(exchange, 200, "application/json", reply.getBytes("UTF-8"));
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "application/json", "{\"ret\":0}".getBytes("UTF-8"));
        }
    }

    //a field of the command holds the keyword
    private static boolean matches(JSONObject command, String key) throws JSONException {
        for (Iterator<String> it = command.keys(); it.hasNext(); ) {
            if (command.getString(it.next()).contains(key)) {
                return true;
            }
        }
        return false;
    }

    private JSONArray commands(String id) throws JSONException {
        for (int i = 0; i < games.length(); i++) {
            if (games.getJSONObject(i).getString("id").equals(id)) {
                return games.getJSONObject(i).getJSONArray("commands");
            }
        }
        return null;
    }
}
