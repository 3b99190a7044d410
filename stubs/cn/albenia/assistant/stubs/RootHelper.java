package cn.albenia.assistant.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's root helper daemon (127.0.0.1:3769, the port the code fixes):
 * each line a client sends is a command; "top -n 1" and "dumpsys meminfo <package>" are
 * answered in the device's top/dumpsys form and end with a line "over". An app's process is
 * the one whose argv[0] is its package name; the figures are read from its /proc files.
 */
public class RootHelper {
    private ServerSocket server;

    public void start(int port) throws IOException {
        try {
            server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (BindException e) {
            return; // another one answers on this phone: it reads the same /proc
        }
        Thread accept = new Thread("root-helper") {
            public void run() {
                try {
                    while (true) {
                        final Socket client = server.accept();
                        new Thread("root-helper-client") {
                            public void run() {
                                serve(client);
                            }
                        }.start();
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    //the running apps: package name to pid
    private static Map<String, Long> apps() throws IOException {
        Map<String, Long> apps = new HashMap<String, Long>();
        File[] procs = new File("/proc").listFiles();
        for (File proc : procs == null ? new File[0] : procs) {
            try {
                String name = read(proc.getPath() + "/cmdline").split("\0")[0];
                if (proc.getName().matches("\\d+") && name.matches("[A-Za-z]\\w*(\\.\\w+)+")) {
                    apps.put(name, Long.parseLong(proc.getName()));
                }
            } catch (Exception e) {
                // not a process, or gone
            }
        }
        return apps;
    }

    private void serve(Socket client) {
        long[] last = new long[2];
        Map<Long, Long> lastProc = new HashMap<Long, Long>();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            OutputStream os = client.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                String reply;
                if (line.trim().startsWith("top")) {
                    reply = top(last, lastProc);
                } else if (line.trim().startsWith("dumpsys meminfo ")) {
                    reply = meminfo(line.trim().substring("dumpsys meminfo ".length()).trim());
                } else {
                    reply = "over\n";
                }
                os.write(reply.getBytes("UTF-8"));
                os.flush();
            }
            client.close();
        } catch (IOException e) {
            // client gone
        }
    }

    private String top(long[] last, Map<Long, Long> lastProc) throws IOException {
        String[] stat = read("/proc/stat").split("\n")[0].trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < stat.length; i++) {
            total += Long.parseLong(stat[i]);
        }
        long idle = Long.parseLong(stat[4]);
        int cores = Runtime.getRuntime().availableProcessors();
        long dTotal = Math.max(1, total - last[0]);
        long idlePercent = (idle - last[1]) * 100 * cores / dTotal;
        last[0] = total;
        last[1] = idle;
        StringBuilder sb = new StringBuilder();
        Map<String, Long> apps = apps();
        sb.append("Tasks: ").append(apps.size()).append(" total\n");
        sb.append(cores * 100).append("%cpu ").append(cores * 100 - idlePercent).append("%user ")
                .append(idlePercent).append("%idle\n");
        sb.append("PID USER         PR  NI VIRT  RES  SHR S %CPU %MEM     TIME+ ARGS\n");
        for (Map.Entry<String, Long> app : apps.entrySet()) {
            long pid = app.getValue();
            if (!new File("/proc/" + pid).exists()) {
                continue;
            }
            String[] procStat = read("/proc/" + pid + "/stat").trim().split("\\s+");
            long jiffies = Long.parseLong(procStat[13]) + Long.parseLong(procStat[14]);
            Long before = lastProc.put(pid, jiffies);
            float cpu = (jiffies - (before == null ? 0 : before)) * 100f * cores / dTotal;
            Map<String, Long> status = fields("/proc/" + pid + "/status");
            sb.append(String.format("%5d u0_a%-7d  20   0 %4dM %4dM   0M S %4.1f  0.0   0:00.00 %s\n", pid, pid % 1000,
                    status.get("VmSize") / 1024, status.get("VmRSS") / 1024, cpu, app.getKey()));
        }
        return sb.append("over\n").toString();
    }

    private String meminfo(String packageName) throws IOException {
        Long pid = apps().get(packageName);
        if (pid == null || !new File("/proc/" + pid).exists()) {
            return "No process found for: " + packageName + "\n";
        }
        Map<String, Long> smaps = fields("/proc/" + pid + "/smaps_rollup");
        Map<String, Long> status = fields("/proc/" + pid + "/status");
        return "Applications Memory Usage (in Kilobytes):\n"
                + "** MEMINFO in pid " + pid + " [" + packageName + "] **\n"
                + "                   Pss  Private  Private  SwapPss      Rss\n"
                + "                 Total    Dirty    Clean    Dirty    Total\n"
                + "                ------   ------   ------   ------   ------\n"
                + "           TOTAL " + smaps.get("Pss") + " " + smaps.get("Private_Dirty") + " "
                + smaps.get("Private_Clean") + " 0 " + status.get("VmRSS") + "\n"
                + "over\n";
    }

    //"Name:   123 kB" lines of a /proc file
    private static Map<String, Long> fields(String path) throws IOException {
        Map<String, Long> map = new HashMap<String, Long>();
        for (String line : read(path).split("\n")) {
            String[] kv = line.split(":\\s+");
            if (kv.length == 2 && kv[1].matches("\\d+ kB")) {
                map.put(kv[0], Long.parseLong(kv[1].split(" ")[0]));
            }
        }
        return map;
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }
}
