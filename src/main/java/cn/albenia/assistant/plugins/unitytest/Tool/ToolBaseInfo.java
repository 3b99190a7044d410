/*
 * Collects the device and run metadata that go with an uploaded data set and serializes it as a
 * JSON object. The constructor fills most fields at once: the app key doubles as game_id, the uuid
 * doubles as data_id, and device_info is built from the CPU core count and total memory. The core
 * count comes from listing numbered cpu entries under /sys through CPU_FILTER. Memory comes from
 * ActivityManager on Jelly Bean and later, and otherwise from parsing MemTotal in /proc/meminfo.
 * The remaining fields start empty or at their defaults and are set through the setters before
 * toString builds the upload string.
 */
package cn.albenia.assistant.plugins.unitytest.Tool;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ToolBaseInfo {
	private String appkey = "";	            //	应用标识
	private String phone_type = "";		//	终端机型
	private String uuid = "";				//	用户UUID
	private String data_id = "";			//	上传数据集UUID
	private String scene_list = "";			//	场景名称(关卡名字,多个场景以逗号分隔)
	private String startframe = "";			//	开始帧名称(多个场景以逗号分隔)
	private String endframe = "";			//	结束帧名称(多个场景以逗号分隔)
	private String device_info = "";		//	终端配置
	private String sdk_version 	= "";		//	SDK版本号
	private String version = "";			//	应用版本号
	private String game_id = "";			//	游戏ID
	private String time = "";				//	当前时间(yyyy-MM-dd HH:mm:ss)
	private String imei = "";				//	手机imei
	private String os_type = "android";		//	手机操作系统类型,默认android
	private String unity_version = "";		//	Unity的SDK版本号
	private String record_type = "";		//	采集数据类型
	private String upload_type = "apk";		//	上传类型,默认apk
	
	/**
	 * type selects the record_type flags. Only TYPE_MONO and TYPE_BASE_PERFORMANCE set them; any
	 * other value leaves record_type as an empty string.
	 */
	public ToolBaseInfo(String appkey, String uuid, String version, 
			Activity context, int type)
	{
		this.appkey = appkey;
		this.uuid = uuid;
		this.data_id = uuid;
		this.version = version;
		this.game_id = appkey;
		int mcore = getNumberOfCPUCores();             //CPU核数
		float totalMemory = ((float)getTotalMemory(context.getBaseContext()))/(1024 * 1024 * 1024);    //内存大小
		// Bytes divided by 1024*1024 and truncated to whole MB, so 3,221,225,472 bytes gives 3072.
		long memory = getTotalMemory(context.getBaseContext()) / (1024 * 1024);    //内存大小
		String osName = "android os";
		// Yields a line such as "cpu 8 mem 3072MB OS android os <release> / api-<level>".
		device_info = String.format("cpu %1$d mem %2$dMB OS %3$s %4$s / api-%5$d",
                                    mcore, memory, osName, android.os.Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
		
		phone_type = Build.MANUFACTURER + " " + android.os.Build.MODEL;
		// The IMEI stays empty when there is no telephony service or the device returns no id.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getDeviceId() != null) {
            this.imei = tm.getDeviceId();
        }
        // Formatted in the default time zone when the object is constructed, so time records when
        // this object was made, not when it is sent.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        this.time = df.format(new Date());
        if (type == TYPE_MONO) {
            // record_type holds the text of a JSON object with exactly one flag set to 1; toString
            // inserts it without quotes.
            this.record_type = String.format("{\n\"capture\": 0,\n\"resource\": 0,\n\"network\": " +
                    "0,\n\"profiler\": 0,\n\"base_performance\": 0,\n\"mono\": 1\n}");
        } else if (type == TYPE_BASE_PERFORMANCE) {
		    this.record_type = String.format("{\n\"capture\": 0,\n\"resource\": 0,\n\"network\": " +
                    "0,\n\"profiler\": 0,\n\"base_performance\": 1,\n\"mono\": 0\n}");
        }
	}

	/**
	 * Gets the number of cores available in this device, across all processors.
	 * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
	 *
	 * @return The number of cores, or 1 if failed to get result
	 */
	private int getNumberOfCPUCores() {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			// Old API levels are treated as single core.
			return 1;
		}
		int cores;
		try {
			// CPU_FILTER is an instance field initialized before the constructor body runs, so it
			// is ready here. listFiles returns null when the directory can't be read, which raises
			// the NullPointerException handled below and falls back to one core.
			cores = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
		} catch (SecurityException e) {
			cores = 1;
		} catch (NullPointerException e) {
			cores = 1;
		}
		return cores;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public long getTotalMemory(Context ctx) {
		// memInfo.totalMem not supported in pre-Jelly Bean APIs.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

			activityManager.getMemoryInfo(memInfo);
			return (memInfo != null) ? memInfo.totalMem : 0;
		} else {
			// MemTotal is reported in kB, so the parsed number is multiplied by 1024: "MemTotal:
			// 2048000 kB" gives 2,097,152,000 bytes. Any IOException leaves the result at 0.
			final String meminfoFile = "/proc/meminfo";
			final String totalMemoryName = "MemTotal";
			long bytesTotal = 0;
			try {
				FileInputStream stream = new FileInputStream(meminfoFile);

				try {
					bytesTotal = parseFileForValue(totalMemoryName, stream) * 1024L;
				} finally {
					stream.close();
				}
			} catch (IOException ignored) { }

			return bytesTotal;
		}
	}

	/**
	 * Reads only the first 1024 bytes in a single read, then tries to match textToMatch at the
	 * start of the buffer and right after each newline. On a full match it passes the position of
	 * the last matched character to extractValue. Returns 0 when nothing matches or when a read or
	 * number error occurs.
	 */
	private int parseFileForValue(String textToMatch, FileInputStream stream) {
		byte[] buffer = new byte[1024];
		try {
			int length = stream.read(buffer);
			for (int i = 0; i < length; i++) {
				if (buffer[i] == '\n' || i == 0) {
					// Steps past the newline so the comparison starts on the first character of
					// the next line.
					if (buffer[i] == '\n') i++;
					for (int j = i; j < length; j++) {
						int textIndex = j - i;
						// Text doesn't match query at some point.
						if (buffer[j] != textToMatch.charAt(textIndex)) {
							break;
						}
						// Text matches query here.
						if (textIndex == textToMatch.length() - 1) {
							return extractValue(buffer, j);
						}
					}
				}
			}
		} catch (IOException | NumberFormatException ignored) { }
		return 0;
	}

	/**
	 * Scans forward from index on the same line for the first run of digits and parses it, so
	 * "MemTotal:     2048000 kB" yields 2048000. Returns 0 if the line ends before any digit. A
	 * value too large for an int makes Integer.parseInt throw NumberFormatException, which
	 * parseFileForValue turns into 0.
	 */
	private int extractValue(byte[] buffer, int index) {
		while (index < buffer.length && buffer[index] != '\n') {
			if (buffer[index] >= '0' && buffer[index] <= '9') {
				int start = index;
				index++;
				while (index < buffer.length && buffer[index] >= '0'
						&& buffer[index] <= '9') {
					index++;
				}
				// The hibyte argument of 0 maps each ASCII byte directly to a char.
				String str = new String(buffer, 0, start, index - start);
				return Integer.parseInt(str);
			}
			index++;
		}
		return 0;
	}

	/**
	 * Accepts "cpu" followed only by digits, so "cpu0" and "cpu12" count while "cpufreq" and
	 * "cpuidle" do not. A bare "cpu" also passes, because the digit loop has nothing to check.
	 */
	private final FileFilter CPU_FILTER = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			//Check if filename is "cpu", followed only by digits
			String path = pathname.getName();
			if(path.startsWith("cpu")) {
				for(int i=3; i<path.length(); i++) {
					if(path.charAt(i) < '0' || path.charAt(i) > '9') {
						return false;
					}
				}
				return true;
			}
			return false;
		}
	};

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getPhone_type() {
		return phone_type;
	}

	public void setPhone_type(String phone_type) {
		this.phone_type = phone_type;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getData_id() {
		return data_id;
	}

	public void setData_id(String data_id) {
		this.data_id = data_id;
	}

	public String getScene_list() {
		return scene_list;
	}

	public void setScene_list(String scene_list) {
		this.scene_list = scene_list;
	}

	public String getStartframe() {
		return startframe;
	}

	public void setStartframe(String startframe) {
		this.startframe = startframe;
	}

	public String getEndframe() {
		return endframe;
	}

	public void setEndframe(String endframe) {
		this.endframe = endframe;
	}

	public String getDevice_info() {
		return device_info;
	}

	public void setDevice_info(String device_info) {
		this.device_info = device_info;
	}

	public String getSdk_version() {
		return sdk_version;
	}

	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getGame_id() {
		return game_id;
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getOs_type() {
		return os_type;
	}

	public void setOs_type(String os_type) {
		this.os_type = os_type;
	}

	public String getUnity_version() {
		return unity_version;
	}

	public void setUnity_version(String unity_version) {
		this.unity_version = unity_version;
	}

	public String getRecord_type() {
		return record_type;
	}

	/**
	 * Unlike the constructor, a type other than TYPE_MONO or TYPE_BASE_PERFORMANCE leaves the
	 * previous record_type unchanged here.
	 */
	public void setRecord_type(int type) {
        if (type == TYPE_MONO) {
            this.record_type = String.format("{\n\"capture\": 0,\n\"resource\": 0,\n\"network\": " +
                    "0,\n\"profiler\": 0,\n\"base_performance\": 0,\n\"mono\": 1\n}");
        } else if (type == TYPE_BASE_PERFORMANCE) {
            this.record_type = String.format("{\n\"capture\": 0,\n\"resource\": 0,\n\"network\": " +
                    "0,\n\"profiler\": 0,\n\"base_performance\": 1,\n\"mono\": 0\n}");
        }
	}

	public String getUpload_type() {
		return upload_type;
	}

	public void setUpload_type(String upload_type) {
		this.upload_type = upload_type;
	}

	/**
	 * In this class, only TYPE_MONO and TYPE_BASE_PERFORMANCE change record_type.
	 */
	public static final int TYPE_CAPTURE = 0;
	public static final int TYPE_MONO = 1;
	public static final int TYPE_BASE_PERFORMANCE = 2;
	public static final int TYPE_RESOURCE = 3;
	public static final int TYPE_NETWORK = 4;
	public static final int TYPE_PROFILER = 5;
	public static final int TYPE_UBOX = 64;

	@Override
	public String toString() {
		// Field values are inserted as they are, without JSON escaping. record_type is the only
		// value placed without surrounding quotes, because it already holds a JSON object.
		return "{\"appkey\" :\"" + appkey +
			"\", \"phone_type\" :\"" + phone_type +
			"\", \"uuid\" :\"" + uuid +
			"\", \"data_id\" :\"" + data_id +
			"\", \"scene_list\" :\"" + scene_list +
			"\",\"startframe\" :\"" + startframe +
			"\",\"endframe\" :\"" + endframe +
			"\", \"device_info\" :\"" + device_info +
			"\", \"sdk_version\" :\"" + sdk_version +
			"\", \"version\" :\"" + version +
			"\", \"game_id\" :\"" + game_id +
			"\", \"time\" :\"" + time +
			"\", \"imei\" :\"" + imei +
			"\",\"os_type\" :\"" + os_type +
			"\", \"unity_version\" :\"" + unity_version +
			"\", \"record_type\" :" + record_type +
			", \"upload_type\" :\"" + upload_type +
			"\"}";
	}
	
}
