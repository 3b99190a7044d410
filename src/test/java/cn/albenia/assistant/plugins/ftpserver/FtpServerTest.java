package cn.albenia.assistant.plugins.ftpserver;

import static cn.albenia.assistant.plugins.httpserver.HttpServerTest.boxStatus;
import static cn.albenia.assistant.plugins.httpserver.HttpServerTest.shareSettingsAndPanels;
import static cn.albenia.assistant.plugins.httpserver.HttpServerTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Environment;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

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

import java.io.File;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.albenia.assistant.AppHost;
import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.ftpserver.fragment.MoreOptFragment;
import cn.albenia.assistant.plugins.ftpserver.fragment.UnAccessAbleFragment;
import cn.albenia.assistant.plugins.ftpserver.server.FTPStatusService;
import cn.albenia.assistant.plugins.ftpserver.server.MyFtpServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FtpServerTest.ShadowMobclickAgent.class)
public class FtpServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    //records the Umeng events instead of sending them
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        static List<String> events = new ArrayList<String>();

        @Implementation
        protected static void onEvent(Context context, String id) {
            events.add(id);
        }

        @Implementation
        protected static void onEventValue(Context context, String id, Map<String, String> map, int value) {
            events.add(id);
        }

        @Implementation
        protected static void onResume(Context context) {
        }

        @Implementation
        protected static void onPause(Context context) {
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHost.registerServices();
        ShadowMobclickAgent.events.clear();
    }

    @After
    public void tearDown() {
        MyFtpServer.GetInstance().stop();
    }

    private FtpServerMainActivity open() throws Exception {
        FtpServerMainActivity activity = Robolectric.buildActivity(FtpServerMainActivity.class).setup().get();
        AppHost.idle(0);
        return activity;
    }

    private static String text(FtpServerMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    //the listening socket closes when the listener's selector lets it go, just after stop() returns
    private static void assertClosed() throws Exception {
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", 2222).close();
            } catch (ConnectException expected) {
                return;
            }
            Thread.sleep(20);
        }
        fail("FTP server still listening");
    }

    @Test
    public void openButtonStartsAndStopsTheFtpServerOnlyWithWlan() throws Exception {
        FtpServerMainActivity activity = open();
        assertFalse(activity.findViewById(R.id.open_btn).isEnabled());
        assertEquals(app.getString(R.string.ftpserver_no_wlan_btn), text(activity, R.id.open_btn));

        AppHost.wifi("127.0.0.1");
        AppHost.idle(0);
        activity.findViewById(R.id.open_btn).performClick();
        assertEquals("ftp://127.0.0.1:2222", text(activity, R.id.wlan_address));
        assertEquals(app.getString(R.string.ftpserver_stop_btn), text(activity, R.id.open_btn));
        new Socket("127.0.0.1", 2222).close();
        assertEquals("ACTIVE", boxStatus(PluginDef.PLGUIN_ID));
        FTPStatusService service = Robolectric.buildService(FTPStatusService.class, started(FTPStatusService.class)).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("ftp://127.0.0.1:2222", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        activity.findViewById(R.id.open_btn).performClick();
        assertEquals(app.getString(R.string.ftpserver_start_btn), text(activity, R.id.open_btn));
        assertEquals("NORMAL", boxStatus(PluginDef.PLGUIN_ID));
        assertClosed();
        assertEquals(Arrays.asList("FTPServer_click", "FTPServer_on", "FTPServer_off", "FTPServer_duration"), ShadowMobclickAgent.events);
    }

    @Test
    public void portInUseLeavesTheServerOffAndARunningOneStoppable() throws Exception {
        AppHost.wifi("127.0.0.1");
        FtpServerMainActivity activity = open();
        ServerSocket taken = new ServerSocket(2222);
        try {
            activity.findViewById(R.id.open_btn).performClick();
            assertEquals(app.getString(R.string.ftpserver_start_btn), text(activity, R.id.open_btn));
        } finally {
            taken.close();
        }
        assertTrue(MyFtpServer.GetInstance().start(app));
        assertFalse(MyFtpServer.GetInstance().start(app));
        MyFtpServer.GetInstance().stop();
        assertClosed();
    }

    @Test
    public void anonymousClientListsDownloadsAndUploads() throws Exception {
        File home = Environment.getExternalStorageDirectory();
        Files.write(new File(home, "hello.txt").toPath(), "hello ftp".getBytes("UTF-8"));
        assertTrue(MyFtpServer.GetInstance().start(app));

        String list = new String(new URL("ftp://127.0.0.1:2222/").openStream().readAllBytes(), "UTF-8");
        assertTrue(list, list.contains("hello.txt"));
        assertEquals("hello ftp", new String(new URL("ftp://127.0.0.1:2222/hello.txt").openStream().readAllBytes(), "UTF-8"));

        OutputStream upload = new URL("ftp://127.0.0.1:2222/up.txt").openConnection().getOutputStream();
        upload.write("from the PC".getBytes("UTF-8"));
        upload.close();
        assertEquals("from the PC", new String(Files.readAllBytes(new File(home, "up.txt").toPath()), "UTF-8"));
    }

    @Test
    public void shareWifiSettingsAndHelpPanels() throws Exception {
        AppHost.wifi("127.0.0.1");
        FtpServerMainActivity activity = open();
        activity.findViewById(R.id.open_btn).performClick();
        shareSettingsAndPanels(activity, R.id.wifi_status_layout, "ftp://127.0.0.1:2222", MoreOptFragment.class, UnAccessAbleFragment.class);
    }
}
