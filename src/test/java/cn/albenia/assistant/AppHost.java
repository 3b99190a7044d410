package cn.albenia.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.albenia.assistant.host.pluginbox.HTTP.NetwrokTools;
import cn.albenia.assistant.plugins.gmCommand.data.GameHandler;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.LoginActivity;
import cn.albenia.assistant.remoteServer.BoxServer.ISSQABoxServiceInterfaceImpl;
import cn.albenia.assistant.stubs.GmServer;
import cn.albenia.assistant.stubs.KglogdDaemon;
import cn.albenia.assistant.plugins.weak_network.data.PublicURL;
import cn.albenia.assistant.stubs.OpenVpnApp;
import cn.albenia.assistant.stubs.ShapingServer;
import cn.albenia.assistant.plugins.unitytest.TaskManager.UploadTask;
import cn.albenia.assistant.plugins.unitytest.Tool.CreateProjectRequest;
import cn.albenia.assistant.plugins.unitytest.Tool.ToolProjectRequest;
import cn.albenia.assistant.plugins.unitytest.Tool.UploadProjectIconRequest;
import cn.albenia.assistant.plugins.unitytest.cline.ClientManager;
import cn.albenia.assistant.stubs.PlatformServer;
import cn.albenia.assistant.plugins.itest007.com.xsj.http.ProjectRequest;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;
import cn.albenia.assistant.stubs.PerfServer;
import cn.albenia.assistant.stubs.ProjectServer;
import cn.albenia.assistant.stubs.RootHelper;
import cn.albenia.assistant.stubs.SignInServer;
import cn.albenia.assistant.stubs.UpdateServer;

/**
 * What the device and the outside world do for the app under Robolectric:
 * the stand-in servers, bindService, and reading the screen.
 */
public class AppHost {
    public static UpdateServer updateServer;
    public static SignInServer signInServer;
    //the box service's binder, as the plugins get it
    public static ISSQABoxServiceInterfaceImpl box;
    public static GmServer gmServer;
    public static KglogdDaemon kglogdDaemon;
    public static ShapingServer shapingServer;
    public static Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    public static PlatformServer platformServer;
    public static RootHelper rootHelper;
    public static PerfServer perfServer;
    public static PerfServer lanPerfServer;
    public static ProjectServer projectServer;

    //start the stand-ins on 127.0.0.1 and point the app's settings at them
    public static void startStandIns(File updateDir) throws Exception {
        updateServer = new UpdateServer(updateDir);
        NetwrokTools.UPDATE_SERVICE = updateServer.start(0);
        signInServer = new SignInServer();
        LoginActivity.LOGIN_SERVICE = signInServer.start(0);
        gmServer = new GmServer(new String(java.nio.file.Files.readAllBytes(new File("stubs/gm/games.json").toPath()), "UTF-8"));
        GameHandler.GM_SERVICE = gmServer.start(0);
        kglogdDaemon = new KglogdDaemon(new File("stubs/kglogd/log.txt"));
        kglogdDaemon.start();
        shapingServer = new ShapingServer();
        PublicURL.CloseNet = PublicURL.ReNet = shapingServer.start(0) + "/weaknet_tcp_rst";
        PublicURL.ShapePort = PublicURL.CleanRulesPort = shapingServer.url().replaceAll(".*:", "");
        PublicURL.UpdataUrl("127.0.0.1");
        cn.albenia.assistant.plugins.weak_network.MainActivity.OPENVPN_DOWN_URL = updateServer.url() + "/tools/openvpn_new.apk";
        platformServer = new PlatformServer();
        String platform = platformServer.start(0);
        ToolProjectRequest.url = platform + "/api/projects";
        CreateProjectRequest.url = platform + "/api/project/project";
        UploadProjectIconRequest.url = platform + "/api/project/logo/%s";
        UploadTask.REPORT_URL = platform + "/api/createreport/project/";
        ClientManager.ENDPOINT = new File("target/ks3").getAbsolutePath();
        rootHelper = new RootHelper();
        rootHelper.start(3769);
        perfServer = new PerfServer();
        lanPerfServer = new PerfServer();
        projectServer = new ProjectServer();
        PublicData.WWW_SERVER = perfServer.start(0).substring("http://".length());
        PublicData.LAN_SERVER = lanPerfServer.start(0).substring("http://".length());
        PublicData.OnChangeUploadURL();
        ProjectRequest.url = projectServer.start(0) + "/api/projects";
        setMemoryInfo();
    }

    //Robolectric's MemoryInfo is 0 unless set: this machine's available memory, low-memory threshold 1/20 of all
    public static void setMemoryInfo() throws Exception {
        long[] kb = new long[2];
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            String[] f = line.split("\\s+");
            if (f[0].equals("MemTotal:") || f[0].equals("MemAvailable:")) {
                kb[f[0].equals("MemTotal:") ? 0 : 1] = Long.parseLong(f[1]);
            }
        }
        setMemoryInfo(kb[1] * 1024, kb[0] * 1024 / 20);
    }

    public static void setMemoryInfo(long availMem, long threshold) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = availMem;
        info.threshold = threshold;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    public static void stopStandIns() {
        updateServer.stop();
        signInServer.stop();
        gmServer.stop();
        kglogdDaemon.stop();
        shapingServer.stop();
        platformServer.stop();
        rootHelper.stop();
        perfServer.stop();
        lanPerfServer.stop();
        projectServer.stop();
    }

    //what Android does on bindService: create each declared service and hand out its binder
    public static void registerServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on Android
        ServiceInfo[] services = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services) {
            ComponentName name = new ComponentName(app.getPackageName(), info.name);
            Intent intent = new Intent().setComponent(name);
            @SuppressWarnings("unchecked")
            Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(info.name), intent).create().get();
            AppHost.services.put(service.getClass(), service);
            IBinder binder;
            try {
                binder = service.onBind(intent);
            } catch (UnsupportedOperationException e) {
                continue; //a service that is only started, never bound
            }
            if (binder instanceof ISSQABoxServiceInterfaceImpl) {
                box = (ISSQABoxServiceInterfaceImpl) binder;
                //Robolectric keeps one default binder: the box's, bound by every plugin
                shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
            }
            if (binder != null) {
                //each service's binder for the intents naming it, by class or action
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
                for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(name)) {
                    for (int i = 0; i < filter.countActions(); i++) {
                        Intent byAction = new Intent(filter.getAction(i)).setComponent(name);
                        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(byAction, name, binder);
                    }
                }
            }
        }
    }

    //joins a Wi-Fi with this IP (null: Wi-Fi lost) and sends the sticky broadcast Android sends
    public static void wifi(String ip) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(ip == null ? NetworkInfo.DetailedState.DISCONNECTED : NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, ip == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ip == null ? null : info);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        if (ip != null) {
            shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(ip));
            shadowOf(wifiInfo).setSSID("plugin-box");
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    //without the OpenVPN for Android app its API can't be bound, as on a device
    public static void noOpenVpn() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("de.blinkt.openvpn.api.IOpenVPNAPIService");
    }

    //the OpenVPN for Android app (stand-in) installed, its API service bound by action and package
    public static OpenVpnApp installOpenVpn(boolean allowed) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = OpenVpnApp.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        OpenVpnApp vpn = new OpenVpnApp("127.0.0.2"); // tunnel ip: the plugin finds its shaping server at <a.b.c>.1
        if (allowed) {
            vpn.allow(app.getPackageName());
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("de.blinkt.openvpn.api.IOpenVPNAPIService").setPackage(OpenVpnApp.PACKAGE),
                new ComponentName(OpenVpnApp.PACKAGE, OpenVpnApp.PACKAGE + ".api.ExternalOpenVPNService"), vpn);
        return vpn;
    }

    //an app installed on the device, with a launcher activity
    public static void installApp(String packageName, String label, String versionName) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        shadowOf(pm).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        ComponentName launcher = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
    }

    //run the main looper (its clock going with the real one) while background threads post to it
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    //draws the window to a PNG (needs the native graphics mode)
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream os = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
    }
}
