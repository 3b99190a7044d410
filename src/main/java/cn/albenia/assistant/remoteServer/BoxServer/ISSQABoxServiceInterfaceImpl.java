package cn.albenia.assistant.remoteServer.BoxServer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 盒子服务的实现：保存登录信息，记录各插件上报的状态
 */
public class ISSQABoxServiceInterfaceImpl extends ISSQABoxServiceInterface.Stub {
    public static final String AUTH_PREFERENCE = "com.xsjqa.pluginbox.auth";

    private Context context;
    private BoxServiceListener boxServiceListener;
    private Map<String, BoxPlugin> plugins = new LinkedHashMap<String, BoxPlugin>();

    public ISSQABoxServiceInterfaceImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    private static SharedPreferences getAuth(Context context) {
        return context.getSharedPreferences(AUTH_PREFERENCE, Context.MODE_PRIVATE);
    }

    //登录成功后保存登录信息
    public static void saveAuthInfo(Context context, String email, String token, String userID) {
        getAuth(context).edit().putString("email", email).putString("token", token)
                .putString("userID", userID).commit();
    }

    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(getAuth(context).getString("token", ""));
    }

    public void setBoxServiceListener(BoxServiceListener listener) {
        boxServiceListener = listener;
    }

    @Override
    public String getServiceAuthEmail() {
        return getAuth(context).getString("email", "");
    }

    @Override
    public String getServiceAuthToken() {
        return getAuth(context).getString("token", "");
    }

    @Override
    public String getServiceAuthUserID() {
        return getAuth(context).getString("userID", "");
    }

    @Override
    public synchronized List<String> getServicePluginIDList() {
        return new ArrayList<String>(plugins.keySet());
    }

    @Override
    public void reportPluginStatus(String boxPluginJson, boolean b) {
        BoxPlugin boxPlugin = BoxServiceBaseObject.parseJsonWithGson(boxPluginJson, BoxPlugin.class);
        synchronized (this) {
            plugins.put(boxPlugin.getPluginID(), boxPlugin);
        }
        if (boxServiceListener != null) {
            boxServiceListener.onPluginStatusChanged(boxPlugin);
        }
    }

    @Override
    public synchronized String getServicePluginInfoByID(String pluginID) {
        BoxPlugin boxPlugin = plugins.get(pluginID);
        return boxPlugin == null ? null : boxPlugin.toJsonString();
    }

    @Override
    public void cleanAuthInfo() {
        getAuth(context).edit().clear().commit();
    }
}
