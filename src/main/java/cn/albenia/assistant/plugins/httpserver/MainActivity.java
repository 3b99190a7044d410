/*
 * Activity that starts and stops a local HTTP file transfer server on port 8088, shows its address
 * while running, and keeps the screen in step with Wi-Fi state. Server state lives in the shared
 * MyConfig singleton (IsFileTransferServerOpen, Location, simpleServer), so init can show a server
 * started earlier. Each state change also reports plugin status "ACTIVE" or "NORMAL" as JSON to a
 * remote box service, only once it is bound. A receiver registered in init stops the server when
 * Wi-Fi drops; onDestroy unregisters it and unbinds the service.
 */
package cn.albenia.assistant.plugins.httpserver;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.albenia.assistant.plugins.httpserver.data.MyConfig;
import cn.albenia.assistant.plugins.httpserver.fragment.MoreOptFragment;
import cn.albenia.assistant.plugins.httpserver.fragment.UnAccessAbleFragment;
import cn.albenia.assistant.plugins.httpserver.service.FileTransferStatusServer;
import cn.albenia.assistant.plugins.httpserver.tool.PhoneMesgagerTool;
import cn.albenia.assistant.remoteServer.BoxServer.BoxPlugin;
import cn.albenia.assistant.remoteServer.BoxServer.BoxServiceUtil;

import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

import java.io.IOException;

public class MainActivity extends Activity implements View.OnClickListener, UnAccessAbleFragment.OnclickListent{

    private RelativeLayout backBtn;  //返回按钮
    private ImageView wifiSatus;  //wifi状态
    private TextView wifiName;   //wifi名字
    private TextView openBtn; //开启文件服务器按钮
    private TextView wlanAddress;  //wlan地址
    private LinearLayout wlanAddresslayout;  //wlan地址部分layout
    private LinearLayout wifiStatusLayout;  //点击wifi图片，跳到系统设置部分
    private TextView functionTip;  //功能提示部分
    private ImageView shareView;  //分享部分
    private ImageView moreBtn; //更多功能按钮
    private MyConfig config;  //全局config
    /**
     * Static so it outlives the activity instance; set when the server starts and used to stop the
     * notification service.
     */
    private static Intent mFileTransferStatusService; //传输文件状态通知栏服务
    /**
     * Null until onServiceConnected and again after a disconnect; each status report is skipped
     * while null.
     */
    private ISSQABoxServiceInterface iBoxService = null;
    private IsWifeConnectionReceiver mReceiver;  //wifi状态监听，onDestroy时注销


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Translucent status bar only on API 19 and later, set before the content view is
        // inflated.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_transfer_activity_main);
        config = MyConfig.GetInstance();
        init();
    }
    //初始化，如果简易服务器已经开启，则实时获得其状态
    private void init(){

        // bindService connects asynchronously and the callback arrives on the main thread after
        // init returns, so the status reports later in init find iBoxService null; the first
        // status reaches the box service from onServiceConnected.
        bindBoxService();

        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        wifiSatus = (ImageView)findViewById(R.id.wifi_status);
        wifiSatus.setOnClickListener(this);
        wifiName = (TextView)findViewById(R.id.wifi_name);
        openBtn = (TextView)findViewById(R.id.open_btn);
        openBtn.setOnClickListener(this);
        functionTip = (TextView)findViewById(R.id.function_tip);
        wlanAddress = (TextView)findViewById(R.id.wlan_address);
        wlanAddresslayout = (LinearLayout)findViewById(R.id.wlan_address_layout);
        wifiStatusLayout = (LinearLayout)findViewById(R.id.wifi_status_layout);
        wifiStatusLayout.setOnClickListener(this);
        shareView = (ImageView)findViewById(R.id.share);
        shareView.setOnClickListener(this);
        moreBtn = (ImageView)findViewById(R.id.more);
        moreBtn.setOnClickListener(this);
        // A server left running from an earlier visit: show the stop label and its address instead
        // of the tip.
        if(config.IsFileTransferServerOpen) {

            openBtn.setText(getString(R.string.file_transfer_stop_btn));
            openBtn.setTextColor(getResources().getColor(R.color.file_transfer_blue));
            wlanAddresslayout.setVisibility(View.VISIBLE);
            wlanAddress.setText(config.Location);
            functionTip.setVisibility(View.GONE);
            try {
                BoxPlugin plugin = new BoxPlugin();
                plugin.setPluginID(PluginDef.PLGUIN_ID);
                plugin.setPluginName(PluginDef.PLGUIN_NAME);
                plugin.setPluginVersion(PluginDef.PLGUIN_VERSION);
                plugin.setStatue1("ACTIVE");
                String pluginJson = plugin.toJsonString();
                if (iBoxService != null) {
                    iBoxService.reportPluginStatus(pluginJson, false);
                }
            }catch (RemoteException e){
                e.printStackTrace();
            }
        }
        else{
            functionTip.setVisibility(View.VISIBLE);
            wlanAddresslayout.setVisibility(View.GONE);
            // With the server off, the start button is enabled only when the active network is
            // Wi-Fi.
            if(isWifiConnected()){
                openBtn.setText(getString(R.string.file_transfer_start_btn));
                openBtn.setTextColor(getResources().getColor(R.color.file_transfer_blue));
                openBtn.setEnabled(true);
            }else{
                openBtn.setText(getString(R.string.file_transfer_no_wlan_btn));
                openBtn.setTextColor(getResources().getColor(R.color.file_transfer_gray));
                openBtn.setEnabled(false);
            }
            try{
                BoxPlugin plugin = new BoxPlugin();
                plugin.setPluginID(PluginDef.PLGUIN_ID);
                plugin.setPluginName(PluginDef.PLGUIN_NAME);
                plugin.setPluginVersion(PluginDef.PLGUIN_VERSION);
                plugin.setStatue1("NORMAL");
                String pluginJson = plugin.toJsonString();
                if (iBoxService != null) {
                    iBoxService.reportPluginStatus(pluginJson, false);
                }
            }catch (RemoteException e){
                e.printStackTrace();
            }
        }
        // Registered after the views are found because onReceive updates them; broadcasts are
        // delivered on the main thread.
        mReceiver = new IsWifeConnectionReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // NETWORK_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the current
        // state at once and onReceive fills in the Wi-Fi name and icon.
        mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, mIntentFilter);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver and bindService made in init.
        unregisterReceiver(mReceiver);
        unbindService(connection);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.back_btn){   //点击back按钮
            finish();
        }
        else if(view.getId() == R.id.open_btn){  //点击文件传输的开启按钮
            // Toggles on the shared flag, so the same button starts or stops depending on current
            // server state.
            if(!config.IsFileTransferServerOpen)
            startFileTransferServer();
            else stopFileTransferServer();
        }
        else if(view.getId() == R.id.wifi_status_layout || view.getId() == R.id.wifi_status) {   //打开设置
            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        }
        else if(view.getId() == R.id.share){   //进行局域网地址分享
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT,wlanAddress.getText());
            intent.setType("text/plain");
            startActivity(intent);
        }
        else if(view.getId() == R.id.more){   //打开更多功能
            FragmentManager fm = getFragmentManager();
            // Pops the current back-stack entry before replacing, so repeated opens do not stack
            // fragments on top of each other.
            fm.popBackStack();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.help_fragment,new MoreOptFragment());
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }


    /**
     * Same pop-then-replace pattern as the more button, showing UnAccessAbleFragment in the help
     * container.
     */
    public void showHelpFragment(){
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.help_fragment, new UnAccessAbleFragment());
        transaction.addToBackStack(null);
        transaction.commit();
    }
    /**
     * Pops the top back-stack entry, closing whichever help fragment is shown.
     */
    public void removeFragment(){
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }

    //判断是否连上wifi
    private boolean isWifiConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {

            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                // Checks only the type of the default network, so Wi-Fi that is not the active
                // network counts as not connected.
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Callback from UnAccessAbleFragment; closes the fragment the same way as removeFragment.
     */
    @Override
    public void click() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }

    //监听wifi连接状态
    private class IsWifeConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Only network state changes are handled; the other registered actions arrive but fall
            // through.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                //获取联网状态的NetworkInfo对象
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    //获取联网装状态
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected) {
                        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        // getSSID may return the name wrapped in double quotes; it is shown as
                        // returned.
                        wifiName.setText(wifiInfo.getSSID().toString());
                        // On connect the server is not started or stopped; only the button label
                        // follows the shared flag.
                        if (config.IsFileTransferServerOpen) {
                            openBtn.setText(getString(R.string.file_transfer_stop_btn));
                        } else {
                            openBtn.setText(getString(R.string.file_transfer_start_btn));
                        }
                        wifiSatus.setImageResource(R.drawable.file_transfer_wifi_blue);
                        openBtn.setEnabled(true);
                        openBtn.setTextColor(getResources().getColor(R.color.file_transfer_blue));
                    }
                    else {
                        wifiName.setText(getString(R.string.file_transfer_wlan_no_connection_tip));

                            // On losing Wi-Fi a running server is shut down inline: flag cleared,
                            // notification service stopped, server stopped and released.
                            if (config.IsFileTransferServerOpen) {
                                config.IsFileTransferServerOpen = false;
                                stopService(mFileTransferStatusService);
                                if (null != config.simpleServer){
                                    config.simpleServer.stop();
                                    config.simpleServer = null;
                                }
                            }
                            wlanAddresslayout.setVisibility(View.GONE);
                            functionTip.setVisibility(View.VISIBLE);
                            openBtn.setText(getString(R.string.file_transfer_no_wlan_btn));
                            openBtn.setTextColor(getResources().getColor(R.color.file_transfer_gray));
                            openBtn.setEnabled(false);
                            wifiSatus.setImageResource(R.drawable.file_transfer_wifi_gray);
                        try
                        {
                            // The status is reported as "NORMAL" on every disconnect, whether or
                            // not a server had been running.
                            BoxPlugin plugin = new BoxPlugin();
                            plugin.setPluginID(PluginDef.PLGUIN_ID);
                            plugin.setPluginName(PluginDef.PLGUIN_NAME);
                            plugin.setPluginVersion(PluginDef.PLGUIN_VERSION);
                            plugin.setStatue1("NORMAL");
                            String pluginJson = plugin.toJsonString();
                            if (iBoxService != null) {
                                iBoxService.reportPluginStatus(pluginJson, false);
                            }
                        }catch (RemoteException e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
    private void startFileTransferServer(){
        // The port is fixed at 8088 and the same number is built into Location below.
        config.simpleServer = new SimpleServer(8088, this);
        try{
            // If start throws IOException the flag stays false, the toast is shown, and
            // config.simpleServer keeps the unstarted instance.
            config.simpleServer.start();
            config.Location = "http://" + PhoneMesgagerTool.getWIFILocalIpAdress(this)+ ":8088";
            config.IsFileTransferServerOpen = true;
            mFileTransferStatusService = new Intent();
            mFileTransferStatusService.setClass(this, FileTransferStatusServer.class);
            // The notification service receives the address under the key "location".
            mFileTransferStatusService.putExtra("location",config.Location);
            startService(mFileTransferStatusService);
            openBtn.setText(getString(R.string.file_transfer_stop_btn));
            wlanAddresslayout.setVisibility(View.VISIBLE);
            functionTip.setVisibility(View.GONE);
            wlanAddress.setText(config.Location);
            try
            {
                BoxPlugin plugin = new BoxPlugin();
                plugin.setPluginID(PluginDef.PLGUIN_ID);
                plugin.setPluginName(PluginDef.PLGUIN_NAME);
                plugin.setPluginVersion(PluginDef.PLGUIN_VERSION);
                plugin.setStatue1("ACTIVE");
                String pluginJson = plugin.toJsonString();
                if (iBoxService != null) {
                    iBoxService.reportPluginStatus(pluginJson, false);
                }
            }catch (RemoteException e){
                e.printStackTrace();
            }
        }catch (IOException e){
            e.printStackTrace();
            Toast.makeText(this,getString(R.string.file_transfer_start_error_tip),Toast.LENGTH_SHORT).show();
        }
    }
    private void stopFileTransferServer(){
        // Flag cleared first so onClick and onReceive treat the server as stopped.
        config.IsFileTransferServerOpen = false;
        // Null when no server was started since the process began, so stopService is skipped.
        if (mFileTransferStatusService != null) {
            stopService(mFileTransferStatusService);
        }
        openBtn.setText(getString(R.string.file_transfer_start_btn));
        wlanAddresslayout.setVisibility(View.GONE);
        functionTip.setVisibility(View.VISIBLE);
        // Stops and releases the server only if one exists; calling this twice is harmless.
        if (config.simpleServer != null) {
            config.simpleServer.stop();
            config.simpleServer = null;
        }
        try{
            BoxPlugin plugin = new BoxPlugin();
            plugin.setPluginID(PluginDef.PLGUIN_ID);
            plugin.setPluginName(PluginDef.PLGUIN_NAME);
            plugin.setPluginVersion(PluginDef.PLGUIN_VERSION);
            plugin.setStatue1("NORMAL");
            String pluginJson = plugin.toJsonString();
            if (iBoxService != null) {
                iBoxService.reportPluginStatus(pluginJson, false);
            }
        }catch (RemoteException e){
            e.printStackTrace();
        }
    }
    private void bindBoxService() {
        Log.d("MyService", "bindBoxService");
        Intent intent = new Intent();
        intent.setAction("cn.albenia.assistant.host.pluginbox.BoxServer.remoteBoxService");
        // BoxServiceUtil turns the action-only intent into an explicit one, which bindService
        // requires on Android 5.0 and later.
        Intent eintent = new Intent((BoxServiceUtil.getExplicitIntent(this,intent)));
        bindService(eintent, connection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            iBoxService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("testlog", "onserviceconnected");
            // Converts the binder into the remote interface; later calls on it can throw
            // RemoteException.
            iBoxService = ISSQABoxServiceInterface.Stub.asInterface(service);
            try {
                if (iBoxService != null) {
                    Log.d("MyService", iBoxService.getServicePluginIDList().toString());
                    BoxPlugin plugin = new BoxPlugin();
                    plugin.setPluginID(PluginDef.PLGUIN_ID);
                    plugin.setPluginName(PluginDef.PLGUIN_NAME);
                    plugin.setPluginVersion(PluginDef.PLGUIN_VERSION);
                    // When the server is off the status field is left unset here, rather than set
                    // to "NORMAL" as elsewhere.
                    if (config.IsFileTransferServerOpen) {
                        plugin.setStatue1("ACTIVE");
                    }
                    String pluginJson = plugin.toJsonString();
                    iBoxService.reportPluginStatus(pluginJson, false);
                    Log.d("MyService",iBoxService.getServicePluginIDList().toString());

                }
            } catch (Exception e) {

                Log.e("MyService", e.toString());
            }
        }
    };
}
