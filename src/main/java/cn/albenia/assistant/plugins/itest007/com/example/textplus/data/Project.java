/*
 * Shared static holders for the current project name and app key.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.data;

public class Project {//将项目名称和key的值设置为静态
	public static String projectName="";
	public static String appKey="";
}
