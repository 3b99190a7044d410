package cn.albenia.assistant.remoteServer.BoxServer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class BoxServiceUtil {

    //插件ID对应的插件主界面
    public static String[] PLUGIN_LIST = {
            "cn.albenia.assistant.host.pluginbox.MainActivity",
            "cn.albenia.assistant.plugins.changetime.MainActivity",
            "cn.albenia.assistant.plugins.memoryfill.MemoryFillMainActivity",
            "",
            "cn.albenia.assistant.plugins.itest007.com.example.textplus.MainActivity",
            "cn.albenia.assistant.plugins.ftpserver.FtpServerMainActivity",
            "cn.albenia.assistant.plugins.unitytest.MainActivity",
            "cn.albenia.assistant.plugins.httpserver.MainActivity",
            "cn.albenia.assistant.plugins.kglogd.MainActivity",
            "cn.albenia.assistant.plugins.weak_network.MainActivity",
            "cn.albenia.assistant.plugins.gmCommand.MainActivity",
            "cn.albenia.assistant.plugins.storagefill.ui.activity.StorageFillActivity"
    };

    /**
     * 隐式intent转为显式intent，只有一个服务匹配时返回
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }
}
