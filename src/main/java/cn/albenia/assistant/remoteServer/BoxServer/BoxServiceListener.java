package cn.albenia.assistant.remoteServer.BoxServer;

/**
 * 插件状态变化的回调
 */
public interface BoxServiceListener {
    void onPluginStatusChanged(BoxPlugin boxPlugin);
}
