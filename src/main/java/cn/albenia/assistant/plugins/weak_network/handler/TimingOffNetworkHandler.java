/*
 * Carries out timed network switching. Message 12 sends a PUT to CloseNet, and message 13 sends a
 * DELETE to ReNet, labelled with the current name. Each request goes out only while timed stopping
 * is enabled, the network is in use and CheckWifiService reports a real VPN. The request flag is
 * cleared on every message, even when the handler returns early.
 */
package cn.albenia.assistant.plugins.weak_network.handler;

import android.os.Handler;
import android.os.Message;

import cn.albenia.assistant.plugins.weak_network.data.PublicConfigure;
import cn.albenia.assistant.plugins.weak_network.data.PublicState;
import cn.albenia.assistant.plugins.weak_network.data.PublicURL;
import cn.albenia.assistant.plugins.weak_network.http.HttpHandle;
import cn.albenia.assistant.plugins.weak_network.service.CheckWifiService;

public class TimingOffNetworkHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		PublicState.HasSendingRequest = false;
		if (!PublicConfigure.StopNetwork) {//未开启定时断网
			return;
		}
		if (PublicState.IsUseringNetwork) {
			if (msg.what == 12) {//断网
				if(PublicConfigure.StopNetwork&&CheckWifiService.isTrueVPN){
					// A fresh reply handler per request keeps the label of one request separate
					// from the other.
					HttpTimingOffNetworkHandler handler=new HttpTimingOffNetworkHandler();
					handler.setText("断网");
					HttpHandle.sendHttpPut(PublicURL.CloseNet,handler);
				}
			}
			if (msg.what == 13) {//恢复网络
				if(PublicConfigure.StopNetwork&&CheckWifiService.isTrueVPN){
					HttpTimingOffNetworkHandler handler=new HttpTimingOffNetworkHandler();
					handler.setText(PublicState.nowName);
					HttpHandle.sendHttpDel(PublicURL.ReNet,handler);
				}
			}
		}

	}
}
