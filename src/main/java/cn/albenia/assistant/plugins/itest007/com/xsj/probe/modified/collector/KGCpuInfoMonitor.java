/*
 * Turns the cumulative jiffy counters in /proc/stat and /proc/<pid>/stat into CPU usage ratios,
 * and also reads the core count and per-core frequencies from sysfs. Each instance keeps its own
 * snapshots of the previous sample: aggregate, per-core list, per-core map and per-pid. Each usage
 * method reads fresh counters, divides the busy delta by the total delta, then overwrites only its
 * own snapshot. So a result covers the interval since the previous call to that same method, or
 * since construction. Read failures are swallowed and yield 0 values rather than exceptions.
 */
package cn.albenia.assistant.plugins.itest007.com.xsj.probe.modified.collector;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * KG Cpu信息读取
 *
 */
public class KGCpuInfoMonitor {

	/**
	 * Listed by getCpuNum through CpuFilter to count the cpuN entries.
	 */
	private static final String CPU_DIR_PATH = "/sys/devices/system/cpu/";
	private static final String CPU_STAT = "/proc/stat";

	private static final String GPU_PATH = "/sys/class/kgsl/kgsl-3d0/gpu_busy_percentage";
	
	
	/**
	 * Static cache shared by all instances; 0 means the count has not been found yet.
	 */
	private static int cpuNum = 0;
	/**
	 * Aggregate counters from the previous getTotalCpuUsage call, or from the constructor before
	 * the first call.
	 */
	private long lastTotalCpu;
	private long lastIdleCpu;

	private Map<Integer, Long> lastProcessTotalCpuMap; // 各进程上次取样时的cpu总时间，key是pid
	/**
	 * Process jiffies per pid at the last getProcessCpuUsage call; always written together with
	 * lastProcessTotalCpuMap, so a key in one is a key in the other.
	 */
	private Map<Integer, Long> lastProcessCpuMap;

	// 以下变量的数组长度应该相等，并且与CPU的数量相等
	private List<Long> lastTotalCpuList;
	private List<Long> lastIdleCpuList;

	// 以下变量的map大小应该相等，并且与CPU的数量相等; key是cpu的编号，值是对应cpu的时间
	private Map<Integer, Long> lastTotalCpuMap;
	private Map<Integer, Long> lastIdleCpuMap;

	private static double totalCpuUsage = 0;
	private static Map<Integer, Double> processCpuUsageMap = new HashMap<Integer, Double>();

	/**
	 * Seeds the aggregate and per-core baselines so the first usage call measures from
	 * construction; per-pid baselines start empty and fill on first use.
	 */
	public KGCpuInfoMonitor() {
		lastTotalCpu = getTotalCpu();
		lastIdleCpu = getIdleCpu();

		lastProcessTotalCpuMap = new HashMap<Integer, Long>();
		lastProcessCpuMap = new HashMap<Integer, Long>();
		
		// Kept apart from lastProcessCpuMap so getProcessJiffies and getProcessCpuUsage never move
		// each other's baselines.
		lastProcessJiffiesMap = new HashMap<Integer, Long>();

		

		lastTotalCpuList = getTotalCpuList();
		lastIdleCpuList = getIdleCpuList();
		lastTotalCpuMap = getTotalCpuMap();
		lastIdleCpuMap = getIdleCpuMap();
	}

	public float getGPU() {
		RandomAccessFile reader = null;
		try {
			// Throws FileNotFoundException on devices without this sysfs node; it is printed and 0
			// is returned.
			reader = new RandomAccessFile(GPU_PATH, "r");
			String load = reader.readLine();
			Log.e("itest007", "gpu = " + load);
			return 0;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 读取CPU总时间
	 *
	 */
	private static long getTotalCpu() {
		long cpuJiffies = 0;
		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile(CPU_STAT, "r");
			String load = reader.readLine();
			final String[] toks = load.split("\\s+");
			// toks[0] is the "cpu" label; the next seven are user, nice, system, idle, iowait, irq
			// and softirq. For example, "cpu 100 5 50 800 20 3 2" gives 980.
			cpuJiffies = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
					+ Long.parseLong(toks[5]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]);

		} catch (NumberFormatException e) {

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}

		}
		// Stays 0 on any read or parse failure; a caller that stores this as its baseline then
		// measures the next interval from zero.
		return cpuJiffies;
	}

	/**
	 * 空闲CPU时间Idle
	 * 
	 */
	private static long getIdleCpu() {
		// idle列指不在等待I/O的前提下的空闲时间。
		long cpuJiffies = 0;
		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile(CPU_STAT, "r");
			String load = reader.readLine();
			final String[] toks = load.split("\\s+");
			// Only the idle column counts as idle, so iowait ends up in the busy share, which is
			// total minus idle.
			cpuJiffies = Long.parseLong(toks[4]);
		} catch (NumberFormatException e) {

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return cpuJiffies;
	}

	/**
	 * 读取 /proc/PID/stat 的第14项utime（用户态运行时间）与第15项stime（核心态运行时间）之和，单位：jiffies
	 */
	private static long getProcessCpu(int pid) {
		String processPid = String.valueOf(pid);
		final String processStatPath = "/proc/" + processPid + "/stat";

		RandomAccessFile processCpuInfo = null;
		long processCpuJiffies = 0;
		try {
			processCpuInfo = new RandomAccessFile(processStatPath, "r");
			StringBuffer sb = new StringBuffer();
			sb.setLength(0);
			String line = null;
			while ((line = processCpuInfo.readLine()) != null) {
				sb.append(line + "\n");
			}
			String tempStr = sb.toString();
			String[] toks = tempStr.split("\\s+");
			long utime = Long.parseLong(toks[13]); // 单位：jiffies
			long ktime = Long.parseLong(toks[14]); // 单位：jiffies
			processCpuJiffies = utime + ktime;

		} catch (NumberFormatException e) {

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (processCpuInfo != null) {
				try {
					processCpuInfo.close();
				} catch (IOException e) {
				}
			}
		}
		// Returns 0 when the process has exited or its stat file cannot be parsed.
		return processCpuJiffies;
	}

	/**
	 * 每一个CPU总时间
	 */
	private static List<Long> getTotalCpuList() {
		List<Long> totalCpuList = new LinkedList<Long>();
		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile(CPU_STAT, "r");
			// This first read discards the aggregate line. The loop then stops at the first line
			// not starting with "cpu", so entries follow file order and carry no core number.
			String load = reader.readLine();
			while ((load = reader.readLine()) != null) {
				if (!load.startsWith("cpu")) {
					break;
				}
				final String[] toks = load.split("\\s+");
				// Uses the same seven columns as getTotalCpu; the order of the additions does not
				// change the sum.
				long totalCpu = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
						+ Long.parseLong(toks[6]) + Long.parseLong(toks[5]) + Long.parseLong(toks[7]);
				totalCpuList.add(totalCpu);
			}
		} catch (NumberFormatException e) {

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return totalCpuList;
	}

	/**
	 * 每一个CPU空闲时间
	 */
	private static List<Long> getIdleCpuList() {
		List<Long> idleCpuList = new LinkedList<Long>();
		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile(CPU_STAT, "r");
			String load = reader.readLine();
			while ((load = reader.readLine()) != null) {
				if (!load.startsWith("cpu")) {
					break;
				}
				final String[] toks = load.split("\\s+");
				long idleCpu = Long.parseLong(toks[4]);
				idleCpuList.add(idleCpu);
			}
		} catch (NumberFormatException e) {

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return idleCpuList;
	}

	/**
	 * 每一个CPU总时间;key为cpu的编号（cpu0对应的key值是0，cpu1对应的key值是1，以此类推...）
	 */
	private static Map<Integer, Long> getTotalCpuMap() {
		Map<Integer, Long> totalCpuMap = new HashMap<Integer, Long>();

		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile(CPU_STAT, "r");
			String load = reader.readLine();
			while ((load = reader.readLine()) != null) {
				if (!load.startsWith("cpu")) {
					break;
				}
				final String[] toks = load.split("\\s+");
				long totalCpu = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
						+ Long.parseLong(toks[6]) + Long.parseLong(toks[5]) + Long.parseLong(toks[7]);
				// For example, "cpu3" becomes "3". The digit check keeps only lines that name a
				// numbered core.
				String tempCpuIdString = toks[0].replaceFirst("cpu", ""); // cpu后面跟着的就是cpu的编号，0~cpuNum-1
				if (tempCpuIdString.matches("\\d+")) { // 只保留cpu后跟编号的行
					int cpuId = Integer.parseInt(tempCpuIdString);
					totalCpuMap.put(cpuId, totalCpu);
				}

			}
		} catch (NumberFormatException e) {

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return totalCpuMap;
	}

	/**
	 * 每一个CPU空闲时间;key为cpu的编号（cpu0对应的key值是0，cpu1对应的key值是1，以此类推...）
	 */
	private static Map<Integer, Long> getIdleCpuMap() {
		Map<Integer, Long> idleCpuMap = new HashMap<Integer, Long>();

		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile(CPU_STAT, "r");
			String load = reader.readLine();
			while ((load = reader.readLine()) != null) {
				if (!load.startsWith("cpu")) {
					break;
				}
				final String[] toks = load.split("\\s+");
				long idleCpu = Long.parseLong(toks[4]);
				String tempCpuIdString = toks[0].replaceFirst("cpu", ""); // cpu后面跟着的就是cpu的编号，0~cpuNum-1
				if (tempCpuIdString.matches("\\d+")) { // 只保留cpu后跟编号的行
					int cpuId = Integer.parseInt(tempCpuIdString);
					idleCpuMap.put(cpuId, idleCpu);
				}

			}
		} catch (NumberFormatException e) {

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return idleCpuMap;
	}

	/**
	 * 获取cpu核的数量
	 */
	public static int getCpuNum() {
		// A failed listing leaves the count at 0, so the next call tries again.
		if (cpuNum == 0) {
			// 获取CPU核心数
			try {
				File dir = new File(CPU_DIR_PATH);
				File[] files = dir.listFiles(new CpuFilter());
				// If listFiles returns null, the resulting NullPointerException is caught below
				// and the count stays 0.
				cpuNum = files.length;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cpuNum;
	}

	/**
	 * 计算CPU占用率
	 * 
	 */
	public double getTotalCpuUsage() {
		double cpuUsage = 0;

		long totalCpu = getTotalCpu();
		long idleCpu = getIdleCpu();

		// Without progress, the ratio stays 0 and no division by zero occurs. Example: last total
		// 1000 and idle 600, now total 1200 and idle 700, gives ((1200-700)-(1000-600))/200 = 0.5.
		if (totalCpu > lastTotalCpu)
			cpuUsage = (double) (totalCpu - idleCpu - (lastTotalCpu - lastIdleCpu)) / (totalCpu - lastTotalCpu);

		// The baseline moves even when no ratio was computed.
		lastTotalCpu = totalCpu;
		lastIdleCpu = idleCpu;

		// Ratios outside 0..1, for example after counters went backwards, are reported as -1.
		if ((cpuUsage < 0) || (cpuUsage > 1)) {
			cpuUsage = -1;
		}
		return cpuUsage;
	}

	/**
	 * 计算单个进程的CPU占用率
	 */
	public double getProcessCpuUsage(int pid) {
		double cpuUsage = 0;

		long totalCpu = getTotalCpu();
		long processCpu = getProcessCpu(pid);

		Long lastProcessCpu = null; // 该进程上次取样时的cpu时间
		// 应该判断 上次取样 必须是 针对该pid 过的进程
		if ((lastProcessCpuMap.containsKey(pid)) && (totalCpu > lastProcessTotalCpuMap.get(pid))) {
			lastProcessCpu = lastProcessCpuMap.get(pid);
			// 这里利用pre_process和pre_total和cur_process和cur_total，上次的和这次的两组数据 算出该进程称上次取样与本次取样之间，该进程的占用了百分多少CPU
			cpuUsage = (double) (processCpu - lastProcessCpu) / (totalCpu - lastProcessTotalCpuMap.get(pid));
		}

		lastProcessCpuMap.put(pid, processCpu);

		lastProcessTotalCpuMap.put(pid, totalCpu);

		if ((cpuUsage < 0) || (cpuUsage > 1)) {
			cpuUsage = -1;
		}

		return cpuUsage;
	}

	/**
	 * 以List的形式，返回每个CPU自己的占用率
	 */
	public List<Double> getCpuUsageList2() {
		List<Double> cpuUsageList = new LinkedList<Double>();

		List<Long> totalCpuList = getTotalCpuList();
		List<Long> idleCpuList = getIdleCpuList();

		// The minimum of all four sizes keeps every get(i) below in range.
		int minCpuNum = 0; // 取出默认认定CPU数
		if (totalCpuList.size() < idleCpuList.size()) {
			minCpuNum = totalCpuList.size();
		} else {
			minCpuNum = idleCpuList.size();
		}

		if (minCpuNum >= lastTotalCpuList.size()) {
			minCpuNum = lastTotalCpuList.size();
		}
		if (minCpuNum >= lastIdleCpuList.size()) {
			minCpuNum = lastIdleCpuList.size();
		}

		for (int i = 0; i < minCpuNum; i++) {
			double cpuUsage = 0;
			if (totalCpuList.get(i) > lastTotalCpuList.get(i)) {
				cpuUsage = (double) (totalCpuList.get(i) - idleCpuList.get(i) - (lastTotalCpuList.get(i) - lastIdleCpuList.get(i)))
						/ (totalCpuList.get(i) - lastTotalCpuList.get(i));
			}
			cpuUsageList.add(cpuUsage);
		}

		// 矫正CPU个数，使之正确
		int realCpuNum = getCpuNum();
		if (minCpuNum < realCpuNum) {
			for (int i = minCpuNum; i < realCpuNum; i++) {
				cpuUsageList.add(0.0);
			}
		} else if (minCpuNum > realCpuNum) {
			for (int i = minCpuNum; i > realCpuNum; i--) {
				cpuUsageList.remove(i - 1);
			}
		}

		// Contents are replaced in place because the fields hold the lists built by this class.
		try {
			lastTotalCpuList.clear();
			lastIdleCpuList.clear();
			lastTotalCpuList.addAll(totalCpuList);
			lastIdleCpuList.addAll(idleCpuList);
		} catch (Exception e) {

		}
		return cpuUsageList;
	}

	/**
	 * 以List的形式，按cpu编号返回每个CPU自己的占用率
	 */
	public List<Float> getCpuUsageList() {
		List<Float> cpuUsageList = new LinkedList<Float>();

		Map<Integer, Long> idleCpuMap = getIdleCpuMap();
		Map<Integer, Long> totalCpuMap = getTotalCpuMap();

		int cpuNum = getCpuNum();

		for (int i = 0; i < cpuNum; i++) {
			long idleCpu = 0;
			long totalCpu = 0;
			long lastIdleCpu = 0;
			long lastTotalCpu = 0;
			// If a core has current counters but no stored ones, the last values stay 0. Example:
			// total 5000 with idle 4000 then gives 1000/5000 = 0.2, the share since boot.
			if (totalCpuMap.containsKey(i) && idleCpuMap.containsKey(i)) {
				// 如果total和idle其中任一一个不存在，则totalCpu、idleCpu、lastIdleCpu、lastTotalCpu的值就都为0，保证不出NPE
				totalCpu = totalCpuMap.get(i);
				idleCpu = idleCpuMap.get(i);
				if (lastTotalCpuMap.containsKey(i) && lastIdleCpuMap.containsKey(i)) {
					// 如果lastTotalCpuMap和lastIdleCpuMap其中任一一个不存在，则lastIdleCpu、lastTotalCpu的值就都为0，保证不出NPE
					lastTotalCpu = lastTotalCpuMap.get(i);
					lastIdleCpu = lastIdleCpuMap.get(i);
				}
			}

			float cpuUsage = 0;
			// A core missing from the current sample keeps all four values at 0, fails this test
			// and reports 0.
			if (totalCpu > lastTotalCpu) {
				cpuUsage = (float) (totalCpu - idleCpu - (lastTotalCpu - lastIdleCpu)) / (totalCpu - lastTotalCpu);
			}
			if ((cpuUsage < 0) || (cpuUsage > 1)) {
				cpuUsage = -1;
			}
			cpuUsageList.add(cpuUsage);
		}
		
		try {
			lastTotalCpuMap.clear();
			lastIdleCpuMap.clear();
			lastTotalCpuMap.putAll(totalCpuMap);
			lastIdleCpuMap.putAll(idleCpuMap);
		} catch (Exception e) {

		}

		return cpuUsageList;
	}

	/**
	 * 获取各个核的实时频率
	 */
	public static List<Long> getCpuCurFreqList() {
		List<Long> cpuCurFreqList = new LinkedList<Long>();

		int cpuNum = getCpuNum();

		for (int i = 0; i < cpuNum; i++) {
			long cpuCurFreq = 0; // 当前CPU频率，默认为0
			// The file holds the core's current frequency in kHz. The entry stays 0 when the file
			// is absent and becomes -1 when reading or parsing fails.
			String fileName = "/sys/devices/system/cpu/cpu" + String.valueOf(i) + "/cpufreq/scaling_cur_freq";

			File file = new File(fileName);
			BufferedReader br = null;
			try {
				if (file.exists()) {
					FileReader fr = new FileReader(file);
					br = new BufferedReader(fr);
					String temp = br.readLine();
					cpuCurFreq = Long.parseLong(temp.trim());
				}
			} catch (Exception e) {
				cpuCurFreq = -1;
				System.out.println("getCpuCurFreqList error, cpu:" + String.valueOf(i) + "; ErrorMessage:" + e.getMessage());
			} finally {
				// 释放资源
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
					}
				}
			}

			cpuCurFreqList.add(cpuCurFreq);
		}

		return cpuCurFreqList;
	}

	private Map<Integer, Long> lastProcessJiffiesMap;

	/**
	 * 返回指定进程自上次调用以来占用的cpu时间（jiffies）
	 */
	public long getProcessJiffies(int pid) {
		// Example: 120 stored and 150 read gives 30. The first call for a pid, or a count that did
		// not grow, gives 0. The new reading is stored either way.
		long cpuJiffies = 0;
		long curJiffies = getProcessCpu(pid);

		if (lastProcessJiffiesMap.containsKey(pid)) {
			long lastJiffies = lastProcessJiffiesMap.get(pid);
			if (curJiffies > lastJiffies) {
				cpuJiffies = curJiffies- lastJiffies;
			}
		}
		lastProcessJiffiesMap.put(pid, curJiffies);
		return cpuJiffies;
	}

	private static class CpuFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			// Needs an exact match, so sibling entries such as cpufreq and cpuidle are not
			// counted.
			if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
				return true;
			}
			return false;
		}
	}

}
