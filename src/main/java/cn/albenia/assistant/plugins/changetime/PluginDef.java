/*
 * Fixed identity that the time-change plugin reports to the box service.
 */
package cn.albenia.assistant.plugins.changetime;

/**
 * 插件的定义类，定义插件的ID，名称，版本号
 */

public class PluginDef {
    public static final String PLGUIN_ID = "1";
    public static final String PLGUIN_NAME = "修改系统时间";
    public static final String PLGUIN_VERSION = "0.0.1";
}
