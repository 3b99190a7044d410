package cn.albenia.assistant.plugins.weak_network.utils;

import android.content.Context;

import org.json.JSONObject;

public class DataUtils {
    /** 
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素) 
     */  
    public static int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }  
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dip 
     */  
    public static int px2dip(Context context, float pxValue) {  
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
    public static boolean conpare_json(JSONObject obj_all, JSONObject obj2)
    {
        boolean isSame = false;
        if(obj_all!=null&&obj2!=null) {
            try
            {
                String a1, a22;
                double a33,aa33;
                a1 = "" + obj_all.getJSONObject("down").get("rate");
                a22 = "" + obj2.getJSONObject("down").get("rate");
                if (!a1.equals(a22)) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("down").get("iptables_options");
                a22 = "" + obj2.getJSONObject("down").get("iptables_options");
                if (!a1.equals(a22)) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("down").getJSONObject("loss").get("percentage");
                a22 = "" + obj2.getJSONObject("down").getJSONObject("loss").get("percentage");
                a33=Double.parseDouble(a1);
                aa33=Double.parseDouble(a22);
                if (a33 !=aa33) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("down").getJSONObject("loss").get("correlation");
                a22 = "" + obj2.getJSONObject("down").getJSONObject("loss").get("correlation");
                a33=Double.parseDouble(a1);
                aa33=Double.parseDouble(a22);
                if (a33 !=aa33) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("down").getJSONObject("delay").get("delay");
                a22 = "" + obj2.getJSONObject("down").getJSONObject("delay").get("delay");
                a33=Double.parseDouble(a1);
                aa33=Double.parseDouble(a22);
                if (a33 !=aa33) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("down").getJSONObject("delay").get("jitter");
                a22 = "" + obj2.getJSONObject("down").getJSONObject("delay").get("jitter");
                a33=Double.parseDouble(a1);
                aa33=Double.parseDouble(a22);
                if (a33 !=aa33) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("down").getJSONObject("delay").get("correlation");
                a22 = "" + obj2.getJSONObject("down").getJSONObject("delay").get("correlation");
                a33=Double.parseDouble(a1);
                aa33=Double.parseDouble(a22);
                if (a33 !=aa33) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("down").getJSONObject("corruption").get("percentage");
                a22 = "" + obj2.getJSONObject("down").getJSONObject("corruption").get("percentage");
                a33=Double.parseDouble(a1);
                aa33=Double.parseDouble(a22);
                if (a33 !=aa33) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("down").getJSONObject("corruption").get("correlation");
                a22 = "" + obj2.getJSONObject("down").getJSONObject("corruption").get("correlation");
                a33=Double.parseDouble(a1);
                aa33=Double.parseDouble(a22);
                if (a33 !=aa33) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("down").getJSONObject("reorder").get("percentage");
                a22 = "" + obj2.getJSONObject("down").getJSONObject("reorder").get("percentage");
                a33=Double.parseDouble(a1);
                aa33=Double.parseDouble(a22);
                if (a33 !=aa33) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("down").getJSONObject("reorder").get("correlation");
                a22 = "" + obj2.getJSONObject("down").getJSONObject("reorder").get("correlation");
                a33=Double.parseDouble(a1);
                aa33=Double.parseDouble(a22);
                if (a33 !=aa33) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("down").getJSONObject("reorder").get("gap");
                a22 = "" + obj2.getJSONObject("down").getJSONObject("reorder").get("gap");
                a33=Double.parseDouble(a1);
                aa33=Double.parseDouble(a22);
                if (a33 !=aa33) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("up").get("rate");
                a22 = "" + obj2.getJSONObject("up").get("rate");

                if (!a1.equals(a22)) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("up").get("iptables_options");
                a22 = "" + obj2.getJSONObject("up").get("iptables_options");
                if (!a1.equals(a22)) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("up").getJSONObject("loss").get("percentage");
                a22 = "" + obj2.getJSONObject("up").getJSONObject("loss").get("percentage");
                a33=Double.parseDouble(a1);
                aa33=Double.parseDouble(a22);
                if (a33 !=aa33) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("up").getJSONObject("loss").get("correlation");
                a22 = "" + obj2.getJSONObject("up").getJSONObject("loss").get("correlation");
                a33=Double.parseDouble(a1);
                aa33=Double.parseDouble(a22);
                if (a33 !=aa33) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("up").getJSONObject("delay").get("delay");
                a22 = "" + obj2.getJSONObject("up").getJSONObject("delay").get("delay");

                a33=Double.parseDouble(a1);
                aa33=Double.parseDouble(a22);
                if (a33 !=aa33) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("up").getJSONObject("delay").get("jitter");
                a22 = "" + obj2.getJSONObject("up").getJSONObject("delay").get("jitter");

                a33=Double.parseDouble(a1);
                aa33=Double.parseDouble(a22);
                if (a33 !=aa33) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("up").getJSONObject("delay").get("correlation");
                a22 = "" + obj2.getJSONObject("up").getJSONObject("delay").get("correlation");

                a33=Double.parseDouble(a1);
                aa33=Double.parseDouble(a22);
                if (a33 !=aa33) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("up").getJSONObject("corruption").get("percentage");
                a22 = "" + obj2.getJSONObject("up").getJSONObject("corruption").get("percentage");

                a33=Double.parseDouble(a1);
                aa33=Double.parseDouble(a22);
                if (a33 !=aa33) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("up").getJSONObject("corruption").get("correlation");

                a22 = "" + obj2.getJSONObject("up").getJSONObject("corruption").get("correlation");
                a33=Double.parseDouble(a1);
                aa33=Double.parseDouble(a22);
                if (a33 !=aa33) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("up").getJSONObject("reorder").get("percentage");

                a22 = "" + obj2.getJSONObject("up").getJSONObject("reorder").get("percentage");

                a33=Double.parseDouble(a1);
                aa33=Double.parseDouble(a22);
                if (a33 !=aa33) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("up").getJSONObject("reorder").get("correlation");

                a22 = "" + obj2.getJSONObject("up").getJSONObject("reorder").get("correlation");

                a33=Double.parseDouble(a1);
                aa33=Double.parseDouble(a22);
                if (a33 !=aa33) {
                    return isSame;
                }
                a1 = "" + obj_all.getJSONObject("up").getJSONObject("reorder").get("gap");

                a22 = "" + obj2.getJSONObject("up").getJSONObject("reorder").get("gap");
                a33=Double.parseDouble(a1);
                aa33=Double.parseDouble(a22);
                if (a33 !=aa33) {
                    return isSame;
                }
                return true;
            }catch(Exception e)
            {
                e.getMessage();
                return isSame;
            }


        }else
            return isSame;


    }
}
