package cn.albenia.assistant.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the performance-test server (itest007, PublicData's server address):
 * POST /mobile/writemysqldb.php keeps a report: a baseinfo line (UID 0) opens one and answers its
 * {"UID":n}, a datalist line with that UID adds its samples; /mobile/updatenote.php sets a report's
 * note; /mobile/usehots.php keeps the app launches it is sent and answers {"return":0}.
 */
public class PerfServer extends StubServer {
    public final Map<Integer, JSONObject> baseinfo = new LinkedHashMap<Integer, JSONObject>();
    public final Map<Integer, List<JSONObject>> samples = new LinkedHashMap<Integer, List<JSONObject>>();
    public final Map<Integer, String> notes = new LinkedHashMap<Integer, String>();
    public final List<JSONObject> hots = new ArrayList<JSONObject>();

    @Override
    protected synchronized void handle(HttpExchange exchange, String path, byte[] body) throws IOException {
        try {
            JSONObject json = new JSONObject(new String(body, "UTF-8"));
            JSONObject answer = new JSONObject();
            if ("/mobile/writemysqldb.php".equals(path)) {
                JSONArray upload = json.getJSONArray("uploaddata");
                int uid = upload.getJSONObject(0).getInt("UID");
                JSONObject data = upload.getJSONObject(1);
                if (uid == 0 && data.has("baseinfo")) {
                    uid = baseinfo.size() + 1;
                    baseinfo.put(uid, data.getJSONObject("baseinfo"));
                    samples.put(uid, new ArrayList<JSONObject>());
                } else if (samples.containsKey(uid) && data.has("datalist")) {
                    JSONArray list = data.getJSONArray("datalist");
                    for (int i = 0; i < list.length(); i++) {
                        samples.get(uid).add(list.getJSONObject(i));
                    }
                } else {
                    uid = 0;
                }
                answer.put("UID", uid);
            } else if ("/mobile/updatenote.php".equals(path)) {
                int uid = json.getInt("UID");
                if (baseinfo.containsKey(uid)) {
                    notes.put(uid, json.getString("Note"));
                }
                answer.put("UID", baseinfo.containsKey(uid) ? uid : 0);
            } else if ("/mobile/usehots.php".equals(path)) {
                hots.add(json);
                answer.put("return", 0);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
                return;
            }
            send(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }
}
