/*
 * An unbound Service (onBind returns null) that publishes itself in the static checkService field
 * while it is alive. check() works out a server address from a VPN address on a worker thread and
 * probes it, then posts the result to a Handler. That Handler updates the static VPN flags that
 * HttpHandle reads, and either broadcasts refresh and network-state intents or relaunches
 * MainActivity. The other methods send the start-network and clean-rules requests, apply close and
 * open results to PublicState, and start or stop the TimingOffNetworkService timer. Toasts are
 * posted to the main looper, so they can be raised from any thread.
 */
package cn.albenia.assistant.plugins.weak_network.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.albenia.assistant.plugins.weak_network.MainActivity;
import cn.albenia.assistant.plugins.weak_network.R;
import cn.albenia.assistant.plugins.weak_network.data.PublicConfigure;
import cn.albenia.assistant.plugins.weak_network.data.PublicState;
import cn.albenia.assistant.plugins.weak_network.data.PublicURL;
import cn.albenia.assistant.plugins.weak_network.handler.ClickRulesHandler_Server;
import cn.albenia.assistant.plugins.weak_network.handler.OpenAndCloseWifiHandler;
import cn.albenia.assistant.plugins.weak_network.http.HttpHandle;
import cn.albenia.assistant.plugins.weak_network.utils.DataUtils;
import cn.albenia.assistant.plugins.weak_network.view.XToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckWifiService extends Service {
	/**
	 * 悬浮球的位置
	 */
	private enum FloatBall{Left,Right}
	
	
	/**
	 * CheckWifiService.checkService = null说明未启动，不为null说明开启
	 */
	public static CheckWifiService checkService = null;
	
	private String TAG = "CheckWifiService";
	/**
	 * 1、时间定时器的对象
	 * 2、时间定时器的句柄
	 */
	private Timer timer;
	private TimerTask task;
	/**
	 * Replaced on each check() call; the probe thread posts its verdict here.
	 */
	private Handler TimerHandler;

	/**
	 * 1、当前活动占用的数量
	 */
	public static int activityCount = 0;

	
	/**
	 * 1、当前是否为真实的VPN网络
	 * 2、当前是否有VPN网络被连接
	 * 3、当前是否有VPN正在被链接
 	 */
	public static boolean isTrueVPN = false;
	/**
	 * Set to true on the first successful probe and never cleared in this class.
	 */
	public static boolean hadConnectVPN = false;
	/**
	 * Once true, later checks skip deriving the server address again and go straight to the probe.
	 */
	public static boolean isUsingVPN = false;
	/**
	 * Prevents MainActivity from being relaunched on repeated failures until a successful probe
	 * clears it.
	 */
	private boolean hadlossWifi = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate()");
		checkService = this;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "ondestroy()");
		super.onDestroy();
		checkService = null;
	}
	public void deleteFloatWindow()
	{
		return;
	}
	
	public void check(final Context context,final String vpnIp) {
		// new Handler() binds to the calling thread's Looper, so check() has to be called from a
		// thread that has one, and handleMessage runs on that thread.
		TimerHandler = new Handler()
		{
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.what == MainActivity.MESSAGE_UNUSING_VPN)
				{
					isTrueVPN = false;
					// MainActivity is relaunched only on the first failure after a success, and
					// only when activityCount is non-zero.
					if(!hadlossWifi)		
					{
						//重复不再拉取界面
						if(activityCount != 0)
						{
							//-----------------------------------------------启动Activty界面----------------------------------------//
							Intent i = new Intent(context,MainActivity.class);
							// NEW_TASK is needed to start an Activity from a non-Activity context
							// such as a service; NO_HISTORY keeps the Activity out of the back
							// stack.
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_HISTORY);
							context.startActivity(i);
							//---------------------------------------------------------------------------------------------//
							hadlossWifi = true;
						}			
					}
					/**
					 * 1、VPN没有连接，关闭定时器操作
					 */
					if(TimingOffNetworkService.timingOffNetworkService != null)
						TimingOffNetworkService.timingOffNetworkService.stopTimer2();
				}
				else if(msg.what == MainActivity.MESSAGE_USING_VPN)
				{
					hadConnectVPN = true;
					isTrueVPN = true;
					hadlossWifi = false;
					/**
					 * 1、发送广播
					 */
					Intent refreshIntent = new Intent(ConnectionStatusService.REFRESH_ACTION);
					context.sendBroadcast(refreshIntent);
					/**
					 * 1、通知网络状态
					 */
					Intent netStateIntent = new Intent(MainActivity.NET_STATE_ACTION);
					context.sendBroadcast(netStateIntent);
					notification = null;
					
				}
			}
		};

		Thread thread = new Thread() {
			public void run() {
				/**
				 * 根据vpnIp更新服务器地址，再请求服务器确认VPN是否可用
				 */
				if (isUsingVPN || isUsingVpn(vpnIp))
				{
					isUsingVPN = true;
					try {
						URL my_url = new URL(PublicURL.Shape);
						HttpURLConnection connection = (HttpURLConnection) my_url.openConnection();
						connection.setRequestMethod("GET");
						// Any HTTP reply, even 404, counts as reachable, because only an
						// exception, such as the 1-second connect timeout, leads to
						// MESSAGE_UNUSING_VPN.
						connection.setConnectTimeout(1000);
						connection.getResponseCode();
						Message msg = new Message();
						msg.what = MainActivity.MESSAGE_USING_VPN;
						TimerHandler.sendMessage(msg);					
					} catch (Exception e) {		
						Message msg = new Message();
						msg.what = MainActivity.MESSAGE_UNUSING_VPN;
						TimerHandler.sendMessage(msg);		
					}
					
				} else {
					isUsingVPN = false;
					Message msg = new Message();
					msg.what = MainActivity.MESSAGE_UNUSING_VPN;
					TimerHandler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}
	
	

	/**
	 * 1、使用VPN地址推算服务器的地址并更新请求地址
	 */
	private boolean isUsingVpn(String vpn_ip) {
		// Returns false only when toServiceIp or PublicURL.UpdataUrl throws, for example when a
		// null vpn_ip makes split throw; a malformed address gives "", which is still passed on
		// and returns true.
		boolean bRet = true;
		try {
			String ip = toServiceIp(vpn_ip);
			Log.e("devuser","ip = "+ip);
			PublicURL.UpdataUrl(ip);
		}
		catch (Exception e) {
			bRet = false;
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * 1、服务器地址为VPN地址同网段的.1，格式不对时返回空串
	 */
	public String toServiceIp(String vpn_ip) {
		// The dot is escaped because split takes a regex, and trailing empty parts are dropped, so
		// "10.8.0." splits into 3 parts and yields "".
		String[] ips = vpn_ip.split("\\.");
		if (ips.length != 4)
			return "";

		return ips[0] + "." + ips[1] + "." + ips[2] + "." + "1";
	}

	/**
	 * 1、当前网络配置在列表中时发送启动网络的请求，否则提示切换网络
	 */
	public void on_srart_up_network(List<JSONObject> profiles_list) {
		if(profiles_list == null)
		{
			Toast(getString(R.string.weak_network_change_other_wifi_tip));
			return;
		}
		boolean bRet = false;
		try
		{
			for (JSONObject profile : profiles_list) {

				JSONObject content = profile.getJSONObject("content");
				// Each profile's "content" is compared with PublicState.nowJson, which is parsed
				// again on every pass; a profile without "content" throws, jumps to the catch, and
				// ends with the switch-network toast.
				if (DataUtils.conpare_json(content, new JSONObject(
						PublicState.nowJson)) == true)  {
					bRet = true;
					break;
				}
			}
		
			if(bRet == true)
			{
				// 启动网络
				OpenAndCloseWifiHandler handler = new OpenAndCloseWifiHandler();
				// On a match, nowJson is POSTed to PublicURL.Shape, and OpenAndCloseWifiHandler
				// handles the reply; the return skips the tip toast.
				HttpHandle.sendHttpPost(PublicURL.Shape, handler,PublicState.nowJson);		
				return;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		Toast(getString(R.string.weak_network_change_other_wifi_tip));
	}

	private void stopUseNetworkForTimer(boolean bstop)
	{
		// true stops timer2; false restarts the timer only when StopNetwork is set and the timer
		// is not running; nothing happens when the timer service is null.
		if(bstop == true && TimingOffNetworkService.timingOffNetworkService != null)
		{
			TimingOffNetworkService.timingOffNetworkService.stopTimer2();
		}
		else if(bstop == false && TimingOffNetworkService.timingOffNetworkService != null)
		{
			if(PublicConfigure.StopNetwork == true)
			{
			// 定时器没在运行则重新启动
				if(TimingOffNetworkService.timingOffNetworkService.IsRuning() == false)
					TimingOffNetworkService.timingOffNetworkService.ReStartTimer();
			}
		}	
	}
	
	/**
	 * 1、发送清除规则的请求
	 * 2、结果在Handle中处理
	 */
	public void SendCleanRulesRequest()
	{
		// Set before sending; unUseWifiSuccess clears it on a successful close.
		PublicState.HasSendDelete = true;
		ClickRulesHandler_Server handler = new ClickRulesHandler_Server();
		JSONObject json = new JSONObject();
		String ip = PublicState.LoadIp;
		try {
			// org.json's put with a null value removes the key, so a null LoadIp sends "{}".
			json.put("ip", ip);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpHandle.sendHttpPost(PublicURL.CleanRules, handler,json.toString());
	}
	
	/**
	 * 1、关闭网络的结果处理
	 */
	public void unUseWifiSuccess(boolean bresult,String message)
	{
		if(bresult == true)
		{
			PublicState.IsUseringNetwork = false;
			PublicState.HasSendDelete = false;
			PublicState.SaveState(this.getBaseContext());
			Toast(PublicState.nowName+getString(R.string.weak_network_have_close));
			/**
			 * 1、同时停止定时器
			 */
			stopUseNetworkForTimer(!PublicState.IsUseringNetwork);	
		}
		else
		{
			Toast(message);
		}	
	}
	
	public void useWifiSuccess()
	{	
		PublicState.IsUseringNetwork = true;
		PublicState.SaveState(this.getBaseContext());
		Toast(PublicState.nowName+getString(R.string.weak_network_have_open));		
		/**
		 * 1、根据网络状态处理定时器
		 */
		stopUseNetworkForTimer(!PublicState.IsUseringNetwork);
	}
	
	private void Toast(final String str)
	{
		   // Posting to the main looper lets callers on worker threads show a toast.
		   Handler handler = new Handler(Looper.getMainLooper());
		   handler.post(new Runnable() {
	            @Override
	            public void run() {
	                XToast.makeText(getApplicationContext(), str,
	                	     1500).show();
	            }
	        });
	}
	
	
	
	Notification notification;
}
