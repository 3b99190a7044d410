/*
 * Clears the request flag and shows the String in obj as a toast when what is 873.
 */
package cn.albenia.assistant.plugins.weak_network.handler;

import android.os.Handler;
import android.os.Message;

import cn.albenia.assistant.plugins.weak_network.MainActivity;
import cn.albenia.assistant.plugins.weak_network.data.PublicState;

public class ToastHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		PublicState.HasSendingRequest = false;
		if(msg.what == 873){
			MainActivity.mainActivity.showToast((String)msg.obj);
		}
	}
}
