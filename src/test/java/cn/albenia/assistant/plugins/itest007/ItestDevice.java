package cn.albenia.assistant.plugins.itest007;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.albenia.assistant.AppHost;
import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.LoginActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.MainActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.AllSoftwareList;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.TestingSoftwareList;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.User_message;
import cn.albenia.assistant.plugins.itest007.com.xsj.probe.modified.collector.KsgPerformanced;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;
import cn.albenia.assistant.plugins.itest007.perf.SMainActivity;

/**
 * What the phone does for the performance-test plugin under Robolectric: installed and running
 * apps, memory and battery, startService/stopService.
 */
public class ItestDevice {

    //runs the main looper until done, at most 20 s
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            AppHost.idle(50);
        }
        org.junit.Assert.assertTrue(done.call());
    }
    private static final Map<ComponentName, ServiceController<? extends Service>> services =
            new HashMap<ComponentName, ServiceController<? extends Service>>();
    private static final List<Process> apps = new ArrayList<Process>();

    //the plugin's statics outlive a test: start each one from a fresh device
    public static void reset() {
        PublicData.m_bRunTest = false;
        PublicData.isUsingKsp = false;
        PublicData.m_appInfo = null;
        PublicData.current_report_filepath = null;
        MainActivity.m_mainActivity = null;
        SMainActivity.m_mainActivity = null;
        PublicData.m_ddxxInformation.clear();
        TestingSoftwareList.getInstance().GetSoftwares().clear();
        AllSoftwareList.getInstance().GetSoftwares().clear();
        User_message.clear_message();
        KsgPerformanced.stoptop();
        services.clear();
        for (Process app : apps) {
            app.destroy();
        }
        apps.clear();
        PublicData.LoadSettings(RuntimeEnvironment.getApplication()); // the defaults of a fresh install
        setBattery(100, 4200, 250); // a phone always tells its battery
    }

    public static void installApp(String packageName, String label) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.2.3";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.processName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = 10000 + Math.abs(packageName.hashCode() % 1000);
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    //the phone runs an app in a process of its own, named by its package
    public static void launch(String packageName) throws Exception {
        apps.add(new ProcessBuilder("bash", "-c", "exec -a " + packageName + " sleep 300").start());
    }

    public static void setMemory(long total, long avail) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = avail;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(info);
    }

    public static void setBattery(int level, int voltage, int temperature) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_VOLTAGE, voltage);
        battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
    }

    //what Android does on startService and stopService
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            ServiceController<? extends Service> controller = services.get(intent.getComponent());
            if (controller == null) {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                controller = Robolectric.buildService(cls, intent).create();
                services.put(intent.getComponent(), controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent());
            if (controller != null) {
                controller.destroy();
            }
        }
    }

    //signs in through the plugin's own login screen and the sign-in stand-in
    public static void login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("tester@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_btn).performClick();
        for (int i = 0; i < 600 && !login.isFinishing(); i++) {
            AppHost.idle(50);
        }
    }

    //the views in floating windows
    public static List<View> windowViews() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    //a report file as the collector writes it: the baseinfo line, then a datalist line a sample
    public static File writeReport(String name, String packageName, String... times) throws Exception {
        File file = new File(PublicData.m_strSampleFilePath, name);
        FileWriter writer = new FileWriter(file);
        writer.write("{\"uploaddata\":[{\"UID\":0,\"UserID\":\"1\"},{\"baseinfo\":{\"PackageName\":\"" + packageName
                + "\",\"Version\":\"1.2.3\",\"AppName\":\"Game\",\"CpuThreadCnt\":2}}]}\n");
        for (String time : times) {
            writer.write("{\"uploaddata\":[{\"UID\":0,\"UserID\":\"1\"},{\"datalist\":[{\"Time\":\"" + time
                    + "\",\"AppUsePSS\":1000,\"CpuPercent\":0.5,\"Flag\":\"\"}]}]}\n");
        }
        writer.close();
        return file;
    }

    //the newest report of the sample folder
    public static File newestReport() {
        File newest = null;
        File[] files = new File(PublicData.m_strSampleFilePath).listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().endsWith(".log") && (newest == null || f.getName().compareTo(newest.getName()) > 0)) {
                newest = f;
            }
        }
        return newest;
    }
}
