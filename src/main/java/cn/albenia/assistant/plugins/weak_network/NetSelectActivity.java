/*
 * Lists the weak-network types from PublicState and lets the user start or stop the simulation and
 * switch types while it runs. Start, stop and type changes all go out as
 * ConnectionStatusService.CHANGE_STATUS_ACTION broadcasts to the service started here. The result
 * comes back as this activity's own CHANGE_STATUS_ACTION, and ChangeStatusReceiver turns it into
 * button text and, after a user stop, a VPN shutdown. RemoteVpnServerHandler owns the VPN link. It
 * reports progress through newStatus and asks this activity to launch permission screens, whose
 * results are passed back through onActivityResult. State is shared through statics: PublicState
 * flags, CheckWifiService.activityCount and the static service intent.
 */
package cn.albenia.assistant.plugins.weak_network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.albenia.assistant.plugins.weak_network.adapter.NetTypeAdapter;
import cn.albenia.assistant.plugins.weak_network.data.PublicState;
import cn.albenia.assistant.plugins.weak_network.data.WeakNet;
import cn.albenia.assistant.plugins.weak_network.handler.RemoteVpnServerHandler;
import cn.albenia.assistant.plugins.weak_network.service.CheckWifiService;
import cn.albenia.assistant.plugins.weak_network.service.ConnectionStatusService;
import cn.albenia.assistant.plugins.weak_network.view.Alert;

// 弱网模拟-网络类型选择


public class NetSelectActivity extends Activity implements
        AdapterView.OnItemClickListener, View.OnClickListener, RemoteVpnServerHandler.RemoteVpnCallBack {

    /**
     * 广播-处理网络状态
     */
    public static String CHANGE_STATUS_ACTION = "netselectactivity_change_status_action";
    /**
     * Intent extra set to true on the broadcast from onItemClick, marking a type switch during a
     * run rather than a start/stop toggle.
     */
    public static String CHANGE_NET_KEY = "netselectactivity_change_key";

    // defined attr
    private ListView net_listview;
    private RelativeLayout back_btn;
    private ImageView more_btn;
    private Button changeBtn;
    /**
     * Set when the user presses stop; ChangeStatusReceiver stops the VPN only while this is set,
     * then clears it.
     */
    private boolean touchStop;
    private NetTypeAdapter adapter;
    private static Intent timingoffNetworkService;
    /**
     * Static, so it outlives this activity; once non-null, a recreated activity does not start
     * ConnectionStatusService again.
     */
    private static Intent connectionStatusService;
    private static Intent checkWifiService;
    private ChangeStatusReceiver changeStatusReceiver;

    private RemoteVpnServerHandler mVpnConnectConnection;

    // end defined

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // set layout view
        setContentView(R.layout.weak_network_activity_net_select);

        // Get window attributes
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // OR-ing keeps the existing window flags and adds a translucent status bar.
        layoutParams.flags = layoutParams.flags
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        // end set layout

        // set Adapter
        net_listview = (ListView) findViewById(R.id.net_listview);
        adapter = new NetTypeAdapter(this);
        // The list is reloaded in onResume as well, so changes made while another screen was in
        // front are shown.
        adapter.setData(PublicState.getWebTypeList());
        net_listview.setAdapter(adapter);
        net_listview.setOnItemClickListener(this);
        // end set adapter

        // monitor 选择更多网络类型 ，返回按钮
        back_btn = (RelativeLayout) findViewById(R.id.back_btn);
        more_btn = (ImageView) findViewById(R.id.more);
        back_btn.setOnClickListener(this);
        more_btn.setOnClickListener(this);

        // monitor 开始/暂停（按钮更改）
        changeBtn = (Button) findViewById(R.id.change_btn);
        changeBtn.setOnClickListener(this);
        // The label mirrors PublicState.IsUseringNetwork: stop text while simulating, start text
        // otherwise.
        changeBtn.setText(PublicState.IsUseringNetwork ? this.getString(R.string.weak_network_btn_stop)
                : this.getString(R.string.weak_network_btn_start));
        // end monitor 开始/暂停（按钮更改）

        // register广播接收器
        changeStatusReceiver = new ChangeStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CHANGE_STATUS_ACTION);
        // Registered here and unregistered in onDestroy, so updates arrive for the activity's
        // whole life, even while stopped.
        registerReceiver(changeStatusReceiver, intentFilter);

        // 开启connectionStatusService 服务（处理弱网模拟具体逻辑）
        if (connectionStatusService == null) {
            connectionStatusService = new Intent(this, ConnectionStatusService.class);
            startService(connectionStatusService);
        }

        //初始化远程VPN管理服务
        mVpnConnectConnection = new RemoteVpnServerHandler(getBaseContext(), this);
        // Status reports come back through newStatus, and permission requests through
        // OnNeedActivityToRequestPermission.
        mVpnConnectConnection.bindServer(this, this);

    }

    @Override
    protected void onStart() {
        // Paired with the decrement in onStop, so the shared count tracks how many of these
        // screens are started.
        CheckWifiService.activityCount++;
        super.onStart();
    }

    @Override
    protected void onStop() {
        CheckWifiService.activityCount--;
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 切换（更改）网络类型
        if (PublicState.IsUseringNetwork) {
            // Reached only while a simulation runs, so a tap while idle does nothing; the chosen
            // WeakNet is stored in shared PublicState before the broadcast goes out.
            PublicState.select_net_type = (WeakNet) adapter.getItem(position);
            //重新启动网络（按照新的网络类型设置模拟）
            Intent intent = new Intent(ConnectionStatusService.CHANGE_STATUS_ACTION);
            intent.putExtra(CHANGE_NET_KEY, true);
            this.sendBroadcast(intent);

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {

            //退出当前Activity（回到之前的activity）
            this.finish();
        } else if (v.getId() == R.id.more) {
            //进入settingActivity 【”更多“功能】
            Intent intent = new Intent(NetSelectActivity.this, SettingActivity.class);
            startActivity(intent);

        } else if (v.getId() == R.id.change_btn) {
            // Start path: if the VPN is already up, the service is told at once; otherwise
            // startVPN() runs and the broadcast waits until newStatus reports CONNECTED.
            if (!PublicState.IsUseringNetwork) {
                //点击“启动”
                if (mVpnConnectConnection.isStartedVpn()) {
                    //VpnServer有服务启动时，直接通知常驻服务ConnectionStatusService
                    Intent intent = new Intent(ConnectionStatusService.CHANGE_STATUS_ACTION);
                    this.sendBroadcast(intent);
                } else {
                    //VpnServer无服务启动时，开启VpnServer服务
                    mVpnConnectConnection.startVPN();
                }

            } else {
                //点击“停止”
                //标记用户主动停止，收到状态广播后关闭VPN
                touchStop = true;
                // Stop sends the same toggle broadcast as start; the VPN itself is closed later in
                // ChangeStatusReceiver, once IsUseringNetwork reads false.
                Intent intent = new Intent(ConnectionStatusService.CHANGE_STATUS_ACTION);
                this.sendBroadcast(intent);
            }
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the activity comes back to the foreground and CheckWifiService.isTrueVPN is false,
        // the screen closes itself.
        if (!CheckWifiService.isTrueVPN) {
            this.finish();
        }
    }

    /**
     * 处理弱网状态-改变按钮给用户反馈
     */
    private class ChangeStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The new state is read from PublicState, not from the intent, so any
            // CHANGE_STATUS_ACTION broadcast refreshes the button and list.
            changeBtn.setText(PublicState.IsUseringNetwork ? NetSelectActivity.this
                    .getString(R.string.weak_network_btn_stop) : NetSelectActivity.this.getString(R.string.weak_network_btn_start));
            adapter.notifyDataSetChanged();
            if (!PublicState.IsUseringNetwork) {
                // Only a stop the user asked for on this screen closes the VPN; a stop started
                // elsewhere leaves it running.
                if (mVpnConnectConnection != null && touchStop) {
                    mVpnConnectConnection.stopVPN();
                    touchStop = false;

                }
            } else {
                PublicState.IsUseringNetwork = true;
            }
        }
    }

    @Override
    public void onConnectedRemote() {
    }


    @Override
    public void onDisConnectedRemote() {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mVpnConnectConnection!=null){
            // Passes results on so the handler can finish a permission request it started through
            // OnNeedActivityToRequestPermission.
            mVpnConnectConnection.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void OnNeedActivityToRequestPermission(Intent intent, int requestCode) {
        this.startActivityForResult(intent, requestCode);
    }

    @Override
    public void newStatus(final String uuid, final String state, final String message, final String level) {
        // Each branch below posts its UI work with runOnUiThread, so this callback may come from
        // any thread; states not listed are only logged.
        Log.e("vpn_status", state);
        if (state.equals("NOPROCESS")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(NetSelectActivity.this.getApplicationContext(), R.string.kg_logcat_vpn_is_close, Toast.LENGTH_SHORT).show();

                }
            });

        } else if (state.equals("CONNECTED")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After CONNECTED it waits 500 ms, then sends the start broadcast only if the
                    // simulation is not already running, so a repeat CONNECTED does not toggle it
                    // off.
                    NetSelectActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!PublicState.IsUseringNetwork) {
                                Intent intent = new Intent(ConnectionStatusService.CHANGE_STATUS_ACTION);
                                NetSelectActivity.this.sendBroadcast(intent);
                            }
                        }
                    }, 500);
                }
            });
        } else if (state.equals("VPN_GENERATE_CONFIG")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(NetSelectActivity.this.getApplicationContext(), R.string.kg_logcat_vpn_connecting, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (state.equals("NONETWORK")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // NONETWORK and VPN_CONNEDTED_FALI both show an Alert dialog and a toast with
                    // their own message.
                    new Alert().create(NetSelectActivity.this);
                    Toast.makeText(NetSelectActivity.this.getApplicationContext(), NetSelectActivity.this.getString(R.string.kg_logcat_vpn_net_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else if (state.equals("VPN_CONNEDTED_FALI")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Alert().create(NetSelectActivity.this);
                    Toast.makeText(NetSelectActivity.this.getApplicationContext(), NetSelectActivity.this.getString(R.string.kg_logcat_vpn_connect_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // reset net type list
        adapter.setData(PublicState.getWebTypeList());
        // Reloads the type list from PublicState each time the screen returns, then redraws it.
        adapter.notifyDataSetChanged();
        // Registered on resume and unregistered in onPause; this needs MainActivity.mainActivity
        // to be set.
        MainActivity.mainActivity.registerHomeKeyReceiver(this);
        if (CheckWifiService.checkService != null) {
            // Removes CheckWifiService's floating window while this screen is in the foreground.
            CheckWifiService.checkService.deleteFloatWindow();
        }
        super.onResume();

    }

    @Override
    protected void onPause() {
        MainActivity.mainActivity.unregisterHomeKeyReceiver(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The null check and reset make sure the receiver is unregistered only once.
        if (changeStatusReceiver != null) {
            unregisterReceiver(changeStatusReceiver);
            changeStatusReceiver = null;
        }
        super.onDestroy();
        mVpnConnectConnection.unBindServer(this);

    }

}
