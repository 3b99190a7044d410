/*
 * Constant plugin id, name and version that MainActivity reports to the box service.
 */
package cn.albenia.assistant.plugins.unitytest;

public class PluginDef {

    public static final String PLGUIN_ID = "6";
    public static final String PLGUIN_NAME = "Mono性能测试";
    public static final String PLGUIN_VERSION = "1.0.0";

}
