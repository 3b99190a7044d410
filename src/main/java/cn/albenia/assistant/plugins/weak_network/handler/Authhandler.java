/*
 * Handles the reply to an authentication request: any status other than 200 resets MainActivity to
 * its default state, and 200 starts a GET for the profiles URL with a new ProfilesHandler that
 * gets this handler's context.
 */
package cn.albenia.assistant.plugins.weak_network.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.albenia.assistant.plugins.weak_network.MainActivity;
import cn.albenia.assistant.plugins.weak_network.data.PublicState;
import cn.albenia.assistant.plugins.weak_network.data.PublicURL;
import cn.albenia.assistant.plugins.weak_network.http.HttpHandle;

/**
 * 认证之后  获取profiles文件
 * 
 */
public class Authhandler extends Handler{

	
	private Context mContext;
	@Override
	public void handleMessage(Message msg) {
		int msgHashCode = msg.what;
		// The busy flag is cleared for every message, even for ones this handler ignores.
		PublicState.HasSendingRequest = false;
		
		// Only messages tagged with this handler's hash code are handled; others are ignored.
		if (msgHashCode == hashCode()){  
			int auth = msg.arg1;
			System.out.println("handler auth = " + auth);
			if(auth != 200){

				MainActivity.mainActivity.setDefault();
			}else{
				ProfilesHandler mProfilesHandler = new ProfilesHandler();
				// ProfilesHandler needs the context to build its failure toast.
				mProfilesHandler.setmContext(mContext);
				HttpHandle.sendHttpGet(PublicURL.Profiles, mProfilesHandler);
				
			}
			
		}
		
	}
	public void setmContext(Context mContext){
		this.mContext = mContext;
	}
}
