/*
 * On a 200 reply tagged with this handler's hashCode, it clears the request flag and requests the
 * Shape URL with no reply handler; any other message only clears the flag.
 */
package cn.albenia.assistant.plugins.weak_network.handler;

import android.os.Handler;
import android.os.Message;

import cn.albenia.assistant.plugins.weak_network.data.PublicState;
import cn.albenia.assistant.plugins.weak_network.data.PublicURL;
import cn.albenia.assistant.plugins.weak_network.http.HttpHandle;

public class TokenHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		PublicState.HasSendingRequest = false;
		int msgHashCode = msg.what;
		if (msgHashCode == hashCode()) {
			int code = msg.arg1;
			if (code == 200) {
				System.out.println("handler tocken = " + code);
				HttpHandle.sendHttpGet(PublicURL.Shape, null);
				HttpHandle.sendHttpGet(PublicURL.Shape,null);
			}
		}
	}
}
