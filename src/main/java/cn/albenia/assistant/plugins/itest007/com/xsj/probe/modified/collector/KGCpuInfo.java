/*
 * Reads Linux procfs and sysfs files on Android to report CPU temperature, this process's and the
 * whole device's CPU usage, per-core usage, core count and CPU name. After register(), a Timer
 * calls the no-argument RefreshCpuRate every 5 seconds; it samples this process and /proc/stat,
 * diffs against the previous sample and stores percentage strings that getCpuRate, getTotalCpu and
 * getTotalCPUPercent return. getProcessCPUPercent and getAllCpuPercent sample on demand instead,
 * keeping their own baselines in a map and in the second pair of lists. All state is static and
 * shared, and the synchronized methods take the class lock, so the timer tick and the on-demand
 * calls do not interleave. The timer ratios only change from the second tick, about 10 seconds
 * after register().
 */
package cn.albenia.assistant.plugins.itest007.com.xsj.probe.modified.collector;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class KGCpuInfo {
    /**
     * CPU温度
     */
    private static String m_cpuTemperaturInfo = "-1";
    /**
     * Not read by any method here; getTemp builds its own thermal_zone paths.
     */
    private static String m_cpuPath = "/sys/class/thermal/thermal_zone0/temp";
    private static String m_cpuStatPath = "/proc/stat";
    /**
     * CPU使用率
     */
    private static long m_totalCpu;
    /**
     * Current and previous cumulative jiffy counts: m_totalCpu, m_idleCpu and m_processCpu hold
     * the latest read, and the fields ending in 2 hold the timer's previous sample, used as the
     * baseline for the next difference.
     */
    private static long m_idleCpu;
    private static long m_totalCpu2;
    private static long m_idleCpu2;
    private static long m_processCpu;
    private static long m_processCpu2;
    private static DecimalFormat m_decimalFormat = new DecimalFormat("0.00");
    /**
     * 当前进程CPU使用率
     */
    private static String m_processCpuRatio = "0";
    /**
     * 总的CPU使用率
     */
    private static String m_totalCpuRatio = "0";
    /**
     * 指定进程的CPU使用率，及各指定进程上次取样的进程、总的、空闲CPU时间（不与定时器的当前进程共用）
     */
    private static String m_pidCpuRatio = "0";
    /**
     * Keyed by the pid string; each value is {process, total, idle} from that pid's previous call,
     * so each pid gets its own baseline.
     */
    private static Map<String, long[]> m_pidCpuMap = new HashMap<String, long[]>();
    /**
     * 轮询数据
     */
    private static Timer m_Timer = new Timer();
    /**
     * 记录当前进程的Cpu使用率
     */
    private static float m_processCpuPercent = 0;
    /**
     * 记录当前总的Cpu使用率
     */
    private static float m_totalCpuPercent = 0;
    /**
     * 记录各个核的CPU使用率
     */
    private static List<Long> m_totalCpuList = new ArrayList<Long>();
    /**
     * Per-core cumulative idle and total jiffies, by core order in /proc/stat; the lists ending in
     * 2 keep the previous sample.
     */
    private static List<Long> m_idleCpuList = new ArrayList<Long>();
    private static List<Long> m_totalCpuList2 = new ArrayList<Long>();
    private static List<Long> m_idleCpuList2 = new ArrayList<Long>();
    /**
     * Per-core busy fractions from 0 to 1, not percentages, with -2 as padding for cores that had
     * no sample.
     */
    private static List<Float> m_totalCpuPercentList = new ArrayList<Float>();
    /**
     * 是否初始化定时器
     */
    private static boolean m_bInitTime = false;
    /**
     * Set after the first timer tick, so the ratio strings are updated only once a baseline
     * exists.
     */
    private static boolean m_bStartRefreshCpuRate = false;
    /**
     * CPU设备目录
     */
    private final static String CPU_DIR_PATH = "/sys/devices/system/cpu/";

    /**
     * 过滤器，只保留cpu核目录
     */
    public static class CpuFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // Pattern.matches needs the whole name to match, so cpu0 and cpu12 pass while cpufreq
            // and cpuidle do not.
            if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 注册定时器
     */
    public static void register() {
        // The flag stops a second register() from scheduling a second task on a running timer.
        if (!m_bInitTime) {
            m_Timer = new Timer(); // 注销时定时器已取消，不能再用
            // First run after 5000 ms, then every 5000 ms; the task runs on the Timer's own
            // thread.
            m_Timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    RefreshCpuRate();
                }
            }, 5000, 5000);
            m_bInitTime = true;
        }
    }

    /**
     * 销毁定时器
     */
    public static void unregister() {
        if (m_bInitTime) {
            // A cancelled Timer cannot take new tasks, which is why register() builds a new one.
            m_Timer.cancel();
            m_bInitTime = false;
        }
    }


    /**
     * Gets CPU temperature.
     *
     * @return the CPU temperature
     */
    public static synchronized String getCpuTemperature() {
        m_cpuTemperaturInfo = getTemp();
        if (m_cpuTemperaturInfo == null) { // 没有温度传感器
            return "-1";
        }
        // A non-negative reading keeps at most two characters and anything else keeps up to three,
        // so the minus sign fits: "45000" from hwmon gives "45", and "-12000" gives "-12". A
        // string that does not parse as an int also takes the three-character branch.
        return measure(m_cpuTemperaturInfo) ? m_cpuTemperaturInfo.substring(0, Math.min(2, m_cpuTemperaturInfo.length())) : m_cpuTemperaturInfo.substring(0, Math.min(3, m_cpuTemperaturInfo.length()));

    }

    /**
     * 更新CPU温度数据
     *
     * @return String 最新CPU温度数据
     */
    private static String getTemp() {
        String path = "/sys/class/thermal/thermal_zone";
        String line = null;
        File file = null;
        // Uses the first of thermal_zone0 to thermal_zone29 that has a temp file; if none exists,
        // file is left at zone 29 and the existence check below sends the read to hwmon.
        for (int i = 0; i < 30; i++) {
            file = new File(path + i + "/temp");
            if (file.exists()) {
                break;
            }
        }
        if (!file.exists()) {
            return getTemp1();
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            line = bufferedReader.readLine();
            // Keeps the first two characters, so a millidegree value such as "45000" becomes "45";
            // getCpuTemperature trims again afterwards.
            if (line.length() > 2) {
                line = line.substring(0, 2);
            }
            bufferedReader.close();
            bufferedReader = null;
        } catch (FileNotFoundException e) {
            // A zone file that cannot be opened or read also falls back to hwmon.
            line = getTemp1();
        } catch (IOException e) {
            line = getTemp1();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /**
     * 从hwmon读取CPU温度
     */
    private static String getTemp1() {
        String path1 = "/sys/class/hwmon/hwmon";
        String line1 = null;
        File file1 = null;
        // Same scan over hwmon0 to hwmon29; if none has temp1_input, null is returned, which
        // getCpuTemperature reports as "-1".
        for (int i = 0; i < 30; i++) {
            file1 = new File(path1 + i + "/temp1_input");
            if (file1.exists()) {
                break;
            }
        }
        if (!file1.exists()) {
            return line1;
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file1));
            // The line is returned untrimmed; getCpuTemperature cuts it to two or three
            // characters.
            line1 = bufferedReader.readLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return line1;
    }

    /**
     * 获取当前进程CPU使用率
     *
     */
    public static synchronized String getCpuRate() {
        return m_processCpuRatio;
    }

    /**
     * 获取总的CPU使用率
     *
     */
    public static synchronized String getTotalCpu() {
        return m_totalCpuRatio;
    }

    /**
     * 计算Cpu使用率
     *
     */
    private static synchronized void RefreshCpuRate() {
        readCpuStat();
        if (true == m_bStartRefreshCpuRate) {
            // Both ratios are deltas over the total-jiffy delta. Example: previous total 1000,
            // idle 600, process 50; now total 1400, idle 800, process 90 gives process
            // (90-50)/400*100 = "10.00" and total ((1400-800)-(1000-600))/400*100 = "50.00".
            m_processCpuRatio = m_decimalFormat.format((((double) ((m_processCpu - m_processCpu2)) / (double) (m_totalCpu - m_totalCpu2))) * 100);
            m_totalCpuRatio = m_decimalFormat.format(((double) ((m_totalCpu - m_idleCpu) - (m_totalCpu2 - m_idleCpu2)) / (double) (m_totalCpu - m_totalCpu2)) * 100);
        } else {
            // On the first tick there is no baseline, so the ratio fields keep their old values.
            m_decimalFormat.format((((double) ((m_processCpu - m_processCpu2)) / (double) (m_totalCpu - m_totalCpu2))) * 100);
            m_decimalFormat.format(((double) ((m_totalCpu - m_idleCpu) - (m_totalCpu2 - m_idleCpu2)) / (double) (m_totalCpu - m_totalCpu2)) * 100);
        }
        m_bStartRefreshCpuRate = true;
        // The current sample becomes the baseline for the next tick; this must follow the
        // computation above.
        m_processCpu2 = m_processCpu;
        m_totalCpu2 = m_totalCpu;
        m_idleCpu2 = m_idleCpu;
    }

    /**
     * 计算指定进程的Cpu使用率
     *
     * @param pid
     */
    private static void RefreshCpuRate(String pid) {
        readCpuStat(pid);
        // put stores this sample and returns the pid's previous one, or null on its first call.
        long[] last = m_pidCpuMap.put(pid, new long[] {m_processCpu, m_totalCpu, m_idleCpu}); // 该进程上次取样的时间
        try {
            // m_processCpuPercent and m_totalCpuPercent are fractions from 0 to 1 and change only
            // when total jiffies moved since the last sample.
            if (null != last && (m_totalCpu != last[1])) { // 防止 分母 为 0
                m_processCpuPercent = (((float) ((m_processCpu - last[0])) / (m_totalCpu - last[1])));
                m_totalCpuPercent = (((float) ((m_totalCpu - m_idleCpu) - (last[1] - last[2])) / (m_totalCpu - last[1])));
            }
        } catch (Exception e) {
        }
        // 格式化
        if (null != last) {
            // The string is a percentage with two decimals, read back by getProcessCPUPercent; a
            // pid's first call gives "0".
            m_pidCpuRatio = m_decimalFormat.format((((double) ((m_processCpu - last[0])) / (double) (m_totalCpu - last[1]))) * 100);
        } else {
            m_pidCpuRatio = "0";
        }
    }

    /**
     * 计算各个核Cpu使用率**/
    private static void refreshAllCpuRate() {
        readAllCpuStat();
        try {
            m_totalCpuPercentList.clear();
            int size = 0;
            // Pairs entries by index and stops at the shortest list. On the first call the
            // previous lists are empty, so no values are computed and the padding below fills
            // every core with -2.
            for (size = 0; size < m_totalCpuList.size() && size < m_totalCpuList2.size() && size < m_idleCpuList.size() && size < m_idleCpuList2.size(); size++) {
                float value = 0;
                if (m_totalCpuList.get(size) != m_totalCpuList2.get(size)) { // 防止 分母 为 0
                    // Busy fraction for one core: delta of (total - idle) over delta of total,
                    // e.g. previous 500 total and 300 idle, now 700 and 400 gives (300-200)/200 =
                    // 0.5.
                    value = (((float) ((m_totalCpuList.get(size) - m_idleCpuList.get(size)) - (m_totalCpuList2.get(size) - m_idleCpuList2.get(size)))) / (m_totalCpuList.get(size) - m_totalCpuList2.get(size)));
                    if (Float.isNaN(value)) {
                        value = 0;
                    }
                }
                m_totalCpuPercentList.add(Float.valueOf(value));
            }
            // Core count comes from sysfs and can differ from the number of cpuN lines in
            // /proc/stat; with 8 cpu directories but 6 lines, the last two entries are -2.
            int realSize = KGCpuInfo.getCpuNum();
            size = m_totalCpuPercentList.size();
            // 使数据个数与核数一致，不足补-2，多余删除
            while (size < realSize || size > realSize) {
                if (size < realSize) {
                    m_totalCpuPercentList.add(Float.valueOf(-2));
                    size++;
                } else if (size > realSize) {
                    m_totalCpuPercentList.remove(size - 1);
                    size--;
                }
            }
            // Copies this sample into the previous lists for the next call; the lists are copied
            // rather than shared because readAllCpuStat clears the current ones.
            m_totalCpuList2.clear();
            m_totalCpuList2.addAll(m_totalCpuList);
            m_idleCpuList2.clear();
            m_idleCpuList2.addAll(m_idleCpuList);
        } catch (Exception e) {
        }
    }


    /**
     * 判断当前温度是否大于 or 等于 0
     *
     * @param cpuTemperaturInfo temperatureInfo
     * @return boolean
     */
    private static boolean measure(String cpuTemperaturInfo) {
        boolean nonNegative = false;
        try {
            // Anything Integer.parseInt rejects, including null or an empty string, counts as not
            // non-negative.
            int temperatureValue = Integer.parseInt(cpuTemperaturInfo);
            if (temperatureValue >= 0) {
                nonNegative = true;
            }
        } catch (Exception e) {
        }
        return nonNegative;
    }

    //读取当前进程及总的CPU时间
    private static void readCpuStat() {
        // Samples this app's own process through its /proc/<pid>/stat file.
        String processPid = Integer.toString(android.os.Process.myPid());
        String processStatPath = "/proc/" + processPid + "/stat";
        RandomAccessFile processRandomAccessFile = null;
        try {
            processRandomAccessFile = new RandomAccessFile(processStatPath, "r");
            StringBuffer processSN = new StringBuffer();
            processSN.setLength(0);
            String line = null;
            while ((line = processRandomAccessFile.readLine()) != null) {
                processSN.append(line + "\n");
            }
            // Split on single spaces, index 13 is utime and 14 is stime, both in clock ticks.
            String[] procInfoList = processSN.toString().split(" ");
            //计算公式: utime + stime
            m_processCpu = Long.parseLong(procInfoList[13]) + Long.parseLong(procInfoList[14]);
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "FileNotFoundException: " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (processRandomAccessFile != null) {
                try {
                    processRandomAccessFile.close();
                } catch (IOException e) {
                }
            }
        }
        RandomAccessFile totalRandomAccessFile = null;
        try {
            totalRandomAccessFile = new RandomAccessFile(m_cpuStatPath, "r");
            // Only the first line is read, the aggregate "cpu" line; splitting on \s+ puts the
            // label at index 0 and the counters from index 1.
            String totalInfo[] = totalRandomAccessFile.readLine().split("\\s+");
            //累加各个时间
            m_idleCpu = Long.parseLong(totalInfo[4]);
            //"i"  表示 空闲时间 (/proc/stat  第 5列数值，下标为4)
            //"w"  表示 等待时间 (/proc/stat  第 6列)
            //"iq" 表示 硬中断     (/proc/stat  第 7列)
            //"sq" 表示 软中断   (/proc/stat  第 8列)
            m_totalCpu = (
                    Long.parseLong(totalInfo[1])
                            + Long.parseLong(totalInfo[2])
                            + Long.parseLong(totalInfo[3])
                            + Long.parseLong(totalInfo[4])
                            + Long.parseLong(totalInfo[6])
                            + Long.parseLong(totalInfo[5])
                            + Long.parseLong(totalInfo[7])
            );

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (totalRandomAccessFile != null) {
                try {
                    totalRandomAccessFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    //读取指定进程及总的CPU时间
    private static void readCpuStat(String pid) {
        // Same as readCpuStat() but for the given pid; it writes the same shared fields, so the
        // timer's next read overwrites them.
        String processStatPath = "/proc/" + pid + "/stat";
        RandomAccessFile processRandomAccessFile = null;
        try {
            processRandomAccessFile = new RandomAccessFile(processStatPath, "r");
            StringBuffer processSN = new StringBuffer();
            processSN.setLength(0);
            String line = null;
            while ((line = processRandomAccessFile.readLine()) != null) {
                processSN.append(line + "\n");
            }
            String[] procInfoList = processSN.toString().split(" ");
            //计算公式: utime + stime
            m_processCpu = Long.parseLong(procInfoList[13]) + Long.parseLong(procInfoList[14]);
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "FileNotFoundException: " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (processRandomAccessFile != null) {
                try {
                    processRandomAccessFile.close();
                } catch (IOException e) {
                }
            }
        }
        RandomAccessFile totalRandomAccessFile = null;
        try {
            totalRandomAccessFile = new RandomAccessFile(m_cpuStatPath, "r");
            String totalInfo[] = totalRandomAccessFile.readLine().split("\\s+");
            //累加各个时间
            m_idleCpu = Long.parseLong(totalInfo[4]);
            //"i"  表示 空闲时间 (/proc/stat  第 5列数值，下标为4)
            //"w"  表示 等待时间 (/proc/stat  第 6列)
            //"iq" 表示 硬中断     (/proc/stat  第 7列)
            //"sq" 表示 软中断   (/proc/stat  第 8列)
            m_totalCpu = (
                    Long.parseLong(totalInfo[1])
                            + Long.parseLong(totalInfo[2])
                            + Long.parseLong(totalInfo[3])
                            + Long.parseLong(totalInfo[4])
                            + Long.parseLong(totalInfo[6])
                            + Long.parseLong(totalInfo[5])
                            + Long.parseLong(totalInfo[7])
            );

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (totalRandomAccessFile != null) {
                try {
                    totalRandomAccessFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 读取各个核Cpu时间
     */
    private static void readAllCpuStat() {
        String line = "";
        RandomAccessFile totalRandomAccessFile = null;
        try {
            // 每次清除实时数据，确保后面添加的数据能够对号入座，不会出现对应核上出现张冠李戴的情况
            m_idleCpuList.clear();
            m_totalCpuList.clear();
            totalRandomAccessFile = new RandomAccessFile(m_cpuStatPath, "r");
            // The first line is the aggregate over all cores and is skipped, so list index 0 is
            // the first per-core line.
            line = totalRandomAccessFile.readLine(); // 跳过总的cpu，读下一行
            // Per-core lines come right after the aggregate line; the loop stops at the first line
            // not starting with "cpu".
            while ((line = totalRandomAccessFile.readLine()) != null && line.startsWith("cpu")) {
                String totalInfo[] = line.split("\\s+");
                //累加各个时间
                m_idleCpuList.add(Long.parseLong(totalInfo[4]));
                //"i"  表示 空闲时间 (/proc/stat  第 5列数值，下标为4)
                //"w"  表示 等待时间 (/proc/stat  第 6列)
                //"iq" 表示 硬中断     (/proc/stat  第 7列)
                //"sq" 表示 软中断   (/proc/stat  第 8列)
                m_totalCpuList.add((
                        Long.parseLong(totalInfo[1])
                                + Long.parseLong(totalInfo[2])
                                + Long.parseLong(totalInfo[3])
                                + Long.parseLong(totalInfo[4])
                                + Long.parseLong(totalInfo[6])
                                + Long.parseLong(totalInfo[5])
                                + Long.parseLong(totalInfo[7])
                ));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // A malformed line, such as one with too few fields, ends the read with the lists
            // holding only the cores parsed so far.
            e.printStackTrace();
            System.out.print(line);
        } finally {
            if (totalRandomAccessFile != null) {
                try {
                    totalRandomAccessFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static synchronized float getTotalCPUPercent(int pid) {
        float value = -1;
        try {
            // Returns the timer's latest total ratio as a fraction, e.g. "50.00" gives 0.5; before
            // the timer has produced a value it is "0", and a string that does not parse leaves
            // -1.
            String percent = getTotalCpu();
            float fPercent = Float.parseFloat(percent);
            if (Float.isNaN(fPercent)) {
                value = -1;
            } else {
                value = fPercent / 100;
            }

        } catch (Exception e) {

        }
        return value;
    }

    /**
     * 获取指定进程占用CPU比例
     *
     * @param pid 目标PID
     */
    public static synchronized float getProcessCPUPercent(int pid) {
        float value = -1;
        try {
            // Samples now and diffs against this pid's previous call, so the first call per pid
            // returns 0 and the result covers the time since the last call, not a fixed interval.
            RefreshCpuRate(String.valueOf(pid));
            String percent = m_pidCpuRatio;
            float fPercent = Float.parseFloat(percent);
            if (Float.isNaN(fPercent)) {
                value = -1;
            } else {
                value = fPercent / 100;
            }
        } catch (Exception err) {
            Log.e(LOG_TAG, err.getMessage());
        }
        return value;
    }

    /**
     * 获取各个核CPU使用率
     */
    public static synchronized List<Float> getAllCpuPercent(int pid) {
        List<Float> cpuratio = null;
        try {
            refreshAllCpuRate();
            // The caller gets a copy, so later refreshes do not change the returned list; entries
            // are fractions or -2.
            cpuratio = new ArrayList<Float>(m_totalCpuPercentList);
        } catch (Exception e) {
            cpuratio = new ArrayList<Float>();
        }
        return cpuratio;
    }


    /**
     * 获取设备CPU核数
     *
     */
    public static int getCpuNum() {
        //获取CPU核信息
        int cpuNum = 1;
        // If the directory cannot be listed, listFiles yields null, the length access throws, and
        // the default of 1 is returned.
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            // Counts cpuN directories, which can include cores that are currently offline.
            cpuNum = files.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuNum;
    }

    /*
    * CPU名称
    * */
    private final static String CPU_INFO_PATH = "/proc/cpuinfo"; //cpu名称信息路径
    private final static String LOG_TAG = "CpuInfo";
    private final static String CPU_X86 = "x86";
    private final static String INTEL_CPU_NAME = "model name";

    public static String getCpuName() {
        RandomAccessFile cpuInfoReader = null;
        String name = "";
        try {
            cpuInfoReader = new RandomAccessFile(CPU_INFO_PATH, "r");
            // On x86 the name comes from the first line whose key contains "model name"; on other
            // ABIs it is the value of the first line of /proc/cpuinfo.
            if (android.os.Build.CPU_ABI.equalsIgnoreCase(CPU_X86)) {// intel处理器
                String line;
                while (null != (line = cpuInfoReader.readLine())) {//X86读取行信息
                    String[] cpuinfo = line.split(":");
                    if (cpuinfo[0].contains(INTEL_CPU_NAME)) {
                        cpuInfoReader.close();
                        // The text after the colon is returned untrimmed, so it usually starts
                        // with a space.
                        name = cpuinfo[1];
                        return name;
                    }
                }
            } else {
                String line = cpuInfoReader.readLine();//只读取第一行
                String[] cpuinfo = line.split(":");
                cpuInfoReader.close();
                name = cpuinfo[1];
                return name;
            }
        } catch (IOException err) {
            Log.e(LOG_TAG, "IOException: " + err.getMessage());
        } finally {
            if (cpuInfoReader != null) {
                try {
                    cpuInfoReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns "" when no line matched on x86 or when reading failed.
        return name;
    }
}
