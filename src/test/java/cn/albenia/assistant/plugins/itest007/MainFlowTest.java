package cn.albenia.assistant.plugins.itest007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Debug;
import android.os.IBinder;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowActivityManagerNative;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.albenia.assistant.AppHost;
import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.AddSoftwareActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.LoginMainActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.MainActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.ReportDetailActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.TEMPTask;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.TestingSoftwareList;
import cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze.DataCollService;
import cn.albenia.assistant.plugins.itest007.com.xsj.phone.CPU;
import cn.albenia.assistant.plugins.itest007.com.xsj.probe.modified.collector.KGCpuInfo;
import cn.albenia.assistant.plugins.itest007.com.xsj.probe.modified.collector.KGCpuInfoMonitor;
import cn.albenia.assistant.plugins.itest007.com.xsj.probe.modified.collector.KGFPSInfoMonitor;
import cn.albenia.assistant.plugins.itest007.com.xsj.probe.modified.collector.KGMemoryInfo;
import cn.albenia.assistant.plugins.itest007.com.xsj.probe.modified.collector.KsgPerformanced;
import cn.albenia.assistant.plugins.itest007.com.xsj.utils.Programe;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;

@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.startStandIns(new File("stubs/update"));
        AppHost.registerServices();
        ItestDevice.reset();
        app = RuntimeEnvironment.getApplication();
        ItestDevice.setMemory(4096L << 20, 3072L << 20);
    }

    @After
    public void tearDown() {
        AppHost.stopStandIns();
    }

    private void saveTestingApps(String... packages) {
        app.getSharedPreferences("Settings", 0).edit()
                .putStringSet("PackageNames", new HashSet<String>(Arrays.asList(packages))).commit();
    }

    private MainActivity openMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(600);
        return main;
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String status(ISSQABoxServiceInterface box) throws Exception {
        String json = box.getServicePluginInfoByID("4");
        return json == null ? null : new org.json.JSONObject(json).optString("statue1");
    }

    private ISSQABoxServiceInterface bindBox() throws Exception {
        final ISSQABoxServiceInterface[] box = new ISSQABoxServiceInterface[1];
        Intent intent = new Intent("cn.albenia.assistant.host.pluginbox.BoxServer.remoteBoxService");
        intent.setPackage(app.getPackageName());
        app.bindService(intent, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                box[0] = ISSQABoxServiceInterface.Stub.asInterface(service);
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        AppHost.idle(50);
        return box[0];
    }

    @Test
    public void mainScreenShowsDeviceGaugesCountersAndInstalledAppsUnderTest() throws Exception {
        File thermal = new File(app.getFilesDir(), "thermal/thermal_zone0");
        thermal.mkdirs();
        FileWriter writer = new FileWriter(new File(thermal, "temp"));
        writer.write("45000\n");
        writer.close();
        TEMPTask.PATH = thermal.getParent() + "/thermal_zone";
        ItestDevice.login();
        ItestDevice.installApp("com.example.game", "Game");
        saveTestingApps("com.example.game", "com.example.removed");

        MainActivity main = openMain();
        assertTrue("logged in", !main.isFinishing());
        assertEquals(Build.MODEL, text(main, R.id.equipment_model));
        assertEquals("25", text(main, R.id.cpu_percent));
        assertEquals("1024M/4096M", text(main, R.id.neicun));
        assertEquals("45", text(main, R.id.temp_percent));
        assertEquals("已完成测试0次", text(main, R.id.test_competion_time));
        assertEquals("已上传0份", text(main, R.id.upload_report_time));
        GridView grid = (GridView) main.findViewById(R.id.test_procedure_list);
        assertEquals(2, grid.getAdapter().getCount()); // the installed app and "add"

        ItestDevice.setMemory(4096L << 20, 1024L << 20);
        AppHost.idle(700);
        assertEquals("75", text(main, R.id.cpu_percent));
        main.finish();
        TEMPTask.PATH = "/sys/class/thermal/thermal_zone";
    }

    @Test
    public void notLoggedInTheMainScreenOpensTheLoginPage() throws Exception {
        MainActivity main = openMain();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void addSoftwarePicksInstalledAppsForTheGridAndRemovesThem() throws Exception {
        ItestDevice.login();
        ItestDevice.installApp("com.example.a", "A");
        ItestDevice.installApp("com.example.b", "B");
        org.robolectric.android.controller.ActivityController<AddSoftwareActivity> controller =
                Robolectric.buildActivity(AddSoftwareActivity.class).setup();
        AddSoftwareActivity add = controller.get();
        GridView all = (GridView) add.findViewById(R.id.all_software);
        GridView added = (GridView) add.findViewById(R.id.has_add_software);
        assertEquals(2, all.getAdapter().getCount());
        all.getAdapter().getView(1, null, all).performClick(); // B
        all.getAdapter().getView(0, null, all).performClick(); // A
        assertEquals(2, added.getAdapter().getCount());
        added.getAdapter().getView(1, null, added).performClick(); // remove A again
        assertEquals(1, added.getAdapter().getCount());
        assertEquals(1, all.getAdapter().getCount());
        controller.pause(); // the choice is saved

        MainActivity main = openMain();
        GridView grid = (GridView) main.findViewById(R.id.test_procedure_list);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("B", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.procedure_name)).getText());
        assertEquals(new HashSet<String>(Arrays.asList("com.example.b")),
                app.getSharedPreferences("Settings", 0).getStringSet("PackageNames", null));
    }

    @Test
    public void atMostSevenAppsCanBeAdded() throws Exception {
        ItestDevice.login();
        for (int i = 0; i < 8; i++) {
            ItestDevice.installApp("com.example.app" + i, "App" + i);
        }
        AddSoftwareActivity add = Robolectric.buildActivity(AddSoftwareActivity.class).setup().get();
        GridView all = (GridView) add.findViewById(R.id.all_software);
        for (int i = 0; i < 8; i++) {
            all.getAdapter().getView(0, null, all).performClick();
        }
        assertEquals(7, TestingSoftwareList.getInstance().GetSoftwares().size());
        assertEquals("最多添加7个应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTappedAppIsLaunchedAndCollectedUntilStoppedThenItsReportOpens() throws Exception {
        ItestDevice.login();
        ItestDevice.installApp("com.example.game", "Game");
        for (String pkg : new String[]{"com.example.removed", "com.example.game"}) { // the first one is uninstalled
            Programe p = new Programe();
            p.setPackageName(pkg);
            p.setProcessName(pkg);
            TestingSoftwareList.getInstance().AddSoftware(p);
        }
        ItestDevice.setBattery(80, 3900, 310);
        PublicData.m_ddxxInformation.add("boss");
        MainActivity main = openMain();
        ISSQABoxServiceInterface box = bindBox();

        // the grid lists the installed apps only: its first cell is Game
        GridView grid = (GridView) main.findViewById(R.id.test_procedure_list);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("com.example.game", ((TextView) cell.findViewById(R.id.procedure_name)).getText());
        grid.performItemClick(cell, 0, 0);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.game", launched.getComponent().getPackageName());
        ItestDevice.launch("com.example.game");

        AppHost.idle(2600); // the root helper answers: the app has started
        ItestDevice.runServices();
        assertEquals("ACTIVE", status(box));
        assertEquals(View.VISIBLE, main.findViewById(R.id.finish_path).getVisibility());
        File report = null;
        for (int i = 0; i < 300 && (report = ItestDevice.newestReport()) == null; i++) {
            AppHost.idle(100);
        }
        assertNotNull("a report is written", report);
        assertTrue(report.getName().matches("\\d+-\\d{14}\\.log"));
        List<String> lines = Files.readAllLines(report.toPath());
        org.json.JSONObject base = new org.json.JSONObject(lines.get(0)).getJSONArray("uploaddata").getJSONObject(1).getJSONObject("baseinfo");
        assertEquals("com.example.game", base.getString("PackageName"));
        assertEquals("com.example.game", base.getString("AppName"));
        org.json.JSONObject sample = new org.json.JSONObject(lines.get(1)).getJSONArray("uploaddata").getJSONObject(1)
                .getJSONArray("datalist").getJSONObject(0);
        assertTrue("pss from the root helper", sample.getLong("AppUsePSS") > 0);
        assertTrue(sample.getLong("AppUseRSS") > 0);
        assertTrue(sample.getLong("LeftMem") > 0);
        assertEquals(0.8, sample.getDouble("BatteryPercent"), 0.001);
        assertEquals(31.0, sample.getDouble("BatteryTemperature"), 0.001);

        // the float window's flag button marks the next sample
        View floatButton = null;
        for (View v : ItestDevice.windowViews()) {
            if (v.findViewById(R.id.btnStopTest) != null) {
                floatButton = v.findViewById(R.id.btnStopTest);
            }
        }
        floatButton.performClick();
        View menu = null;
        for (View v : ItestDevice.windowViews()) {
            if (v.findViewById(R.id.FlagLinerLayout) != null) {
                menu = v;
            }
        }
        ((LinearLayout) menu.findViewById(R.id.FlagLinerLayout)).getChildAt(0).performClick();
        long grown = report.length();
        String flagged = null;
        for (int i = 0; i < 300 && flagged == null; i++) {
            AppHost.idle(100);
            for (String line : Files.readAllLines(report.toPath())) {
                if (line.contains("\"Flag\":\"boss\"")) {
                    flagged = line;
                }
            }
        }
        assertNotNull("the flag is in a sample", flagged);
        assertTrue("the report grows", report.length() > grown);

        // stop: collection ends, the counter goes up and the report opens
        main.findViewById(R.id.finish_path).performClick();
        AppHost.idle(100);
        ItestDevice.runServices();
        AppHost.idle(1000);
        assertEquals("NORMAL", status(box));
        assertEquals("已完成测试1次", text(main, R.id.test_competion_time));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ReportDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(report.getPath(), detail.getStringExtra("LogFilename"));
        long stopped = report.length();
        AppHost.idle(2500);
        assertEquals("no samples after the stop", stopped, report.length());

        ReportDetailActivity shown = Robolectric.buildActivity(ReportDetailActivity.class, detail).setup().get();
        assertEquals("com.example.game", text(shown, R.id.app_name));
        assertEquals("com.example.game", text(shown, R.id.packageName));
        assertNotNull(((android.widget.ImageView) shown.findViewById(R.id.app_logo)).getDrawable());
    }

    @Test
    public void withoutTheRootHelperTheAppStartIsPolledWithoutAFalseFailure() throws Exception {
        ItestDevice.login();
        ItestDevice.installApp("com.example.game", "Game");
        saveTestingApps("com.example.game");
        AppHost.rootHelper.stop();
        MainActivity main = openMain();
        GridView grid = (GridView) main.findViewById(R.id.test_procedure_list);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        AppHost.idle(1500);
        assertEquals("no failure while polling", null, ShadowToast.getTextOfLatestToast());

        // the launched app takes the foreground: this plugin goes to the background
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
        self.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(self));
        boolean started = false;
        for (int i = 0; i < 100 && !started; i++) {
            AppHost.idle(50);
            for (Intent intent : shadowOf(app).getAllStartedServices()) {
                started |= new ComponentName(app, DataCollService.class).equals(intent.getComponent());
            }
        }
        assertTrue("collection starts", started);
        ItestDevice.runServices(); // collects from the Android API alone
        AppHost.idle(1500);
        main.findViewById(R.id.finish_path).performClick();
        AppHost.idle(100);
        ItestDevice.runServices();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    private int fpsReaders() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            count += thread.getName().equals("socketRead") && thread.isAlive() ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theFpsReaderEndsWhenTheFpsHelperDisconnects() throws Exception {
        ItestDevice.installApp("com.example.game", "Game");
        Programe game = new Programe();
        game.setPackageName("com.example.game");
        game.setProcessName("com.example.game");
        PublicData.m_appInfo = game;
        PublicData.m_bGetFpsInfo = true;
        PublicData.m_nRate = 60000; // a sample a minute
        org.robolectric.android.controller.ServiceController<DataCollService> service =
                Robolectric.buildService(DataCollService.class).create().startCommand(0, 1);
        PublicData.m_bGetFpsInfo = false;
        java.net.Socket helper = null;
        for (int i = 0; i < 100 && helper == null; i++) {
            try {
                helper = new java.net.Socket("127.0.0.1", 7564);
            } catch (java.io.IOException e) {
                Thread.sleep(50);
            }
        }
        ItestDevice.waitFor(() -> fpsReaders() == 1);
        helper.close();
        ItestDevice.waitFor(() -> fpsReaders() == 0);
        service.destroy();
        ItestDevice.waitFor(() -> cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze.ServiceCommonData
                .getCollectDelayMillis() == 1000); // the collection has ended
    }

    @Test
    public void theCpuCollectorRegistersAgainForASecondTest() {
        KGCpuInfo.register();
        KGCpuInfo.unregister();
        KGCpuInfo.register(); // threw "Timer already cancelled"
        KGCpuInfo.unregister();
    }

    //this JVM's pid, and a phone process that takes no CPU
    private static int selfPid() throws Exception {
        return Integer.parseInt(new File("/proc/self").getCanonicalFile().getName());
    }

    private static Process idleProcess() throws Exception {
        return new ProcessBuilder("sh", "-c", "echo $$; exec sleep 60").start();
    }

    private static int pidOf(Process process) throws Exception {
        return Integer.parseInt(new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream())).readLine().trim());
    }

    //uses about ms of CPU time in this thread
    private static void burnCpu(long ms) {
        java.lang.management.ThreadMXBean bean = java.lang.management.ManagementFactory.getThreadMXBean();
        long end = bean.getCurrentThreadCpuTime() + ms * 1000000L;
        long deadline = System.currentTimeMillis() + 20000;
        double x = 0;
        while (bean.getCurrentThreadCpuTime() < end && System.currentTimeMillis() < deadline) {
            for (int i = 0; i < 100000; i++) {
                x += Math.sqrt(i);
            }
        }
        assertTrue(x > 0);
    }

    @Test
    public void withoutATemperatureSensorTheCpuTemperatureIsUnknown() {
        // this machine has no thermal_zone nor hwmon file: the collector must still answer a number
        Float.parseFloat(KGCpuInfo.getCpuTemperature());
    }

    @Test
    public void withoutItsNativeLibraryTheFpsMonitorAnswersItsFallback() {
        assertEquals(-100, KGFPSInfoMonitor.getFps());
        assertEquals(-1, KGFPSInfoMonitor.getFrames());
    }

    @Test
    public void theRootHelperReadersEndWhenTheHelperClosesItsConnections() throws Exception {
        AppHost.rootHelper.stop();
        java.net.ServerSocket helper = null;
        for (int i = 0; i < 100 && helper == null; i++) { // the stopped helper frees the port once its accept returns
            try {
                helper = new java.net.ServerSocket(3769, 50, java.net.InetAddress.getLoopbackAddress());
            } catch (java.net.BindException e) {
                Thread.sleep(50);
            }
        }
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        try {
            KsgPerformanced.startTop();
            helper.setSoTimeout(10000);
            helper.accept().close(); // the helper goes away: dumpsys connection
            helper.accept().close(); // and top connection
            boolean reading = true;
            for (int i = 0; i < 60 && reading; i++) {
                Thread.sleep(50);
                reading = false;
                for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                    for (StackTraceElement frame : before.contains(thread.getKey()) ? new StackTraceElement[0] : thread.getValue()) {
                        reading |= frame.getClassName().equals(KsgPerformanced.class.getName()) && frame.getMethodName().contains("readResult");
                    }
                }
            }
            assertTrue("a reader still loops on the closed connection", !reading);
        } finally {
            helper.close();
            KsgPerformanced.stoptop();
        }
    }

    @Test
    public void aProcessCpuUsageIsTakenOverItsOwnIntervalWhenPidsAlternate() throws Exception {
        Process other = idleProcess();
        try {
            int otherPid = pidOf(other);
            KGCpuInfoMonitor monitor = new KGCpuInfoMonitor();
            monitor.getProcessCpuUsage(selfPid());
            burnCpu(300);
            monitor.getProcessCpuUsage(otherPid);
            double usage = monitor.getProcessCpuUsage(selfPid());
            assertTrue("usage " + usage, usage > 0 && usage <= 1);
        } finally {
            other.destroy();
        }
    }

    @Test
    public void anotherPidsCpuPercentIsNotMixedWithTheOwnProcessTimer() throws Exception {
        ShadowProcess.setPid(selfPid()); // the app runs in this process
        Process other = idleProcess();
        KGCpuInfo.register();
        try {
            int otherPid = pidOf(other);
            KGCpuInfo.getProcessCPUPercent(otherPid);
            Thread.sleep(5500); // the timer refreshes the own process's usage every 5 s
            float usage = KGCpuInfo.getProcessCPUPercent(otherPid);
            assertTrue("usage " + usage, usage >= 0 && usage <= 1);
        } finally {
            KGCpuInfo.unregister();
            other.destroy();
        }
    }

    //the phone's activity manager service tells each process's memory figures
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        @Implementation
        protected static IActivityManager getService() {
            return (IActivityManager) java.lang.reflect.Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[]{IActivityManager.class}, (proxy, method, args) -> {
                        if (!method.getName().equals("getProcessMemoryInfo")) {
                            return method.invoke(ShadowActivityManagerNative.getDefault(), args);
                        }
                        int[] pids = (int[]) args[0];
                        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
                        for (int i = 0; i < pids.length; i++) {
                            infos[i] = new Debug.MemoryInfo();
                            infos[i].dalvikPss = pids[i] * 2;
                            infos[i].dalvikPrivateDirty = pids[i];
                        }
                        return infos;
                    });
        }
    }

    @Test
    @Config(shadows = ShadowProcessMemory.class)
    public void theUssIsThatOfTheProcessAsked() {
        KGMemoryInfo.register(app);
        assertEquals(2000, KGMemoryInfo.getUseMemPSS(1000));
        assertEquals(2000, KGMemoryInfo.getUseMemUSS(2000));
    }

    @Test
    public void perCoreRatesAreUserTimeOverTheCoreTime() throws Exception {
        CPU cpu = new CPU();
        burnCpu(300);
        String info = cpu.getCpuInfo();
        float busiest = 0;
        for (String line : info.split("\r\n")) {
            if (line.matches("cpu\\d+:.*")) {
                busiest = Math.max(busiest, Float.parseFloat(line.substring(line.indexOf(':') + 1)));
            }
        }
        assertTrue(info, busiest > 0 && busiest <= 100);
    }
}
