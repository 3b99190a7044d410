package cn.albenia.assistant.plugins.itest007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.albenia.assistant.AppHost;
import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.AddSoftwareActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.LoginMainActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.MainActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.ReportDetailActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.TEMPTask;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.TestingSoftwareList;
import cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze.DataCollService;
import cn.albenia.assistant.plugins.itest007.com.xsj.probe.modified.collector.KGCpuInfo;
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

    @Test
    public void theCpuCollectorRegistersAgainForASecondTest() {
        KGCpuInfo.register();
        KGCpuInfo.unregister();
        KGCpuInfo.register(); // threw "Timer already cancelled"
        KGCpuInfo.unregister();
    }
}
