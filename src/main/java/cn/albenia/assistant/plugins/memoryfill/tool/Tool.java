package cn.albenia.assistant.plugins.memoryfill.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 可用内存与填充记录
 */
public class Tool {
	private static final String PREFERENCE = "memoryfill.fill";

	/**
	 * 系统可用内存（字节）
	 */
	public static long getFreeMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(outInfo);
		return outInfo.availMem;
	}

	/**
	 * 保存填充大小（MB）与是否已填充
	 */
	public static void saveFillMemory(int fill, boolean isFill, Context context) {
		context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit()
				.putInt("fill", fill).putBoolean("isFill", isFill).commit();
	}

	/**
	 * 已填充的大小（MB），未填充为0
	 */
	public static int loadFillMemory(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		return sp.getBoolean("isFill", false) ? sp.getInt("fill", 0) : 0;
	}
}
