package com.xsjqa.remoteServer.BoxServer;

// 插件盒子服务：登录信息与各插件的状态
interface ISSQABoxServiceInterface {
    String getServiceAuthEmail();
    String getServiceAuthToken();
    String getServiceAuthUserID();
    List<String> getServicePluginIDList();
    void reportPluginStatus(String boxPluginJson, boolean b);
    String getServicePluginInfoByID(String pluginID);
    void cleanAuthInfo();
}
