package cn.albenia.assistant.plugins.httpserver.data;

import cn.albenia.assistant.plugins.httpserver.SimpleServer;

public class MyConfig {
    //文件互传服务器是否开启
    public boolean IsFileTransferServerOpen;
    //局域网访问地址
    public String Location;
    public SimpleServer simpleServer;

    private static MyConfig config;
    private MyConfig()
    {
    }
    public static MyConfig GetInstance()
    {
        if (config==null)
        {
            config = new MyConfig();
        }
        return config;
    }
}
