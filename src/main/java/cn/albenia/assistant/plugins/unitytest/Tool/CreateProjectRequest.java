/*
 * Registers a new project with the remote service and hands back its key. createProject calls
 * sendRequest, which packs the name and the three numeric codes into POST form fields with a
 * bearer token from UserMassage and sends them through HttpClient. The reply is then parsed as
 * JSON. The static lists pair each app-type and category code with a label a caller can show, so
 * the value of the chosen entry is what goes into the request.
 */
package cn.albenia.assistant.plugins.unitytest.Tool;

import cn.albenia.assistant.plugins.unitytest.data.UserMassage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateProjectRequest {

    public static final int APP_TYPE_GAME = 1;
    public static final int APP_TYPE_SOFTWARE = 2;

    /**
     * Filled by the static block below when the class loads; its two ids match APP_TYPE_GAME and
     * APP_TYPE_SOFTWARE.
     */
    public static final List<KeyValuePair> APP_TYPE = new ArrayList<KeyValuePair>();

    static {
        APP_TYPE.add(new KeyValuePair(APP_TYPE_GAME, "游戏"));
        APP_TYPE.add(new KeyValuePair(APP_TYPE_SOFTWARE, "软件"));
    }

    public static final int PLATFROM_IOS = 1;
    public static final int PLATFROM_ANDROID = 2;

    /**
     * Each entry's list index equals its id (entry 5 has value 5). Id 0 is a placeholder prompt
     * rather than a real category.
     */
    public static final List<KeyValuePair> CATEGORIES = new ArrayList<KeyValuePair>();

    static {
        CATEGORIES.add(new KeyValuePair(0, "请选择"));
        CATEGORIES.add(new KeyValuePair(1, "动作冒险"));
        CATEGORIES.add(new KeyValuePair(2, "飞行射击"));
        CATEGORIES.add(new KeyValuePair(3, "角色扮演"));
        CATEGORIES.add(new KeyValuePair(4, "经营策略"));
        CATEGORIES.add(new KeyValuePair(5, "体育竞速"));
        CATEGORIES.add(new KeyValuePair(6, "网络游戏"));
        CATEGORIES.add(new KeyValuePair(7, "益智游戏"));
        CATEGORIES.add(new KeyValuePair(8, "休闲娱乐"));
        CATEGORIES.add(new KeyValuePair(9, "办公商务"));
        CATEGORIES.add(new KeyValuePair(10, "聊天通讯"));
        CATEGORIES.add(new KeyValuePair(11, "系统输入"));
        CATEGORIES.add(new KeyValuePair(12, "阅读学习"));
        CATEGORIES.add(new KeyValuePair(13, "出行地图"));
        CATEGORIES.add(new KeyValuePair(14, "影音视听"));
        CATEGORIES.add(new KeyValuePair(15, "儿童亲子"));
        CATEGORIES.add(new KeyValuePair(16, "拍摄美化"));
        CATEGORIES.add(new KeyValuePair(17, "购物时尚"));
        CATEGORIES.add(new KeyValuePair(18, "生活娱乐"));
        CATEGORIES.add(new KeyValuePair(19, "实用工具"));
    }

    public static String url = "https://www.platform.example/api/project/project";



    /**
     * Returns result.appKey only when the reply's ret is nonzero and a result object is present. A
     * zero ret, a missing result or unparsable JSON all give null, and a result without appKey
     * gives an empty string from optString.
     */
    public static String createProject(String appName, int platfrom, int apptype, int category) {
        String json = sendRequest(appName, platfrom, apptype, category);

        try {
            JSONObject jo = new JSONObject(json);
            System.out.println(jo);
            int ret = jo.getInt("ret");
            System.out.println(ret);
            if (ret != 0) {
                JSONObject result = jo.optJSONObject("result");
                System.out.println(result);
                if (result != null)
                    return result.optString("appKey");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String sendRequest(String appName, int platfrom, int apptype, int category) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appName", appName);
        // These names are the form keys the server receives, so they must stay spelled exactly as
        // they are.
        params.put("platfrom", String.valueOf(platfrom));
        params.put("apptype", String.valueOf(apptype));
        params.put("category", String.valueOf(category));

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + UserMassage.getToken());

        return HttpClient.request(url, "POST", params, headers);
    }

    /**
     * value holds the numeric code sent to the server and key holds the display label.
     */
    public static class KeyValuePair {
        public int value;
        public String key;

        public KeyValuePair(int v, String k) {
            value = v;
            key = k;
        }
    }
}
