package cn.albenia.assistant.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the lab's traffic-shaping server (weak_network PublicURL): the REST API of Augmented
 * Traffic Control (/api/v1/auth|profiles|shape/), the clean-rules service (POST /delete) and the
 * tcp-reset switch (PUT/DELETE /weaknet_tcp_rst), all on one port. It keeps the shape it was sent
 * and its profiles, and shapes no traffic.
 */
public class ShapingServer extends StubServer {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public volatile String shape;
    public volatile boolean cut;
    public volatile boolean refuseProfiles; // a test's own call: GET /api/v1/profiles/ answers 500
    private final String profiles = "[{\"name\":\"3G\",\"description\":\"3G 网络\",\"content\":" + shape(780, 100, 0)
            + "},{\"name\":\"EDGE\",\"content\":" + shape(240, 400, 1) + "}]";

    public static String shape(int rate, int delay, int loss) {
        String link = "{\"rate\":" + rate + ",\"iptables_options\":[],\"delay\":{\"delay\":" + delay
                + ",\"jitter\":0,\"correlation\":0},\"loss\":{\"percentage\":" + loss + ",\"correlation\":0},"
                + "\"corruption\":{\"percentage\":0,\"correlation\":0},\"reorder\":{\"percentage\":0,\"correlation\":0,\"gap\":0}}";
        return "{\"up\":" + link + ",\"down\":" + link + "}";
    }

    @Override
    protected synchronized void handle(HttpExchange exchange, String path, byte[] body) throws IOException {
        String request = exchange.getRequestMethod() + " " + path;
        requests.add(request);
        String text = new String(body, "UTF-8");
        if (request.equals("GET /api/v1/auth/")) {
            json(exchange, 200, "{\"address\":\"" + exchange.getRemoteAddress().getAddress().getHostAddress() + "\"}");
        } else if (request.equals("GET /api/v1/profiles/")) {
            json(exchange, refuseProfiles ? 500 : 200, refuseProfiles ? "{\"detail\":\"error\"}" : profiles);
        } else if (request.equals("GET /api/v1/shape/")) {
            json(exchange, shape == null ? 404 : 200, shape == null ? "{\"detail\":\"Not found\"}" : shape);
        } else if (request.equals("POST /api/v1/shape/")) {
            try {
                JSONObject json = new JSONObject(text);
                json.getJSONObject("up").get("rate");
                json.getJSONObject("down").get("rate");
                shape = text;
                json(exchange, 201, shape);
            } catch (JSONException e) {
                json(exchange, 400, "{\"detail\":\"invalid shape\"}");
            }
        } else if (request.equals("DELETE /api/v1/shape/")) {
            shape = null;
            send(exchange, 204, null, new byte[0]);
        } else if (request.equals("POST /delete")) {
            json(exchange, 200, text.contains("\"ip\"") ? "{\"status\":\"1\"}" : "{\"status\":\"0\"}");
        } else if (path.equals("/weaknet_tcp_rst") && !request.startsWith("GET")) {
            cut = request.startsWith("PUT");
            json(exchange, 200, "{\"status\":\"1\"}");
        } else {
            json(exchange, 404, "{\"detail\":\"Not found\"}");
        }
    }

    private static void json(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json", json.getBytes("UTF-8"));
    }
}
