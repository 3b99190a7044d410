/*
 * Binds an Activity or Service to the local OpvpnContralServer, registers itself as its listener,
 * and relays connection, permission and status events to a RemoteVpnCallBack. Starting the VPN
 * first makes sure a named profile exists in the service: if it is missing, the asset file of that
 * name is read on a background thread and added. The matching profile is then started by UUID.
 * Starting a profile also arms a CHANGE_CONFIG message 30 seconds later, which moves from the
 * first profile to the second, or reports failure, unless a CONNECTED or NONETWORK status cancels
 * it first. The chosen profile name is static, so every instance shares it.
 */
package cn.albenia.assistant.plugins.weak_network.handler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import cn.albenia.assistant.lib_openvpn_remote.OnvpnContralListener;
import cn.albenia.assistant.lib_openvpn_remote.OpvpnContralServer;

import de.blinkt.openvpn.api.APIVpnProfile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class RemoteVpnServerHandler implements ServiceConnection, OnvpnContralListener {
    /**
     * Receives what this handler relays from the service; newStatus also carries the
     * VPN_CONNEDTED_FALI state that this class raises itself when the second profile also times
     * out.
     */
    public interface RemoteVpnCallBack {
        void onConnectedRemote();

        void newStatus(String uuid, String state, String message, String level);

        void OnNeedActivityToRequestPermission(Intent i, int requestcode);

        void onDisConnectedRemote();
    }

    /**
     * Each name is both an asset file name and a profile name in the service; the first is tried,
     * and the second is the fallback after a timeout.
     */
    private final String CONFIG_NAME1 = "VPN_CONFIG_1";
    private final String CONFIG_NAME2 = "VPN_CONFIG_2";
    private RemoteVpnCallBack mCallBack;
    private OpvpnContralServer mOpvpnContralServer;
    private Context context;
    /**
     * A null or empty value means no profile has been chosen yet, so addConfig picks CONFIG_NAME1.
     * Any other value makes it pick CONFIG_NAME2. loadLocatConfig reads this value under the class
     * lock so it does not reload the profile already chosen.
     */
    private static volatile String mConfigName;
    private static final int CHANGE_CONFIG = 820;
    private static final int LOAD_CONFIG = 820;
    private static final int ADD_PRO_SUCCESS = 274;
    private static final int ADD_PRO_FALI = 275;
    private static final String TAG = "vpn_handler";
    /**
     * The delay, 30,000 ms, between starting a profile and treating it as failed if no CONNECTED
     * or NONETWORK status has come in.
     */
    private static final long CHANGE_CONFIG_TIME = 30 * 1000;
    //当需要多个Activity回调Vpn连接后的状态，需要对Vpn的连接
    //的关闭做处理。
    private int dontUnbindVpnServer;

    /**
     * The context builds the bind Intent and opens the asset files; binding itself uses the
     * Activity or Service passed to bindServer.
     */
    public RemoteVpnServerHandler(Context context, RemoteVpnCallBack callBack) {
        this.context = context;
        this.mCallBack = callBack;
    }

    public RemoteVpnCallBack getmCallBack() {
        return mCallBack;
    }

    public void setmCallBack(RemoteVpnCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    /**
     * Binds only while no service reference is held, and only then replaces the callback, so a
     * second call while bound keeps the earlier callback. onServiceConnected finishes the setup
     * asynchronously.
     */
    public void bindServer(@NonNull Activity activity, RemoteVpnCallBack callBack) {
        if (activity == null) {
            throw new NullPointerException("activity is not be null");
        }
        if (mOpvpnContralServer == null) {
            Intent vpnSServer = new Intent(context, OpvpnContralServer.class);
            this.mCallBack = callBack;
            activity.bindService(vpnSServer, this, Context.BIND_AUTO_CREATE);
        }
    }

    public void bindServer(@NonNull Service service, RemoteVpnCallBack callBack) {
        if (service == null) {
            throw new NullPointerException("activity is not be null");

        }
        if (mOpvpnContralServer == null) {
            Intent vpnSServer = new Intent(context, OpvpnContralServer.class);
            this.mCallBack = callBack;
            service.bindService(vpnSServer, this, Context.BIND_AUTO_CREATE);
        }
    }


    /**
     * The listener is removed before unbinding so no event reaches a cleared callback, and any
     * pending CHANGE_CONFIG is dropped so the timer cannot act after the reference is nulled. Pass
     * the same Activity that was used to bind.
     */
    public void unBindServer(@NonNull Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity is not be null");
        }
        if (dontUnbindVpnServer <= 0) {
            if (mOpvpnContralServer != null) {
                //断开远程service监听
                removeServerListener();
                activity.unbindService(this);
                this.mCallBack = null;
                if (mChangeConfigHandler.hasMessages(CHANGE_CONFIG)) {
                    mChangeConfigHandler.removeMessages(CHANGE_CONFIG);
                }
                mOpvpnContralServer = null;
            }
        }
    }

    /**
     * Same teardown as the Activity overload, for a binding made from a Service.
     */
    public void unBindServer(@NonNull Service service) {
        if (service == null) {
            throw new NullPointerException("activity is not be null");
        }
        if (dontUnbindVpnServer <= 0) {
            if (mOpvpnContralServer != null) {
                //断开远程service监听
                removeServerListener();
                service.unbindService(this);
                this.mCallBack = null;
                if (mChangeConfigHandler.hasMessages(CHANGE_CONFIG)) {
                    mChangeConfigHandler.removeMessages(CHANGE_CONFIG);
                }
                mOpvpnContralServer = null;
            }
        }
    }


    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast works only for the binder of OpvpnContralServer running in this process.
        OpvpnContralServer.OpvpnContralBinder opvpnContralBinder = (OpvpnContralServer.OpvpnContralBinder) iBinder;
        mOpvpnContralServer = opvpnContralBinder.getServer();
        if (mOpvpnContralServer != null) {
            //注册 远程回调接口
            mOpvpnContralServer.AddListener(this);
            mOpvpnContralServer.ConnectVpnServer();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.e(TAG, "断开服务");
        // With the reference gone, isStartedVpn returns false, start and stop calls do nothing,
        // and bindServer will bind again.
        mOpvpnContralServer = null;
    }

    public boolean isStartedVpn() {
        if (mOpvpnContralServer != null) {
            return mOpvpnContralServer.isStartedVpn();
        }
        return false;
    }

    public void stopVPN() {
        if (mOpvpnContralServer != null) {
            if (mOpvpnContralServer.isStartedVpn()) {
                mOpvpnContralServer.DisConnectionVpn();
            }
        }
    }


    /**
     * Does nothing when unbound or when the VPN is already started. Without a chosen name it goes
     * through addConfig and starts on ADD_PRO_SUCCESS: at once if the profile already exists, or
     * 500 ms after a freshly loaded file is added. A failure is only logged.
     */
    public void startVPN() {
        if (mOpvpnContralServer != null) {
            if (!mOpvpnContralServer.isStartedVpn()) {
                if (mConfigName == null) {
                    // The no-argument Handler uses the calling thread's Looper, so this path must
                    // run on a thread that has one.
                    Handler confighand = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case ADD_PRO_SUCCESS:
                                    //SUCCESS
                                    Log.e(TAG, "添加配置文件成功");
                                    startVPN(mConfigName);
                                    break;
                                case ADD_PRO_FALI:
                                    Log.e(TAG, "添加配置文件失败");
                                    break;
                            }
                        }
                    };
                    addConfig(confighand);
                } else {
                    Log.e(TAG, "启动vpn name = " + mConfigName);
                    startVPN(mConfigName);
                }
            }
        }
    }

    /**
     * Scans the service's profiles for this name and starts the first match by UUID. If the list
     * is null or nothing matches, nothing is started and no timer is armed.
     */
    private void startVPN(String vpnName) {
        List<APIVpnProfile> apiVpnProfiles = getAllProfile();
        if (apiVpnProfiles != null) {
            for (APIVpnProfile apiVpnProfile : apiVpnProfiles) {
                Log.e(TAG, "服务中已经有的配置文件 " + apiVpnProfile.mName);
                if (apiVpnProfile.mName.equals(vpnName) && mOpvpnContralServer != null
                        && !mOpvpnContralServer.isStartedVpn()) {
                    //设置定时更改配置文件
                    Message message = new Message();
                    message.what = CHANGE_CONFIG;
                    mChangeConfigHandler.sendMessageDelayed(message, CHANGE_CONFIG_TIME);
                    //启动vpn
                    Log.e(TAG, "启动VPN " + apiVpnProfile.mUUID);
                    mOpvpnContralServer.startVpn(apiVpnProfile.mUUID);
                    break;
                }
            }
        }
    }

    public void disConnectVPN() {
        if (mOpvpnContralServer != null)
            mOpvpnContralServer.DisConnectionVpn();
    }


    /**
     * Chooses CONFIG_NAME1 when no name is set yet, otherwise CONFIG_NAME2. If the service already
     * has that profile, the name is stored and success is sent at once; if not, the asset is
     * loaded and the inner handler adds it. When unbound, the profile list is null and resulthand
     * gets no message.
     */
    private void addConfig(final Handler resulthand) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == LOAD_CONFIG) {
                    MessageBean messageBean = (MessageBean) msg.obj;
                    if (mOpvpnContralServer != null) {
                        // If the service is not connected to the VPN backend, the loaded file is
                        // dropped and resulthand receives neither result.
                        if (mOpvpnContralServer.isConnectVpnServer()) {
                            boolean issucee = mOpvpnContralServer.AddVpnProfile(messageBean.name, messageBean.data.toString());
                            if (issucee) {
                                mConfigName = messageBean.name;
                                // A freshly added profile reports success after 500 ms; failure is
                                // reported immediately.
                                resulthand.sendEmptyMessageDelayed(ADD_PRO_SUCCESS, 500);
                            } else {
                                resulthand.sendEmptyMessage(ADD_PRO_FALI);
                            }
                        }
                    }
                }
            }
        };
        if (TextUtils.isEmpty(mConfigName)) {
            List<APIVpnProfile> apiVpnProfiles = getAllProfile();
            if (apiVpnProfiles != null) {
                for (APIVpnProfile apip : apiVpnProfiles) {
                    if (apip.mName.equals(CONFIG_NAME1)) {
                        mConfigName = CONFIG_NAME1;
                        resulthand.sendEmptyMessage(ADD_PRO_SUCCESS);
                        return;
                    }
                }
                loadLocatConfig(CONFIG_NAME1, handler);
            }
        } else {
            List<APIVpnProfile> apiVpnProfiles = getAllProfile();
            if (apiVpnProfiles != null) {
                for (APIVpnProfile apip : apiVpnProfiles) {
                    if (apip.mName.equals(CONFIG_NAME2)) {
                        mConfigName = CONFIG_NAME2;
                        resulthand.sendEmptyMessage(ADD_PRO_SUCCESS);
                        return;
                    }
                }
                loadLocatConfig(CONFIG_NAME2, handler);
            }
        }
    }

    /**
     * Reads the asset line by line on a new thread, rejoins the lines with CRLF, and posts
     * LOAD_CONFIG carrying a MessageBean. The class-wide lock runs loads one at a time across
     * instances, and a name equal to the current mConfigName is skipped. On an IOException only
     * the stack trace is printed, so the caller gets no message.
     */
    private void loadLocatConfig(final String name, final Handler hand) {
        if (name != null) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    synchronized (RemoteVpnServerHandler.class) {
                        if (!name.equals(mConfigName)) {
                            try {
                                Log.e(TAG, "加载配置文件");
                                StringBuilder strBuilder = new StringBuilder();
                                InputStream is = context.getAssets().open(name);
                                DataInputStream dis = new DataInputStream(is);
                                String lineText = dis.readLine();
                                while (lineText != null) {
                                    strBuilder.append(lineText).append("\r\n");
                                    lineText = dis.readLine();
                                }
                                dis.close();
                                Log.e(TAG, "加载配置文件成功");
                                if (hand != null) {
                                    Message message = new Message();
                                    message.what = LOAD_CONFIG;
                                    MessageBean messageBean = new MessageBean();
                                    messageBean.data = strBuilder;
                                    messageBean.name = name;
                                    message.obj = messageBean;
                                    hand.sendMessage(message);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            thread.start();
        }
    }


    /**
     * Returns null when unbound; every caller treats null as nothing to do.
     */
    private List<APIVpnProfile> getAllProfile() {
        if (mOpvpnContralServer == null) {
            return null;
        }
        return mOpvpnContralServer.getAllVpnProfile();
    }

    @Override
    public void OnConnectedRemote() {
        if (mCallBack != null) {
            Log.e(TAG, "服务连接上了");
            mCallBack.onConnectedRemote();
        }
    }

    @Override
    public void OnDisConnectedRemote() {
        Log.e(TAG, "连接vpn服务失败");
        if (mCallBack != null) {
            mCallBack.onDisConnectedRemote();
        }
    }

    private void removeServerListener() {
        if (mOpvpnContralServer != null)
            mOpvpnContralServer.RemoveListener(this);
    }

    /**
     * Fires 30 s after a start. When the current name is not CONFIG_NAME2, it switches to
     * CONFIG_NAME2: it reuses the profile if the service has it, or loads it through addConfig,
     * which picks CONFIG_NAME2 because a name is already set. Either way the start goes ahead only
     * if the service reports the VPN as not started. When CONFIG_NAME2 was already the profile in
     * use, failure is reported instead, so at most two profiles are tried.
     */
    @SuppressLint("HandlerLeak")
    private Handler mChangeConfigHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_CONFIG) {
                if (!mConfigName.equals(CONFIG_NAME2)) {//替换 配置文件
                    List<APIVpnProfile> apiVpnProfiles = getAllProfile();
                    boolean ishave = false;
                    for (APIVpnProfile ap : apiVpnProfiles) {
                        if (ap.mName.equals(CONFIG_NAME2)) {
                            ishave = true;
                            mConfigName = CONFIG_NAME2;
                            break;
                        }
                    }
                    if (!ishave) {
                        Handler hand = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                switch (msg.what) {
                                    case ADD_PRO_SUCCESS:
                                        startVPN(mConfigName);
                                        break;
                                }
                            }
                        };
                        addConfig(hand);
                    } else {//有就切换
                        Log.e(TAG, "换一个配置文件");
                        startVPN();
                    }
                } else {//连接服务器还是失败，
                    if (mCallBack != null) {
                        /**连接VPN失败**/
                        Log.e(TAG, "连接vpn失败");
                        mCallBack.newStatus(null, "VPN_CONNEDTED_FALI", "MESSAGEE", "");
                    }
                }
            }
        }
    };

    /**
     * Raising the counter before relaying keeps unBindServer from tearing down the binding while
     * the permission screen is shown.
     */
    @Override
    public void OnNeedActivityToRequestPermission(Intent i, int requestcode) {
        dontUnbindVpnServer++;
        if (mCallBack != null)
            mCallBack.OnNeedActivityToRequestPermission(i, requestcode);
        Log.e(TAG, "OnNeedActivityToRequestPermission");
    }


    /**
     * Must receive the results of requests raised through OnNeedActivityToRequestPermission. The
     * connection is retried only for the two permission request codes with RESULT_OK, but the
     * counter goes down on every call, whatever the requestCode.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult");
        if ((requestCode == OpvpnContralServer.ICS_OPENVPN_PERMISSION || requestCode == OpvpnContralServer.START_VPN_PERMISSION) && resultCode == Activity.RESULT_OK) {
            mOpvpnContralServer.ConnectVpnServer();
        }
        dontUnbindVpnServer--;
    }

    /**
     * Both CONNECTED and NONETWORK end the timeout, so no profile switch or failure report
     * follows. Every status is still passed on.
     */
    @Override
    public void newStatus(String uuid, String state, String message, String level) {
        if (state.equals("CONNECTED")) {
            mChangeConfigHandler.removeMessages(CHANGE_CONFIG);
        } else if (state.equals("NONETWORK")) {
            mChangeConfigHandler.removeMessages(CHANGE_CONFIG);
        }
        if (mCallBack != null) {
            mCallBack.newStatus(uuid, state, message, level);
        }
    }

    /**
     * Carries an asset's name and contents from the loading thread to the handler that adds the
     * profile.
     */
    private class MessageBean {
        String name;
        StringBuilder data;
    }
}
