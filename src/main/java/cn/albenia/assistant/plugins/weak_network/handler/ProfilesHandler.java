/*
 * Handles the profiles reply: on 200 the body is parsed as a JSON array, each element is stored in
 * a fresh PublicState.profiles_list, and MainActivity.onProFilesAfter(true) is called. A non-200
 * code shows a toast built with the context from setmContext and reports false; a parse error also
 * reports false, but without a toast.
 */
package cn.albenia.assistant.plugins.weak_network.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.albenia.assistant.plugins.weak_network.MainActivity;
import cn.albenia.assistant.plugins.weak_network.R;
import cn.albenia.assistant.plugins.weak_network.data.PublicState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络切换中   获取 profiles  http响应处理 文件
 * 
 * 
 */
public class ProfilesHandler extends Handler{

	private String text = "获取自定义网络类型失败"; 
	private Context mContext;
	@Override
	public void handleMessage(Message msg) {
		// Cleared for every message, before the hash-code check.
		PublicState.HasSendingRequest = false;
		int msgHashCode = msg.what;
		
		if (msgHashCode == hashCode()){
			int httpCode = msg.arg1;
			System.out.println("handler profiles = " + httpCode);
			if(httpCode != 200){
				// mContext must already be set through setmContext for this toast to be built.
				Toast.makeText(mContext, mContext.getString(R.string.weak_network_get_custom_net_type_err), Toast.LENGTH_SHORT).show();
				MainActivity.mainActivity.onProFilesAfter(false);
			}else{
				String str_json = (String) msg.obj;
				
				try {
					JSONArray jsonArray = new JSONArray(str_json);
					// The list is replaced before parsing ends, so a parse error part-way leaves
					// it holding only the elements read so far.
					PublicState.profiles_list = new ArrayList<JSONObject>();
					for(int i = 0; i < jsonArray.length(); i++){
						// Each element must be a JSON object for the cast to succeed.
						JSONObject obj = (JSONObject) jsonArray.get(i);
						PublicState.profiles_list.add(obj);
					}
					MainActivity.mainActivity.onProFilesAfter(true);
				} catch (JSONException e) {
					e.printStackTrace();
					MainActivity.mainActivity.onProFilesAfter(false);
				}
			}
		}
		
	}

	public void setmContext(Context mContext){
		this.mContext = mContext;
	}
}
