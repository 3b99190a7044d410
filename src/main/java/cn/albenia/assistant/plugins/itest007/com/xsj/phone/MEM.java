/*
 * Collects memory figures in two ways. UpdateMemInfo takes a snapshot from ActivityManager of
 * system memory and of this process's memory, and the instance getters and getMemInfo read that
 * cached snapshot, so UpdateMemInfo must run first. parseMemInfo is separate and static: it runs
 * dumpsys meminfo through a root shell and picks heap sizes out of the text.
 */
package cn.albenia.assistant.plugins.itest007.com.xsj.phone;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class MEM {

    public void UpdateMemInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(m_oMemInfo);

        // The array holds one pid, Constants.pid, so only element 0 of the result is read.
        int pids[] = new int[1];
        pids[0] = Constants.pid;

        android.os.Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(pids);
        m_oAppMemInfo = memoryInfo == null ? null : memoryInfo[0]; // 取不到进程内存信息时为null
    }

    public long getTotalMemory() {
        return m_oMemInfo.totalMem;
    }

    public long getFreeMemory() {
        return m_oMemInfo.availMem;
    }

    public float getUseRate() {
        // Used fraction: for example, 1.5 GB available of 4 GB total gives 1 - 0.375 = 0.625.
        return 1 - (float) m_oMemInfo.availMem / m_oMemInfo.totalMem;
    }

    public float getFreeRate() {
        return (float) m_oMemInfo.availMem / m_oMemInfo.totalMem;
    }

    private ActivityManager.MemoryInfo m_oMemInfo = new ActivityManager.MemoryInfo();
    private Debug.MemoryInfo m_oAppMemInfo = null;


    // Runs "dumpsys meminfo" as root and extracts the native and dalvik heap figures
    public static String [][] parseMemInfo(int pid) {

        boolean start = false;
        BufferedReader reader = null;
        // Row 0 holds the native heap and row 1 the dalvik heap; column 0 holds size and column 1
        // holds allocated. Any cell whose line is never found stays null.
        String [][] memInfo = new String[2][2];
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            // Writing exit after the command ends the root shell, so its output closes and the
            // read loop below reaches end of input.
            os.writeBytes("dumpsys meminfo " + pid + "\n");
            os.writeBytes("exit\n");
            os.flush();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.contains("Permission Denial"))
                    break;
                // Every line up to and including the "MEMINFO in pid" header is skipped.
                if (!start) {
                    if (line.contains("MEMINFO in pid")) {	// found MemoryInfo
                        start = true;
                    }
                    continue;
                }
                String[] lineItem = line.split("\\s+");
                int lineItemCount = lineItem.length;
                // In this layout the second and third tokens of the size line are the native and
                // dalvik columns. The allocated line that follows fills column 1 and ends the
                // scan.
                if (line.startsWith("size")) {				// found size, allocated heap
                    {
                        memInfo[0][0] = lineItem[1];
                        memInfo[1][0] = lineItem[2];
                    }
                    continue;
                }

                if (line.startsWith("allocated")) {		// found allocated, Heap Alloc
                    {
                        memInfo[0][1] = lineItem[1];
                        memInfo[1][1] = lineItem[2];
                    }
                    break;
                }

                if (line.startsWith("Native")) {		// found Native Heap
                    Log.d(Constants.TAG, "Native");
                    Log.d(Constants.TAG, "lineItems[" + 4 + "]=" + lineItem[4]);
                    Log.d(Constants.TAG, "lineItems[" + 5 + "]=" + lineItem[5]);
                    {
                        // Values are counted from the end of the line: with eight tokens these are
                        // indexes 5 and 6, the third and second from last.
                        memInfo[0][0] = lineItem[lineItemCount - 3];
                        memInfo[0][1] = lineItem[lineItemCount - 2];
                    }
                    continue;
                }

                if(line.startsWith("Dalvik")){
                    Log.d(Constants.TAG, "Dalvik");
                    Log.d(Constants.TAG, "lineItems[" + 4 + "]=" + lineItem[4]);
                    Log.d(Constants.TAG, "lineItems[" + 5 + "]=" + lineItem[5]);
                    {
                        memInfo[1][0] = lineItem[lineItemCount - 3];
                        memInfo[1][1] = lineItem[lineItemCount - 2];
                    }
                    // This is the last row needed in this layout, so the scan stops here.
                    break;
                }



            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally{
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return memInfo;
    }

    public String getMemInfo(Context context) {
        StringBuffer buf = new StringBuffer();
        UpdateMemInfo(context);
        buf.setLength(0);
        // The division is done on integers before conversion, so 3221225472 bytes becomes 3072 and
        // prints as "3072.0MB".
        buf.append("TotalMemory:" + Float.toString(getTotalMemory() / 1024 / 1024) + "MB" + LineFeed);
        buf.append("FreeMemory:" + Float.toString(getFreeMemory() / 1024 / 1024) + "MB" + LineFeed);
        // PSS is reported as -1 when ActivityManager returned no process info.
        buf.append("App MEM PSS:" + (m_oAppMemInfo == null ? -1 : m_oAppMemInfo.getTotalPss()) + "kB" + LineFeed);
        return buf.toString();
    }

    private static final String LineFeed = "\r\n";
}
