package cn.albenia.assistant;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import com.example.screen.ScreenDevice;

/**
 * Starts the app under Robolectric the way Android would:
 * mvn -q test -Dtest=Start [-Dactivity=<Activity class>] [-Dupdate=<folder served by the update stand-in>]
 *   [-Dpictures=<folder whose pictures the device's MediaStore lists>]
 * Prints the visible texts of the window and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost.startStandIns(new File(System.getProperty("update", "stubs/update")));
        AppHost.registerServices();
        ScreenDevice.mediaStore(System.getProperty("pictures") == null ? null : new File(System.getProperty("pictures")));
        String name = System.getProperty("activity", "cn.albenia.assistant.host.pluginbox.MainActivity");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls, new Intent()).setup().get();
        AppHost.idle(2000);
        System.out.println("== " + name);
        for (String text : AppHost.texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
        AppHost.screenshot(activity, new File("target/screen.png"));
        AppHost.stopStandIns();
    }
}
