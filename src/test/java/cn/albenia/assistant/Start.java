package cn.albenia.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import com.example.screen.ScreenDevice;

/**
 * Starts the app under Robolectric the way Android would:
 * mvn -q test -Dtest=Start [-Dactivity=<Activity class>] [-Dupdate=<folder served by the update stand-in>] [-Dwifi=<IP of a joined Wi-Fi>]
 * [-Dopenvpn=none: the OpenVPN app stand-in not installed] [-Dpictures=<folder whose pictures the device's MediaStore lists>]
 * Prints the visible texts of the window (and of a dialog it shows) and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost.startStandIns(new File(System.getProperty("update", "stubs/update")));
        AppHost.registerServices();
        if (System.getProperty("wifi") != null) {
            AppHost.wifi(System.getProperty("wifi"));
        }
        if (!"none".equals(System.getProperty("openvpn"))) {
            AppHost.installOpenVpn(true);
        } else {
            AppHost.noOpenVpn();
        }
        ScreenDevice.mediaStore(System.getProperty("pictures") == null ? null : new File(System.getProperty("pictures")));
        String name = System.getProperty("activity", "cn.albenia.assistant.host.pluginbox.MainActivity");
        Intent intent = new Intent();
        ActivityController<? extends Activity> controller;
        boolean next;
        //an Activity that finishes into another one hands over to it, as Android shows it
        do {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            controller = Robolectric.buildActivity(cls, intent).setup();
            AppHost.idle(2000);
            Intent started = shadowOf(controller.get()).getNextStartedActivity();
            next = controller.get().isFinishing() && started != null && started.getComponent() != null;
            if (next) {
                controller.pause().stop().destroy();
                name = started.getComponent().getClassName();
                intent = started;
            }
        } while (next);
        Activity activity = controller.get();
        System.out.println("== " + name);
        for (String text : AppHost.texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            for (String text : AppHost.texts(dialog.getWindow().getDecorView())) {
                System.out.println(text);
            }
        }
        AppHost.screenshot(activity, new File("target/screen.png"));
        AppHost.stopStandIns();
    }
}
