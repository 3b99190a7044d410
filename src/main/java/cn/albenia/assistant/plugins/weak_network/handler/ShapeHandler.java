/*
 * Handles replies tagged with this handler's hashCode, branching on the status code in arg1.
 * Status 200 passes the body string to GetNetworkSuccess, 404 calls OnNotOpenNetwork, 201 calls
 * OpenNetworkSuccess, and any other code shows an error toast. The request flag is cleared on
 * every message.
 */
package cn.albenia.assistant.plugins.weak_network.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.albenia.assistant.plugins.weak_network.MainActivity;
import cn.albenia.assistant.plugins.weak_network.R;
import cn.albenia.assistant.plugins.weak_network.data.PublicState;

public class ShapeHandler extends Handler {
	/**
	 * Used only for the error toast, so setmContext must be called before a reply with an
	 * unexpected status arrives.
	 */
	private Context mContext;

	@Override
	public void handleMessage(Message msg) {
		PublicState.HasSendingRequest = false;
		int msgHashCode = msg.what;
		if (msgHashCode == hashCode()) {
			int code = msg.arg1;
			System.out.println("handler shape = " + code);
			if (code == 200) {
				String data = (String) msg.obj;
				MainActivity.mainActivity.GetNetworkSuccess(data);
			} else if (code == 404) {
				MainActivity.mainActivity.OnNotOpenNetwork();
			} else if (code == 201) {
				MainActivity.mainActivity.OpenNetworkSuccess();
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.weak_network_open_net_err), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

}
