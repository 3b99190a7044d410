package cn.albenia.assistant.plugins.storagefill;

import static cn.albenia.assistant.plugins.memoryfill.MemoryFillTest.boxStatus;
import static cn.albenia.assistant.plugins.memoryfill.MemoryFillTest.nextStarted;
import static cn.albenia.assistant.plugins.memoryfill.MemoryFillTest.text;
import static cn.albenia.assistant.plugins.memoryfill.MemoryFillTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Scanner;

import cn.albenia.assistant.AppHost;
import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.memoryfill.MemoryFillTest;
import cn.albenia.assistant.plugins.storagefill.data.server.StorageFillServer;
import cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape.Meter2;
import cn.albenia.assistant.plugins.storagefill.data.shape.baseShape.MyPoint;
import cn.albenia.assistant.plugins.storagefill.data.tool.PluginDef;
import cn.albenia.assistant.plugins.storagefill.data.tool.Tool;
import cn.albenia.assistant.plugins.storagefill.ui.activity.StorageFillActivity;
import cn.albenia.assistant.plugins.storagefill.ui.view.EditView;

@RunWith(RobolectricTestRunner.class)
public class StorageFillTest {
    private ActivityController<StorageFillActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppHost.registerServices();
        StorageFillServer.Filling = 0;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Tool.getStorageFile().delete();
    }

    private StorageFillActivity open() throws Exception {
        controller = Robolectric.buildActivity(StorageFillActivity.class).setup();
        AppHost.idle(100);
        return controller.get();
    }

    private static Meter2 meter(StorageFillActivity activity) {
        return (Meter2) ((EditView) activity.findViewById(R.id.edit_view)).getEdit().getDateEdit();
    }

    private static void drag(StorageFillActivity activity, double percent) {
        Meter2 meter = meter(activity);
        MyPoint knob = meter.getClock().getCircular().getCenter();
        MyPoint center = meter.getBarBorder().getCenter();
        MemoryFillTest.drag(activity.findViewById(R.id.edit_view), knob.x, knob.y, center.x, center.y,
                meter.getBarBorder().getR(), percent);
    }

    //按下按钮，像 Android 一样运行启动的 StorageFillServer，直到按钮显示 until
    private static void clickAndServe(StorageFillActivity activity, String until) throws Exception {
        activity.findViewById(R.id.fillButton).performClick();
        Robolectric.buildService(StorageFillServer.class, nextStarted(activity)).create().startCommand(0, 1);
        waitFor(activity, until);
    }

    //文件实际占用的磁盘空间（KB）
    private static long allocatedKb(File file) throws Exception {
        InputStream in = new ProcessBuilder("du", "-k", file.getPath()).start().getInputStream();
        return new Scanner(in).nextLong();
    }

    @Test
    public void dialShowsFreeStorage() throws Exception {
        StorageFillActivity activity = open();
        long free = Environment.getExternalStorageDirectory().getUsableSpace() / 1024 / 1024;
        assertEquals(free, meter(activity).getAllfill(), 100);
        drag(activity, 10.5);
        assertEquals(meter(activity).getAllfill() / 10, meter(activity).getFill(), 1);
    }

    @Test
    public void fillTakesSpaceUntilCleared() throws Exception {
        StorageFillActivity activity = open();
        ((EditView) activity.findViewById(R.id.edit_view)).reflashAllFill(1000);
        drag(activity, 5.5);
        clickAndServe(activity, "清除");

        assertTrue(allocatedKb(Tool.getStorageFile()) >= 50 * 1024);
        assertEquals("已填充：50MB", text(activity, R.id.fillMemory));
        assertTrue(boxStatus(PluginDef.PLGUIN_ID).contains("\"statue1\":\"ACTIVE\""));

        clickAndServe(activity, "填充");
        assertFalse(Tool.getStorageFile().exists());
        assertEquals("已填充：0MB", text(activity, R.id.fillMemory));
        assertTrue(boxStatus(PluginDef.PLGUIN_ID).contains("\"statue1\":\"NORMAL\""));
    }

    @Test
    public void reopenWithFillFileShowsFilledAndClearsEvenIfFileIsGone() throws Exception {
        RandomAccessFile file = new RandomAccessFile(Tool.getStorageFile(), "rw");
        file.setLength(2 * 1024 * 1024);
        file.close();
        StorageFillActivity activity = open();
        assertEquals("清除", text(activity, R.id.fillButton));
        assertEquals("已填充：2MB", text(activity, R.id.fillMemory));

        Tool.getStorageFile().delete();
        clickAndServe(activity, "填充");
    }

    @Test
    public void stickyRestartWithoutIntentKeepsTheFill() throws Exception {
        RandomAccessFile file = new RandomAccessFile(Tool.getStorageFile(), "rw");
        file.setLength(2 * 1024 * 1024);
        file.close();
        //进程被杀后系统重启服务，intent 为 null
        StorageFillServer service = Robolectric.buildService(StorageFillServer.class).create().get();
        service.onStartCommand(null, 0, 1);
        AppHost.idle(1500);
        assertTrue(Tool.getStorageFile().exists());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void helpOverlayGoesAfterOneTap() throws Exception {
        StorageFillActivity activity = open();
        ViewGroup main = (ViewGroup) activity.findViewById(R.id.main_activity);
        int views = main.getChildCount();
        main.getChildAt(views - 1).performClick();
        assertEquals(views - 1, main.getChildCount());

        controller.pause().stop().destroy();
        activity = open();
        assertEquals(views - 1, ((ViewGroup) activity.findViewById(R.id.main_activity)).getChildCount());
    }
}
