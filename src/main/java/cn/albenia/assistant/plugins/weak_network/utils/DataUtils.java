/*
 * Static helpers with no shared state, so they can be called in any order. dip2px and px2dip
 * convert between density-independent units and screen pixels using the display density, and
 * SlideLinearLayout uses dip2px for its margin. formatIpAddress renders an int-packed IPv4 address
 * as dotted text. conpare_json walks fixed keys under the "down" and then the "up" section of two
 * JSON objects and answers false on the first mismatch, a missing key or an unparseable number.
 */
package cn.albenia.assistant.plugins.weak_network.utils;

import android.content.Context;

import org.json.JSONObject;

public class DataUtils {
    /** 
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素) 
     */  
    public static int dip2px(Context context, float dpValue) {  
        // density is screen pixels per dp. Adding 0.5 before the int cast rounds non-negative
        // results to the nearest pixel, e.g. 10.5 dp at density 2.0 gives 21.0 + 0.5, which is 22.
        // Negative results are truncated toward zero instead.
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }  
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dip 
     */  
    public static int px2dip(Context context, float pxValue) {  
        // This is the inverse of dip2px with the same round-half-up step, e.g. 25 px at density
        // 1.5 gives 16.67 + 0.5, which truncates to 17.
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    }

    //将INT型IP地址转换为一般格式字符串
    public static String formatIpAddress(int ipAdress)
    {
        return (ipAdress & 0xFF) + "." +
                ((ipAdress >> 8) & 0xFF) + "." +
                ((ipAdress >> 16) & 0xFF) + "." +
                ( ipAdress >> 24 & 0xFF);
    }
    public static boolean conpare_json(JSONObject obj1, JSONObject obj2)
    {
        // isSame is never changed, so every early exit returns false; only the final return after
        // all checks yields true.
        boolean isSame = false;
        // If either object is null the answer is false, even when both are null.
        if(obj1!=null&&obj2!=null) {
            try
            {
                String value1, value2;
                double number1,number2;
                // Concatenating with "" turns whatever get returns (number, string, boolean,
                // nested object) into its text form. get and getJSONObject throw JSONException for
                // an absent key, which the catch below turns into false.
                value1 = "" + obj1.getJSONObject("down").get("rate");
                value2 = "" + obj2.getJSONObject("down").get("rate");
                // rate is compared as text, not as a number, so a stored 1 and 1.0 print as "1"
                // and "1.0" and count as different.
                if (!value1.equals(value2)) {
                    return isSame;
                }
                // iptables_options is also compared by its text form.
                value1 = "" + obj1.getJSONObject("down").get("iptables_options");
                value2 = "" + obj2.getJSONObject("down").get("iptables_options");
                if (!value1.equals(value2)) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("down").getJSONObject("loss").get("percentage");
                value2 = "" + obj2.getJSONObject("down").getJSONObject("loss").get("percentage");
                // The numeric fields are parsed to double, so 5 and "5.0" compare equal. Text that
                // is not a number throws NumberFormatException, which also leads to false.
                number1=Double.parseDouble(value1);
                number2=Double.parseDouble(value2);
                // This is an exact double comparison: 0.1 and 0.10 match, but values that differ
                // only in the last bit do not.
                if (number1 !=number2) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("down").getJSONObject("loss").get("correlation");
                value2 = "" + obj2.getJSONObject("down").getJSONObject("loss").get("correlation");
                number1=Double.parseDouble(value1);
                number2=Double.parseDouble(value2);
                if (number1 !=number2) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("down").getJSONObject("delay").get("delay");
                value2 = "" + obj2.getJSONObject("down").getJSONObject("delay").get("delay");
                number1=Double.parseDouble(value1);
                number2=Double.parseDouble(value2);
                if (number1 !=number2) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("down").getJSONObject("delay").get("jitter");
                value2 = "" + obj2.getJSONObject("down").getJSONObject("delay").get("jitter");
                number1=Double.parseDouble(value1);
                number2=Double.parseDouble(value2);
                if (number1 !=number2) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("down").getJSONObject("delay").get("correlation");
                value2 = "" + obj2.getJSONObject("down").getJSONObject("delay").get("correlation");
                number1=Double.parseDouble(value1);
                number2=Double.parseDouble(value2);
                if (number1 !=number2) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("down").getJSONObject("corruption").get("percentage");
                value2 = "" + obj2.getJSONObject("down").getJSONObject("corruption").get("percentage");
                number1=Double.parseDouble(value1);
                number2=Double.parseDouble(value2);
                if (number1 !=number2) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("down").getJSONObject("corruption").get("correlation");
                value2 = "" + obj2.getJSONObject("down").getJSONObject("corruption").get("correlation");
                number1=Double.parseDouble(value1);
                number2=Double.parseDouble(value2);
                if (number1 !=number2) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("down").getJSONObject("reorder").get("percentage");
                value2 = "" + obj2.getJSONObject("down").getJSONObject("reorder").get("percentage");
                number1=Double.parseDouble(value1);
                number2=Double.parseDouble(value2);
                if (number1 !=number2) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("down").getJSONObject("reorder").get("correlation");
                value2 = "" + obj2.getJSONObject("down").getJSONObject("reorder").get("correlation");
                number1=Double.parseDouble(value1);
                number2=Double.parseDouble(value2);
                if (number1 !=number2) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("down").getJSONObject("reorder").get("gap");
                value2 = "" + obj2.getJSONObject("down").getJSONObject("reorder").get("gap");
                number1=Double.parseDouble(value1);
                number2=Double.parseDouble(value2);
                if (number1 !=number2) {
                    return isSame;
                }
                // The "up" section goes through the same twelve checks as "down". The result does
                // not depend on this order; it only decides which mismatch or exception ends the
                // walk first.
                value1 = "" + obj1.getJSONObject("up").get("rate");
                value2 = "" + obj2.getJSONObject("up").get("rate");

                if (!value1.equals(value2)) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("up").get("iptables_options");
                value2 = "" + obj2.getJSONObject("up").get("iptables_options");
                if (!value1.equals(value2)) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("up").getJSONObject("loss").get("percentage");
                value2 = "" + obj2.getJSONObject("up").getJSONObject("loss").get("percentage");
                number1=Double.parseDouble(value1);
                number2=Double.parseDouble(value2);
                if (number1 !=number2) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("up").getJSONObject("loss").get("correlation");
                value2 = "" + obj2.getJSONObject("up").getJSONObject("loss").get("correlation");
                number1=Double.parseDouble(value1);
                number2=Double.parseDouble(value2);
                if (number1 !=number2) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("up").getJSONObject("delay").get("delay");
                value2 = "" + obj2.getJSONObject("up").getJSONObject("delay").get("delay");

                number1=Double.parseDouble(value1);
                number2=Double.parseDouble(value2);
                if (number1 !=number2) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("up").getJSONObject("delay").get("jitter");
                value2 = "" + obj2.getJSONObject("up").getJSONObject("delay").get("jitter");

                number1=Double.parseDouble(value1);
                number2=Double.parseDouble(value2);
                if (number1 !=number2) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("up").getJSONObject("delay").get("correlation");
                value2 = "" + obj2.getJSONObject("up").getJSONObject("delay").get("correlation");

                number1=Double.parseDouble(value1);
                number2=Double.parseDouble(value2);
                if (number1 !=number2) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("up").getJSONObject("corruption").get("percentage");
                value2 = "" + obj2.getJSONObject("up").getJSONObject("corruption").get("percentage");

                number1=Double.parseDouble(value1);
                number2=Double.parseDouble(value2);
                if (number1 !=number2) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("up").getJSONObject("corruption").get("correlation");

                value2 = "" + obj2.getJSONObject("up").getJSONObject("corruption").get("correlation");
                number1=Double.parseDouble(value1);
                number2=Double.parseDouble(value2);
                if (number1 !=number2) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("up").getJSONObject("reorder").get("percentage");

                value2 = "" + obj2.getJSONObject("up").getJSONObject("reorder").get("percentage");

                number1=Double.parseDouble(value1);
                number2=Double.parseDouble(value2);
                if (number1 !=number2) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("up").getJSONObject("reorder").get("correlation");

                value2 = "" + obj2.getJSONObject("up").getJSONObject("reorder").get("correlation");

                number1=Double.parseDouble(value1);
                number2=Double.parseDouble(value2);
                if (number1 !=number2) {
                    return isSame;
                }
                value1 = "" + obj1.getJSONObject("up").getJSONObject("reorder").get("gap");

                value2 = "" + obj2.getJSONObject("up").getJSONObject("reorder").get("gap");
                number1=Double.parseDouble(value1);
                number2=Double.parseDouble(value2);
                if (number1 !=number2) {
                    return isSame;
                }
                // This is reached only when all 24 listed fields match. Any other keys in either
                // object are ignored.
                return true;
            }catch(Exception e)
            {
                e.getMessage();
                // Any failure, including a bad structure, gives false. So two identical objects
                // that both lack "down" are reported as not the same.
                return isSame;
            }


        }else
            return isSame;


    }
}
