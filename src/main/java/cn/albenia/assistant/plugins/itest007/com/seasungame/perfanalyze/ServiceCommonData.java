/*
 * Holds a static snapshot of settings for the collecting service. initData copies the process ids,
 * sample rate and feature flags from PublicData, and the getters return them until reset restores
 * the defaults.
 */
package cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze;

import cn.albenia.assistant.plugins.itest007.perf.PublicData;

public class ServiceCommonData {
	
	private static int pid=0;
	private static int uid=0;
	private static int collectDelayMillis = 1000;
	private static int processDelayMillis = 5000;
	private static boolean bRoot = false;
	private static boolean bGetFPS = false;
	private static boolean bGetHeapData = false;
	private static boolean bUploadInTest = false;
	private static String uploadURL = "";
	
	public static void initData()
	{
		pid = PublicData.m_appInfo.getPid();
		uid = PublicData.m_appInfo.getUid();
		bUploadInTest = (PublicData.UPLOAD_IN_TEST == PublicData.m_nUploadType);
		// A rate of 1000 ms or less keeps the current collect delay. For example, a rate of 500
		// keeps the 1000 ms default after reset.
		if (PublicData.m_nRate > 1000)
			collectDelayMillis = PublicData.m_nRate;
		// In upload-in-test mode processing runs at the collect pace, for example every 2000 ms
		// when the rate is 2000.
		if (bUploadInTest)
			processDelayMillis = collectDelayMillis;
		
		bRoot = PublicData.m_bRoot;
		bGetFPS = PublicData.m_bGetFpsInfo;
		bGetHeapData = PublicData.m_bGetHeapInfo;
		uploadURL = PublicData.UPLOAD_URL;
	}
	
	/**
	 * bUploadInTest keeps its value here; only initData changes it.
	 */
	public static void reset()
	{
		pid=0;
		uid=0;
		collectDelayMillis = 1000;
		processDelayMillis = 5000;
		bRoot = false;
		bGetFPS = false;
		bGetHeapData = false;
		uploadURL = "";
	}

	public static int getPid() {
		return pid;
	}
	public static int getUid() {
		return uid;
	}
	public static int getCollectDelayMillis() {
		return collectDelayMillis;
	}
	public static int getProcessDelayMillis() {
		return processDelayMillis;
	}
	public static boolean isRoot() {
		return bRoot;
	}
	public static boolean isGetFPS() {
		return bGetFPS;
	}
	public static boolean isGetHeapData() {
		return bGetHeapData;
	}
	public static boolean isUploadInTest() {
		return bUploadInTest;
	}
	public static String getUploadURL() {
		return uploadURL;
	}
	
}
