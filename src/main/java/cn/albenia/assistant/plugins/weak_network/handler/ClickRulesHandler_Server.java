/*
 * Service-side counterpart of the clear-rule reply handler: it reads the same status field but
 * reports to CheckWifiService.unUseWifiSuccess, passing true with no message on status "1", and
 * false with a message for any other status, a JSON error, code 525 or any other code.
 */
package cn.albenia.assistant.plugins.weak_network.handler;

import android.os.Handler;
import android.os.Message;

import cn.albenia.assistant.plugins.weak_network.data.PublicState;
import cn.albenia.assistant.plugins.weak_network.service.CheckWifiService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 清除一条网络的处理handler (服务)
 * 
 * 
 */
public class ClickRulesHandler_Server extends Handler{
	@Override
	public void handleMessage(Message msg) {
		// Cleared for every message, before the hash-code check.
		PublicState.HasSendingRequest = false;
		int msgHashCode = msg.what;

		if (msgHashCode == hashCode()) { 
			int httpCode = msg.arg1;
			if (httpCode == 200) {
				String json = (String) msg.obj;
				
				try {
					JSONObject mJsonObject = new JSONObject(json);
					// A missing status key raises JSONException and is reported as a data error.
					String status = (String) mJsonObject.get("status");
					
					if(status.equals("1")){  //成功就退出
						CheckWifiService.checkService.unUseWifiSuccess(true, null);
					}else{
						
						CheckWifiService.checkService.unUseWifiSuccess(false, "清除规则失败");
					}
					
				} catch (JSONException e) {
					
					CheckWifiService.checkService.unUseWifiSuccess(false, "数据异常");
					
				}

			} else if (httpCode == 525) { 
				CheckWifiService.checkService.unUseWifiSuccess(false, "请求超时");
			} else {
				CheckWifiService.checkService.unUseWifiSuccess(false, "服务器响应错误");
			}
		}
		
	}
}
