/*
 * Local bound service that lets app clients control VPN profiles held by a remote OpenVPN API
 * service in package REMOTE_PACKAGE_NAME. A client obtains the instance through
 * OpvpnContralBinder, adds listeners, then calls ConnectVpnServer, which binds the remote service
 * and checks whether this package is authorised. Only after that check does it register the status
 * callback and tell listeners it is connected. Permission Intents are never started here; they go
 * to listeners with a request code so an Activity can start them. Status callbacks update
 * isVpnConnected and mUUID, which startVpn reads to skip restarting the running profile.
 */
package cn.albenia.assistant.lib_openvpn_remote;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import de.blinkt.openvpn.api.APIVpnProfile;
import de.blinkt.openvpn.api.IOpenVPNAPIService;
import de.blinkt.openvpn.api.IOpenVPNStatusCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OpvpnContralServer extends Service {
    public static final String REMOTE_PACKAGE_NAME = "testplus.blinkt.openvpn";
    /**
     * UUID of the profile last reported CONNECTED; NOPROCESS does not clear it, so read it
     * together with isVpnConnected.
     */
    public volatile String mUUID;
    /**
     * Proxy to the remote API; null means not bound, and every profile or control call checks this
     * through isConnectVpnServer.
     */
    private volatile IOpenVPNAPIService mServer;
    private ServiceConnection mConnection;
    /**
     * Copy-on-write so binder-thread callbacks can iterate while listeners are added or removed.
     */
    private List<OnvpnContralListener> liseners = new CopyOnWriteArrayList<>();
    /**
     * Request codes passed to listeners with a permission Intent: 7 for this app's API
     * authorisation, 8 for Android VPN consent.
     */
    public static final int ICS_OPENVPN_PERMISSION = 7;
    public static final int START_VPN_PERMISSION = 8;
    private volatile boolean isVpnConnected;
    /**
     * Records whether mCallback is registered remotely, so UnBindServer unregisters it only when
     * needed.
     */
    private volatile boolean isSetCallBack;
    private OpvpnContralBinder binder;
    @Override
    public void onCreate() {
        super.onCreate();
        binder = new OpvpnContralBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mConnection != null){
            UnBindServer();
        }
    }
    public boolean isConnectVpnServer(){
        return mServer!= null;
    }
    public boolean isStartedVpn(){
        return isVpnConnected;
    }
    /**
     * When already bound, this only re-runs the authorisation check, for example after an Activity
     * handled an earlier permission request; otherwise the check runs from onServiceConnected.
     */
    public void ConnectVpnServer(){
        if(mServer != null){
            perpare();
            return;
        }
        bindRemoteServer();
    }
    private IOpenVPNStatusCallback mCallback = new IOpenVPNStatusCallback.Stub() {
        @Override
        public void newStatus(String uuid, String state, String message, String level) throws RemoteException {
            // Only NOPROCESS and CONNECTED change local state; every state is still forwarded to
            // all listeners.
            if(state.equals("NOPROCESS")){
                isVpnConnected = false;
            }
            if(state.equals("CONNECTED")){
                isVpnConnected = true;
                mUUID = uuid;
            }
            for (OnvpnContralListener listener:liseners){
                listener.newStatus(uuid,state,message,level);
            }
        }
    };
    private void bindRemoteServer(){
        // The AIDL interface name is the action, and setPackage limits the match to the remote
        // app.
        Intent icsopenvpnService = new Intent(
                IOpenVPNAPIService.class.getName());
        icsopenvpnService.setPackage(REMOTE_PACKAGE_NAME);
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(
                    ComponentName componentName, IBinder iBinder) {
                mServer = IOpenVPNAPIService.Stub.asInterface(iBinder);
                perpare();
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the proxy is dropped, so isConnectVpnServer turns false while mConnection
                // is kept for the later unbind.
                mServer = null;
            }
        };
        bindService(icsopenvpnService, mConnection,
                Context.BIND_AUTO_CREATE);

    }
    /**
     * A null Intent from prepare means this package is authorised, so the callback is registered
     * and listeners hear OnConnectedRemote. A non-null Intent is routed through
     * NoSetActivityException to NoPermission with ICS_OPENVPN_PERMISSION. A RemoteException drops
     * the proxy and unbinds, which notifies listeners of disconnection.
     */
    private void perpare(){
        if(mServer == null){
            UnBindServer();
            return;
        }
        // Declared outside the try so the catch block can pass the permission Intent on.
        Intent i = null;
        try {
            i= mServer.prepare(this.getPackageName());
            if(i != null){
                throw new NoSetActivityException();
            }
            RemoteConnectState(true);
        } catch (RemoteException e) {
            mServer = null;
            UnBindServer();
        } catch (NoSetActivityException e) {
            //调用Activity发起请求
            e.printStackTrace();
            NoPermission(i,ICS_OPENVPN_PERMISSION);
        }
    }
    /**
     * Unregisters the callback while the proxy is still usable, then unbinds, clears connection
     * and proxy, and reports OnDisConnectedRemote to every listener.
     */
    private void UnBindServer(){
        if(mServer != null){
            if(isSetCallBack){
                try {
                    mServer.unregisterStatusCallback(mCallback);
                    // The flag is cleared only when unregistering succeeds.
                    isSetCallBack = false;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        unbindService(mConnection);
        mConnection = null;
        mServer = null;
        RemoteConnectState(false);
    }
    /**
     * The callback is registered before listeners hear of the connection; a registration failure
     * is only printed, and listeners are still told connected.
     */
    private void RemoteConnectState(boolean connected) {
        // 通知
        if(connected) {
            try {
                mServer.registerStatusCallback(mCallback);
                isSetCallBack = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        for (OnvpnContralListener listener:liseners){
            if(connected){
                listener.OnConnectedRemote();
            }else{
                listener.OnDisConnectedRemote();
            }
        }
    }

    private void NoPermission(Intent intent, int requestCode) {
        //通知
        for (OnvpnContralListener listener:liseners){
          listener.OnNeedActivityToRequestPermission(intent,requestCode);
        }
    }

    /**
     * Returns null, not an empty list, when not bound or when the remote call fails.
     */
    public List<APIVpnProfile> getAllVpnProfile(){
        List<APIVpnProfile> list=null;
        if(isConnectVpnServer()){
            try {
                list = mServer.getProfiles();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    //启动UUID对应的VPN
    public void startVpn(String UUID){
        // Returns silently for a null UUID, when not bound, or when this UUID is already reported
        // connected.
        if(UUID==null){
            return;
        }
        if(!isConnectVpnServer()){
            return ;
        }
        if(isVpnConnected&&UUID.equals(mUUID)){
            return;
        }
        // When Android VPN consent is needed, listeners get the Intent with START_VPN_PERMISSION
        // and nothing starts; startVpn must be called again after consent.
        if(!perpareStartProfile(START_VPN_PERMISSION)){
            return;
        }
        try {
            mServer.startProfile(UUID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns false for an empty name or config, when not bound, or when the remote call throws;
     * otherwise the remote result.
     */
    public boolean AddVpnProfile(String name,String config){
        boolean isSuccessed =false;
        if(TextUtils.isEmpty(name)||TextUtils.isEmpty(config)){
            return isSuccessed;
        }
        if(isConnectVpnServer()){
        try {
            isSuccessed = mServer.addVPNProfile(name,config);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        }
        return isSuccessed;
    }
    /**
     * Same checks as the other overload but gives no result; isUserEditable goes to the remote
     * service unchanged.
     */
    public void AddVpnProfile(String name, boolean isUserEditable, String content){
        if(TextUtils.isEmpty(name)||TextUtils.isEmpty(content)){
            return;
        }
        if(isConnectVpnServer()){
            try {
                mServer.addNewVPNProfile(name,isUserEditable,content);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    public void RemoveVpnProfile(String UUID){
        if(isConnectVpnServer()){
            try {
                mServer.removeProfile(UUID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    public void DisConnectionVpn(){
        // Cleared before the remote call, so isStartedVpn is false even when not bound or when the
        // call fails.
        isVpnConnected = false;
        if(isConnectVpnServer()){
            try {
                mServer.disconnect();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    public void PauseVpn(){
        if(isConnectVpnServer()){
            try {
                mServer.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    public void ResumeVpn(){
        if(isConnectVpnServer()){
            try {
                mServer.resume();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns true only when the remote service needs no consent Intent; a RemoteException also
     * gives false without notifying listeners. Callers must have checked that mServer is non-null.
     */
    private boolean perpareStartProfile(int RequestCode){
        boolean isReaded = false;
        try {
            Intent i = mServer.prepareVPNService();
            if(i == null){
                isReaded = true;
            }else{
                NoPermission(i,RequestCode);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isReaded;
    }
    public  void  AddListener(OnvpnContralListener listener){
        // A listener equal to one already present is not added again.
        if(!liseners.contains(listener)){
            Log.e("weak_net_devtag","listenrer added");
            liseners.add(listener);
        }
    }
    public void RemoveListener(OnvpnContralListener listener){
        if(liseners.contains(listener)) {
            liseners.remove(listener);
            Log.e("weak_net_devtag", "listenrer remove");
        }
    }
    public void RemoveAllListener(){
        liseners.clear();
    }
    /**
     * Returned from onBind so a client in the same process can cast the IBinder and call
     * getServer.
     */
    public class OpvpnContralBinder extends Binder {
        public OpvpnContralServer getServer(){
            return OpvpnContralServer.this;
        }
    }
}
