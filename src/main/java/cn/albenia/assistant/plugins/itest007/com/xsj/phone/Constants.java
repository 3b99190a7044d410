/*
 * Shared values: a log tag, two kernel stat paths, and this process's pid, read once at class
 * load.
 */
package cn.albenia.assistant.plugins.itest007.com.xsj.phone;

public final class Constants {
	public static final String TAG = "DC";

	public static int pid = android.os.Process.myPid();

	public static final String CPU_DIR_PATH = "/sys/devices/system/cpu/";

	public static final String CPU_USE_RATE_PATH = "/proc/stat";

}
