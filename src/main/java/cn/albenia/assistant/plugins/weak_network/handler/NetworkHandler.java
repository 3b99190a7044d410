/*
 * Handles the reply to a network switch request: 201 calls MainActivity.ChangeNetSuccess, and any
 * other code, including other 2xx codes, shows the change-network error toast.
 */
package cn.albenia.assistant.plugins.weak_network.handler;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.albenia.assistant.plugins.weak_network.MainActivity;
import cn.albenia.assistant.plugins.weak_network.R;
import cn.albenia.assistant.plugins.weak_network.data.PublicState;

/**
 * 网络切换  系统部分   网络切换的 http响应处理类
 * 
 * 
 */
public class NetworkHandler extends Handler{
	@Override
	public void handleMessage(Message msg) {
		// Cleared for every message, before the hash-code check.
		PublicState.HasSendingRequest = false;
		int msgHashCode = msg.what;
		
		if (msgHashCode == hashCode()){
			int httpCode = msg.arg1;
			if(httpCode == 201){
				MainActivity.mainActivity.ChangeNetSuccess();
			}else{
				Toast.makeText(MainActivity.mainActivity, MainActivity.mainActivity.getString(R.string.weak_network_change_net_err), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
