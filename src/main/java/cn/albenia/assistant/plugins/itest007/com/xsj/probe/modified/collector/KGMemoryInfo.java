/*
 * Reads memory figures for the whole device and for single processes from /proc/meminfo,
 * /proc/<pid>/status, ActivityManager, and a dumpsys meminfo run through su. Methods that check
 * m_context return null, 0 or a zero fraction until register has stored a Context. Most methods
 * are static and synchronized on the class, so they do not overlap while sharing m_context and a
 * one-entry cache of private dirty memory. getUseMemPSS fills that cache and getUseMemUSS reads it
 * for the same pid. Units differ per method (bytes, KB or MB), as each method's return value
 * states.
 */
package cn.albenia.assistant.plugins.itest007.com.xsj.probe.modified.collector;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class KGMemoryInfo {
    private static final String LOG_TAG = "MemoryInfo";

    /**
     * Each MemTotal reader opens this file anew on every call.
     */
    private static String m_memInfoPath = "/proc/meminfo"; // 系统内存信息文件

    /**
     * Set only by register; unregister leaves it as it is.
     */
    private static Context m_context = null;

    /**
     * Must run before any ActivityManager-based method can return real figures.
     */
    public static void register(Context context) {
        m_context = context;
    }

    public static void unregister() {
        // do nothing
    }

    /**
     * 获取系统总内存. 返回字节
     *
     * @return 系统总内存 （Byte）
     */
    public static synchronized String getTotalMemory() {
        String strMemTotal = ""; // 系统内存
        long memSize = 0;

        // Every line is scanned and the last one containing MemTotal wins. For "MemTotal:
        // 3891236 kB", splitting on ":" and trimming gives "3891236 kB", and the first
        // space-separated token gives 3891236. If no line matches, parsing "" throws an unchecked
        // NumberFormatException that this catch does not handle.
        try {
            FileReader fr = new FileReader(m_memInfoPath);
            BufferedReader reader = new BufferedReader(fr, 8192);

            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("MemTotal")) {
                    strMemTotal = line.split(":")[1].trim();
                }
            }
            // 获得系统总内存，单位是KB
            memSize = Long.parseLong(strMemTotal.split(" ")[0].trim());

            reader.close();
            fr.close();
        } catch (IOException e) {
            Log.e(LOG_TAG, "IOException: " + e.getMessage());
        }
        // KB is converted to bytes, so 3891236 becomes 3984625664. When reading failed, memSize is
        // still 0 and the result is "0".
        return Long.toString(memSize * 1024);
    }

    /**
     * Uses the same parse as getTotalMemory but returns the raw KB count, which getUseMemPercent
     * divides by.
     */
    public static synchronized long getTotalMemorySize() {
        String strMemTotal = ""; // 系统内存
        long memSize = 0;

        try {
            FileReader fr = new FileReader(m_memInfoPath);
            BufferedReader reader = new BufferedReader(fr, 8192);

            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("MemTotal")) {
                    strMemTotal = line.split(":")[1].trim();
                }
            }
            // 获得系统总内存，单位是KB
            memSize = Long.parseLong(strMemTotal.split(" ")[0].trim());

            reader.close();
            fr.close();
        } catch (IOException e) {
            Log.e(LOG_TAG, "IOException: " + e.getMessage());
        }
        return memSize;
    }

    /**
     * 获取系统当前剩余内存
     *
     * @return 剩余内存 （MB）
     */
    public static synchronized String getFreeMemorySize() {
        if (null == m_context) {
            return null;
        }

        // 获取Android系统可用内存信息
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(outInfo);
        // availMem is in bytes, and integer division truncates, so 1610612735 bytes gives "1535".
        return Long.toString(outInfo.availMem / (1024 * 1024));
    }

    /**
     * 获取当前进程PSS
     *
     * @return 当前进程PSS （MB）
     */
    public static synchronized String getPidPSS() {
        if (null == m_context) {
            return null;
        }

        ActivityManager am = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
        // getProcessMemoryInfo returns one entry per requested pid, so [0] is this process.
        // getTotalPss is in KB, and dividing by 1024 gives whole MB.
        return Integer.toString(am.getProcessMemoryInfo(new int[] {android.os.Process.myPid()})[0].getTotalPss() / 1024);
    }

    /**
     * 获取当前进程占用的总USS (USS: Unique Set Size)
     *
     * @return 当前进程的USS （MB）
     */
    public static synchronized String getPidUSS() {
        if (null == m_context) {
            return null;
        }

        ActivityManager am = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
        // Private dirty KB serves as the USS figure here and is truncated to MB.
        return Integer.toString(am.getProcessMemoryInfo(new int[] {android.os.Process.myPid()})[0].getTotalPrivateDirty() / 1024);
    }

    /**
     * 获取当前进程的VSS（VSS: Virtual Set Size）
     *
     * @return 当前进程的VSS （MB）
     */
    public static synchronized String getPidVSS() {
        // Stays "0" if the status file has no VmSize line or cannot be read.
        String vssStr = "0";

        boolean bOpened = false;
        RandomAccessFile reader = null;
        String line = null;

        String pid = Integer.toString(android.os.Process.myPid());
        String statusPath = "/proc/" + pid + "/status";

        try {
            reader = new RandomAccessFile(statusPath, "r");
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("VmSize")) {
                    // Status lines look like "VmSize:\t  123456 kB". The tab split isolates the
                    // value, the first token is KB, and dividing by 1024 gives MB as a double
                    // string, so 123456 becomes "120.5625".
                    vssStr = String.valueOf(Double.parseDouble(line.split("\t")[1].trim().split(" ")[0]) / 1024);
                    break;
                }
            }
            // The reader is closed here on the success path. bOpened is never set in this method,
            // so the close block below does not run.
            reader.close();
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "FileNotFoundException: " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bOpened) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return vssStr;
    }

    /**
     * 获取当前进程的RSS（RSS: Resident Set Size）
     *
     * @return 当前进程的RSS （MB）
     */
    public static synchronized String getPidRSS() {
        String rssStr = "0";

        boolean bOpened = false;
        RandomAccessFile reader = null;
        String line = null;

        String pid = Integer.toString(android.os.Process.myPid());
        String statusPath = "/proc/" + pid + "/status";

        try {
            reader = new RandomAccessFile(statusPath, "r");
            // Marks the file as open, so the close after the catch blocks runs whether or not a
            // VmRSS line was found.
            bOpened = true;
            // Only the first VmRSS line is used.
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("VmRSS")) {
                    // proc/pid/status 中的值单位是KB
                    rssStr = String.valueOf(Double.parseDouble(line.split("\t")[1].trim().split(" ")[0]) / 1024);
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "FileNotFoundException: " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bOpened) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return rssStr;
    }

    /**
     * 获取指定应用程序PID的PSS内存
     *
     * @param appPid
     * @return Process proportional set size
     */
    public static synchronized long getUseMemPSS(int appPid) {
        // Besides returning PSS in KB, this records the pid and its private dirty KB in temUSS and
        // temUSSPid. A following getUseMemUSS for the same pid can then answer without another
        // system call.
        long r = 0;
        if (null == m_context) {
            return r;
        }

        ActivityManager am = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[] {appPid});
        // The pid is recorded before the null check, so a failed lookup leaves temUSS at -1 for
        // this pid and getUseMemUSS queries afresh.
        temUSSPid = appPid;
        if (memoryInfo == null || memoryInfo[0] == null) { // 取不到进程内存信息
            temUSS = -1;
            return -1;
        }

        if (memoryInfo[0] != null) {
            temUSS = memoryInfo[0].getTotalPrivateDirty();
        }
        else {
            temUSS = -1;
        }

        // PSS in KB for the given pid.
        r = memoryInfo[0].getTotalPss();
        return r;
    }

    /**
     * 获取指定应用程序PID的RSS内存
     *
     * @param appPid
     * @return 进程的RSS （KB），读取失败时返回 -1
     */
    public static synchronized long getUseMemRSS(int appPid) {
        // Returns 0 without a Context even though only /proc is read here. Otherwise it returns -1
        // when the file cannot be opened or has no VmRSS line.
        long r = 0;
        if (null == m_context) {
            return r;
        }

        r = -1;
        boolean bOpened = false;
        RandomAccessFile reader = null;
        String line = null;

        String statusPath = "/proc/" + Integer.toString(appPid) + "/status";
        try {
            reader = new RandomAccessFile(statusPath, "r");
            bOpened = true;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("VmRSS")) {
                    // The value is kept in KB as a whole number, so "VmRSS:\t   51234 kB" gives
                    // 51234.
                    r = Long.parseLong(line.split("\t")[1].trim().split(" ")[0]);
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "FileNotFoundException: " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bOpened) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return r;
    }

    /**
     * Private dirty KB cached by the last getUseMemPSS call, with -1 meaning no usable value.
     */
    private static long temUSS = -1;
    private static int temUSSPid; // temUSS 是哪个进程的

    /**
     * 获取指定应用程序PID的USS内存
     *
     * @param appPid
     * @return Process Self memory
     */
    public static synchronized long getUseMemUSS(int appPid) {
        long r = 0;
        if (null == m_context) {
            return r;
        }


        // The cached figure is reused only when it is valid and belongs to the same pid. It is not
        // cleared here, so later calls for that pid keep returning it until getUseMemPSS runs
        // again.
        if (temUSS != -1 && temUSSPid == appPid) {
            r = temUSS;
        }
        else {
            ActivityManager am = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[] {appPid});
            // -1 when the system returns no array; otherwise private dirty KB.
            r = memoryInfo == null ? -1 : memoryInfo[0].getTotalPrivateDirty();
        }

        return r;
    }

    /**
     * 获取指定应用程序PID的VSS内存
     *
     * @param appPid
     * @return 进程的VSS （KB），读取失败时返回 -1
     */
    public static synchronized long getUseMemVSS(int appPid) {
        // Works like getUseMemRSS but reads the VmSize line, giving virtual size in KB, or -1 on
        // failure.
        long r = 0;
        if (null == m_context) {
            return r;
        }

        r = -1;
        boolean bOpened = false;
        RandomAccessFile reader = null;
        String line = null;

        String statusPath = "/proc/" + Integer.toString(appPid) + "/status";
        try {
            reader = new RandomAccessFile(statusPath, "r");
            bOpened = true;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("VmSize")) {
                    r = Long.parseLong(line.split("\t")[1].trim().split(" ")[0]);
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "FileNotFoundException: " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bOpened) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return r;
    }

    /**
     * 获取指定应用程序PID的物理内存
     *
     * @param appPid
     * @return Process Self memory
     */
    public static synchronized String getPidUSS(String appPid) {
        // The pid arrives as text, and Integer.parseInt throws NumberFormatException if it is not
        // numeric. Unlike the no-argument getPidUSS, the result stays in KB instead of MB.
        if (null == m_context) {
            return null;
        }

        int nAppPid = Integer.parseInt(appPid);
        ActivityManager am = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
        return Integer.toString(am.getProcessMemoryInfo(new int[] {nAppPid})[0].getTotalPrivateDirty());
    }

    /**
     * 获取指定应用程序的内存占用率
     *
     * @return 内存占用率
     */
    public static synchronized float getUseMemPercent(int appPid) {
        if (null == m_context) {
            return 0;
        }

        ActivityManager am = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
        long pidDirtyMem = am.getProcessMemoryInfo(new int[] {appPid})[0].getTotalPrivateDirty();

        // Both operands are in KB, so the result is a fraction. For example, 204800 / 4096000
        // gives 0.05. If the total could not be read it is 0, and float division then yields
        // Infinity or NaN.
        return (float) pidDirtyMem / getTotalMemorySize();
    }

    /**
     * 获取系统当前剩余内存
     *
     * @return 剩余内存 （KB）
     */
    public static synchronized long getFreeMemory() {
        long r = 0;
        if (null == m_context) {
            return r;
        }

        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(outInfo);
        // Bytes converted to KB, truncated.
        r = outInfo.availMem / 1024;

        return r;
    }

    /**
     * 获取系统总内存
     *
     * @return 系统总内存 （KB）
     */
    private static synchronized long getTotalMemoryKB() {
        // Same MemTotal parse as the public readers, returning KB.
        String strMemTotal = ""; // 系统内存
        long memSize = 0;

        try {
            FileReader fr = new FileReader(m_memInfoPath);
            BufferedReader reader = new BufferedReader(fr, 8192);

            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("MemTotal")) {
                    strMemTotal = line.split(":")[1].trim();
                }
            }
            // 获得系统总内存，单位是KB
            memSize = Long.parseLong(strMemTotal.split(" ")[0].trim());

            reader.close();
            fr.close();
        } catch (IOException e) {
            Log.e(LOG_TAG, "IOException: " + e.getMessage());
        }
        return memSize;
    }


    /**
     * Delegates directly to parseMeminfo. Neither method is synchronized.
     */
    public static String[][] getHeapSize(int pid){
		return parseMeminfo(pid);
    }

    /**
     * Row 0 of the result holds one heap and row 1 the other; column 0 is size and column 1 is
     * allocated. Entries that are never found stay null.
     */
    public static String[][] parseMeminfo(int pid){
   	 	boolean parse = false;
   	 	String[][] heapInfo = new String[2][2];

		BufferedReader br = null;
		Process process = null;

		try {
            // 通过 su 执行 dumpsys meminfo 读取堆信息
            process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("dumpsys meminfo " + pid + "\n");
            os.writeBytes("exit\n");
            os.flush();
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = br.readLine()) != null){
                line = line.trim();
                // dumpsys reports a permission denial instead of data. Reading stops here and the
                // result keeps whatever was filled so far.
                if (line.contains("Permission Denial")) {
                    break;
                }

				// Lines are parsed only after the header for the process appears.
				if (line.contains("MEMINFO in pid")) {
					parse = true;
					continue;
				}

				if (parse) {
                   String[] array = line.split("\\s+");
                   int length = array.length;
                   // On a "size" line, token 1 goes to row 0 and token 2 to row 1. The "allocated"
                   // line then fills column 1 the same way and ends reading.
                   if (line.startsWith("size")) {
                       heapInfo[0][0] = array[1];
                       heapInfo[1][0] = array[2];
                   } else if (line.startsWith("allocated")) {
                       heapInfo[0][1] = array[1];
                       heapInfo[1][1] = array[2];
                       break;
                   } else if (line.startsWith("Native")) {
                       Log.d(LOG_TAG, "Native");
                       Log.d(LOG_TAG, "lineItems[4]=" + array[4]);
                       Log.d(LOG_TAG, "lineItems[5]=" + array[5]);
                       // Here size and allocated are taken as the third-last and second-last
                       // tokens. For example, "Native Heap 0 0 0 20480 15360 5120" gives size
                       // 20480 and allocated 15360.
                       heapInfo[0][0] = array[length - 3];
                       heapInfo[0][1] = array[length - 2];
                   } else if (line.startsWith("Dalvik")) {
                       Log.d(LOG_TAG, "Dalvik");
                       Log.d(LOG_TAG, "lineItems[4]=" + array[4]);
                       Log.d(LOG_TAG, "lineItems[5]=" + array[5]);
                       heapInfo[1][0] = array[length - 3];
                       heapInfo[1][1] = array[length - 2];
                       // Reading stops at the Dalvik row, so a Native row is captured only if it
                       // comes before it.
                       break;
                   }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(br != null){
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
            if (process != null) {
                // The su process is destroyed whether or not its output was read to the end.
                process.destroy();
            }
        }

		return heapInfo;
    }
}
