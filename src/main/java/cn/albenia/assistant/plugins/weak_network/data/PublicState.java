/*
 * Keeps the plugin's global selection state in static fields: an icon lookup, the current profile,
 * and a pending "_fail" copy of the choice. It also holds profile lists built from the asset
 * "local_web_type" and from profiles_list. LoadState restores the profile and frame flag from
 * SharedPreferences file "state" and then aligns the pending copy. Synchronization commits the
 * pending copy into the live fields, and setDefault resets only the pending copy. getWebTypeList
 * and getNowWeakNet read from whatever lists have already been built.
 */
package cn.albenia.assistant.plugins.weak_network.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import cn.albenia.assistant.plugins.weak_network.R;
import cn.albenia.assistant.plugins.weak_network.item.CustonNetworkItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicState {
    /**
     * Maps the icon key strings found in a WeakNet's icon list to drawable resources. The map is
     * public and mutable.
     */
    public static Map<String, Integer> iconMap = new HashMap<>();
    static {
        iconMap.put("car_low", R.drawable.weak_network_car_low);
        iconMap.put("tunnel", R.drawable.weak_network_tunnel);
        iconMap.put("close_area", R.drawable.weak_network_close_area);
        iconMap.put("car_stop", R.drawable.weak_network_car_stop);
        iconMap.put("car_park", R.drawable.weak_network_car_park);
        iconMap.put("bike", R.drawable.weak_network_bike);
        iconMap.put("elev", R.drawable.weak_network_elev);
        iconMap.put("train", R.drawable.weak_netwrok_train);
    }

    public static WeakNet select_net_type;
    public static NetworkSelect netSelect = NetworkSelect.UnDefault;
    /**
     * Takes the value netSelect holds at class initialisation (UnDefault). Later changes to
     * netSelect are not followed.
     */
    public static NetworkSelect netSelect_fail = netSelect;
    public static String WifiSsid;
    public static boolean IsWeakFramet = true;
    public static boolean IsWeakFramet_fail = IsWeakFramet;
    public static boolean HasSendingRequest = false;//是否正在触发post
    public static boolean HasSendDelete = false;
    public static boolean IsUseringNetwork = true;
    public static boolean IsOpenNetwork = false;
    public static CustonNetworkItem custonNetworkSelect;//引用弱网环境实例
    public static CustonNetworkItem custonNetWorkSelect_fail;//引用弱网环境实例
    public static String nowName;//当前引用弱网环境名字
    public static String nowJson;//当前引用弱网文件json
    public static String LoadIp = "";
    public static List<JSONObject> profiles_list;//用户自定义弱网json列表，需要添加到customweakNetList来添加自定义弱网环境
    public static List<WeakNet> localweakNetList;//本地预设弱网环境展示列表
    public static List<WeakNet> customweakNetList;//用户自定义弱网环境展示列表


    private static String STATE = "state";
    private static String ITEM_JSON_KEY = "item_json_key";
    private static String ITEM_NAME_KEY = "item_name_key";
    private static String ISWEAKFRAMET = "isweakframet";
    public static String IS_SELECTING_KEY = "isSelecting";

    /**
     * Persists only the profile JSON, the profile name and IsWeakFramet. netSelect and the custom
     * item live only in memory. commit writes synchronously.
     */
    public static void SaveState(Context c) {
        SharedPreferences share = c.getSharedPreferences(STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString(ITEM_JSON_KEY, nowJson);
        edit.putString(ITEM_NAME_KEY, nowName);
        edit.putBoolean(ISWEAKFRAMET, IsWeakFramet);
        edit.commit();
    }

    public static void LoadState(Context c) {
        SharedPreferences share = c.getSharedPreferences(STATE, Context.MODE_PRIVATE);
        // Both default to an empty string when never saved. getNowWeakNet then matches only a
        // profile whose name is empty.
        nowJson = share.getString(ITEM_JSON_KEY, "");
        nowName = share.getString(ITEM_NAME_KEY, "");
        IsWeakFramet = share.getBoolean(ISWEAKFRAMET, true);
        // Makes the pending copies equal to the just-loaded live values, so a later
        // Synchronization without edits changes nothing.
        synchronization();
    }

    /**
     * Copies live values into the pending fields. This is the reverse direction of the public
     * Synchronization below, whose name differs only by case.
     */
    private static void synchronization() {//同步未click前两者一致
        IsWeakFramet_fail = IsWeakFramet;
        netSelect_fail = netSelect;
        custonNetWorkSelect_fail = custonNetworkSelect;
    }

    /**
     * Copies the pending fields into the live ones, turning the staged choice into the current
     * one.
     */
    public static void Synchronization() {
        IsWeakFramet = IsWeakFramet_fail;
        netSelect = netSelect_fail;
        custonNetworkSelect = custonNetWorkSelect_fail;
    }

    /**
     * Resets only the pending fields. The live selection keeps its values until Synchronization
     * copies these defaults over.
     */
    public static void setDefault() {
        IsWeakFramet_fail = true;
        netSelect_fail = NetworkSelect.UnDefault;
        custonNetWorkSelect_fail = null;
    }

    /**
     * Rebuilds the preset list from the asset on every call. If the asset is missing, the empty
     * text fails JSON parsing and the list stays empty. A JSONException midway keeps the entries
     * added so far. A preset whose json lacks "up" or "down" makes NetParam throw a
     * RuntimeException, which leaves this method.
     */
    public static void initWeakNetList(Context context){
        String weakNetJsonLocal = getlocalWebTypeJson(context);
        localweakNetList = new ArrayList<>();
        try {
            JSONObject weakObj = new JSONObject(weakNetJsonLocal);
            JSONArray jsonArray = weakObj.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element of "data" must be a JSON object; any other element makes the cast
                // throw ClassCastException.
                JSONObject weakNetObj = (JSONObject) jsonArray.get(i);
                WeakNet weakNet = new WeakNet(weakNetObj);
                localweakNetList.add(weakNet);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the asset's lines without their line breaks, which JSON parsing tolerates between
     * tokens. On an IOException it returns whatever was read, possibly an empty string. The stream
     * is closed in finally.
     */
    public static String getlocalWebTypeJson(Context context) {
        AssetManager assetManager = context.getAssets();
        StringBuffer jsonStr = new StringBuffer();
        InputStream is =null;
        try {
            is = assetManager.open("local_web_type");
            BufferedReader bf = new BufferedReader(new InputStreamReader(is));
            String str;
            while (null != (str =bf.readLine())){
                jsonStr.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return jsonStr.toString();
    }

    /**
     * profiles_list must already be set, because iterating a null list throws. Each profile needs
     * "name" and a "content" object, while "description" is optional and becomes "". A
     * JSONException stops the loop and leaves a partial list.
     */
    public static void refreshCustomWebTypeList(){
        customweakNetList = new ArrayList<>();
        try {
            for (JSONObject proFile : profiles_list) {
                WeakNet weakNet;
                if(proFile.has("description")){
                    weakNet = new WeakNet(proFile.getString("name"),proFile.getString("description"),proFile.getJSONObject("content"));
                }else {
                    weakNet = new WeakNet(proFile.getString("name"), "",proFile.getJSONObject("content"));
                }
                customweakNetList.add(weakNet);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a fresh list with presets first, then custom profiles. A list that has not been
     * built yet is skipped rather than failing.
     */
    public static List<WeakNet> getWebTypeList(){
        List<WeakNet> result = new ArrayList<>();
        if(localweakNetList != null)
            result.addAll(localweakNetList);
        if(customweakNetList != null)
            result.addAll(customweakNetList);
        return result;
    }

    /**
     * Returns the first name match in getWebTypeList order, so a preset shadows a custom profile
     * with the same name. A null nowName never matches, and the method then returns null.
     */
    public static WeakNet getNowWeakNet(){
        for (WeakNet weakNet : getWebTypeList()) {
            if(weakNet.getName().equals(PublicState.nowName))
                return weakNet;
        }
        return null;
    }

    /**
     * Each constant binds a string resource for its label, a view id, and a string resource
     * holding its JSON. UnDefault reuses R.id.gLow, so a lookup by id cannot tell it from G_low.
     * The setters change the shared enum constant for the whole process.
     */
    public enum NetworkSelect {
        G_height(R.string.weak_network_g_height,R.id.gHeight,R.string.weak_network_g_height_json), G_low(R.string.weak_network_g_low,R.id.gLow,R.string.weak_network_g_low_json),
        E_height(R.string.weak_network_e_height,R.id.eHeight,R.string.weak_network_e_height_json),E_low(R.string.weak_network_e_low,R.id.eLow,R.string.weak_network_e_low_json),
        UnDefault(R.string.weak_network_un_default,R.id.gLow,R.string.weak_network_shape_json);
        private int name;
        private int id;
        private int json;
        NetworkSelect(int name, int id, int json){
            this.name = name;
            this.id = id;
            this.json = json;
        }

        public void setJson(int json) {
            this.json = json;
        }

        public int getJson() {
            return json;
        }

        public int getName() {
            return name;
        }
        public void setName(int name) {
            this.name = name;
        }
        public int getId() {
            return id;
        }
        public void setId(int id) {
            this.id = id;
        }
    }

}
