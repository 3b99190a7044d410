/*
 * Handles the reply to a delete request: only 204 counts as success and calls
 * MainActivity.onSendDeleteSuccess; any other code resets HasSendDelete to false and shows an
 * error toast.
 */
package cn.albenia.assistant.plugins.weak_network.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.albenia.assistant.plugins.weak_network.MainActivity;
import cn.albenia.assistant.plugins.weak_network.R;
import cn.albenia.assistant.plugins.weak_network.data.PublicState;

/**
 * 删除 网络的时候 readname 的时候的处理handler
 * 
 * 
 */
public class DeleteHandler extends Handler{

	
	private Context mContext;
	@Override
	public void handleMessage(Message msg) {
		int msgHashCode = msg.what;
		// Cleared for every message, even for ones this handler ignores.
		PublicState.HasSendingRequest = false;
		
		// Only messages tagged with this handler's hash code are handled.
		if (msgHashCode == hashCode()){ 
			int httpCode = msg.arg1;
			System.out.println("delete shape = " + httpCode);
			if(httpCode != 204){
				PublicState.HasSendDelete = false;
				Toast.makeText(MainActivity.mainActivity, MainActivity.mainActivity.getString(R.string.weak_network_close_net_err), Toast.LENGTH_SHORT).show();
			}else{
				MainActivity.mainActivity.onSendDeleteSuccess();
			}
			
		}
		
	}
	public void setmContext(Context mContext){
		this.mContext = mContext;
	}
}
