package cn.albenia.assistant.plugins.kglogd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;

import cn.albenia.assistant.AppHost;
import cn.albenia.assistant.plugins.kglogd.logServer.Kglogd;
import cn.albenia.assistant.plugins.kglogd.logServer.Logfilter;
import cn.albenia.assistant.plugins.kglogd.server.KglogdStatusServer;
import cn.albenia.assistant.stubs.KglogdDaemon;

@RunWith(RobolectricTestRunner.class)
public class KglogdTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File source;
    private KglogdDaemon daemon;

    @Before
    public void setUp() throws Exception {
        AppHost.registerServices();
        source = File.createTempFile("kglogd", ".txt");
        daemon = new KglogdDaemon(source);
        daemon.start();
    }

    @After
    public void tearDown() {
        Kglogd.GetInstance().disconnectSocket();
        Logfilter.GetInstance().setLogApp(null);
        daemon.stop();
    }

    @Test
    public void captureKeepsOnlyTheSelectedAppsLines() throws Exception {
        //the selected app's process, named after its package as on the device
        Process notepad = new ProcessBuilder("bash", "-c", "exec -a com.demo.notepad sleep 30").start();
        try {
            App selected = new App();
            selected.packageName = "com.demo.notepad";
            Logfilter.GetInstance().setLogApp(selected);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView open = (TextView) activity.findViewById(R.id.open_btn);
            open.performClick();
            File logcat = new File(Environment.getExternalStorageDirectory(), "logcat.txt");
            for (int i = 0; i < 50 && !read(logcat).contains("tick"); i++) {
                FileWriter log = new FileWriter(source, true);
                log.write("I/Notepad( " + notepad.pid() + "): tick " + i + "\nI/Other(    1): noise\n");
                log.close();
                AppHost.idle(200);
            }
            assertTrue(read(logcat).startsWith("I/Notepad( " + notepad.pid() + "): tick 0\r\n"));
            assertFalse(read(logcat).contains("noise"));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.logcat_location_layout).getVisibility());
            assertTrue(shadowOf(app).getAllStartedServices().toString().contains(KglogdStatusServer.class.getSimpleName()));
            assertTrue(status(activity).contains("\"statue1\":\"ACTIVE\""));

            open.performClick();
            AppHost.idle(200);
            assertEquals(activity.getString(R.string.kglogd_open), open.getText().toString());
            assertEquals(KglogdStatusServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            assertTrue(status(activity).contains("\"statue1\":\"NORMAL\""));
            assertFalse(Kglogd.GetInstance().isSocketConnected());
        } finally {
            notepad.destroy();
        }
    }

    @Test
    public void withoutTheDaemonTheErrorShows() throws Exception {
        daemon.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.open_btn).performClick();
        AppHost.idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
        assertEquals(activity.getString(R.string.kglogd_open), ((TextView) activity.findViewById(R.id.open_btn)).getText().toString());
    }

    @Test
    public void selectedAppNamesTheLog() throws Exception {
        install("com.demo.notepad", "Notepad", 0);
        install("com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView logType = (TextView) main.get().findViewById(R.id.kg_log_typy);
        assertEquals(app.getString(R.string.kglogd_all_log), logType.getText().toString());

        main.get().findViewById(R.id.kg_modify).performClick();
        kgSeclctAppActivity select = Robolectric.buildActivity(kgSeclctAppActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        AppHost.idle(500);
        RecyclerView apps = (RecyclerView) select.findViewById(R.id.app_recycler_view);
        assertEquals(4, ((GridLayoutManager) apps.getLayoutManager()).getSpanCount());
        assertEquals(1, apps.getAdapter().getItemCount());
        select.findViewById(R.id.kg_hid_sys_app_lay).performClick();
        assertEquals(2, apps.getAdapter().getItemCount());

        View window = select.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        ((View) find(apps, "Notepad").getParent()).performClick();
        find(window, app.getString(R.string.kglogd_sure)).performClick();
        assertTrue(select.isFinishing());
        main.pause().resume();
        assertEquals("Notepad", logType.getText().toString());
    }

    @Test
    public void sharesTheLogOnlyWhenStopped() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.open_btn).performClick();
        AppHost.idle(500);
        activity.findViewById(R.id.share).performClick();
        assertEquals(app.getString(R.string.kglogd_alert_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        activity.findViewById(R.id.open_btn).performClick();
        activity.findViewById(R.id.share).performClick();
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "logcat.txt")),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tutorialShowsUntilKnowed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tutorial_btn).performClick();
        shadowOf(activity.getMainLooper()).idle();
        View knowed = activity.findViewById(R.id.knowed_btn);
        assertNotNull(knowed);
        knowed.performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.knowed_btn));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static String status(MainActivity activity) throws Exception {
        ISSQABoxServiceInterface box = ReflectionHelpers.getField(activity, "iBoxService");
        return box.getServicePluginInfoByID(PluginDef.PLGUIN_ID);
    }

    private static View find(View root, String text) {
        ArrayList<View> views = new ArrayList<View>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.get(0);
    }

    //an installed app with a launcher Activity
    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.processName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".MainActivity";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }
}
