package cn.albenia.assistant.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the report platform (unitytest's ToolProjectRequest, CreateProjectRequest,
 * UploadProjectIconRequest and UploadTask.REPORT_URL). Each call needs "Authorization: Bearer <token>":
 * GET /api/projects lists the projects created here (type = the platform they were created for, logourl),
 * POST /api/project/project creates one, POST /api/project/logo/<appKey> keeps its multipart "file",
 * GET /logo/<appKey> serves it, POST /api/createreport/project/<appKey> keeps the report's base info.
 */
public class PlatformServer extends StubServer {
    public static class Project {
        public String appKey, name, createTime;
        public int type, apptype, category;
        public byte[] logo;
    }

    public final Map<String, Project> projects = new LinkedHashMap<String, Project>();
    public final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();

    @Override
    protected synchronized void handle(HttpExchange exchange, String path, byte[] body) throws IOException {
        try {
            if (path.startsWith("/logo/")) {
                Project project = projects.get(path.substring(6));
                if (project == null || project.logo == null) {
                    send(exchange, 404, null, new byte[0]);
                } else {
                    send(exchange, 200, "image/png", project.logo);
                }
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
            if (token.isEmpty() || "null".equals(token)) {
                json(exchange, 401, new JSONObject().put("ret", 0).put("msg", "unauthorized"));
                return;
            }
            if (path.equals("/api/projects")) {
                JSONArray result = new JSONArray();
                for (Project p : projects.values()) {
                    result.put(new JSONObject().put("active", 1).put("appKey", p.appKey).put("createTime", p.createTime)
                            .put("createUser", "").put("logourl", url() + "/logo/" + p.appKey).put("name", p.name)
                            .put("role", 1).put("type", p.type));
                }
                json(exchange, 200, new JSONObject().put("ret", 1).put("result", result));
            } else if (path.equals("/api/project/project")) {
                Map<String, String> form = form(new String(body, "UTF-8"));
                String name = form.get("appName");
                if (name == null || name.isEmpty()) {
                    json(exchange, 200, new JSONObject().put("ret", 0).put("msg", "appName is empty"));
                    return;
                }
                Project p = new Project();
                p.appKey = UUID.randomUUID().toString().replace("-", "");
                p.name = name;
                p.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                p.type = Integer.parseInt(form.get("platfrom"));
                p.apptype = Integer.parseInt(form.get("apptype"));
                p.category = Integer.parseInt(form.get("category"));
                projects.put(p.appKey, p);
                json(exchange, 200, new JSONObject().put("ret", 1).put("result", new JSONObject().put("appKey", p.appKey)));
            } else if (path.startsWith("/api/project/logo/")) {
                Project p = projects.get(path.substring(18));
                byte[] file = filePart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                if (p != null && file != null) {
                    p.logo = file;
                }
                json(exchange, 200, new JSONObject().put("ret", p != null && file != null ? 1 : 0));
            } else if (path.startsWith("/api/createreport/project/") && projects.containsKey(path.substring(26))) {
                reports.add(form(new String(body, "UTF-8")));
                json(exchange, 200, new JSONObject().put("ret", 1));
            } else {
                json(exchange, 404, new JSONObject().put("ret", 0).put("msg", "not found"));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, null, new byte[0]);
        }
    }

    private static void json(HttpExchange exchange, int code, JSONObject json) throws IOException {
        send(exchange, code, "application/json", json.toString().getBytes("UTF-8"));
    }

    //the bytes of the multipart part named "file"
    private static byte[] filePart(String contentType, byte[] body) throws IOException {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, "ISO-8859-1");
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"file\"")) {
                return part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1");
            }
        }
        return null;
    }
}
