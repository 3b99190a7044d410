package cn.albenia.assistant.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the sign-in server (LoginActivity.LOGIN_SERVICE): POST /api/login with
 * email and password answers {"token","uid"}; each e-mail keeps one user id.
 */
public class SignInServer extends StubServer {
    private final Map<String, String> uids = new HashMap<String, String>();

    @Override
    protected synchronized void handle(HttpExchange exchange, String path, byte[] body) throws IOException {
        Map<String, String> form = form(new String(body, "UTF-8"));
        String email = form.get("email");
        if (!"/api/login".equals(path) || email == null || email.isEmpty() || form.get("password") == null) {
            send(exchange, 400, "application/json", "{\"error\":\"bad request\"}".getBytes("UTF-8"));
            return;
        }
        if (!uids.containsKey(email)) {
            uids.put(email, String.valueOf(uids.size() + 1));
        }
        String json = "{\"token\":\"" + UUID.randomUUID() + "\",\"uid\":\"" + uids.get(email) + "\"}";
        send(exchange, 200, "application/json", json.getBytes("UTF-8"));
    }
}
