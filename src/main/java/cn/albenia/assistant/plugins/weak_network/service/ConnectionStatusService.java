/*
 * Keeps a foreground notification with a toggle button that shows the current network name and
 * whether it is on, and turns taps on that toggle into VPN start or stop and network switching. A
 * tap arrives as a TOGGLECLICK broadcast. When no network is in use, the VPN is started through
 * RemoteVpnServerHandler, and its status callbacks pass through ToggleHandler. Once the status is
 * CONNECTED, the service sends a CHANGE_STATUS_ACTION broadcast, and ChangeStatusReceiver then
 * asks MainActivity to start or stop the network. REFRESH_ACTION broadcasts redraw the
 * notification and, after a stop request, stop the VPN. The flags toggleStartNet and
 * toggleCloseNet carry what a tap asked for between these receivers.
 */
package cn.albenia.assistant.plugins.weak_network.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.albenia.assistant.plugins.weak_network.MainActivity;
import cn.albenia.assistant.plugins.weak_network.NetSelectActivity;
import cn.albenia.assistant.plugins.weak_network.R;
import cn.albenia.assistant.plugins.weak_network.data.PublicState;
import cn.albenia.assistant.plugins.weak_network.handler.RemoteVpnServerHandler;

public class ConnectionStatusService extends Service implements RemoteVpnServerHandler.RemoteVpnCallBack {

    private String TAG = "ConnectionStatusService";

    private ToggleClickReceiver mToggleClickReceiver;
    /**
     * Action fired by the notification's toggle button and handled by ToggleClickReceiver.
     */
    public static final String TOGGLECLICK = "connectionstatusservice.toggleclick.action";

    /**
     * Created once in onStartCommand and reused; while it is still null, a tap that would start
     * the network does nothing.
     */
    private RemoteVpnServerHandler mVpnConnectConnection;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sent, for example by TimingOffNetworkService.deleteNotice, to rebuild the notification; it
     * is also where a pending stop request ends by stopping the VPN.
     */
    public static String REFRESH_ACTION = "connectionstatusservice_refresh_action";
    /**
     * The broadcasts this service sends carry no CHANGE_NET_KEY extra, so they turn the current
     * network on or off.
     */
    public static String CHANGE_STATUS_ACTION = "connectionstatusservice_change_status_action";
    private RefreshReceiver receiver;
    private ChangeStatusReceiver changeStatusReceiver;
    private Notification notification;

    @Override
    public void onCreate() {

        receiver = new RefreshReceiver();
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction(REFRESH_ACTION);
        registerReceiver(receiver, refreshFilter);
        // Shows the notification at once, so the service is in the foreground while it is still
        // being created.
        refreshNotification();

        changeStatusReceiver = new ChangeStatusReceiver();
        IntentFilter changeStatusFilter = new IntentFilter();
        changeStatusFilter.addAction(CHANGE_STATUS_ACTION);
        registerReceiver(changeStatusReceiver, changeStatusFilter);

        mToggleClickReceiver = new ToggleClickReceiver();
        IntentFilter mToggleClickFilter = new IntentFilter();
        mToggleClickFilter.addAction(TOGGLECLICK);
        registerReceiver(mToggleClickReceiver, mToggleClickFilter);

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Guards against binding to the VPN server again when the service is started more than
        // once.
        if (mVpnConnectConnection == null) {
            mVpnConnectConnection = new RemoteVpnServerHandler(getApplicationContext(), this);
            mVpnConnectConnection.bindServer(this,this);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Set by a tap that stops the network; RefreshReceiver clears it once no network is in use.
     */
    private volatile boolean toggleCloseNet = false;
    /**
     * Set when a tap had to start the VPN first; CONNECTED and NONETWORK clear it, while
     * VPN_GENERATE_CONFIG leaves it set.
     */
    private volatile boolean toggleStartNet = false;

    @Override
    public void OnNeedActivityToRequestPermission(Intent intent, int requestCode) {

    }

    @Override
    public void newStatus(String uuid, String status, String message, String level) {
        // Hands the status to ToggleHandler so the toasts and broadcasts run on that handler's
        // thread; uuid, message and level are not used.
        android.os.Message msg = new android.os.Message();
        msg.what = 1;
        msg.obj = status;
        ToggleHandler.sendMessage(msg);
    }

    @Override
    public void onConnectedRemote() {

    }

    @Override
    public void onDisConnectedRemote() {

    }

    /**
     * No Looper is passed, so the handler runs on the looper of the thread that builds the
     * service.
     */
    private Handler ToggleHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String status = (String) msg.obj;
            // NOPROCESS is accepted but ignored, and so is any status not listed here.
            if(status.equals("NOPROCESS")){

            }else if(status.equals("CONNECTED")){
                // Reacts only when this service's own tap started the VPN; clearing the flag keeps
                // a later CONNECTED from switching the network again.
                if (toggleStartNet) {
                    toggleStartNet = false;

                    // Waits 500 ms on the handler's thread before sending the change-status
                    // broadcast.
                    try {
                        //休眠500毫秒
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Intent mIntent = new Intent(CHANGE_STATUS_ACTION);
                    sendBroadcast(mIntent);
                }
            }else if(status.equals("VPN_GENERATE_CONFIG")){
                if (toggleStartNet) {
                    // The flag stays set, so the later CONNECTED status still completes the
                    // switch.
                    Toast.makeText(getApplicationContext(),R.string.kg_logcat_vpn_connecting,Toast.LENGTH_SHORT).show();
                }
            }else if(status.equals("NONETWORK")){
                if (toggleStartNet) {
                    toggleStartNet = false;
                    Toast.makeText(getApplicationContext(),getString(R.string.kg_logcat_vpn_net_error),Toast.LENGTH_SHORT).show();
                }
            }else if(status.equals("VPN_CONNEDTED_FALI")){
                // Failure is reported whether or not a tap started the VPN, and toggleStartNet is
                // left unchanged.
                Toast.makeText(getApplicationContext(),getString(R.string.kg_logcat_vpn_connect_fail),Toast.LENGTH_SHORT).show();
            }
        }
    };

    private class ChangeStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to false when the extra is absent, as it is in this service's own
            // broadcasts.
            boolean isChaneg = intent.getBooleanExtra(NetSelectActivity.CHANGE_NET_KEY,false);

            if (isChaneg) {//如果网络列表选择不为当前
                // A different network was chosen, so MainActivity applies the choice whether or
                // not a network is already running.
                MainActivity.mainActivity.DetermineChoice();
            } else {//如果网络列表选择为当前
                if (!PublicState.IsUseringNetwork) {//启动网络
                    MainActivity.mainActivity.DetermineChoice();
                } else {//停止网络
                    MainActivity.mainActivity.StopUseNetWork();
                }
            }
        }
    }

    private class ToggleClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The stop is asked of MainActivity through CHANGE_STATUS_ACTION; the VPN stays up
            // until RefreshReceiver sees toggleCloseNet set and no network in use.
            if (PublicState.IsUseringNetwork) {//当想停止网络时
                Log.e("connectserver","usering Network is true");
                Intent mIntent = new Intent(CHANGE_STATUS_ACTION);
                sendBroadcast(mIntent);
                toggleCloseNet = true;
            } else {//当想启动网络时
                Log.e("connectserver","usering Network is false");

                // Example: a tap while the VPN is down sets toggleStartNet and starts the VPN, and
                // the switch itself waits for CONNECTED in ToggleHandler.
                if (mVpnConnectConnection != null && !mVpnConnectConnection.isStartedVpn()) {//当VPN没有启动时，先启动VPN
                    toggleStartNet = true;
                    mVpnConnectConnection.startVPN();
                } else if (mVpnConnectConnection != null)  {//当VPN已启动，直接发送切换状态广播
                    Intent mIntent = new Intent(CHANGE_STATUS_ACTION);
                    sendBroadcast(mIntent);
                }
            }
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws first, so the toggle image matches PublicState.IsUseringNetwork before any
            // VPN stop.
            refreshNotification();

            if (toggleCloseNet && !PublicState.IsUseringNetwork) {//如果当前是想关闭，且没有正在使用的网络了，那么就关闭VPN
                toggleCloseNet = false;

                // Stops only a VPN that is actually running.
                if (mVpnConnectConnection != null && mVpnConnectConnection.isStartedVpn()) {
                    mVpnConnectConnection.stopVPN();
                }
            }
        }
    }

    /**
     * Builds a fresh notification on each call and posts it again with the same id through
     * startForeground, so it replaces the previous one instead of adding another.
     */
    public void refreshNotification() {

        notification = new Notification();
        notification.icon= R.drawable.weak_network_a1;

        RemoteViews remoteViews=new RemoteViews(this.getPackageName(), R.layout.weak_network_remote_view_togglebutton);
        remoteViews.setTextViewText(R.id.net_type, PublicState.nowName);//更改网络文字
        remoteViews.setImageViewResource(R.id.toggle, PublicState.IsUseringNetwork ? R.drawable.weak_network_toggle_on : R.drawable.weak_network_toggle_off);//更改开关图片

        Intent mIntent = new Intent(TOGGLECLICK);
        // Fixed request code 3 with FLAG_UPDATE_CURRENT keeps a single PendingIntent across
        // rebuilds.
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 3, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.toggle, pIntent);
        notification.contentView = remoteViews;

        startForeground(R.string.weak_network_app_name, notification);
        Log.d(TAG, "IsUsingNetwork : " + PublicState.IsUseringNetwork);
    }

    @Override
    public void onDestroy() {
        if (notification != null) {
            // Passing true also removes the notification from view.
            stopForeground(true);
            notification = null;
        }

        // Each receiver is unregistered only if set and is then nulled, so none is unregistered
        // twice.
        if(receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        if (changeStatusReceiver != null) {
            unregisterReceiver(changeStatusReceiver);
            changeStatusReceiver = null;
        }

        if(mToggleClickReceiver != null) {
            unregisterReceiver(mToggleClickReceiver);
            mToggleClickReceiver = null;
        }

        if(mVpnConnectConnection != null) {
            // Releases the binding made in onStartCommand.
            this.mVpnConnectConnection.unBindServer(this);
        }

        super.onDestroy();
    }
}
