package cn.albenia.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.albenia.assistant.host.pluginbox.HTTP.NetwrokTools;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.LoginActivity;
import cn.albenia.assistant.plugins.weak_network.data.PublicURL;
import cn.albenia.assistant.stubs.OpenVpnApp;
import cn.albenia.assistant.stubs.ShapingServer;
import cn.albenia.assistant.stubs.SignInServer;
import cn.albenia.assistant.stubs.UpdateServer;

/**
 * What the device and the outside world do for the app under Robolectric:
 * the stand-in servers, bindService, and reading the screen.
 */
public class AppHost {
    public static UpdateServer updateServer;
    public static SignInServer signInServer;
    public static ShapingServer shapingServer;
    public static Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();

    //start the stand-ins on 127.0.0.1 and point the app's settings at them
    public static void startStandIns(File updateDir) throws Exception {
        updateServer = new UpdateServer(updateDir);
        NetwrokTools.UPDATE_SERVICE = updateServer.start(0);
        signInServer = new SignInServer();
        LoginActivity.LOGIN_SERVICE = signInServer.start(0);
        shapingServer = new ShapingServer();
        PublicURL.CloseNet = PublicURL.ReNet = shapingServer.start(0) + "/weaknet_tcp_rst";
        PublicURL.ShapePort = PublicURL.CleanRulesPort = shapingServer.url().replaceAll(".*:", "");
        PublicURL.UpdataUrl("127.0.0.1");
        cn.albenia.assistant.plugins.weak_network.MainActivity.OPENVPN_DOWN_URL = updateServer.url() + "/tools/openvpn_new.apk";
    }

    public static void stopStandIns() {
        updateServer.stop();
        signInServer.stop();
        shapingServer.stop();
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
            IBinder binder = service.onBind(intent);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
                //that one is only the default: each service's binder also for the intents naming it, by class or action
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
