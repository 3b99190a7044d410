/*
 * Hosts the weak-network plugin screen and the hub that other code calls back into. On create it
 * binds the host box service and reports the plugin's identity and status to it. It also starts
 * the VPN control and Wi-Fi check services, loads the persisted state, and stores itself in the
 * static mainActivity. While started, it registers a NET_STATE_ACTION receiver and binds the
 * remote VPN handler, whose status callbacks drive the tip text and trigger an address check once
 * connected. Public callbacks such as GetNetworkSuccess, OpenNetworkSuccess and ChangeNetSuccess
 * update the shared static PublicState, report ACTIVE or NORMAL to the host, and broadcast refresh
 * actions to the connection and selection screens. A separate path downloads the VPN client
 * package and launches its installer when that client is missing.
 */
package cn.albenia.assistant.plugins.weak_network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.albenia.assistant.lib_openvpn_remote.OpvpnContralServer;
import cn.albenia.assistant.plugins.weak_network.broad.HomeWatcherReceiver;
import cn.albenia.assistant.plugins.weak_network.data.MyToast;
import cn.albenia.assistant.plugins.weak_network.data.PublicConfigure;
import cn.albenia.assistant.plugins.weak_network.data.PublicState;
import cn.albenia.assistant.plugins.weak_network.data.PublicURL;
import cn.albenia.assistant.plugins.weak_network.data.WeakNet;
import cn.albenia.assistant.plugins.weak_network.handler.Authhandler;
import cn.albenia.assistant.plugins.weak_network.handler.ClickRulesHandler;
import cn.albenia.assistant.plugins.weak_network.handler.DeleteHandler;
import cn.albenia.assistant.plugins.weak_network.handler.NetworkHandler;
import cn.albenia.assistant.plugins.weak_network.handler.RemoteVpnServerHandler;
import cn.albenia.assistant.plugins.weak_network.handler.ShapeHandler;
import cn.albenia.assistant.plugins.weak_network.handler.ToastHandler;
import cn.albenia.assistant.plugins.weak_network.http.HttpHandle;
import cn.albenia.assistant.plugins.weak_network.service.CheckWifiService;
import cn.albenia.assistant.plugins.weak_network.service.ConnectionStatusService;
import cn.albenia.assistant.plugins.weak_network.service.TimingOffNetworkService;
import cn.albenia.assistant.plugins.weak_network.utils.DataUtils;
import cn.albenia.assistant.plugins.weak_network.view.Alert;
import cn.albenia.assistant.remoteServer.BoxServer.BoxPlugin;
import cn.albenia.assistant.remoteServer.BoxServer.BoxServiceUtil;

import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the callback for RemoteVpnServerHandler, so VPN
 * connection, permission and status events arrive here.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, RemoteVpnServerHandler.RemoteVpnCallBack {
    /**
     * Only action the NetWorkStateReceiver is registered for in onStart. A broadcast with it
     * starts the connection status service and sends the auth request.
     */
    public static final String NET_STATE_ACTION = "NET_STATE_ACTION";
    public static final String NET_STATE_ACTION_KEY = "NET_STATE_ACTION_KEY";

    /**
     * Download location for the VPN client package. downFile fetches it into the public Downloads
     * directory under OPENVPN_SAVE_NAME.
     */
    public static String OPENVPN_DOWN_URL = "https://downloads.example/tools/openvpn_new.apk";
    /**
     * isInstallOpenvpn compares this name against every installed package to decide whether the
     * install button is shown.
     */
    public static final String OPENVPN_PACKAGE_NAME = "testplus.blinkt.openvpn";
    public static final String OPENVPN_SAVE_NAME = "ics-openvpn.apk";

    /**
     * Assigned in init, which runs only after the duplicate-launch check in onCreate, so an
     * instance finished there never becomes the shared reference.
     */
    public static MainActivity mainActivity;
    /**
     * String resource ids used as message codes for the in-use and not-in-use states.
     */
    public static final int MESSAGE_USING_VPN = R.string.weak_network_using;
    public static final int MESSAGE_UNUSING_VPN = R.string.weak_network_add;

    public static boolean hadopenwifi = false;

    /**
     * Static so the static register and unregister helpers share it. Each registerHomeKeyReceiver
     * call replaces it with a new receiver.
     */
    private static HomeWatcherReceiver mHomeKeyReceiver = null;
    private RelativeLayout back_btn;
    private LinearLayout check_network;
    private LinearLayout no_network;

    private LinearLayout on_install_button;
    private LinearLayout on_network_button;

    /**
     * Created in doNewVersionUpgrade. ToInstall re-shows it while a download is still running.
     */
    public ProgressDialog pBar;
    /**
     * True from the first ToInstall until the download thread posts success or failure back to the
     * main thread. It stops a second download thread from starting.
     */
    public boolean downing = false;
    private DoubleClickExitHelper mDoubleClick;
    private Toast mToast;
    private NetWorkStateReceiver netWorkStateReceiver;
    private Intent connectionIntent;
    private TextView unConnectionTip;
    private ImageView cue;
    private AnimationDrawable frameAnim;
    /**
     * Bound to the main looper so the download thread can post progress and result updates that
     * touch views.
     */
    public Handler handler;

    public ToastHandler toastHandler; // 提供Toast的消息接口
    private final String TAG = "MainActivity";
    private CheckWifiService mCheckWifiServer;

    private Intent checkWifiIntent;
    /**
     * Set by OnNotOpenNetwork and consumed once by OpenNetworkSuccess, where it turns an UnDefault
     * failed selection into G_low.
     */
    private boolean fromToast = false;
    private boolean isFinish = false;

    private boolean fronSetting = false;
    /**
     * Read from the launching intent's extra in onCreate, before init runs.
     */
    private boolean isSelecting = false; // 是否进入了选择网络的Activity
    private RemoteVpnServerHandler mVpnConnectConnection;
    private boolean isTrueWifi;


    ///////////////boxservice///////////////
    private ISSQABoxServiceInterface iBoxService = null;
    /**
     * Lets onDestroy skip unbindService when onCreate finished early and never reached
     * bindBoxService.
     */
    private boolean boxServiceBound = false;

    /**
     * On connect, wraps the binder as the AIDL interface and reports this plugin's id, name and
     * version to the host. Reporting is logged and swallowed on any exception, so a failing host
     * cannot crash the activity.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the interface cleared, updataTitleButton silently skips status reports until a
            // new connection arrives.
            iBoxService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            Log.d("testlog", "onserviceconnected");
            iBoxService = ISSQABoxServiceInterface.Stub.asInterface(service);
            try {
                if (iBoxService != null) {
                    Log.d("MyService", iBoxService.getServicePluginIDList().toString());
                    BoxPlugin plugin = new BoxPlugin();
                    plugin.setPluginID(PluginDef.PLGUIN_ID);
                    plugin.setPluginName(PluginDef.PLGUIN_NAME);
                    plugin.setPluginVersion(PluginDef.PLGUIN_VERSION);
                    String pluginJson = plugin.toJsonString();
                    // Uses the same BoxPlugin fields as updataTitleButton, but leaves the status
                    // field unset on this first report.
                    iBoxService.reportPluginStatus(pluginJson, false);
                    Log.d("MyService", iBoxService.getServicePluginIDList().toString());
                }
            } catch (Exception e) {
                Log.e("MyService", e.toString());
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the task already has a root and this instance came from a plain launcher MAIN
        // intent, it finishes at once and returns. Binding and init are then skipped for the
        // duplicate.
        if (!this.isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        Log.d("ccc", "onCrate");
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.weak_network_activity_main);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // Raises the title bar above its sibling views in the RelativeLayout so later siblings
        // cannot draw over it.
        RelativeLayout title = (RelativeLayout) findViewById(R.id.new_title);
        title.bringToFront();

        // Cached in shared state before the services start, so other code can read the device's
        // Wi-Fi address.
        PublicState.LoadIp = GetPhoneIp();

        bindBoxService();

        isSelecting = getIntent().getBooleanExtra(PublicState.IS_SELECTING_KEY, false); // 是否进入了选择网络的Activity
        init();
    }


    /**
     * Turns the action-only intent into an explicit one through BoxServiceUtil, because
     * bindService on newer Android rejects implicit service intents. BIND_AUTO_CREATE starts the
     * host service if it is not running.
     */
    private void bindBoxService() {
        Log.d("MyService", "bindBoxService");
        Intent intent = new Intent();
        intent.setAction("cn.albenia.assistant.host.pluginbox.BoxServer.remoteBoxService");
        Intent eintent = new Intent(BoxServiceUtil.getExplicitIntent(this, intent));
        this.bindService(eintent, connection, Context.BIND_AUTO_CREATE);
        // Set without checking bindService's result, so onDestroy calls unbindService whenever
        // this method has run.
        boxServiceBound = true;
    }

    // 关于轮询Home键的处理
    public static void registerHomeKeyReceiver(Context context) {
        // Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which the system broadcasts when, for example,
        // Home is pressed. onResume registers it and onPause unregisters it, so it is live only
        // while the screen is in the foreground.
        mHomeKeyReceiver = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    public static void unregisterHomeKeyReceiver(Context context) {
        // Guards against unregistering before any receiver was ever created.
        if (null != mHomeKeyReceiver) {
            context.unregisterReceiver(mHomeKeyReceiver);
        }
    }

    public void startCheckWifi() {
    }

    public void stopCheckWifi() {
    }

    // 沉侵式状态栏
    @SuppressLint("NewApi")
    public static void setColor(Activity activity, int color) {
        // On KitKat and later, makes the status bar translucent and places a coloured view of
        // status-bar height in the decor view. It then sets the content root to fit system
        // windows, so the layout is padded below that bar instead of under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View statusView = createStatusView(activity, color);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            decorView.addView(statusView);
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity
                    .findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    private static View createStatusView(Activity activity, int color) {
        // Reads the platform's own status_bar_height dimension by name, so the coloured strip
        // matches the real bar height on each device.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        View statusView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusView.setLayoutParams(params);
        statusView.setBackgroundColor(color);
        return statusView;
    }

    private void init() {

        // Starts the VPN control service before anything else, so it is running when
        // RemoteVpnServerHandler binds in onStart.
        Intent vpnServer = new Intent(this, OpvpnContralServer.class);
        startService(vpnServer);

        mainActivity = this;
        PublicState.IsUseringNetwork = true;

        // PublicState and PublicConfigure are loaded from storage here. Every later step reads
        // these static fields.
        mToast = new Toast(this);

        PublicState.LoadState(this);
        PublicConfigure.LoadState(this);

        // Clears the shared profile list so nothing cached from an earlier run is reused.
        PublicState.profiles_list = null;


        check_network = (LinearLayout) findViewById(R.id.check_network);
        no_network = (LinearLayout) findViewById(R.id.no_network);
        on_install_button = (LinearLayout) findViewById(R.id.install_openvpn_button);
        on_network_button = (LinearLayout) findViewById(R.id.on_network_button);


        // 当点击两次返回键时的操作~！
        mDoubleClick = new DoubleClickExitHelper(this);
        unConnectionTip = (TextView) findViewById(R.id.un_connect_msg);
        cue = (ImageView) findViewById(R.id.cue);

        // Created here rather than in the field initializer, but always before any download can
        // start, because ToInstall is reachable only after the layout exists.
        handler = new Handler(Looper.getMainLooper());

        back_btn = (RelativeLayout) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);

        // Null when Wi-Fi is disabled, as getWifiSsid returns no SSID in that case.
        PublicState.WifiSsid = getWifiSsid();


        checkWifiIntent = new Intent(MainActivity.this, CheckWifiService.class);
        startService(checkWifiIntent);

        // A plain instance kept only to call its check method from newStatus. It is separate from
        // the instance started by startService.
        mCheckWifiServer = new CheckWifiService();

        // Must exist before onStart, which calls bindServer on it unconditionally. It uses the
        // base context and receives callbacks through this activity.
        mVpnConnectConnection = new RemoteVpnServerHandler(getBaseContext(), this);


    }

    // 设置为默认的网络模型以及UI变化
    public void setNetworkTypeWifiError() {
        // Kept as a named entry point that resets state and the UI through setDefault.
        setDefault();
    }


    /**
     * Always ends by opening NetSelectActivity and finishing this screen. Before that, it queries
     * the current shape if the network is in use, and when profiles loaded it reports status and
     * restarts CheckWifiService if its static instance is gone.
     */
    public void onProFilesAfter(boolean profilesLoaded) {

        if (PublicState.IsUseringNetwork) { // 没有自定义弱网时也查询当前弱网，更正按钮
            ShapeHandler shape = new ShapeHandler();
            shape.setmContext(this);
            HttpHandle.sendHttpGet(PublicURL.Shape, shape);
        }

        if (profilesLoaded) {
            updataTitleButton(PublicState.IsUseringNetwork);

            PublicState.refreshCustomWebTypeList();
            new PublicState();

            // CheckWifiService.checkService is null only when no service instance is alive, so the
            // service is restarted only in that case.
            if (CheckWifiService.checkService == null) {
                checkWifiIntent = new Intent(this, CheckWifiService.class);
                startService(checkWifiIntent);

                toastHandler = new ToastHandler();
            }
        }
        Intent intent = new Intent(MainActivity.this, NetSelectActivity.class);
        startActivity(intent);
        stopCheckWifi();

        finish();

    }

    /**
     * Stores the in-use flag, then reports ACTIVE or NORMAL to the host box service if it is
     * bound. When the flag is false, it also stops the running timing-off timer.
     */
    public void updataTitleButton(boolean using) {
        PublicState.IsUseringNetwork = using;
        try {
            BoxPlugin plugin = new BoxPlugin();
            plugin.setPluginID(PluginDef.PLGUIN_ID);
            plugin.setPluginName(PluginDef.PLGUIN_NAME);
            plugin.setPluginVersion(PluginDef.PLGUIN_VERSION);
            if (PublicState.IsUseringNetwork) {
                plugin.setStatue1("ACTIVE");
            } else {
                plugin.setStatue1("NORMAL");
            }
            String pluginJson = plugin.toJsonString();
            // The report is skipped while the box service is unbound or disconnected. The local
            // flag is still updated.
            if (iBoxService != null) {
                iBoxService.reportPluginStatus(pluginJson, false);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (!PublicState.IsUseringNetwork) {
            if (TimingOffNetworkService.timingOffNetworkService != null) {
                TimingOffNetworkService.timingOffNetworkService.stopTimer2();
            }
        }
    }


    /**
     * Stopping takes two requests. First a DELETE on the shape URL, whose success path calls
     * onSendDeleteSuccess. That sets HasSendDelete and posts the clean-rules request. If
     * HasSendDelete is already true from an earlier attempt, it goes straight to clean rules.
     */
    public void StopUseNetWork() {
        if (PublicState.HasSendingRequest) // 正在请求服务器数据的时候不给获取新数据
        {
            return;
        }
        if (PublicState.HasSendDelete) {
            SendCleanRulesRequest();
        } else {
            if (PublicState.IsUseringNetwork) {
                DeleteHandler del = new DeleteHandler();
                HttpHandle.sendHttpDel(PublicURL.Shape, del);
            }
        }
    }

    public void onSendDeleteSuccess() {
        // Stays true until ChangeNetSuccess clears it, so a later StopUseNetWork retries only the
        // clean-rules step.
        PublicState.HasSendDelete = true;
        SendCleanRulesRequest();
    }

    /**
     * Posts {"ip": "<device Wi-Fi address>"} to the clean-rules URL. A JSONException from put is
     * only logged, and the request is still sent.
     */
    public void SendCleanRulesRequest() {
        ClickRulesHandler click = new ClickRulesHandler();
        JSONObject send_json = new JSONObject();
        String strIp = GetPhoneIp();
        try {
            send_json.put("ip", strIp);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpHandle.sendHttpPost(PublicURL.CleanRules, click, send_json.toString());
    }

    /**
     * 获取手机系统ip
     */
    private String GetPhoneIp() {
        // Builds the device's dotted Wi-Fi address from WifiInfo. When no Wi-Fi address is
        // assigned, the platform reports 0.
        hadopenwifi = true;
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled() && !hadopenwifi) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String str_ip = DataUtils.formatIpAddress(ipAddress);
        return str_ip;
    }

    /**
     * Resets shared state to an unnamed default shape and shows the no-network panel. The install
     * button and uninstalled tip are shown only when the VPN client is missing. Otherwise the
     * buttons keep their current visibility.
     */
    public void setDefault() {
        PublicState.setDefault();
        PublicState.nowJson = getResources().getString(R.string.weak_network_shape_json);
        PublicState.nowName = "未定义";
        check_network.setVisibility(View.GONE);
        no_network.setVisibility(View.VISIBLE);
        if (!isInstallOpenvpn(this)) {
            on_network_button.setVisibility(View.GONE);
            on_install_button.setVisibility(View.VISIBLE);
            unConnectionTip.setText(getString(R.string.weak_network_uninstalled));
        }
    }

    @Override
    public void onConnectedRemote() {
        if (mVpnConnectConnection != null) {
            mVpnConnectConnection.startVPN(); // 请求VPN服务
        }
    }

    @Override
    public void onDisConnectedRemote() {

    }

    @Override
    public void OnNeedActivityToRequestPermission(Intent intent, int requestCode) {
        // The handler needs an Activity to launch the VPN permission prompt. Its result comes back
        // through onActivityResult with the same request code.
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the VPN handler, which can recognise the request codes it issued.
        if (mVpnConnectConnection != null)
            mVpnConnectConnection.onActivityResult(requestCode, resultCode, data); // 是否授权连接的请求。
    }

    @Override
    public void newStatus(String uuid, String state, final String message, String level) {
        Log.e("weaknet_status", "state = " + state + " , message" + message + ", level " + level);
        if (state.equals("NOPROCESS")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unConnectionTip.setText(getString(R.string.weak_network_unconnected));
                }
            });
        } else if (state.equals("CONNECTED")) {
            // 延迟后用VPN分配的IP进行校验
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unConnectionTip.setText(R.string.kg_logcat_vpn_connected);
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String vpnIp = message.split(",")[1];
                            mCheckWifiServer.check(getBaseContext(), vpnIp);
                        }
                    }, 500);
                }
            });
        } else if (state.equals("NONETWORK")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unConnectionTip.setText(R.string.kg_logcat_vpn_net_error);
                }
            });
        } else if (state.equals("VPN_CONNEDTED_FALI")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On connection failure, an alert is created as well as the tip change.
                    new Alert().create(MainActivity.this);
                    unConnectionTip.setText(R.string.kg_logcat_vpn_connect_fail);
                }
            });
        } else { // 链接中
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unConnectionTip.setText(R.string.kg_logcat_vpn_connectting);
                }
            });
        }
    }

    public void ToSwitchWifi(View v) {
    }

    public void ToInstall(View v) {
        // A second tap during a download only re-shows the dialog. No second download thread is
        // started.
        if (downing) {
            pBar.show();
        } else {
            downing = true;
            doNewVersionUpgrade();
        }
    }

    /**
     * Creates a new progress dialog on each fresh download. downFile later replaces its title with
     * the percentage.
     */
    private void doNewVersionUpgrade() {
        pBar = new ProgressDialog(this);    //进度条，在下载的时候实时更新进度，提高用户友好度
        pBar.setTitle(getString(R.string.weak_network_connecting));
        pBar.setMessage(getString(R.string.weak_network_download_msg));
        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 开启另一个线程去下载文件
        downFile(OPENVPN_DOWN_URL);
    }

    /**
     * 下载更新文件
     */
    private void downFile(final String url) {
        // Shows the dialog, then downloads on a background thread. Progress and the result reach
        // the UI only through handler posts.
        pBar.show();
        new Thread() {
            @Override
            public void run() {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), OPENVPN_SAVE_NAME);
                // Removes any earlier copy so the new download starts with an empty file.
                if (file.exists()) file.delete();

                HttpClient client = new DefaultHttpClient();
                // Sets only a 3000 ms socket read timeout. The connect phase keeps the client's
                // default.
                client.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);// 设置读取超时时间

                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // The declared Content-Length is the progress denominator. For example, 128000
                    // of 512000 bytes gives (128000 / 512000.0) × 100 = 25%.
                    final long length = entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {

                        fileOutputStream = new FileOutputStream(file);

                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            // Copied into a final local because the anonymous Runnable can capture
                            // only effectively final variables.
                            final int finalCount = count;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pBar.setTitle(getString(R.string.weak_network_downloading) + (int) (((float) finalCount / length) * 100) + "%");
                                }
                            });
                        }

                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    // Reached only after the whole body was written. downed then hands control to
                    // the main thread.
                    downed();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, getString(R.string.weak_network_connect_timeout), Toast.LENGTH_SHORT).show();
                            pBar.cancel();
                            downing = false;
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, getString(R.string.weak_network_connect_timeout), Toast.LENGTH_SHORT).show();
                            pBar.cancel();
                            downing = false;
                        }
                    });
                }

            }
        }.start();
    }

    void downed() {
        // Posted to the main thread because it touches the dialog and launches an activity.
        handler.post(new Runnable() {
            @Override
            public void run() {
                pBar.cancel();
                downing = false;
                update();
            }
        });
    }

    void update() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), OPENVPN_SAVE_NAME);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(this, "cn.albenia.assistant.weak_network.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * Scans the installed package list and stops at the first match. An empty list gives false.
     */
    public static boolean isInstallOpenvpn(Context c) {
        boolean flag = false;
        List<PackageInfo> packageInfos = c.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packageInfos) {
            if (info.packageName.equals(OPENVPN_PACKAGE_NAME)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Does the same work as the VPN-on branch of onResume: it starts ConnectionStatusService once
     * per activity instance, preloads the weak-network list and sends the auth GET.
     */
    public class NetWorkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // connectionIntent doubles as a started flag, so repeated broadcasts do not restart
            // the status service.
            if (connectionIntent == null) {
                connectionIntent = new Intent(MainActivity.this, ConnectionStatusService.class);
                startService(connectionIntent);
            }
            PublicState.initWeakNetList(MainActivity.this); // 预加载有些网络
            Authhandler auth = new Authhandler();
            auth.setmContext(getBaseContext());
            HttpHandle.sendHttpGet(PublicURL.Auth, auth);
        }
    }

    @Override
    protected void onStart() {
        // Incremented here and decremented in onStop, so the shared count tracks how many started
        // activities exist.
        CheckWifiService.activityCount++;
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(NET_STATE_ACTION);
        // Registered on every onStart and unregistered in onStop. The pair must stay matched,
        // because unregistering a receiver that is not registered throws.
        this.registerReceiver(netWorkStateReceiver, myIntentFilter);

        Log.e("MainActivity", "OnStart 中调用bind");
        // Binding here and unbinding in onStop limits VPN callbacks to the visible period.
        mVpnConnectConnection.bindServer(this, this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Starts each resume in the checking state with both buttons hidden. It then either begins
        // the auth flow when the VPN flag is set, or shows the no-network panel.
        super.onResume();
        registerHomeKeyReceiver(this);

        check_network.setVisibility(View.VISIBLE);
        no_network.setVisibility(View.GONE);
        on_network_button.setVisibility(View.GONE);
        on_install_button.setVisibility(View.GONE);
        // A static flag kept by CheckWifiService. When true, this screen goes straight to the auth
        // request instead of showing a disconnected panel.
        if (CheckWifiService.isTrueVPN) {  // vpn开启
            if (connectionIntent == null) {
                connectionIntent = new Intent(this, ConnectionStatusService.class);
                startService(connectionIntent);
            }
            PublicState.initWeakNetList(MainActivity.this); // 预加载有些网络
            Authhandler auth = new Authhandler();
            auth.setmContext(getBaseContext());
            HttpHandle.sendHttpGet(PublicURL.Auth, auth);
        } else { // 做一次 UI处理
            // With the client installed, both buttons stay hidden and only the unconnected tip is
            // shown. Otherwise the install button appears.
            if (isInstallOpenvpn(this)) {
                on_network_button.setVisibility(View.GONE);
                on_install_button.setVisibility(View.GONE);
                unConnectionTip.setText(getString(R.string.weak_network_unconnected));
            } else {
                on_network_button.setVisibility(View.GONE);
                on_install_button.setVisibility(View.VISIBLE);
                unConnectionTip.setText(getString(R.string.weak_network_uninstalled));
            }
            no_network.setVisibility(View.VISIBLE);
            check_network.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        // Undoes onStart's three steps in matching order before the superclass stops.
        unregisterReceiver(netWorkStateReceiver);
        CheckWifiService.activityCount--;
        mVpnConnectConnection.unBindServer(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isFinish = true;
    }

    @Override
    protected void onPause() {

        // Mirrors the registration in onResume.
        unregisterHomeKeyReceiver(this);
        super.onPause();
        stopCheckWifi();
        Log.d("ccc", "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在onCreate中提前finish时没有绑定服务
        if (boxServiceBound) {
            unbindService(connection);
        }
    }

    /**
     * Handles a completed stop. It toasts, marks the network not in use, which reports NORMAL and
     * stops the timer, and then refreshes both screens.
     */
    public void onDeleteNetwork() {
        MyToast.show(this, getString(R.string.weak_network_stop), Toast.LENGTH_SHORT);
        updataTitleButton(false);
        Intent mIntent = new Intent(ConnectionStatusService.REFRESH_ACTION);  // 更新连接界面
        sendBroadcast(mIntent);
        Intent mIntentStatus = new Intent(NetSelectActivity.CHANGE_STATUS_ACTION); // 更新网络选择界面
        sendBroadcast(mIntentStatus);
    }

    /**
     * Parses the server's current shape and names it after the matching preset. With several
     * matches the last one wins, since the loop does not break. On a parse error the old name
     * remains, but the timer service and broadcasts still run.
     */
    public void GetNetworkSuccess(String jsonOpen) {
        PublicState.IsOpenNetwork = true;
        try {
            JSONObject nowJson = new JSONObject(jsonOpen);
            List<WeakNet> weakNetList = PublicState.getWebTypeList();
            for (WeakNet weakNet : weakNetList) {
                if (DataUtils.conpare_json(weakNet.getJson(), nowJson)) {
                    PublicState.nowName = weakNet.getName();
                    PublicState.nowJson = weakNet.getJson().toString();
                }
            }
            if (PublicState.select_net_type == null) { // 异常处理
                // Resolved from the nowName and nowJson just set, so the selection agrees with the
                // server's shape.
                PublicState.select_net_type = PublicState.getNowWeakNet();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createTimingOffNetworkService();

        Intent mIntent = new Intent(ConnectionStatusService.REFRESH_ACTION);  // 更新连接界面
        sendBroadcast(mIntent);
        Intent mIntentStatus = new Intent(NetSelectActivity.CHANGE_STATUS_ACTION); // 更新网络选择界面
        sendBroadcast(mIntentStatus);
    }

    /**
     * Records that the network is closed and reports NORMAL. It also sets fromToast so the next
     * OpenNetworkSuccess can substitute G_low for an UnDefault selection.
     */
    public void OnNotOpenNetwork() {

        PublicState.IsOpenNetwork = false;

        updataTitleButton(false);

        fromToast = true;

        createTimingOffNetworkService();

        Intent mIntent = new Intent(ConnectionStatusService.REFRESH_ACTION); // 更新连接界面
        sendBroadcast(mIntent);
        Intent mIntentStatus = new Intent(NetSelectActivity.CHANGE_STATUS_ACTION); // 更新网络选择界面
        sendBroadcast(mIntentStatus);
    }

    /**
     * Reports ACTIVE, then reapplies the previously chosen shape. A preset is applied when
     * IsWeakFramet_fail is true, and the custom selection otherwise. It posts the shape to the
     * server and refreshes both screens.
     */
    public void OpenNetworkSuccess() {
        PublicState.IsOpenNetwork = true;
        updataTitleButton(true);
        // For example, after OnNotOpenNetwork set fromToast, a failed UnDefault selection becomes
        // G_low once, and the flag is then cleared.
        if (PublicState.netSelect_fail.equals(PublicState.NetworkSelect.UnDefault) && fromToast) {
            PublicState.netSelect_fail = PublicState.NetworkSelect.G_low;
            fromToast = false;
        }
        // 需要判断请求自定义项还是预填项
        if (PublicState.IsWeakFramet_fail) {
            // UnDefault has no shape to send, so in that case only the local default name and JSON
            // are set and no request goes out.
            if (PublicState.netSelect_fail.getJson() != PublicState.NetworkSelect.UnDefault.getJson()) {
                String json = getResources().getString(PublicState.netSelect_fail.getJson());
                PublicState.nowJson = json;
                // A name resource id of -1 marks a preset without a display name.
                if (PublicState.netSelect_fail.getName() == -1) {
                    PublicState.nowName = "未定义";
                } else {
                    PublicState.nowName = getResources().getString(PublicState.netSelect_fail.getName());
                }
                NetworkHandler net = new NetworkHandler();
                HttpHandle.sendHttpPost(PublicURL.Shape, net, json);
            } else {
                PublicState.nowName = "未定义";
                String json = getResources().getString(R.string.weak_network_shape_json);
                PublicState.nowJson = json;
            }
        } else {
            // Custom selections carry their JSON directly and need no resource lookup.
            String json = PublicState.custonNetWorkSelect_fail.getJson();
            PublicState.nowJson = json;
            PublicState.nowName = PublicState.custonNetWorkSelect_fail.getNetwrokName();
            NetworkHandler net = new NetworkHandler();
            HttpHandle.sendHttpPost(PublicURL.Shape, net, json);
        }

        // 更新UI
        Intent mIntent = new Intent(ConnectionStatusService.REFRESH_ACTION); // 更新连接界面
        sendBroadcast(mIntent);
        Intent mIntentStatus = new Intent(NetSelectActivity.CHANGE_STATUS_ACTION); // 更新网络选择界面
        sendBroadcast(mIntentStatus);
    }

    /**
     * Runs after a successful shape change. It syncs shared state, reports ACTIVE and clears
     * HasSendDelete so the next stop starts with the DELETE step again. It then persists state and
     * makes sure the timing-off timer is running.
     */
    public void ChangeNetSuccess() { // 后台更新数据
        PublicState.Synchronization();
        Log.d("MainActivity", PublicState.nowName);
        Log.d("MainActivity", PublicState.nowJson);
        updataTitleButton(true);
        PublicState.HasSendDelete = false;
        MyToast.show(this, getString(R.string.weak_network_change_success), Toast.LENGTH_SHORT);
        PublicState.SaveState(this);
        createTimingOffNetworkService();
        Intent mIntent = new Intent(ConnectionStatusService.REFRESH_ACTION);  // 更新连接界面
        sendBroadcast(mIntent);
        Intent mIntentStatus = new Intent(NetSelectActivity.CHANGE_STATUS_ACTION); // 更新网络选择界面
        sendBroadcast(mIntentStatus);
    }

    /**
     * Starts TimingOffNetworkService when no instance exists. Otherwise it restarts the timer only
     * when the timer is idle, auto-stop is enabled in the configuration and the network is in use.
     */
    public void createTimingOffNetworkService() {
        if (TimingOffNetworkService.timingOffNetworkService == null) { // 创建定时关闭网络
            Intent timingOffIntent = new Intent(MainActivity.this, TimingOffNetworkService.class);
            startService(timingOffIntent);
        } else {
            if (!TimingOffNetworkService.timingOffNetworkService.IsRuning() && PublicConfigure.StopNetwork && PublicState.IsUseringNetwork) {
                TimingOffNetworkService.timingOffNetworkService.ReStartTimer();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only back_btn has this listener registered, so other ids are ignored.
        if (id == R.id.back_btn) {
            finish();
        }
    }

    public void Updata() {
    }

    /**
     * Sends the selected shape unless a request is already in flight. When there is no selection,
     * it falls back to the first custom entry, or the first built-in entry if the custom list is
     * null or empty. For example, with an empty name and no custom list, the first built-in entry
     * is used, resolved, and reapplied if resolution still gives null.
     */
    public void DetermineChoice() {
        if (!PublicState.HasSendingRequest) { // 防止重复发送请求
            if (PublicState.select_net_type == null) { // 异常处理
                // 没有自定义弱网时，默认取列表中的第一项
                List<WeakNet> defaultList = PublicState.customweakNetList == null || PublicState.customweakNetList.isEmpty()
                        ? PublicState.getWebTypeList() : PublicState.customweakNetList;
                if (PublicState.nowName == null || PublicState.nowName.equals("")) {
                    PublicState.nowName = defaultList.get(0).getName();
                    PublicState.nowJson = defaultList.get(0).getJson().toString();
                }
                PublicState.select_net_type = PublicState.getNowWeakNet();

                if (PublicState.select_net_type == null) {
                    PublicState.nowName = defaultList.get(0).getName();
                    PublicState.nowJson = defaultList.get(0).getJson().toString();
                    PublicState.select_net_type = PublicState.getNowWeakNet();
                }
            }

            // Whichever path ran, name and JSON are rewritten from the resolved selection before
            // the POST.
            PublicState.nowName = PublicState.select_net_type.getName();
            PublicState.nowJson = PublicState.select_net_type.getJson().toString();
            NetworkHandler net = new NetworkHandler();
            HttpHandle.sendHttpPost(PublicURL.Shape, net, PublicState.nowJson);
        }
    }

    /**
     * Reads the int with the first octet in the low byte. For example, 0x0100A8C0 gives
     * 192.168.0.1.
     */
    private String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)
                + "." + (ip >> 24 & 0xFF);
    }

    // 该方法获得wifi名称
    public String getWifiSsid() {
        // Returns null while Wi-Fi is disabled. Otherwise it returns the SSID from WifiInfo, which
        // may include surrounding double quotes.
        WifiManager wifimanage = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);// 获取WifiManager
        String ssid = null;
        // 检查wifi是否开启
        Boolean isWifiConnect = wifimanage.isWifiEnabled();
        if (isWifiConnect) {
            WifiInfo wifiinfo = wifimanage.getConnectionInfo();
            ssid = wifiinfo.getSSID();
        }
        return ssid;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Logs each key code and then uses normal dispatch, so key handling is unchanged.
        Log.d("ccc", "dispatchkeyevent" + event.getKeyCode());
        return super.dispatchKeyEvent(event);
    }

    /**
     * Short-duration toast through the shared MyToast helper.
     */
    public void showToast(String str) {
        MyToast.show(this, str, Toast.LENGTH_SHORT);
    }
}
