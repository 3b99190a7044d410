package cn.albenia.assistant.plugins.gmCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.albenia.assistant.AppHost;
import cn.albenia.assistant.plugins.gmCommand.data.GameHandler;
import cn.albenia.assistant.remoteServer.BoxServer.BoxService;
import cn.albenia.assistant.stubs.GmServer;

@RunWith(RobolectricTestRunner.class)
public class GmCommandTest {
    private GmServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        //游戏A有150条命令（三种回复格式），游戏B有1条
        StringBuilder commands = new StringBuilder("{\"Type\":\"GM\",\"Name\":\"cmd 0\",\"Description\":\" 命令 0 \",\"Remark\":\"说明\"},"
                + "{\"key\":\"命令 1\",\"gm\":\"cmd 1\",\"etc\":\"\"}");
        for (int i = 2; i < 150; i++) {
            commands.append(",{\"Type\":\"GMC\",\"Command\":\"cmd ").append(i).append("\",\"Name\":\"命令 ").append(i).append("\"}");
        }
        server = new GmServer("[{\"id\":\"a\",\"name\":\"游戏A\",\"commands\":[" + commands
                + "]},{\"id\":\"b\",\"name\":\"游戏B\",\"commands\":[{\"key\":\"无敌\",\"gm\":\"god\"}]}]");
        GameHandler.GM_SERVICE = server.start(0);
        AppHost.registerServices();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity open() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1500);
        return activity;
    }

    //等回复，再走一帧布局
    private static void idle(long millis) throws Exception {
        AppHost.idle(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static int count(View root) {
        return ((RecyclerView) root.findViewById(R.id.gm_command_list)).getAdapter().getItemCount();
    }

    private static View item(View root, int position) {
        return ((RecyclerView) root.findViewById(R.id.gm_command_list)).findViewHolderForAdapterPosition(position).itemView;
    }

    //输入关键字，等待代码的800ms后搜索
    private static void search(View root, String key) throws Exception {
        ((EditText) root.findViewById(R.id.gm_search_edit)).setText(key);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(101, count(root));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        idle(1000);
    }

    //悬浮窗里所有可见的文字
    private static List<String> windowTexts() {
        List<String> texts = new ArrayList<String>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            texts.addAll(AppHost.texts(view));
        }
        return texts;
    }

    private static View lastWindow() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        return views.get(views.size() - 1);
    }

    @Test
    public void gamesPagesAndRefresh() throws Exception {
        MainActivity activity = open();
        View root = activity.getWindow().getDecorView();
        AppCompatSpinner spinner = (AppCompatSpinner) root.findViewById(R.id.gm_pro_spinner);
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals(101, count(root)); //第一页100条加底部
        assertEquals(Collections.emptyList(), ShadowAlertDialog.getShownDialogs());
        //三种格式：GM 的 Name 是命令、Description 是名称；没有说明的为 non
        assertEquals("[命令 0, cmd 0, 说明]", AppHost.texts(item(root, 0)).toString());
        assertEquals("[命令 1, cmd 1, non]", AppHost.texts(item(root, 1)).toString());
        assertEquals("[命令 2, cmd 2, non]", AppHost.texts(item(root, 2)).toString());

        spinner.setSelection(1);
        idle(1000);
        assertEquals("[无敌, god]", AppHost.texts(item(root, 0)).toString());
        assertEquals(2, count(root));
        spinner.setSelection(0);
        idle(1000);

        RecyclerView list = (RecyclerView) root.findViewById(R.id.gm_command_list);
        list.scrollBy(0, 100000); //滑到底部加载第二页
        idle(1000);
        assertEquals(151, count(root));
        list.scrollBy(0, 100000); //没有更多了
        idle(500);
        assertEquals(151, count(root));

        activity.onRefresh(); //下拉刷新回到第一页
        idle(1000);
        assertEquals(101, count(root));
    }

    @Test
    public void keywordSearch() throws Exception {
        View root = open().getWindow().getDecorView();
        search(root, "cmd 14");
        assertEquals(12, count(root)); //cmd 14、cmd 140..149 加底部
        assertEquals("cmd 14", AppHost.texts(item(root, 0)).get(1));
    }

    @Test
    public void tapCopiesCommand() throws Exception {
        View root = open().getWindow().getDecorView();
        item(root, 2).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("cmd 2", clipboard.getText().toString());
        assertTrue(windowTexts().contains(app.getString(R.string.gm_copied)));
        assertEquals(50, shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        AppHost.idle(3500); //3秒后消失
        assertFalse(windowTexts().contains(app.getString(R.string.gm_copied)));
    }

    @Test
    public void floatingServer() throws Exception {
        final ISSQABoxServiceInterface[] box = new ISSQABoxServiceInterface[1];
        app.bindService(new Intent(app, BoxService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                box[0] = ISSQABoxServiceInterface.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        View root = open().getWindow().getDecorView();
        root.findViewById(R.id.gm_popon).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.gm_more_float).getVisibility());
        shadowOf(app).clearStartedServices();
        root.findViewById(R.id.gm_more_checkbox).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GameCommandServer.class.getName(), started.getComponent().getClassName());
        assertTrue(box[0].getServicePluginInfoByID(PluginDef.PLGUIN_ID).contains("ACTIVE"));

        //系统启动服务：悬浮按钮
        ServiceController<GameCommandServer> controller = Robolectric.buildService(GameCommandServer.class, started).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = started.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        View button = lastWindow();
        assertEquals("[GM]", AppHost.texts(button).toString());
        button.findViewById(R.id.gm_float_img).performClick();
        idle(1500);
        View panel = lastWindow();
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(101, count(panel));
        search(panel, "cmd 14");
        assertEquals(12, count(panel));
        panel.findViewById(R.id.gm_float_close).performClick();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());

        root.findViewById(R.id.gm_more_checkbox).performClick();
        assertEquals(GameCommandServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(box[0].getServicePluginInfoByID(PluginDef.PLGUIN_ID).contains("NORMAL"));
        controller.destroy();
    }

    //系统启动服务，点悬浮按钮打开面板
    private static View panel() throws Exception {
        lastWindow().findViewById(R.id.gm_float_img).performClick();
        idle(1500);
        return lastWindow();
    }

    @Test
    public void secondStartKeepsOneFloatButton() throws Exception {
        ServiceController<GameCommandServer> controller = Robolectric.buildService(GameCommandServer.class).create().startCommand(0, 1);
        controller.startCommand(0, 2);
        int buttons = 0;
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if ("[GM]".equals(AppHost.texts(view).toString())) {
                buttons++;
            }
        }
        assertEquals(1, buttons);
        controller.destroy();
    }

    //搜索框有字时换游戏，清空搜索后列出的是新选的游戏
    private static void switchGameWhileSearching(View root) throws Exception {
        ((EditText) root.findViewById(R.id.gm_search_edit)).setText("无敌");
        idle(1500);
        assertEquals(0, count(root));
        ((AppCompatSpinner) root.findViewById(R.id.gm_pro_spinner)).setSelection(1);
        idle(1000);
        assertEquals("[无敌, god]", AppHost.texts(item(root, 0)).toString());
        ((EditText) root.findViewById(R.id.gm_search_edit)).setText("");
        idle(1500);
        assertEquals(2, count(root));
    }

    @Test
    public void gameChosenWhileSearchingIsKept() throws Exception {
        switchGameWhileSearching(open().getWindow().getDecorView());
        ServiceController<GameCommandServer> controller = Robolectric.buildService(GameCommandServer.class).create().startCommand(0, 1);
        switchGameWhileSearching(panel());
        controller.destroy();
    }

    //服务器上的命令变了，带关键字下拉刷新后列出新的
    private void refreshWhileSearching(View root, SwipeRefreshLayout.OnRefreshListener refresh) throws Exception {
        search(root, "cmd 14");
        GmServer changed = new GmServer("[{\"id\":\"a\",\"name\":\"游戏A\",\"commands\":[{\"key\":\"新命令\",\"gm\":\"cmd 14 new\"}]}]");
        String service = GameHandler.GM_SERVICE;
        GameHandler.GM_SERVICE = changed.start(0);
        refresh.onRefresh();
        idle(1000);
        GameHandler.GM_SERVICE = service;
        changed.stop();
        assertEquals("[新命令, cmd 14 new]", AppHost.texts(item(root, 0)).toString());
    }

    @Test
    public void refreshWithKeywordShowsNewCommands() throws Exception {
        MainActivity activity = open();
        refreshWhileSearching(activity.getWindow().getDecorView(), activity);
        ServiceController<GameCommandServer> controller = Robolectric.buildService(GameCommandServer.class).create().startCommand(0, 1);
        refreshWhileSearching(panel(), controller.get());
        controller.destroy();
    }

    //加载更多失败后再滑到底，取的仍是第二页
    private static void loadMoreAfterFailure(View root) throws Exception {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.gm_command_list);
        String service = GameHandler.GM_SERVICE;
        GameHandler.GM_SERVICE += "/none"; //404
        list.scrollBy(0, 100000);
        idle(1000);
        assertEquals(101, count(root));
        GameHandler.GM_SERVICE = service;
        list.scrollBy(0, -1000);
        list.scrollBy(0, 100000);
        idle(1000);
        assertEquals(151, count(root));
    }

    @Test
    public void failedLoadMoreIsRetried() throws Exception {
        loadMoreAfterFailure(open().getWindow().getDecorView());
        ServiceController<GameCommandServer> controller = Robolectric.buildService(GameCommandServer.class).create().startCommand(0, 1);
        loadMoreAfterFailure(panel());
        controller.destroy();
    }

    @Test
    public void leavingWhileCommandsLoad() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1500);
        controller.get().onRefresh();
        controller.pause().stop().destroy();
        idle(1000); //回复在界面关闭后才到
        assertTrue(controller.get().isDestroyed());
    }

    //设备上 checkOp 读用户设置的模式，Robolectric 没有这一项
    @Implements(AppOpsManager.class)
    public static class ShadowOverlayOp extends ShadowAppOpsManager {
        @Implementation
        public int checkOp(int op, int uid, String packageName) {
            return checkOpNoThrow(op, uid, packageName);
        }
    }

    @Test
    @Config(shadows = ShadowOverlayOp.class)
    public void overlayPermissionDialog() throws Exception {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(24, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        open();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您需要先开启浮窗权限", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }

    @Test
    public void gameListFailure() throws Exception {
        GameHandler.GM_SERVICE += "/none"; //404
        open();
        assertEquals("获取游戏列表失败", ShadowToast.getTextOfLatestToast());
        //悬浮面板里没有游戏时刷新、搜索
        ServiceController<GameCommandServer> controller = Robolectric.buildService(GameCommandServer.class).create().startCommand(0, 1);
        View panel = panel();
        controller.get().onRefresh();
        ((EditText) panel.findViewById(R.id.gm_search_edit)).setText("cmd");
        idle(1000);
        assertEquals(0, count(panel));
        controller.destroy();
    }
}
