/*
 * Collects per-app CPU and memory figures by sending shell commands over two TCP connections to a
 * local service on port 3769 and parsing the text lines it sends back. startTop opens both
 * connections, one for dumpsys meminfo and one for top, and starts one reader thread per
 * connection. Each later call to refresh queues a PerfData on both queues and sends one command on
 * each socket. The reader threads parse replies line by line, learn column positions from header
 * lines into shared static indices, and fill the oldest queued PerfData once a result is complete.
 * stoptop closes both connections and clears the package name.
 */
package cn.albenia.assistant.plugins.itest007.com.xsj.probe.modified.collector;

import android.os.Build;
import android.util.Log;

import cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze.DataCollectorAdapter;
import cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze.PerfData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class KsgPerformanced {




    /**
     * Used only before Android 8: the last header line containing CPU% and the last line ending
     * with the package name. Both persist across top runs, so a run without a matching row leaves
     * the previous row in topMsg.
     */
    private static String topTitle = "";
    private static String topMsg = "";

    /**
     * Column positions found in header lines, -1 until seen. The getters accept only values above
     * zero, so index 0 is treated like unset. cpu, vss and rss come from top headers; uss and pss
     * come from meminfo headers.
     */
    private static int cpu_index = -1;
    private static int vss_index = -1;
    private static int rss_index = -1;
    private static int uss_index = -1;
    private static int pss_index = -1;


    /**
     * FIFO queues of PerfData waiting for a top reply and a meminfo reply. refresh offers the same
     * object to both, so each PerfData gets CPU/VSS/RSS from one reader thread and PSS/USS from
     * the other.
     */
    private static BlockingQueue<PerfData> perfDatas;
    private static BlockingQueue<PerfData> perfDatas_dump;

    private static Socket socket = null;
    private static Socket socket_dump = null;

    private static DataOutputStream out = null;
    private static DataOutputStream out_dump = null;
    private static DataInputStream in = null;
    private static DataInputStream in_dump = null;

    /**
     * Package whose row is looked for; while null, both top parsers ignore every line.
     */
    private static String mPackName = null;


    /**
     * Core count derived from the Android 8+ top summary line, e.g. 800%cpu gives 8; stays 0 until
     * such a line is read.
     */
    private static int cpu_number = 0;


    public static void startTop() {

        new Thread() {

            @Override
            public void run() {
                super.run();
                try {
                    // The meminfo connection is opened and its reader started first; if this
                    // connect throws, the top connection is never attempted.
                    socket_dump = new Socket("127.0.0.1", 3769);
                    if (socket_dump.isConnected()) {
                        out_dump = new DataOutputStream(
                                socket_dump.getOutputStream());
                        in_dump = new DataInputStream(
                                socket_dump.getInputStream());
                        statReadThread_dump();
                    }

                    socket = new Socket("127.0.0.1", 3769);
                    if (socket.isConnected()) {
                        out = new DataOutputStream(socket.getOutputStream());
                        in = new DataInputStream(socket.getInputStream());
                        startReadThread();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    out = null;
                    in = null;
                    // Only the top streams are cleared here, and refresh checks only these, so
                    // refresh does nothing when the top connection did not come up.
                    Log.d("KsgPerformanced", "tcp 连接失败");
                }

            }
        }.start();
        // The queues are created on the calling thread right after the connector thread starts,
        // not inside that thread.
        perfDatas = new LinkedBlockingDeque<PerfData>();
        perfDatas_dump = new LinkedBlockingDeque<PerfData>();

    }

    /**
     * Runs only when the top socket was created, and then shuts the meminfo socket in the same try
     * block. Clearing the socket fields ends the reader loops, and clearing mPackName makes the
     * top parsers drop any lines still arriving.
     */
    public static void stoptop() {
        if (socket != null) {
            try {
                socket.shutdownOutput();
                socket.shutdownInput();
                socket.close();
                socket = null;
                in = null;
                out = null;

                socket_dump.shutdownOutput();
                socket_dump.shutdownInput();
                socket_dump.close();

                socket_dump = null;
                in_dump = null;
                out_dump = null;

                mPackName = null;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private static void startReadThread() {
        Thread thread = new Thread() {
            public void run() {
                readResult();
            }
        };
        thread.start();
    }


    private static void statReadThread_dump() {
        Thread thread = new Thread() {
            public void run() {
                readResult_dump();
            }
        };
        thread.start();
    }

    private static void readResult_dump() {
        // Reads lines until end of stream, then leaves via the break below. An exception from
        // reading or parsing is swallowed, and the outer loop resumes reading while the socket
        // field is non-null and connected.
        while (socket_dump != null && socket_dump.isConnected()) {
            try {
                String lineStr;

                while (((lineStr = in_dump.readLine()) != null)) {//TODO: 尤其要注意end流末尾的处理，尤为要注意
                    if (lineStr == null) {
                        break;
                    }

                    {
                        aniDump(lineStr);


                    }
                }
                break; // 对方已关闭连接，流已读完
            } catch (Exception e) {
            }
        }
    }

    private static void readResult() {
        String lineStr;
        while (socket != null && socket.isConnected()) {
            try {

                while (((lineStr = in.readLine()) != null)) {//TODO: 尤其要注意end流末尾的处理，尤为要注意
                    if (lineStr == null) {
                        break;
                    }

                    {
                        // Android 8.0 (API 26) and later use the top layout with VIRT/RES/%CPU
                        // columns; older versions print CPU%/VSS/RSS, and their replies are closed
                        // by an over line.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                            aniTop_8(lineStr);
                        } else
                        aniTop(lineStr);


                    }
                }
                break; // 对方已关闭连接，流已读完
            } catch (Exception e) {
            }
        }
    }

    private static void aniTop_8(String msg) {
        String indexmsg = msg;
        if (msg == null || mPackName == null) {
            return;
        }

        // Summary line such as 800%cpu 12%user: the number before %cpu is total capacity in
        // percent, and dividing it by 100 gives the core count.
        if (msg.indexOf("%cpu") != -1) {
            String[] info = indexmsg.split("\\s+");
            for (String i : info) {
                if (i.indexOf("%cpu") != -1) {
                    cpu_number = Integer.parseInt(i.substring(0, i.indexOf("%cpu")).trim());
                    cpu_number = cpu_number / 100;
                    return;
                }
            }

            return;
        }


        // Header line: remembers the positions of VIRT, RES and the first token containing %CPU
        // for the row parsers.
        if (msg.indexOf("PID") != -1) {

            String[] arr = msg.split("\\s+");

            for (int i = 0; i < arr.length; i++) {

                if (arr[i].equals("VIRT")) {
                    vss_index = i;
                } else if (arr[i].equals("RES")) {

                    rss_index = i;
                } else if (arr[i].indexOf("%CPU") != -1) {
                    cpu_index = i;
                }


            }
        } else if (msg.indexOf(mPackName.length()>12?mPackName.substring(0,12):mPackName) != -1) {
            //we should lock PerfData for waiting this package message


            PerfData nowPerfData = perfDatas.poll();

            // A row containing the first 12 characters of the package name (the whole name if
            // shorter) completes the oldest queued PerfData; with nothing queued, the row is
            // dropped.
            if (nowPerfData == null) {
                return;
            }
            nowPerfData.appUseCpuPercent = getCPURate(msg);
            // VIRT and RES are multiplied by 1024, e.g. a token 204800K parses to 204800 and is
            // stored as 209715200; a failed parse stores -1024.
            nowPerfData.appUseVss = getAppUseVSS(msg) * 1024;
            nowPerfData.appUseRss = getAppUseRSS(msg) * 1024;

            nowPerfData.appUseRssPercent = DataCollectorAdapter.calculatePercent(
                    nowPerfData.appUseRss, nowPerfData.totalMem);
            nowPerfData.appUseVssPercent = DataCollectorAdapter.calculatePercent(
                    nowPerfData.appUseVss, nowPerfData.totalMem);


        }
    }

    private static void aniTop(String msg) {
        String aniTopMsg = msg;
        if (msg == null || mPackName == null) {
            return;
        }

        // Each line is classified before the over check: a line ending with the package name is
        // the app's row, and a line containing CPU% is the header.
        if (aniTopMsg.endsWith(mPackName)) {
            topMsg = aniTopMsg.trim();
        } else if (aniTopMsg.indexOf("CPU%") != -1) {
            topTitle = aniTopMsg.trim();
        }

        // over ends one top reply. Column indices are re-read from the stored header each time,
        // then the stored row is parsed into the oldest waiting PerfData.
        if (aniTopMsg.equals("over")) {


            String[] arr = topTitle.split("\\s+");
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].equals("CPU%")) {
                    cpu_index = i;
                } else if (arr[i].equals("VSS")) {
                    vss_index = i;

                } else if (arr[i].equals("RSS")) {

                    rss_index = i;
                }

            }
            //we should lock PerfData for waiting this package message
            PerfData nowPerfData = perfDatas.poll();

            if (nowPerfData == null) {
                return;
            }
            // Values come from topMsg as stored, without the 1024 scaling used on Android 8+.
            nowPerfData.appUseCpuPercent = getCPURate();
            nowPerfData.appUseVss = getAppUseVSS();
            nowPerfData.appUseRss = getAppUseRSS();
            nowPerfData.appUseRssPercent = DataCollectorAdapter.calculatePercent(
                    nowPerfData.appUseRss, nowPerfData.totalMem);
            nowPerfData.appUseVssPercent = DataCollectorAdapter.calculatePercent(
                    nowPerfData.appUseVss, nowPerfData.totalMem);

        }
    }


    /**
     * pss and uss hold the last TOTAL values parsed from meminfo until the next TOTAL row; prindex
     * records up to four positions of Private headers.
     */
    private static long pss;
    private static long uss;
    private static int[] prindex = {-1, -1, -1, -1};

    private static void aniDump(String msg) {

        String aniDumpMsg = msg;
        if (aniDumpMsg == null) {
            return;
        }
        // The service reported no such process, so the oldest waiting PerfData gets zero PSS and
        // USS.
        if (aniDumpMsg.indexOf("No process found for:") != -1) {

            PerfData nowPerfData = perfDatas_dump.poll();
            if (nowPerfData == null) {
                return;
            }

            nowPerfData.appUsePss = 0l;
            nowPerfData.appUseUss = 0l;

            nowPerfData.appUsePssPercent = 0;
            nowPerfData.appUseUssPercent = 0;

        } else {

            aniDumpMsg = aniDumpMsg.trim();

            String[] arr = aniDumpMsg.split("\\s+");
            // Only lines with more than four tokens are scanned; header and TOTAL rows qualify,
            // but the one-token over line does not.
            if (arr.length > 4) {
                for (int i = 0; i < arr.length; i++) {
                    if (arr[i].equals("Pss")) {
                        pss_index = i;
                    } else if (arr[i].equals("Private")) {
                        for (int j = 0; j < prindex.length; j++) {
                            if (prindex[j] == -1) {
                                prindex[j] = i;
                                break;
                            }
                        }

                    } else if (arr[i].equals("Dirty")) {
                        // A Dirty on the second header line at the same position as a Private
                        // above it marks the Private Dirty column used as USS; e.g. headers Pss
                        // Private Private and Total Dirty Clean give uss_index 1.
                        for (int j : prindex) {
                            if (j == i && j != -1) {
                                uss_index = i;
                                break;
                            }
                        }
                    } else if (arr[0].equals("TOTAL")) {
                        // In the TOTAL row, token 0 is the label, which the header lines lack, so
                        // each value sits one place right of its header index. For example, with
                        // pss_index 0 and uss_index 1, TOTAL 5000 3000 gives pss 5000 and uss
                        // 3000. Values are kept unscaled.
                        pss = Long.parseLong(arr[pss_index + 1]);
                        uss = Long.parseLong(arr[uss_index + 1]);
                        break;
                    }
                }
            }

            // over ends one meminfo reply and gives the last parsed TOTAL values to the oldest
            // waiting PerfData; if this reply had no TOTAL row, the previous reply's values are
            // used.
            if (aniDumpMsg.equals("over")) {

                PerfData nowPerfData = perfDatas_dump.poll();
                if (nowPerfData == null) {
                    return;
                }
                nowPerfData.appUsePss = pss;
                nowPerfData.appUseUss = uss;


                nowPerfData.appUsePssPercent = DataCollectorAdapter.calculatePercent(
                        nowPerfData.appUsePss, nowPerfData.totalMem);
                nowPerfData.appUseUssPercent = DataCollectorAdapter.calculatePercent(
                        nowPerfData.appUseUss, nowPerfData.totalMem);

            }
        }
    }

    /**
     * Starts one sampling round. Both commands are sent without waiting, and the results are
     * written into the PerfData later by the reader threads, so its fields are not yet filled when
     * this returns.
     */
    public static void refresh(String runPackageName, PerfData perfData) {

        if (in != null && out != null) {
            try {
                Log.e("chen", "refresh");

                mPackName = runPackageName;
                perfDatas.offer(perfData);
                perfDatas_dump.offer(perfData);

                // On Android 8+ the package row fills the PerfData; before that, the readers need
                // an over line closing each reply.
                String command = "top -n 1\r\n";
                out.write(command.getBytes());
                out.flush();

                command = "dumpsys meminfo " + mPackName + "\r\n";
                out_dump.write(command.getBytes());
                out_dump.flush();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pre-Android-8 CPU: drops the trailing percent sign and divides by 100, e.g. 12% gives 0.12;
     * returns -1 when the column is unset, out of range or unparsable.
     */
    public static float getCPURate() {
        String[] arr = topMsg.split("\\s+");

        float ret = -1f;
        try {
            if (cpu_index > 0 && cpu_index < arr.length) {
                ret = Float.parseFloat(arr[cpu_index].substring(0,
                        arr[cpu_index].length() - 1)) / 100;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Android 8+ CPU: %CPU spans all cores, so it is divided by the core count and by 100, e.g.
     * 150 on 8 cores gives 0.1875. While cpu_number is still 0, the float division yields Infinity
     * or NaN instead of throwing.
     */
    public static float getCPURate(String topMsg) {
        String[] arr = topMsg.trim().split("\\s+");

        float ret = -1f;
        try {
            if (cpu_index > 0 && cpu_index < arr.length) {

                //For android 8.0
                //8.0 cpu用量比率没有按照单核的百分比，需要个处理为Android 7.0显示的百分比
                float cpuP = Float.parseFloat(arr[cpu_index]);
                ret = cpuP / cpu_number / 100;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Drops the last character of the VSS token before parsing; returns -1 when the index is
     * unset, out of range or the parse fails.
     */
    public static long getAppUseVSS() {
        String[] arr = topMsg.split("\\s+");

        long ret = -1;
        try {
            if (vss_index > 0 && vss_index < arr.length) {
                ret = Long.parseLong(arr[vss_index].substring(0,
                        arr[vss_index].length() - 1));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * Same parse on the given row, trimmed first so that leading spaces do not add an empty first
     * token and shift positions.
     */
    public static long getAppUseVSS(String topMsg) {
        String[] arr = topMsg.trim().split("\\s+");

        long ret = -1;
        try {
            if (vss_index > 0 && vss_index < arr.length) {
                ret = Long.parseLong(arr[vss_index].substring(0,
                        arr[vss_index].length() - 1));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * Reads the token at uss_index, which meminfo headers set, from the stored top row, dropping
     * its last character; returns -1 when unset, out of range or unparsable.
     */
    public static long getAppUseUSS() {
        String[] arr = topMsg.split("\\s+");

        long ret = -1;
        try {
            if (uss_index > 0 && uss_index < arr.length) {
                ret = Long.parseLong(arr[uss_index].substring(0,
                        arr[uss_index].length() - 1));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * Reads the token at pss_index, which meminfo headers set, from the stored top row the same
     * way, returning -1 on any failure.
     */
    public static long getAppUsePSS() {
        String[] arr = topMsg.split("\\s+");

        long ret = -1;
        try {
            if (pss_index > 0 && pss_index < arr.length) {
                ret = Long.parseLong(arr[pss_index].substring(0,
                        arr[pss_index].length() - 1));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * Pre-Android-8 RSS from the stored row, unscaled; returns -1 when the column is unset, out of
     * range or unparsable.
     */
    public static long getAppUseRSS() {
        String[] arr = topMsg.split("\\s+");

        long ret = -1;
        try {
            if (rss_index > 0 && rss_index < arr.length) {
                ret = Long.parseLong(arr[rss_index].substring(0,
                        arr[rss_index].length() - 1));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;

    }

    /**
     * Android 8+ RES from the given row, trimmed first for the same token-position reason; the
     * caller multiplies the result by 1024.
     */
    public static long getAppUseRSS(String topMsg) {
        String[] arr = topMsg.trim().split("\\s+");

        long ret = -1;
        try {
            if (rss_index > 0 && rss_index < arr.length) {
                ret = Long.parseLong(arr[rss_index].substring(0,
                        arr[rss_index].length() - 1));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;

    }


}
