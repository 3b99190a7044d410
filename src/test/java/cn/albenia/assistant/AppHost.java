package cn.albenia.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.albenia.assistant.host.pluginbox.HTTP.NetwrokTools;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.LoginActivity;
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
        rootHelper = new RootHelper();
        rootHelper.start(3769);
        perfServer = new PerfServer();
        lanPerfServer = new PerfServer();
        projectServer = new ProjectServer();
        PublicData.WWW_SERVER = perfServer.start(0).substring("http://".length());
        PublicData.LAN_SERVER = lanPerfServer.start(0).substring("http://".length());
        PublicData.OnChangeUploadURL();
        ProjectRequest.url = projectServer.start(0) + "/api/projects";
    }

    public static void stopStandIns() {
        updateServer.stop();
        signInServer.stop();
        rootHelper.stop();
        perfServer.stop();
        lanPerfServer.stop();
        projectServer.stop();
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
            if (binder instanceof ISSQABoxServiceInterface.Stub) { // bound through its action by every plugin
                shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
            } else if (binder != null) { // Robolectric keeps one default binder: the others go by their intent
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
            }
        }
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
