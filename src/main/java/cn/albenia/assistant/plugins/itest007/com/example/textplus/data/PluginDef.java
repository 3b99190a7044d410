package cn.albenia.assistant.plugins.itest007.com.example.textplus.data;

/**
 * 插件ＩＤ是写死的，不能修改
 * 
 * 
 */
public class PluginDef {
	/**
	 * 插件ＩＤ是写死的，不能修改
	 */
	public static final String PLGUIN_ID = "4";
	/**
	 * 插件名称
	 */
	public static final String PLGUIN_NAME = "性能测试";
	/**
	 * 当前版本号
	 */
	public static final String PLGUIN_VERSION = "2.0.5";
}
