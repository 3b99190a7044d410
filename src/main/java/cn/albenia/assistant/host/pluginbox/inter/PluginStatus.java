/*
 * Callback that reports a status string for a plugin, keyed by package name.
 */
package cn.albenia.assistant.host.pluginbox.inter;

public interface PluginStatus {
	void setstatus(String packageName, String status);
}
