package cn.albenia.assistant.plugins.kglogd;

public class PluginDef {
    public static final String PLGUIN_ID = "8";
    public static final String PLGUIN_NAME = "KGLOGD";
    public static final String PLGUIN_VERSION = "1.0.0";
}
