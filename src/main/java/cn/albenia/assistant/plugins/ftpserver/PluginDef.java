/*
 * Fixed ID, name and version that describe this plugin in its status reports to the box service.
 */
package cn.albenia.assistant.plugins.ftpserver;

public class PluginDef {
    public static final String PLGUIN_VERSION = "1.0.0";
    public static final String PLGUIN_NAME = "FTPSERVER";
    public static final String PLGUIN_ID = "5";
}
