package cn.albenia.assistant.remoteServer.BoxServer;

/**
 * 插件的ID，名称，版本与状态
 */
public class BoxPlugin extends BoxServiceBaseObject {
    private String pluginID;
    private String pluginName;
    private String pluginVersion;
    private String statue1;

    public String getPluginID() {
        return pluginID;
    }

    public void setPluginID(String pluginID) {
        this.pluginID = pluginID;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }

    public String getStatue1() {
        return statue1;
    }

    public void setStatue1(String statue1) {
        this.statue1 = statue1;
    }
}
