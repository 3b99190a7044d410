/*
 * Routes a Wi-Fi open or close reply to CheckWifiService: 201 reports that Wi-Fi use succeeded,
 * 204 goes on to send the clear-rules request, and any other code is ignored apart from clearing
 * the busy flag.
 */
package cn.albenia.assistant.plugins.weak_network.handler;

import android.os.Handler;
import android.os.Message;

import cn.albenia.assistant.plugins.weak_network.data.PublicState;
import cn.albenia.assistant.plugins.weak_network.service.CheckWifiService;

/**
 * 判断打开还是关闭wifi 业务逻辑流程
 * 
 * 
 */
public class OpenAndCloseWifiHandler extends Handler{
	@Override
	public void handleMessage(Message msg) {
		PublicState.HasSendingRequest = false;
		int msgHashCode = msg.what;

		if (msgHashCode == hashCode()) { 
			int httpCode = msg.arg1;
			switch (httpCode) {
			case 201:
				CheckWifiService.checkService.useWifiSuccess();
				break;
			case 204:
				CheckWifiService.checkService.SendCleanRulesRequest();
				break;
			}
		}
		
	}
	
}
