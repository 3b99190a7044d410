/*
 * Describes one selectable weak-network profile: name, description, icon keys, its raw shaping
 * JSON and that JSON parsed into a NetParam. The three-argument constructor builds custom profiles
 * with no icons. The JSONObject constructor reads a preset entry whose "json" field is a string
 * that is parsed a second time.
 */
package cn.albenia.assistant.plugins.weak_network.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeakNet {

    private String name;
    private String description;
    private List<String> icon;
    private JSONObject json;
    private NetParam param;

    /**
     * A json without "up" or "down" makes NetParam throw a RuntimeException out of this
     * constructor.
     */
    public WeakNet(String name, String description, JSONObject json) {
        this.name = name;
        this.json = json;
        this.description = description;
        icon = new ArrayList<>();
        this.param = new NetParam(json);
    }

    /**
     * A JSONException leaves the later fields null. Without "description", icon, json and param
     * are all null; without "icon", the list is empty while json and param are null. NetParam's
     * RuntimeException is not caught here.
     */
    public WeakNet(JSONObject jsonObject) {
        try {
            name = jsonObject.getString("name");
            description = jsonObject.getString("description");

            icon = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("icon");
            for (int i = 0; i < jsonArray.length(); i++) {
                icon.add(jsonArray.get(i).toString());
            }
            // The shaping settings arrive as a JSON text inside a string, so they are parsed again
            // into an object.
            String js = jsonObject.getString("json");
            json = new JSONObject(js);
            this.param = new NetParam(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getIcon() {
        return icon;
    }

    public JSONObject getJson() {
        return json;
    }


    public NetParam getParam() {
        return param;
    }

    @Override
    public String toString() {
        return "WeakNet{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", icon=" + icon +
                ", json=" + json +
                ", param=" + param +
                '}';
    }
}
