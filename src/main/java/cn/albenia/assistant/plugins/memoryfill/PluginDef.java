/*
 * Fixed ID, name and version identifying this plugin in box-service status reports.
 */
package cn.albenia.assistant.plugins.memoryfill;

public class PluginDef {
	public static final String PLGUIN_ID ="2";
	public static final String PLGUIN_NAME = "填充系统内存";	
	public static final String PLGUIN_VERSION = "0.0.1";
}
