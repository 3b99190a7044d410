/*
 * Constants naming the weak-network plugin: its id, display name and version.
 */
package cn.albenia.assistant.plugins.weak_network;

public class PluginDef {

	public static final String PLGUIN_ID = "9";
	public static final String PLGUIN_NAME = "弱网络";
	public static final String PLGUIN_VERSION = "1.0.0";
}
