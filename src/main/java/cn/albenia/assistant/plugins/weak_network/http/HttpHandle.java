/*
 * Starts each request on a new thread, using a fresh Http object bound to the caller's Handler,
 * and the result arrives later on that Handler. Every method first checks
 * CheckWifiService.isTrueVPN; when it is false, no request is sent, and all of the methods except
 * the PUT call MainActivity.mainActivity.setNetworkTypeWifiError(). After the thread starts,
 * PublicState.HasSendingRequest is set to true; nothing here sets it back.
 */
package cn.albenia.assistant.plugins.weak_network.http;

import android.os.Handler;

import cn.albenia.assistant.plugins.weak_network.MainActivity;
import cn.albenia.assistant.plugins.weak_network.data.PublicState;
import cn.albenia.assistant.plugins.weak_network.service.CheckWifiService;

public class HttpHandle {
	/**
	 * 在新线程中执行请求，VPN不可用时不发送
	 */
		public static void sendHttpDel(final String url, final Handler handler) {
		if(!CheckWifiService.isTrueVPN)
		{
			MainActivity.mainActivity.setNetworkTypeWifiError();
			return;
		}
			// A new Http object per call means concurrent requests each keep their own handler.
			final Http http = new Http();
		    http.setHandle(handler);
			Thread thread = new Thread() {
				
				@Override
				public void run() {
					 http.sendDele(url);
				}
			};
			thread.start();
			// The flag is set after start(), so the worker may already be running, or even
			// finished, when it becomes true.
			PublicState.HasSendingRequest = true;
	}	
	
	public static void sendHttpDel(final String url,final String strJson, final Handler handler) {
		
		if(!CheckWifiService.isTrueVPN)
		{
			MainActivity.mainActivity.setNetworkTypeWifiError();
			return;
		}
		final Http http = new Http();
		http.setHandle(handler);
		Thread thread = new Thread() {
			@Override
			public void run() {
				http.sendDele(url,strJson);
			}
		};
		thread.start();
		PublicState.HasSendingRequest = true;
	}

	/**
	 * 1、向特定的URL请求数据。然后获取返回的消息通知Handle,其由上层功能类进行调用
	 * @param url 请求地址
	 * @param handler 功能类实现的接口回调函数操作，进行返回值的操作
	 */
	public static void sendHttpGet(final String url, final Handler handler) {
		
		if(!CheckWifiService.isTrueVPN)
		{
			MainActivity.mainActivity.setNetworkTypeWifiError();
			return;
		}
		
		final Http http = new Http();
		http.setHandle(handler);
		Thread thread = new Thread() {
			@Override
			public void run() {
				 http.sendGet(url);
			}
		};
		thread.start();
		PublicState.HasSendingRequest = true;
	}	
	
	/**
	 * 1、向特定的URL发送数据。然后获取返回的消息通知Handle,其由上层功能类进行调用
	 * @param url 请求地址
	 * @param handler 功能类实现的接口回调函数操作，进行返回值的操作
	 * @param strJson 发送的JSON数据
	 */
	public static void sendHttpPost(final String url, final Handler handler,final String strJson) {
		
		if(!CheckWifiService.isTrueVPN)
		{
			MainActivity.mainActivity.setNetworkTypeWifiError();
			return;
		}
		
		final Http http = new Http();
		http.setHandle(handler);
		Thread thread = new Thread() {
			@Override
			public void run() {
				 http.SendRequest(url,strJson);
			}
		};
		thread.start();
		PublicState.HasSendingRequest = true;
	}	
	
	public static void sendHttpPut(final String url, final Handler handler) {
		
		if(!CheckWifiService.isTrueVPN)
		{
			// Unlike the other senders, the PUT path returns without calling the wifi-error UI.
			return;
		}
		
		final Http http = new Http();
		http.setHandle(handler);
		Thread thread = new Thread() {
			@Override
			public void run() {
				 http.sendPut(url);
			}
		};
		thread.start();
		PublicState.HasSendingRequest = true;
	}	
	
}
