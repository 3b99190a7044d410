/*
 * Static state shared across the process: full and added plugin lists for Chinese and for English,
 * which callers change directly, plus a one-shot login flag.
 */
package cn.albenia.assistant.host.pluginbox.data;

import java.util.ArrayList;
import java.util.List;

public class PublicData {

	public static List<PluginBean> pluginList = new ArrayList<PluginBean>();
	public static List<PluginBean> addedPluginList = new ArrayList<PluginBean>();
	public static List<PluginBean> pluginList_en = new ArrayList<PluginBean>();
	public static List<PluginBean> addedPluginList_en = new ArrayList<PluginBean>();
	
	private static boolean isLogining = false;
	
	public static void setLogin() {
		isLogining = true;
	}
	
	/**
	 * Reads and clears the flag: it returns true once after setLogin, then false until setLogin
	 * runs again.
	 */
	public static boolean isLogining() {
		boolean isLogin = isLogining;
		isLogining = false;
		return isLogin;
	}

}
