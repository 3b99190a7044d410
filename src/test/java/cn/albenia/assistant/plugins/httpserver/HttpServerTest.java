package cn.albenia.assistant.plugins.httpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.example.screen.ScreenDevice;

import cn.albenia.assistant.AppHost;
import cn.albenia.assistant.plugins.httpserver.data.MyConfig;
import cn.albenia.assistant.plugins.httpserver.fragment.MoreOptFragment;
import cn.albenia.assistant.plugins.httpserver.fragment.UnAccessAbleFragment;
import cn.albenia.assistant.plugins.httpserver.service.FileTransferStatusServer;
import cn.albenia.assistant.remoteServer.BoxServer.BoxService;

import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HttpServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.registerServices();
    }

    @After
    public void tearDown() {
        MyConfig config = MyConfig.GetInstance();
        if (config.simpleServer != null) {
            config.simpleServer.stop();
        }
        config.simpleServer = null;
        config.IsFileTransferServerOpen = false;
    }

    //the status a plugin last reported to the box service
    public static String boxStatus(String pluginId) throws Exception {
        final IBinder[] binder = new IBinder[1];
        Application app = RuntimeEnvironment.getApplication();
        app.bindService(new Intent().setComponent(new ComponentName(app, BoxService.class)), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        AppHost.idle(0);
        String json = ISSQABoxServiceInterface.Stub.asInterface(binder[0]).getServicePluginInfoByID(pluginId);
        return new JSONObject(json).optString("statue1", "NORMAL");
    }

    //the last intent that started this service (bindService intents are listed too)
    public static Intent started(Class<?> service) {
        Intent found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                found = intent;
            }
        }
        return found;
    }

    private MainActivity open() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(0);
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static HttpURLConnection get(String path) throws IOException {
        return (HttpURLConnection) new URL("http://127.0.0.1:8088" + path).openConnection();
    }

    private static byte[] body(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return in.readAllBytes();
    }

    private static JSONObject json(String path) throws Exception {
        return new JSONObject(new String(body(get(path)), "UTF-8"));
    }

    @Test
    public void openButtonStartsAndStopsTheServer() throws Exception {
        AppHost.wifi("127.0.0.1");
        MainActivity activity = open();
        activity.findViewById(R.id.open_btn).performClick();
        assertEquals("http://127.0.0.1:8088", text(activity, R.id.wlan_address));
        assertEquals(app.getString(R.string.file_transfer_stop_btn), text(activity, R.id.open_btn));
        assertEquals(200, get("/").getResponseCode());
        assertEquals("ACTIVE", boxStatus(PluginDef.PLGUIN_ID));
        Intent notice = started(FileTransferStatusServer.class);
        FileTransferStatusServer service = Robolectric.buildService(FileTransferStatusServer.class, notice).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("http://127.0.0.1:8088", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        activity.findViewById(R.id.open_btn).performClick();
        assertEquals(app.getString(R.string.file_transfer_start_btn), text(activity, R.id.open_btn));
        assertEquals("NORMAL", boxStatus(PluginDef.PLGUIN_ID));
        assertEquals(FileTransferStatusServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        try {
            get("/").getResponseCode();
            fail("server still listening");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void withoutWlanTheButtonIsOffAndLosingWlanStopsTheServer() throws Exception {
        MainActivity activity = open();
        assertFalse(activity.findViewById(R.id.open_btn).isEnabled());
        assertEquals(app.getString(R.string.file_transfer_no_wlan_btn), text(activity, R.id.open_btn));

        AppHost.wifi("127.0.0.1");
        AppHost.idle(0);
        assertTrue(activity.findViewById(R.id.open_btn).isEnabled());
        activity.findViewById(R.id.open_btn).performClick();
        assertEquals(200, get("/").getResponseCode());

        AppHost.wifi(null);
        AppHost.idle(0);
        assertFalse(activity.findViewById(R.id.open_btn).isEnabled());
        assertEquals(app.getString(R.string.file_transfer_no_wlan_btn), text(activity, R.id.open_btn));
        assertNull(MyConfig.GetInstance().simpleServer);
        assertEquals("NORMAL", boxStatus(PluginDef.PLGUIN_ID));
        try {
            get("/").getResponseCode();
            fail("server still listening");
        } catch (ConnectException expected) {
        }
    }

    private File picture(String album, String name, long date, boolean onDisk) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album + "/" + name);
        if (onDisk) {
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.DATE_ADDED, date);
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    private static String q(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    @Test
    public void browserGetsPageAlbumsPicturesAndDownloads() throws Exception {
        ScreenDevice.mediaStore(null);
        File a = picture("Camera", "a.jpg", 3, true);
        picture("Camera", "gone.jpg", 2, false);
        File b = picture("Camera", "b.jpg", 1, true);
        picture("Screenshots", "c.jpg", 4, true);
        MyConfig.GetInstance().simpleServer = new SimpleServer(8088, app);
        MyConfig.GetInstance().simpleServer.start();

        String page = new String(body(get("/")), "UTF-8");
        assertTrue(page.contains("<meta name=\"language\" content=\"en\" />"));
        assertTrue(page.contains("/api/v1/"));

        JSONArray albums = json("/api/v1/gallerylist").getJSONArray("data");
        assertEquals(2, albums.length());
        assertEquals("Screenshots", albums.getJSONObject(0).getString("name"));
        assertEquals(2, albums.getJSONObject(1).getInt("count"));

        //the row whose file is gone is skipped and counted into nextcursor
        JSONObject images = json("/api/v1/getimages?gallery=Camera&count=2").getJSONObject("data");
        assertEquals(3, images.getInt("nextcursor"));
        JSONObject first = images.getJSONArray("data").getJSONObject(0);
        assertEquals(a.getPath(), first.getString("path"));
        assertEquals(b.getPath(), images.getJSONArray("data").getJSONObject(1).getString("path"));

        String image = "id=" + first.getInt("id") + "&path=" + q(a.getPath());
        HttpURLConnection thumbnail = get("/api/v1/getthumbnail?width=50&" + image);
        assertEquals("image/jpeg", thumbnail.getContentType());
        byte[] jpeg = body(thumbnail);
        assertEquals(50, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        HttpURLConnection original = get("/api/v1/getoriginalimage?" + image);
        assertEquals("image/jpeg", original.getContentType());
        assertEquals(Files.readAllBytes(a.toPath()).length, body(original).length);

        HttpURLConnection one = get("/api/v1/download?gallery=Camera&path=" + q(a.getPath()));
        assertEquals("attachment; filename=a.jpg", one.getHeaderField("Content-Disposition"));
        assertEquals(Files.readAllBytes(a.toPath()).length, body(one).length);
        HttpURLConnection two = get("/api/v1/download?gallery=Camera&path=" + q(a.getPath()) + "&path=" + q(b.getPath()));
        ZipInputStream zip = new ZipInputStream(two.getInputStream());
        Set<String> names = new HashSet<String>();
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            names.add(entry.getName());
        }
        assertEquals(new HashSet<String>(java.util.Arrays.asList("a.jpg", "b.jpg")), names);
    }

    @Test
    public void badParametersGet406AndMissingFilesOrMethods404() throws Exception {
        MyConfig.GetInstance().simpleServer = new SimpleServer(8088, app);
        MyConfig.GetInstance().simpleServer.start();
        String missing = q(new File(Environment.getExternalStorageDirectory(), "none.jpg").getPath());
        assertEquals(406, get("/api/v1/getthumbnail?id=x&path=" + missing).getResponseCode());
        assertEquals(406, get("/api/v1/download?path=" + missing).getResponseCode());
        assertEquals(404, get("/api/v1/getoriginalimage?id=1&path=" + missing).getResponseCode());
        assertEquals(404, get("/api/v1/download?gallery=x&path=" + missing).getResponseCode());
        assertEquals(404, get("/api/v1/nosuchapi").getResponseCode());
    }

    @Test
    public void samePictureNameInTwoAlbumsDownloadsBoth() throws Exception {
        ScreenDevice.mediaStore(null);
        File a = picture("Camera", "IMG_1.jpg", 2, true);
        File b = picture("WeiXin", "IMG_1.jpg", 1, true);
        MyConfig.GetInstance().simpleServer = new SimpleServer(8088, app);
        MyConfig.GetInstance().simpleServer.start();
        HttpURLConnection two = get("/api/v1/download?gallery=Camera&path=" + q(a.getPath()) + "&path=" + q(b.getPath()));
        assertEquals(200, two.getResponseCode());
        ZipInputStream zip = new ZipInputStream(two.getInputStream());
        Set<String> names = new HashSet<String>();
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            names.add(entry.getName());
        }
        assertEquals(2, names.size());
    }

    @Test
    public void onlyFilesOnTheSdCardAreServed() throws Exception {
        File own = new File(app.getFilesDir(), "notes.txt");
        Files.write(own.toPath(), "app data".getBytes("UTF-8"));
        MyConfig.GetInstance().simpleServer = new SimpleServer(8088, app);
        MyConfig.GetInstance().simpleServer.start();
        assertEquals(404, get("/api/v1/getoriginalimage?id=1&path=" + q(own.getPath())).getResponseCode());
        assertEquals(404, get("/api/v1/download?gallery=x&path=" + q(own.getPath())).getResponseCode());
        assertEquals(404, get("/api/v1/download?gallery=x&path=" + q(own.getPath()) + "&path=" + q(own.getPath())).getResponseCode());
    }

    @Test
    public void closedScreenNoLongerFollowsWlanNorHoldsTheBox() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idle(0);
        View openBtn = controller.get().findViewById(R.id.open_btn);
        controller.pause().stop().destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        AppHost.wifi("127.0.0.1");
        AppHost.idle(0);
        assertFalse(openBtn.isEnabled());
    }

    @Test
    public void shareWifiSettingsAndHelpPanels() throws Exception {
        AppHost.wifi("127.0.0.1");
        MainActivity activity = open();
        activity.findViewById(R.id.open_btn).performClick();
        shareSettingsAndPanels(activity, R.id.wifi_status, "http://127.0.0.1:8088", MoreOptFragment.class, UnAccessAbleFragment.class);
    }

    //share, Wi-Fi settings, then More -> help -> closed, and More closed by its background (both plugins' screens)
    public static void shareSettingsAndPanels(Activity activity, int settingsId, String address,
                                              Class<?> moreClass, Class<?> helpClass) throws Exception {
        activity.findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(address, share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        activity.findViewById(settingsId).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.more).performClick();
        AppHost.idle(0);
        Fragment more = activity.getFragmentManager().findFragmentById(R.id.help_fragment);
        assertEquals(moreClass, more.getClass());
        more.getView().findViewById(R.id.file_transfer_help_btn).performClick();
        AppHost.idle(0);
        Fragment help = activity.getFragmentManager().findFragmentById(R.id.help_fragment);
        assertEquals(helpClass, help.getClass());
        help.getView().findViewById(R.id.file_transfer_know_btn).performClick();
        AppHost.idle(0);
        assertNull(activity.getFragmentManager().findFragmentById(R.id.help_fragment));

        activity.findViewById(R.id.more).performClick();
        AppHost.idle(0);
        activity.getFragmentManager().findFragmentById(R.id.help_fragment).getView().findViewById(R.id.file_transfer_more_bg).performClick();
        AppHost.idle(0);
        assertNull(activity.getFragmentManager().findFragmentById(R.id.help_fragment));
    }
}
