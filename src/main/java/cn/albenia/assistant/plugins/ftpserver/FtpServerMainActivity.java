package cn.albenia.assistant.plugins.ftpserver;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.ftpserver.config.MyConfig;
import cn.albenia.assistant.plugins.ftpserver.fragment.MoreOptFragment;
import cn.albenia.assistant.plugins.ftpserver.fragment.UnAccessAbleFragment;
import cn.albenia.assistant.plugins.ftpserver.server.FTPStatusService;
import cn.albenia.assistant.plugins.ftpserver.server.MyFtpServer;
import cn.albenia.assistant.plugins.ftpserver.tool.PhoneMesgagerTool;
import cn.albenia.assistant.remoteServer.BoxServer.BoxPlugin;
import cn.albenia.assistant.remoteServer.BoxServer.BoxServiceUtil;

import com.umeng.analytics.MobclickAgent;
import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

import java.util.Date;

public class FtpServerMainActivity extends Activity implements
        View.OnClickListener, UnAccessAbleFragment.OnclickListent {

    /**
     * Static, so it outlives this activity instance; it stays null until startFtpServer succeeds
     * in this process, and both the stop path and the receiver use it to stop FTPStatusService.
     */
    private static Intent mFtpStatusService = null;
    private RelativeLayout backBtn;
    private ImageView more_btn, wifiSatus, share;
    private TextView wifiName;
    private TextView openBtn, wlanAddress, functionTip;
    private LinearLayout wlanAddresslayout, wifiStatusLayout;
    private MyConfig config;
    private SharedPreferences sharedPreferences;

    /**
     * Null until onServiceConnected runs and again after a disconnect; every report call checks it
     * first and skips reporting while it is null.
     */
    private ISSQABoxServiceInterface iBoxService = null;
    private IsWifeConnectionReceiver mReceiver;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            iBoxService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("testlog","onserviceconnected");
            iBoxService = ISSQABoxServiceInterface.Stub.asInterface(service);
            try {
                if (iBoxService != null) {

                    Log.d("MyService", iBoxService.getServicePluginIDList().toString());
                    BoxPlugin box = new BoxPlugin();
                    box.setPluginID(PluginDef.PLGUIN_ID);
                    box.setPluginName(PluginDef.PLGUIN_NAME);
                    box.setPluginVersion(PluginDef.PLGUIN_VERSION);
                    // Checks the same null-or-stopped test the button uses, so a server left
                    // running from an earlier session is reported as active on reconnect.
                    if (MyFtpServer.mFtpServer == null || MyFtpServer.mFtpServer.isStopped()) {
                        //FTP Server Stopped,don't set status1 means it in Normal Status
                    } else {
                        //FTP is in started Status
                        box.setStatue1("ACTIVE");
                    }

                    String boxStr = box.toJsonString();
                    iBoxService.reportPluginStatus(boxStr, false);
                    Log.d("MyService", iBoxService.getServicePluginIDList().toString());
                }
            } catch (Exception e) {
                // Any failure here, remote or JSON, is only logged, and iBoxService keeps whatever
                // asInterface returned.
                Log.e("MyService", e.toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status bar is requested only above API 18, and before super.onCreate and
        // setContentView.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);

        MobclickAgent.onEvent(this, "FTPServer_click");
        setContentView(R.layout.ftpserver_activity_main);
        // This private preferences file holds only "start_time", written on start and read by
        // getDuration.
        sharedPreferences = getSharedPreferences("FtpServer Data", Context.MODE_PRIVATE);

        config = MyConfig.GetInstance();
        // Must run after setContentView, because init looks up views in that layout.
        init();
    }

    private void init() {

        bindBoxService();
        more_btn = (ImageView) findViewById(R.id.more);
        more_btn.setOnClickListener(this);
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        wifiSatus = (ImageView) findViewById(R.id.wifi_status);
        wifiSatus.setOnClickListener(this);
        wifiName = (TextView) findViewById(R.id.wifi_name);
        openBtn = (TextView) findViewById(R.id.open_btn);
        openBtn.setOnClickListener(this);

        functionTip = (TextView) findViewById(R.id.function_tip);

        wlanAddress = (TextView) findViewById(R.id.wlan_address);
        wlanAddresslayout = (LinearLayout) findViewById(R.id.wlan_address_layout);

        wifiStatusLayout = (LinearLayout) findViewById(R.id.wifi_status_layout);
        wifiStatusLayout.setOnClickListener(this);

        share = (ImageView) findViewById(R.id.share);
        share.setOnClickListener(this);

        // Initial button state: when the server is stopped, the button is enabled only if Wi-Fi is
        // the active network; when it is running, the address saved in config.Location from the
        // last start is shown.
        if (MyFtpServer.mFtpServer == null
                || MyFtpServer.mFtpServer.isStopped()) {
            functionTip.setVisibility(View.VISIBLE);
            wlanAddresslayout.setVisibility(View.GONE);
            if (isWifiConnected()) {
                openBtn.setText(getString(R.string.ftpserver_start_btn));
                openBtn.setTextColor(getResources().getColor(R.color.ftpserver_blue));
                openBtn.setEnabled(true);
            } else {
                openBtn.setText(getString(R.string.ftpserver_no_wlan_btn));
                openBtn.setTextColor(getResources().getColor(R.color.ftpserver_gray));
                openBtn.setEnabled(false);
            }
        } else {
            openBtn.setText(getString(R.string.ftpserver_stop_btn));
            openBtn.setTextColor(getResources().getColor(R.color.ftpserver_blue));

            wlanAddresslayout.setVisibility(View.VISIBLE);
            wlanAddress.setText(config.Location);
            functionTip.setVisibility(View.GONE);
        }

        // Track WLAN state changes to update the UI
        mReceiver = new IsWifeConnectionReceiver();
        final IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Registered here and unregistered in onDestroy; a second registration without that
        // pairing would leak the receiver.
        registerReceiver(mReceiver, mIntentFilter);
    }

    private void bindBoxService(){
        Log.d("MyService", "bindBoxService");
        Intent service = new Intent();
        service.setAction("cn.albenia.assistant.host.pluginbox.BoxServer.remoteBoxService");
        // The action is turned into an intent by BoxServiceUtil.getExplicitIntent before binding;
        // BIND_AUTO_CREATE creates the service if it is not already running.
        Intent eintent = new Intent(BoxServiceUtil.getExplicitIntent(this, service));
        bindService(eintent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.more:
                Fragment fragment = new MoreOptFragment();
                showFragment(fragment);
                break;
            case R.id.wifi_status_layout:
            case R.id.wifi_status:
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;
            // Toggles using the same null-or-stopped test as init, so the button text and the
            // action taken stay in step.
            case R.id.open_btn:
                if (MyFtpServer.mFtpServer == null
                        || MyFtpServer.mFtpServer.isStopped()) {
                    startFtpServer();
                } else {
                    stopFtpServer();
                }
                break;
            case R.id.share:
                Intent intentShare = new Intent();
                intentShare.setAction(Intent.ACTION_SEND);
                intentShare.putExtra(Intent.EXTRA_TEXT, wlanAddress.getText());
                intentShare.setType("text/plain");
                startActivity(intentShare);
                break;
            default:
                break;
        }
    }

    /**
     * Five actions are registered, but only NETWORK_STATE_CHANGED_ACTION is handled; the other
     * broadcasts fall through with no effect.
     */
    private class IsWifeConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;

                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected) {
                        WifiManager wifiManager = (WifiManager) FtpServerMainActivity.this
                                .getApplicationContext().getSystemService(
                                        Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        // The SSID comes straight from WifiInfo and is shown as returned, often
                        // with surrounding quotes.
                        wifiName.setText(wifiInfo.getSSID().toString());
                        if (MyFtpServer.mFtpServer == null || MyFtpServer.mFtpServer.isStopped()) {
                            openBtn.setText(getString(R.string.ftpserver_start_btn));
                        } else {
                            openBtn.setText(getString(R.string.ftpserver_stop_btn));
                        }
                        wifiSatus.setImageResource(R.drawable.wifi_blue);
                        openBtn.setEnabled(true);
                        openBtn.setTextColor(getResources().getColor(R.color.ftpserver_blue));
                    } else {
                        wifiName.setText(getString(R.string.ftpserver_wlan_no_connection_tip));

                        // WLAN lost: stop the status service and hide the address
                        if (MyFtpServer.mFtpServer != null && !MyFtpServer.mFtpServer.isStopped()) {
                            // Only the status service is stopped here; the MyFtpServer instance is
                            // not stopped, and the button is disabled until Wi-Fi returns.
                            stopService(mFtpStatusService);
                        }
                        wlanAddresslayout.setVisibility(View.GONE);
                        functionTip.setVisibility(View.VISIBLE);

                        openBtn.setText(getString(R.string.ftpserver_no_wlan_btn));
                        openBtn.setTextColor(getResources().getColor(R.color.ftpserver_gray));
                        openBtn.setEnabled(false);
                        wifiSatus.setImageResource(R.drawable.wifi_gray);
                    }

                }
            }

        }
    }

    /**
     * Pops the current entry before adding the new one, so repeated taps on "more" replace the
     * fragment rather than stacking entries; one back press then removes it.
     */
    public void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.help_fragment, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Same effect as click(): pops the single fragment entry that showFragment pushes.
     */
    public void removeFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();
    }

    private void startFtpServer() {
        MobclickAgent.onEvent(this, "FTPServer_on");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The start time is saved before the server starts, so a failed start still overwrites it;
        // getDuration measures from this value.
        editor.putLong("start_time", new Date().getTime());
        editor.commit();
        MyFtpServer mFtpServer = MyFtpServer.GetInstance();
        // If start returns false, nothing below runs: no address, no status service, no report,
        // and the button keeps its start label.
        boolean start = mFtpServer.start(this);
        if (start) {
            config.Location = "ftp://"
                    + PhoneMesgagerTool.getWIFILocalIpAdress(this) + ":2222";
            // Replaces the static intent, so the stop path and the receiver stop the service
            // started with this Location extra.
            mFtpStatusService = new Intent();
            mFtpStatusService.setClass(this, FTPStatusService.class);
            mFtpStatusService.putExtra("Location", config.Location);
            startService(mFtpStatusService);

            openBtn.setText(getString(R.string.ftpserver_stop_btn));
            wlanAddresslayout.setVisibility(View.VISIBLE);
            functionTip.setVisibility(View.GONE);
            wlanAddress.setText(config.Location);
            try {
                // Reports "ACTIVE" only if the box service is already bound; otherwise the report
                // is skipped and the next onServiceConnected sends the state instead.
                boolean iBoxServiceNull = iBoxService == null;
                Log.d("XSJ_QA_BoxService2", iBoxServiceNull + "" );
                String statusJson = null;

                BoxPlugin ftpServerPlugin = new BoxPlugin();
                ftpServerPlugin.setPluginID(PluginDef.PLGUIN_ID);
                ftpServerPlugin.setPluginName(PluginDef.PLGUIN_NAME);
                ftpServerPlugin.setPluginVersion(PluginDef.PLGUIN_VERSION);
                ftpServerPlugin.setStatue1("ACTIVE");
                statusJson = ftpServerPlugin.toJsonString();
                if(iBoxService != null) {
                    iBoxService.reportPluginStatus(statusJson, false);
                }
            }catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void stopFtpServer() {
        // The null check covers a server started in an earlier process or never started here,
        // where no status-service intent exists.
        if (mFtpStatusService != null) {
            stopService(mFtpStatusService);
        }

        MobclickAgent.onEvent(this, "FTPServer_off");
        // Logged before the server is stopped; the duration is the whole seconds since the saved
        // start_time.
        MobclickAgent.onEventValue(this, "FTPServer_duration", null, getDuration());
        openBtn.setText(getString(R.string.ftpserver_start_btn));
        wlanAddresslayout.setVisibility(View.GONE);
        functionTip.setVisibility(View.VISIBLE);

        MyFtpServer mFtpServer = MyFtpServer.GetInstance();
        // The server is stopped after the UI is already switched to the stopped state; the
        // "NORMAL" report follows only when the box service is bound.
        mFtpServer.stop();
        try {
            boolean iBoxServiceNull = iBoxService == null;
            Log.d("XSJ_QA_BoxService3", iBoxServiceNull + "" );
            String statusJson = null;

            BoxPlugin ftpServerPlugin = new BoxPlugin();
            ftpServerPlugin.setPluginID(PluginDef.PLGUIN_ID);
            ftpServerPlugin.setPluginName(PluginDef.PLGUIN_NAME);
            ftpServerPlugin.setPluginVersion(PluginDef.PLGUIN_VERSION);
            ftpServerPlugin.setStatue1("NORMAL");
            statusJson = ftpServerPlugin.toJsonString();
            if(iBoxService != null) {
                iBoxService.reportPluginStatus(statusJson, false);
            }
        }catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void click() {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();
    }

    @Override
    protected void onDestroy() {
        // The FTP server and status service are left running; only the receiver and the service
        // binding are released, and the next onCreate rebuilds the UI from the server's state.
        super.onDestroy();
        unregisterReceiver(mReceiver);
        unbindService(connection);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Elapsed seconds since start_time, cut down to whole seconds by integer division; a start of
     * 1,000,000 ms and a stop of 1,125,500 ms give 125.
     */
    public int getDuration() {
        // With no saved start time the default is now, so the result is 0 rather than a huge
        // value.
        long start = sharedPreferences.getLong("start_time", new Date().getTime());
        long stop = new Date().getTime();
        return (int) ((stop - start) / 1000);
    }

    /**
     * True only when the active network is of type Wi-Fi; a null manager, no active network or any
     * other network type all give false.
     */
    private boolean isWifiConnected() {
        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            // 获取网络是否连接
            NetworkInfo activeNetInfo = conn.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        }
        return false;
    }
}
