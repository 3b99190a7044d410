/*
 * Static helpers read the device ID and android.os.Build fields, and getPhoneInfo strings them
 * together as one "Key:value" line per field, each ended by CRLF, in a fixed order starting with
 * PhoneID. No state is kept, so every call reads the platform values again.
 */
package cn.albenia.assistant.plugins.itest007.com.xsj.phone;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class AndroidPhone {

    /**
     * 取得手机ID
     */
    public static String getPhoneID(Context context){
        // The Context is used only to reach the telephony system service; any exception from
        // getDeviceId is not caught here and also reaches getPhoneInfo.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * 取得系统版本
     */
    public static String getOsVersion() {
        // For a RELEASE of "9" this yields "Android 9".
        return "Android " + android.os.Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public static String getSDKVersion() {
        return android.os.Build.VERSION.SDK;
    }

    public static  String getModel() {return android.os.Build.MODEL;}

    public static  String getDisplay(){return android.os.Build.DISPLAY;}

    public static String getProduct(){return android.os.Build.PRODUCT;}

    public static  String getDevice(){return android.os.Build.DEVICE;}

    public static String getBoard(){return android.os.Build.BOARD;}

    public static String getID(){return android.os.Build.ID;}

    public static String getPhoneInfo(Context context) {
        StringBuffer buf = new StringBuffer();
        buf.setLength(0);
        // Ten lines in all, each shaped like "Board:<value>\r\n".
        buf.append("PhoneID:" + getPhoneID(context) + LineFeed);
        buf.append("OsVersion:" + getOsVersion() + LineFeed);
        buf.append("Manufacturer:" + getManufacturer() + LineFeed);
        buf.append("SDKVersion:" + getSDKVersion() + LineFeed);
        buf.append("Model:" + getModel() + LineFeed);
        buf.append("Display:" + getDisplay() + LineFeed);
        buf.append("Product:" + getProduct() + LineFeed);
        buf.append("Device:" + getDevice() + LineFeed);
        buf.append("Board:" + getBoard() + LineFeed);
        buf.append("ID:" + getID() + LineFeed);
        return buf.toString();
    }

    private static final String LineFeed="\r\n";
}
