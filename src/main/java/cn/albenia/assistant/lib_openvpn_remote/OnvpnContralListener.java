/*
 * Callback contract through which the VPN control service reports remote-service events to its
 * clients.
 */
package cn.albenia.assistant.lib_openvpn_remote;

import android.content.Intent;

public interface OnvpnContralListener {
    /**
     * Receives every status update from the remote VPN service, passed through unchanged.
     */
    void newStatus(String uuid, String state, String message, String level);
    void OnConnectedRemote();
    void OnDisConnectedRemote();
    /**
     * The implementer must start the given Intent from an Activity using RequestCode; the service
     * cannot do this itself.
     */
    void OnNeedActivityToRequestPermission(Intent intent,int RequestCode);
}
