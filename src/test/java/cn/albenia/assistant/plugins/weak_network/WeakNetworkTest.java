package cn.albenia.assistant.plugins.weak_network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.albenia.assistant.AppHost;
import cn.albenia.assistant.plugins.weak_network.data.PublicConfigure;
import cn.albenia.assistant.plugins.weak_network.data.PublicState;
import cn.albenia.assistant.plugins.weak_network.data.PublicURL;
import cn.albenia.assistant.plugins.weak_network.data.WeakNet;
import cn.albenia.assistant.plugins.weak_network.handler.RemoteVpnServerHandler;
import cn.albenia.assistant.plugins.weak_network.http.HttpHandle;
import cn.albenia.assistant.plugins.weak_network.service.CheckWifiService;
import cn.albenia.assistant.plugins.weak_network.service.ConnectionStatusService;
import cn.albenia.assistant.plugins.weak_network.service.TimingOffNetworkService;
import cn.albenia.assistant.plugins.weak_network.utils.DataUtils;
import cn.albenia.assistant.plugins.weak_network.view.SlideLinearLayout;
import cn.albenia.assistant.remoteServer.BoxServer.BoxService;
import cn.albenia.assistant.stubs.OpenVpnApp;
import cn.albenia.assistant.stubs.ShapingServer;

import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

@RunWith(RobolectricTestRunner.class)
public class WeakNetworkTest {
    private OpenVpnApp vpn;
    private ShapingServer server;

    @Before
    public void setUp() throws Exception {
        // 每个用例如同新的进程：插件的静态状态回到初始
        PublicState.IsUseringNetwork = true;
        PublicState.HasSendingRequest = PublicState.HasSendDelete = false;
        PublicState.select_net_type = null;
        PublicState.localweakNetList = PublicState.customweakNetList = null;
        CheckWifiService.isTrueVPN = CheckWifiService.isUsingVPN = false;
        CheckWifiService.activityCount = 0;
        PublicConfigure.StopNetwork = false;
        Field configName = RemoteVpnServerHandler.class.getDeclaredField("mConfigName");
        configName.setAccessible(true);
        configName.set(null, null);
        AppHost.startStandIns(new File("stubs/update"));
        AppHost.registerServices();
        server = AppHost.shapingServer;
    }

    @After
    public void tearDown() {
        if (TimingOffNetworkService.timingOffNetworkService != null) {
            TimingOffNetworkService.timingOffNetworkService.stopTimer2();
        }
        AppHost.stopStandIns();
    }

    @Test
    public void withoutOpenVpn_offersInstallAndDownloadsIt() throws Exception {
        AppHost.noOpenVpn();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(100);
        assertEquals("未安装OpenVPN，请先安装", text(main, R.id.un_connect_msg));
        View install = main.findViewById(R.id.install_openvpn_button);
        assertEquals(View.VISIBLE, install.getVisibility());

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath()); // 如同设备上，Download在外部存储里
        install.performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("正在下载100%", shadowOf(main.pBar).getTitle().toString());
        File apk = new File(downloads, "ics-openvpn.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/update/tools/openvpn_new.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void withOpenVpn_connectsAndListsLocalAndServerProfiles() throws Exception {
        NetSelectActivity select = connect();
        assertEquals("VPN_CONFIG_1", vpn.connectedProfile());
        assertTrue(server.requests.contains("GET /api/v1/auth/"));
        List<String> names = new ArrayList<>();
        ListView list = (ListView) select.findViewById(R.id.net_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((WeakNet) list.getAdapter().getItem(i)).getName());
        }
        assertEquals("[地铁, 电梯, 地下停车场, 路上, 3G, EDGE]", names.toString());
        assertEquals("启动", text(select, R.id.change_btn));
    }

    @Test
    public void profilesRefused_startsTheFirstLocalProfile() throws Exception {
        server.refuseProfiles = true;
        PublicState.nowName = "3G"; // 上次使用的是服务器上的自定义弱网
        PublicState.SaveState(RuntimeEnvironment.getApplication());
        NetSelectActivity select = connect();
        assertTrue(ShadowToast.showedToast("获取自定义网络类型失败"));
        assertEquals(4, ((ListView) select.findViewById(R.id.net_listview)).getAdapter().getCount());
        assertEquals("启动", text(select, R.id.change_btn));

        select.findViewById(R.id.change_btn).performClick();
        waitFor(() -> server.shape != null && !PublicState.HasSendingRequest);
        assertTrue(server.shape.contains("\"rate\":500"));
        assertEquals("地铁", PublicState.nowName);
        assertEquals("停止", text(select, R.id.change_btn));
    }

    @Test
    public void startSwitchStop_shapesTheLinkAndTellsTheBox() throws Exception {
        NetSelectActivity select = connect();
        ISSQABoxServiceInterface box = (ISSQABoxServiceInterface) AppHost.services.get(BoxService.class).onBind(null);
        select.findViewById(R.id.change_btn).performClick();
        waitFor(() -> server.shape != null && !PublicState.HasSendingRequest);
        assertTrue(server.shape.contains("\"rate\":780"));
        assertEquals("网络切换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("停止", text(select, R.id.change_btn));
        assertTrue(box.getServicePluginInfoByID("9").contains("ACTIVE"));

        ListView list = (ListView) select.findViewById(R.id.net_listview);
        list.performItemClick(null, 0, 0);
        waitFor(() -> server.shape.contains("\"rate\":500") && !PublicState.HasSendingRequest);
        assertEquals("地铁", PublicState.nowName);

        select.findViewById(R.id.change_btn).performClick();
        waitFor(() -> vpn.connectedProfile() == null);
        assertNull(server.shape);
        assertTrue(server.requests.contains("POST /delete"));
        assertTrue(ShadowToast.showedToast("已停止弱网络"));
        assertEquals("启动", text(select, R.id.change_btn));
        assertTrue(box.getServicePluginInfoByID("9").contains("NORMAL"));
    }

    @Test
    public void serverDown_switchAndStopShowTheirErrors() throws Exception {
        NetSelectActivity select = connect();
        select.findViewById(R.id.change_btn).performClick();
        waitFor(() -> server.shape != null && !PublicState.HasSendingRequest);
        server.stop();

        ((ListView) select.findViewById(R.id.net_listview)).performItemClick(null, 1, 1);
        waitFor(() -> "切换网络失败".equals(ShadowToast.getTextOfLatestToast()));
        select.findViewById(R.id.change_btn).performClick();
        waitFor(() -> "关闭网络失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("停止", text(select, R.id.change_btn));
        assertEquals("VPN_CONFIG_1", vpn.connectedProfile());
    }

    @Test
    public void detailButton_showsTheProfileValues() throws Exception {
        NetSelectActivity select = connect();
        ListView list = (ListView) select.findViewById(R.id.net_listview);
        list.getAdapter().getView(4, null, list).findViewById(R.id.net_detail).performClick();
        Intent intent = shadowOf(select).getNextStartedActivity();
        NetTypeActivity type = Robolectric.buildActivity(NetTypeActivity.class, intent).setup().get();
        assertEquals("3G", text(type, R.id.net_type));
        assertEquals("780 kbps", text(type, R.id.rate_down));
        assertEquals("100 ms", text(type, R.id.delay_up));
    }

    @Test
    public void timedCut_cutsAndRestoresUntilSwitchedOff() throws Exception {
        NetSelectActivity select = connect();
        select.findViewById(R.id.change_btn).performClick();
        waitFor(() -> server.shape != null && !PublicState.HasSendingRequest);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((CheckBox) setting.findViewById(R.id.stop_network)).setChecked(true);
        ((EditText) setting.findViewById(R.id.duration_time)).setText("1");
        ((EditText) setting.findViewById(R.id.interrupt_time)).setText("1");
        setting.findViewById(R.id.save_btn).performClick();
        waitFor(() -> server.requests.contains("DELETE /weaknet_tcp_rst"));
        assertTrue(server.requests.toString(), server.requests.indexOf("PUT /weaknet_tcp_rst") < server.requests.indexOf("DELETE /weaknet_tcp_rst"));

        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((CheckBox) setting.findViewById(R.id.stop_network)).setChecked(false);
        setting.findViewById(R.id.save_btn).performClick();
        assertFalse(TimingOffNetworkService.timingOffNetworkService.IsRuning());
        AppHost.idle(300);
        int cuts = count("PUT /weaknet_tcp_rst");
        AppHost.idle(2500);
        assertEquals(cuts, count("PUT /weaknet_tcp_rst"));
        assertFalse(server.cut);
    }

    @Test
    public void deleteWithBody_handsOverTheWholeReply() throws Exception {
        CheckWifiService.isTrueVPN = true;
        final List<Message> replies = new ArrayList<>();
        HttpHandle.sendHttpDel(PublicURL.ReNet, "{}", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        });
        waitFor(() -> !replies.isEmpty());
        assertEquals(200, replies.get(0).arg1);
        assertEquals("{\"status\":\"1\"}", replies.get(0).obj);
    }

    @Test
    public void notificationToggle_startsAndStopsShaping() throws Exception {
        connect();
        ConnectionStatusService service = (ConnectionStatusService) AppHost.services.get(ConnectionStatusService.class);
        service.onStartCommand(new Intent(service, ConnectionStatusService.class), 0, 1);

        toggle(service);
        waitFor(() -> server.shape != null && !PublicState.HasSendingRequest);
        View shown = shadowOf(service).getLastForegroundNotification().contentView.apply(service, null);
        assertEquals("3G", ((TextView) shown.findViewById(R.id.net_type)).getText().toString());

        toggle(service);
        waitFor(() -> vpn.connectedProfile() == null);
        assertNull(server.shape);
    }

    @Test
    public void shapingServerUnreachable_reopensTheConnectScreen() throws Exception {
        vpn = AppHost.installOpenVpn(true);
        server.stop();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(CheckWifiService.isTrueVPN);
    }

    @Test
    public void openVpnConsent_deniedAsksNoMore_grantedConnects() throws Exception {
        vpn = AppHost.installOpenVpn(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(200);
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(7, ask.requestCode);

        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        AppHost.idle(200);
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        vpn.allow(main.getPackageName());
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        waitFor(() -> vpn.connectedProfile() != null);
    }

    @Test
    public void slideLayout_dragStopsAtBothEnds() {
        Context context = RuntimeEnvironment.getApplication();
        SlideLinearLayout slide = new SlideLinearLayout(context);
        View page = new View(context);
        page.setClickable(true);
        slide.addView(page, new LinearLayout.LayoutParams(400, 400));
        slide.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        slide.layout(0, 0, 400, 400);
        int width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
                - DataUtils.dip2px(context, 24.0f);

        touch(slide, MotionEvent.ACTION_DOWN, 200);
        touch(slide, MotionEvent.ACTION_MOVE, 100);
        touch(slide, MotionEvent.ACTION_MOVE, -100000);
        assertEquals(2 * width, slide.getScrollX());
        touch(slide, MotionEvent.ACTION_MOVE, 100000);
        assertEquals(0, slide.getScrollX());
        touch(slide, MotionEvent.ACTION_UP, 100000);
    }

    //MainActivity brings the VPN up and hands over to the profile list, as the user sees it
    private NetSelectActivity connect() throws Exception {
        vpn = AppHost.installOpenVpn(true);
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> main.get().isFinishing() && !PublicState.HasSendingRequest);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
        return Robolectric.buildActivity(NetSelectActivity.class, next).setup().get();
    }

    private void toggle(ConnectionStatusService service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        notification.contentView.apply(service, null).findViewById(R.id.toggle).performClick();
    }

    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 200, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private int count(String request) {
        int n = 0;
        for (String r : new ArrayList<>(server.requests)) {
            n += r.equals(request) ? 1 : 0;
        }
        return n;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppHost.idle(50);
        }
    }
}
