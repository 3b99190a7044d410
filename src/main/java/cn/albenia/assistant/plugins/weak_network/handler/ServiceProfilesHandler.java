/*
 * Handles the reply to a profile request. It clears the request-in-flight flag on every message,
 * and acts only on messages tagged with this handler's hashCode that have status 200. It parses
 * the JSON array body into a list that starts with an object read from a string resource, followed
 * by the array entries in their original order, and hands the list to CheckWifiService. On a parse
 * error the stack trace is printed and nothing is handed over.
 */
package cn.albenia.assistant.plugins.weak_network.handler;

import android.os.Handler;
import android.os.Message;

import cn.albenia.assistant.plugins.weak_network.MainActivity;
import cn.albenia.assistant.plugins.weak_network.R;
import cn.albenia.assistant.plugins.weak_network.data.PublicState;
import cn.albenia.assistant.plugins.weak_network.service.CheckWifiService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceProfilesHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		PublicState.HasSendingRequest = false;
		// Replies are matched to this handler by its hashCode in what, and arg1 holds the HTTP
		// status.
		if (msg.what == hashCode() && msg.arg1 == 200) {
			String str_json = (String) msg.obj;
			try {
				JSONArray jsonArray = new JSONArray(str_json);
				List<JSONObject> profiles_list = null;

				if (null == profiles_list) {// 程序初始后profi为null
					profiles_list = new ArrayList<JSONObject>();
					JSONObject jsonObject_json = new JSONObject(
							MainActivity.mainActivity.getResources().getString(
									R.string.weak_network_g_height_json_total));
					profiles_list.add(jsonObject_json);
				}
				for (int index = 0; index < jsonArray.length(); index++) {// 不改变之前的顺序
					JSONObject obj = (JSONObject) jsonArray.get(index);
					profiles_list.add(obj);
				}
				CheckWifiService.checkService.on_srart_up_network(profiles_list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
