package cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze;

/**
 * 测试的基本信息，写在报告的第一行
 */
public class BasicData {
	String phoneID = "";
	String packageName = "";
	String version = "";
	String appName = "";
	int pid;
	long memSize;
	int cpuThreadCnt;
	String cpuType = "";
	String osVersion = "";
	String mobileType = "";
	int rate;
	String user_id = "";
	String screen_size = "";
	String manufacturers = "";
	String mhz = "";
	int testTime;
}
