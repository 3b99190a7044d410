package cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.User_message;
import cn.albenia.assistant.plugins.itest007.com.xsj.probe.modified.collector.KGBatteryInfo;
import cn.albenia.assistant.plugins.itest007.com.xsj.probe.modified.collector.KGCpuInfo;
import cn.albenia.assistant.plugins.itest007.com.xsj.probe.modified.collector.KGCpuInfoMonitor;
import cn.albenia.assistant.plugins.itest007.com.xsj.probe.modified.collector.KGMemoryInfo;
import cn.albenia.assistant.plugins.itest007.com.xsj.probe.modified.collector.KsgPerformanced;
import cn.albenia.assistant.plugins.itest007.com.xsj.utils.ProcessInfo;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;
import cn.albenia.assistant.plugins.itest007.perf.iTest007App;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 从各采集器取数：测试开始时的基本信息，每个采样周期一条性能数据
 */
public class DataCollectorAdapter {
	private Context context;
	private iTest007App app;
	private KGCpuInfoMonitor cpuMonitor = new KGCpuInfoMonitor();
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private long lastSend, lastRecv, lastAppSend, lastAppRecv;

	public DataCollectorAdapter(Context context, iTest007App app) {
		this.context = context;
		this.app = app;
		KGMemoryInfo.register(context);
		KGBatteryInfo.getInstance().register(context);
		KGCpuInfo.register();
		lastSend = TrafficStats.getTotalTxBytes();
		lastRecv = TrafficStats.getTotalRxBytes();
		lastAppSend = TrafficStats.getUidTxBytes(ServiceCommonData.getUid());
		lastAppRecv = TrafficStats.getUidRxBytes(ServiceCommonData.getUid());
	}

	public void unregister() {
		KGCpuInfo.unregister();
		KGBatteryInfo.getInstance().unRegister();
		KGMemoryInfo.unregister();
	}

	/** v占总数的比例 */
	public static float calculatePercent(long v, long totalMem) {
		return totalMem > 0 ? (float) v / totalMem : -1;
	}

	public BasicData getBasicData() {
		BasicData data = new BasicData();
		data.phoneID = PublicData.getPhoneID(context);
		data.packageName = PublicData.m_appInfo.getPackageName();
		data.appName = PublicData.m_appInfo.getProcessName();
		try {
			String version = context.getPackageManager().getPackageInfo(data.packageName, 0).versionName;
			data.version = version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			data.version = "N/A";
		}
		data.pid = ServiceCommonData.getPid();
		data.memSize = KGMemoryInfo.getTotalMemorySize();
		data.cpuThreadCnt = KGCpuInfo.getCpuNum();
		data.cpuType = KGCpuInfo.getCpuName().trim();
		data.osVersion = Build.VERSION.RELEASE;
		data.mobileType = Build.MODEL;
		data.rate = PublicData.m_nRate;
		data.user_id = User_message.getUid();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		data.screen_size = dm.widthPixels + "x" + dm.heightPixels;
		data.manufacturers = Build.MANUFACTURER;
		data.mhz = readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		data.testTime = PublicData.m_nTestTime;
		return data;
	}

	/** 采集一条性能数据；SDK>=24时应用的CPU和内存由root助手异步填入 */
	public PerfData collect() {
		PerfData data = new PerfData();
		int pid = ServiceCommonData.getPid();
		int uid = ServiceCommonData.getUid();
		data.time = formatter.format(new Date());
		String activity = ProcessInfo.getTopActivity(context);
		if (activity != null) {
			data.activityName = activity;
		}
		data.totalMem = KGMemoryInfo.getTotalMemorySize();
		data.leftMem = KGMemoryInfo.getFreeMemory();
		if (PublicData.isUsingKsp) {
			KsgPerformanced.refresh(PublicData.m_appInfo.getPackageName(), data);
		} else {
			data.appUsePss = KGMemoryInfo.getUseMemPSS(pid);
			data.appUseUss = KGMemoryInfo.getUseMemUSS(pid);
			data.appUseRss = KGMemoryInfo.getUseMemRSS(pid);
			data.appUseVss = KGMemoryInfo.getUseMemVSS(pid);
			data.appUsePssPercent = calculatePercent(data.appUsePss, data.totalMem);
			data.appUseUssPercent = calculatePercent(data.appUseUss, data.totalMem);
			data.appUseRssPercent = calculatePercent(data.appUseRss, data.totalMem);
			data.appUseVssPercent = calculatePercent(data.appUseVss, data.totalMem);
			data.appUseCpuPercent = (float) cpuMonitor.getProcessCpuUsage(pid);
		}
		data.cpuPercent = KGCpuInfo.getTotalCPUPercent(pid);
		data.cpuPercentList.addAll(KGCpuInfo.getAllCpuPercent(pid));
		data.cpuCurFreqList.addAll(KGCpuInfoMonitor.getCpuCurFreqList());
		for (Long freq : data.cpuCurFreqList) {
			data.cpuCurFreq = Math.max(data.cpuCurFreq, freq);
		}
		if (pid > 0) {
			data.appJiffiesPerSec = cpuMonitor.getProcessJiffies(pid) * 1000 / ServiceCommonData.getCollectDelayMillis();
		}

		long send = TrafficStats.getTotalTxBytes();
		long recv = TrafficStats.getTotalRxBytes();
		long appSend = TrafficStats.getUidTxBytes(uid);
		long appRecv = TrafficStats.getUidRxBytes(uid);
		data.netDataSend = send - lastSend;
		data.netDataRecv = recv - lastRecv;
		data.appNetDataSend = appSend - lastAppSend;
		data.appNetDataRecv = appRecv - lastAppRecv;
		lastSend = send;
		lastRecv = recv;
		lastAppSend = appSend;
		lastAppRecv = appRecv;

		KGBatteryInfo battery = KGBatteryInfo.getInstance();
		data.batteryPercent = battery.getBatteryPercent();
		data.batteryTemperature = battery.getBatteryTemperature();
		data.voltage = battery.getBatteryVoltage();
		BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
		int current = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
		if (current != Integer.MIN_VALUE) {
			data.batteryMA = current / 1000f;
		}
		try {
			data.cpuTemperature = Float.parseFloat(KGCpuInfo.getCpuTemperature());
		} catch (Exception e) {
			// 没有温度传感器
		}
		if (ServiceCommonData.isGetHeapData()) {
			String[][] heap = KGMemoryInfo.getHeapSize(pid);
			data.heapData = heap[0][0] + "," + heap[0][1] + "," + heap[1][0] + "," + heap[1][1];
		}
		String flag = app.GetFlag();
		if (flag != null) {
			data.flag = flag;
		}
		return data;
	}

	private static String readLine(String path) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			String line = reader.readLine();
			reader.close();
			return line == null ? "N/A" : line.trim();
		} catch (Exception e) {
			return "N/A";
		}
	}
}
