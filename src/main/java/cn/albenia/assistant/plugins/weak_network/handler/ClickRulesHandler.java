/*
 * Handles the reply to a clear-rule request made from the activity. A 200 reply is parsed as JSON,
 * and a status of "1" calls MainActivity.onDeleteNetwork; any other status, a JSON error, code 525
 * or any other code shows a matching short toast instead.
 */
package cn.albenia.assistant.plugins.weak_network.handler;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.albenia.assistant.plugins.weak_network.MainActivity;
import cn.albenia.assistant.plugins.weak_network.R;
import cn.albenia.assistant.plugins.weak_network.data.MyToast;
import cn.albenia.assistant.plugins.weak_network.data.PublicState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 清除一条网络的处理handler
 * 
 * 
 */
public class ClickRulesHandler extends Handler{
	@Override
	public void handleMessage(Message msg) {
		// Cleared for every message, before the hash-code check.
		PublicState.HasSendingRequest = false;
		int msgHashCode = msg.what;

		// Only messages tagged with this handler's hash code are handled.
		if (msgHashCode == hashCode()) { 
			int httpCode = msg.arg1;
			if (httpCode == 200) {
				String json = (String) msg.obj;
				
				try {
					JSONObject mJsonObject = new JSONObject(json);
					// A missing status key raises JSONException and ends in the data-error toast.
					String status = (String) mJsonObject.get("status");
					
					if(status.equals("1")){  //成功就退出
						MainActivity.mainActivity.onDeleteNetwork();
					}else{
						MyToast.show(MainActivity.mainActivity, MainActivity.mainActivity.getString(R.string.weak_network_clear_rule_err), Toast.LENGTH_SHORT);
					}
					
				} catch (JSONException e) {
					
					MyToast.show(MainActivity.mainActivity, MainActivity.mainActivity.getString(R.string.weak_network_data_err), Toast.LENGTH_SHORT);
					
				}

			} else if (httpCode == 525) { 
				MyToast.show(MainActivity.mainActivity, MainActivity.mainActivity.getString(R.string.weak_network_timeout_err), Toast.LENGTH_SHORT);
			} else {
				MyToast.show(MainActivity.mainActivity, MainActivity.mainActivity.getString(R.string.weak_network_response_err), Toast.LENGTH_SHORT);
			}
		}
		
	}
}
