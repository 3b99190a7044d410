/*
 * Handles replies for the timed network cut-off service: on any 2xx code it passes the text set
 * through setText to the service's notice, and other codes change nothing but the busy flag.
 */
package cn.albenia.assistant.plugins.weak_network.handler;

import android.os.Handler;
import android.os.Message;

import cn.albenia.assistant.plugins.weak_network.data.PublicState;
import cn.albenia.assistant.plugins.weak_network.service.TimingOffNetworkService;

/**
 * 定时断网服务的  http请求响应类
 * 
 * 
 */
public class HttpTimingOffNetworkHandler extends Handler {
	/**
	 * Must be set before the reply arrives, or the notice receives null.
	 */
	private String text;

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void handleMessage(Message msg) {
		PublicState.HasSendingRequest = false;
		int msgHashCode = msg.what;

		if (msgHashCode == hashCode()) { 
			int httpCode = msg.arg1;
			if (httpCode >= 200 && httpCode < 300) {
				TimingOffNetworkService.timingOffNetworkService.UpdataNoticeText(text);
			}
		}

	}



}
