package cn.albenia.assistant.plugins.memoryfill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import cn.albenia.assistant.AppHost;
import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.memoryfill.Service.FillStatusService;
import cn.albenia.assistant.plugins.memoryfill.m.Meter2;
import cn.albenia.assistant.plugins.memoryfill.m.MyPoint;
import cn.albenia.assistant.plugins.memoryfill.myjni.MemoryFillTool;
import cn.albenia.assistant.plugins.memoryfill.v.EditView;
import cn.albenia.assistant.remoteServer.BoxServer.BoxServiceUtil;

import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

@RunWith(RobolectricTestRunner.class)
public class MemoryFillTest {
    private ActivityController<MemoryFillMainActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppHost.registerServices();
        AppHost.setMemoryInfo(500000000L, 100000000L);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        MemoryFillTool.getInstance().free();
    }

    private MemoryFillMainActivity open() throws Exception {
        controller = Robolectric.buildActivity(MemoryFillMainActivity.class).setup();
        AppHost.idle(100);
        return controller.get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Meter2 meter(MemoryFillMainActivity activity) {
        return (Meter2) ((EditView) activity.findViewById(R.id.edit_view)).getEdit().getDateEdit();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    //拖动旋钮（在 kx,ky）沿表盘（圆心 cx,cy，半径 r）到 percent%
    public static void drag(View view, float kx, float ky, float cx, float cy, float r, double percent) {
        double angle = Math.PI * 2 * percent / 100;
        float x = (float) (cx + Math.sin(angle) * r);
        float y = (float) (cy - Math.cos(angle) * r);
        touch(view, MotionEvent.ACTION_DOWN, kx, ky);
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static void drag(MemoryFillMainActivity activity, double percent) {
        Meter2 meter = meter(activity);
        MyPoint knob = meter.getClock().getCircular().getCenter();
        MyPoint center = meter.getBarBorder().getCenter();
        drag(activity.findViewById(R.id.edit_view), knob.x, knob.y, center.x, center.y, meter.getBarBorder().getR(), percent);
    }

    private static void toggle(MemoryFillMainActivity activity) {
        MyPoint p = meter(activity).getTheSwitch().getCenter();
        touch(activity.findViewById(R.id.edit_view), MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(activity.findViewById(R.id.edit_view), MotionEvent.ACTION_UP, p.x, p.y);
    }

    //下一个启动的服务（跳过 bindService 的盒子服务）
    public static Intent nextStarted(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedService();
        while (started.getComponent().getClassName().endsWith("BoxService")) {
            started = shadowOf(activity).getNextStartedService();
        }
        return started;
    }

    private static void click(Activity activity, String until) throws Exception {
        activity.findViewById(R.id.fillButton).performClick();
        waitFor(activity, until);
    }

    //等到按钮显示 until
    public static void waitFor(Activity activity, String until) throws Exception {
        for (int i = 0; i < 100 && !text(activity, R.id.fillButton).equals(until); i++) {
            AppHost.idle(100);
        }
        assertEquals(until, text(activity, R.id.fillButton));
    }

    private static long rss() throws Exception {
        for (String line : Files.readAllLines(Paths.get("/proc/self/status"))) {
            if (line.startsWith("VmRSS:")) {
                return Long.parseLong(line.replaceAll("\\D", "")) * 1024;
            }
        }
        return 0;
    }

    //盒子服务里本插件上报的信息
    public static String boxStatus(String id) throws Exception {
        final IBinder[] binder = new IBinder[1];
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("cn.albenia.assistant.host.pluginbox.BoxServer.remoteBoxService");
        app.bindService(BoxServiceUtil.getExplicitIntent(app, intent), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        AppHost.idle(0);
        return ISSQABoxServiceInterface.Stub.asInterface(binder[0]).getServicePluginInfoByID(id);
    }

    @Test
    public void dialShowsFreeMemoryAndPicksSizeOrScale() throws Exception {
        MemoryFillMainActivity activity = open();
        assertEquals("剩余：500MB", text(activity, R.id.lastMemory));
        assertEquals(500, meter(activity).getAllfill());

        drag(activity, 25.5);
        assertEquals(125, meter(activity).getFill());
        assertEquals("125", meter(activity).getMeterValue().getValue().getText());

        toggle(activity);
        assertEquals("25", meter(activity).getMeterValue().getValue().getText());
        assertEquals("%", meter(activity).getMeterValue().getCompany().getText());
    }

    @Test
    public void waveMovesAgainAfterLoopRestarts() throws Exception {
        Meter2 meter = meter(open());
        meter.stopLoop();
        meter.Loop();
        double start = meter.getWave1().getStart_value();
        AppHost.idle(200);
        assertTrue(meter.getWave1().getStart_value() > start);
    }

    @Test
    public void fillHoldsMemoryUntilReleased() throws Exception {
        MemoryFillMainActivity activity = open();
        drag(activity, 25.5);
        long before = rss();
        click(activity, "释放");

        assertEquals(1, MemoryFillTool.getInstance().isFill());
        assertTrue(rss() - before > 100000000L);
        assertEquals("已填充：125MB", text(activity, R.id.fillMemory));
        assertEquals("剩余：375MB", text(activity, R.id.lastMemory));
        assertTrue(boxStatus(PluginDef.PLGUIN_ID).contains("\"statue1\":\"ACTIVE\""));
        Intent started = nextStarted(activity);
        assertEquals(FillStatusService.class.getName(), started.getComponent().getClassName());
        FillStatusService service = Robolectric.buildService(FillStatusService.class, started).create().startCommand(0, 1).get();
        assertEquals("已填充 125MB / 500MB",
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText().toString());
        drag(activity, 60);
        assertEquals(125, meter(activity).getFill());

        //重新打开界面：仍是已填充状态
        controller.pause().stop().destroy();
        activity = open();
        assertEquals("释放", text(activity, R.id.fillButton));
        assertEquals("已填充：125MB", text(activity, R.id.fillMemory));
        assertEquals(625, meter(activity).getAllfill());

        long filled = rss();
        click(activity, "填充");
        assertEquals(0, MemoryFillTool.getInstance().isFill());
        assertTrue(filled - rss() > 100000000L);
        assertEquals(FillStatusService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertTrue(boxStatus(PluginDef.PLGUIN_ID).contains("\"statue1\":\"NORMAL\""));
        drag(activity, 60);
        assertEquals(300, meter(activity).getFill());
    }

    @Test
    public void fillBelowThresholdAsksFirst() throws Exception {
        AppHost.setMemoryInfo(300000000L, 250000000L);
        MemoryFillMainActivity activity = open();
        activity.findViewById(R.id.fillButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_negative).performClick();
        AppHost.idle(300);
        assertFalse(dialog.isShowing());
        assertEquals(0, MemoryFillTool.getInstance().isFill());
        assertEquals("填充", text(activity, R.id.fillButton));

        activity.findViewById(R.id.fillButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        for (int i = 0; i < 100 && MemoryFillTool.getInstance().isFill() != 1; i++) {
            AppHost.idle(100);
        }
        assertEquals(1, MemoryFillTool.getInstance().isFill());
    }

    @Test
    public void helpOverlayGoesAfterOneTap() throws Exception {
        MemoryFillMainActivity activity = open();
        ViewGroup main = (ViewGroup) activity.findViewById(R.id.main_activity);
        int views = main.getChildCount();
        ImageView help = (ImageView) main.getChildAt(views - 1);
        help.performClick();
        assertEquals(views - 1, main.getChildCount());

        controller.pause().stop().destroy();
        activity = open();
        assertEquals(views - 1, ((ViewGroup) activity.findViewById(R.id.main_activity)).getChildCount());
        activity.findViewById(R.id.title_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
