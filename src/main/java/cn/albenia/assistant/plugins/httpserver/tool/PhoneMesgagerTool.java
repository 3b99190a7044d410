package cn.albenia.assistant.plugins.httpserver.tool;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * 手机信息工具，ftpserver的同名类继承它
 */
public class PhoneMesgagerTool {
    //WLAN下本机的IPv4地址（getIpAddress为小端序）
    public static String getWIFILocalIpAdress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
