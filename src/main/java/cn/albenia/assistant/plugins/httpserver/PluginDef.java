/*
 * Fixed identity (ID, name, version) sent with each plugin status report.
 */
package cn.albenia.assistant.plugins.httpserver;

public class PluginDef {
    public static final String PLGUIN_NAME = "HTTPSERVER";
    public static final String PLGUIN_VERSION = "1.0.0";
    public static final String PLGUIN_ID = "7";
}
