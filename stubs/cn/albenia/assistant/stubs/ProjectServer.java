package cn.albenia.assistant.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the platform's projects API (itest007 ProjectRequest.url):
 * GET /api/projects with "Authorization: Bearer <token>" answers {"ret":1,"result":[...]} with the
 * projects it is given (ret 0 without a token); GET /logo/&lt;n&gt;.png serves a project's logo.
 */
public class ProjectServer extends StubServer {
    private final JSONArray projects = new JSONArray();

    public void addProject(String name, String appKey, int type) throws Exception {
        JSONObject project = new JSONObject();
        project.put("active", 1);
        project.put("appKey", appKey);
        project.put("createTime", "2024-01-01 00:00:00");
        project.put("createUser", "admin");
        project.put("logourl", url() + "/logo/" + projects.length() + ".png");
        project.put("name", name);
        project.put("role", 1);
        project.put("type", type);
        projects.put(project);
    }

    @Override
    protected synchronized void handle(HttpExchange exchange, String path, byte[] body) throws IOException {
        if (path.startsWith("/logo/")) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        boolean authorized = auth != null && auth.startsWith("Bearer ") && auth.length() > "Bearer ".length();
        String json = "/api/projects".equals(path) && authorized
                ? "{\"ret\":1,\"result\":" + projects + "}" : "{\"ret\":0,\"result\":[]}";
        send(exchange, authorized ? 200 : 401, "application/json", json.getBytes("UTF-8"));
    }
}
