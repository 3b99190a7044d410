/*
 * Holds the shaping server's endpoint URLs as mutable static strings. UpdataUrl rebuilds Auth,
 * Shape, Profiles, Tocken and CleanRules from a dotted host with the port fields. CloseNet and
 * ReNet are never rebuilt.
 */
package cn.albenia.assistant.plugins.weak_network.data;

public class PublicURL {
    public static String Auth = "http://10.20.96.132:8000/api/v1/auth/";// 登录
    public static String Shape = "http://10.20.96.132:8000/api/v1/shape/";//弱网注入
    public static String Profiles = "http://10.20.96.132:8000/api/v1/profiles/";//弱网列表
    public static String Tocken = "http://10.20.96.132:8000/api/v1/token/";//刷新tocken
    public static String CleanRules = "http://10.20.96.132:8010/delete"; //清除数据
    public static String CloseNet = "http://203.0.113.1:8001/weaknet_tcp_rst";//断开网络
    public static String ReNet = "http://203.0.113.1:8001/weaknet_tcp_rst";//苏醒链接网络
    public static String IP = "";
    public static String ShapePort = "8000";//弱网服务端口
    public static String CleanRulesPort = "8010";//清除规则服务端口

    /**
     * Leaves every URL unchanged for null or for input that does not split into exactly four
     * dot-separated parts. The first part goes through Integer.parseInt, so "007" becomes "7" and
     * a non-numeric first part throws NumberFormatException. The other three parts are copied as
     * written. With length 4, the indexes length-2 and length-1 are 2 and 3. The ports are read at
     * call time, so changing ShapePort affects only later calls.
     */
    public static void UpdataUrl(String ip) {
        if (ip == null) {
            return;
        }
        String IPTmps[] = ip.split("\\.");

        if (IPTmps.length != 4) {
            return;
        }
        int head = Integer.parseInt(IPTmps[0]);
        IP = head + "." + IPTmps[1] + "." + IPTmps[IPTmps.length - 2] + "."
                + IPTmps[IPTmps.length - 1];
        Auth = "http://" + IP + ":" + ShapePort + "/api/v1/auth/";// 弱网认证
        Shape = "http://" + IP + ":" + ShapePort + "/api/v1/shape/";//弱网注入
        Profiles = "http://" + IP + ":" + ShapePort + "/api/v1/profiles/";//弱网列表
        Tocken = "http://" + IP + ":" + ShapePort + "/api/v1/token/";
        CleanRules = "http://" + IP + ":" + CleanRulesPort + "/delete";
    }
}
