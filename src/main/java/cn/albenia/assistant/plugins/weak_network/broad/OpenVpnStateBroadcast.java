/*
 * Copies a boolean carried by an incoming broadcast into the static CheckWifiService.isTrueVPN
 * flag, so the most recent broadcast decides the value.
 */
package cn.albenia.assistant.plugins.weak_network.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.albenia.assistant.plugins.weak_network.service.CheckWifiService;

public class OpenVpnStateBroadcast extends BroadcastReceiver {
    private static final String KEY = "open_vpn_connected";
    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent that lacks the extra yields false, which clears the flag.
        boolean isconnect = intent.getBooleanExtra(KEY,false);
        CheckWifiService.isTrueVPN = isconnect;
    }
}
