package cn.albenia.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.albenia.assistant.host.pluginbox.HTTP.NetwrokTools;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.LoginActivity;
import cn.albenia.assistant.plugins.unitytest.TaskManager.UploadTask;
import cn.albenia.assistant.plugins.unitytest.Tool.CreateProjectRequest;
import cn.albenia.assistant.plugins.unitytest.Tool.ToolProjectRequest;
import cn.albenia.assistant.plugins.unitytest.Tool.UploadProjectIconRequest;
import cn.albenia.assistant.plugins.unitytest.cline.ClientManager;
import cn.albenia.assistant.stubs.PlatformServer;
import cn.albenia.assistant.stubs.SignInServer;
import cn.albenia.assistant.stubs.UpdateServer;

/**
 * What the device and the outside world do for the app under Robolectric:
 * the stand-in servers, bindService, and reading the screen.
 */
public class AppHost {
    public static UpdateServer updateServer;
    public static SignInServer signInServer;
    public static PlatformServer platformServer;

    //start the stand-ins on 127.0.0.1 and point the app's settings at them
    public static void startStandIns(File updateDir) throws Exception {
        updateServer = new UpdateServer(updateDir);
        NetwrokTools.UPDATE_SERVICE = updateServer.start(0);
        signInServer = new SignInServer();
        LoginActivity.LOGIN_SERVICE = signInServer.start(0);
        platformServer = new PlatformServer();
        String platform = platformServer.start(0);
        ToolProjectRequest.url = platform + "/api/projects";
        CreateProjectRequest.url = platform + "/api/project/project";
        UploadProjectIconRequest.url = platform + "/api/project/logo/%s";
        UploadTask.REPORT_URL = platform + "/api/createreport/project/";
        ClientManager.ENDPOINT = new File("target/ks3").getAbsolutePath();
    }

    public static void stopStandIns() {
        updateServer.stop();
        signInServer.stop();
        platformServer.stop();
    }

    //what Android does on bindService: create each declared service and hand out its binder
    public static void registerServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo[] services = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services) {
            ComponentName name = new ComponentName(app.getPackageName(), info.name);
            Intent intent = new Intent().setComponent(name);
            @SuppressWarnings("unchecked")
            Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(info.name), intent).create().get();
            IBinder binder = service.onBind(intent);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
                //Robolectric keeps one such binder: key each service's own intents (component, and its actions)
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
                for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(name)) {
                    for (int i = 0; i < filter.countActions(); i++) {
                        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(filter.getAction(i)).setComponent(name), name, binder);
                    }
                }
            }
        }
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

    //run the main looper while background threads post to it
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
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
