/*
 * Identity constants sent in each plugin status report to the host box service.
 */
package cn.albenia.assistant.plugins.storagefill.data.tool;

public class PluginDef {


    public static final String PLGUIN_ID = "11";//插件ID
    public static final String PLGUIN_NAME = "填充SD卡空间";//插件的名字
    public static final String PLGUIN_VERSION = "0.0.1"; //插件版本号

}
