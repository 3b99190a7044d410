/*
 * Runs blocking HTTP DELETE, GET, PUT and POST requests and reports each outcome as a Message sent
 * to the Handler given through setHandle. In every message, what holds that handler's hashCode(),
 * arg1 holds the HTTP status code or a failure code, and obj holds the response text when a body
 * was read. The DELETE-with-body variant uses the Apache HttpClient; the other methods use
 * HttpURLConnection. Every method blocks until the response is read, which is why HttpHandle calls
 * them on worker threads.
 */
package cn.albenia.assistant.plugins.weak_network.http;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 封装了Http网络请求，请求结果通过Handler通知上层功能类
 */


@SuppressWarnings("deprecation")
public class Http {
	/**
	 * 存放Handle的指针，请求结果和异常都通过它通知
	 */
	private Handler handle = null;

	public Handler getHandle() {
		return handle;
	}

	/**
	 * Each send method reads this field when its request finishes to build and deliver the result,
	 * so it must be set before sending.
	 */
	public void setHandle(Handler handle) {
		this.handle = handle;
	}


	/**
	 * 1、向特定的URL发送带数据的DELETE请求。然后获取返回的消息通知Handle,其由上层功能类进行调用
	 */
	public void sendDele(String url, String strJson)
	{
		try {
	
			HttpEntity entity = new StringEntity(strJson);
			HttpClient httpClient = new DefaultHttpClient();
			// The JSON text goes into the DELETE request as its entity, wrapped in the
			// StringEntity built above.
			HttpDeleteWithBody httpDeleteWithBody = new HttpDeleteWithBody(url);
			httpDeleteWithBody.setEntity(entity);
			HttpResponse response = httpClient.execute(httpDeleteWithBody);
			StatusLine status = response.getStatusLine();
			int state = status.getStatusCode();
			// Only 200 counts as success here, while the HttpURLConnection methods accept any code
			// up to 300; a 204, for example, is reported here with arg1 204 and no obj.
			if (state != HttpStatus.SC_OK)
			{
				Message msg = new Message();
				// what carries the handler's own hash code rather than a message type, so
				// receivers tell results apart by arg1 and obj.
				msg.what = handle.hashCode();
				msg.arg1 = state;
				handle.sendMessage(msg);
				return;
			} else {
				HttpEntity entity2 = response.getEntity();
				// The response body is decoded as UTF-8 and passed as a String in obj.
				String returnData = EntityUtils.toString(entity2, "utf-8");
				if (handle != null) {
					Message msg = new Message();
					msg.what = handle.hashCode();
					msg.obj = returnData;
					msg.arg1 = state;
					handle.sendMessage(msg);
				}
				return;
			}
		} catch (ConnectTimeoutException e) {
			Message msg = new Message();
			msg.what = handle.hashCode();
			// A connect timeout is reported as arg1 525 with a fixed timeout text in obj, which
			// keeps it apart from the 500 used for every other exception.
			msg.arg1 = 525;
			msg.obj = "请求超时";
			handle.sendMessage(msg);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = handle.hashCode();
			msg.arg1 = HttpStatus.SC_INTERNAL_SERVER_ERROR;
			handle.sendMessage(msg);
		}
	}
	
	/**
	 * 1、向特定的URL删除数据。然后获取返回的消息通知Handle,其由上层功能类进行调用 
	 * 2、无数据发送
	 */
	public void sendDele(String url)
	{
		try
		{
			URL my_url = new URL(url);
			HttpURLConnection connection = (HttpURLConnection)my_url.openConnection();
			connection.setRequestMethod("DELETE");
			// Only a 10-second read timeout is set; connecting uses the connection's default
			// timeout.
			connection.setReadTimeout(10000);
			int responseCode = connection.getResponseCode();
			System.out.println(responseCode);
			// Codes up to and including 300 take the body-reading path; for example, 200 and 204
			// are read, and 301 or 404 go to the else branch with no obj.
			if(responseCode <= 300){
				BufferedReader reader;
				String returnLine = "";
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8"));
				String line =null;
				while((line = reader.readLine())!=null){
					// Lines are joined with no separator, so a body of "a\nb" arrives as "ab".
					returnLine = returnLine + line;
				}
				reader.close();
				connection.disconnect();	 
				if(handle!=null)
				{
					Message msg = new Message();
					msg.what = handle.hashCode();
					msg.obj = returnLine;
					msg.arg1 = responseCode;
					handle.sendMessage(msg);
				}	
			}	
			else
			{
				Message msg = new Message();
				msg.what = handle.hashCode();
				msg.arg1 = responseCode;
				handle.sendMessage(msg);
			}
		}
		catch(Exception e)
		{
			Message msg = new Message();
			msg.what = handle.hashCode();
			msg.arg1 = HttpStatus.SC_INTERNAL_SERVER_ERROR;
			handle.sendMessage(msg);
		}
		
		
	}

	/**
	 * 1、向特定的URL请求数据。然后获取返回的消息通知Handle,其由上层功能类进行调用 2、无数据发送
	 */
	public void sendGet(String url)
	{
		try
		{
			URL my_url = new URL(url);
			HttpURLConnection connection = (HttpURLConnection)my_url.openConnection();
			connection.setRequestMethod("GET");
			connection.setReadTimeout(10000);
			int responseCode = connection.getResponseCode();
			System.out.println(responseCode);
			// Same success rule as the DELETE method: any code of 300 or less reads the body, and
			// anything higher is reported with arg1 only.
			if(responseCode <= 300){
				BufferedReader reader;
				String returnLine = "";
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8"));
				String line =null;
				while((line = reader.readLine())!=null){
					returnLine = returnLine + line;
				}
				reader.close();
				connection.disconnect();	 
				if(handle!=null)
				{
					Message msg = new Message();
					msg.what = handle.hashCode();
					msg.obj = returnLine;
					msg.arg1 = responseCode;
					handle.sendMessage(msg);
				}	
			}	
			else
			{
				Message msg = new Message();
				msg.what = handle.hashCode();
				msg.arg1 = responseCode;
				handle.sendMessage(msg);
			}
		}
		catch(Exception e)
		{
			Message msg = new Message();
			msg.what = handle.hashCode();
			msg.arg1 = HttpStatus.SC_INTERNAL_SERVER_ERROR;
			handle.sendMessage(msg);
		}
	
	}

	/**
	 * 向特定的URL发送空的PUT请求，返回的消息通知Handle
	 */
	public void sendPut(String  url) 
	{       
		 
		try
		{
			   URL my_url = new URL(url);
			   HttpURLConnection connection = (HttpURLConnection)my_url.openConnection();
			   // Output is enabled so that the empty body can be written, which a PUT request
			   // needs.
			   connection.setDoOutput(true);
			   connection.setDoInput(true);
			   connection.setRequestMethod("PUT");
			   connection.setRequestProperty("Host", url);
			   connection.setRequestProperty("Content-Type", "application/json");
			   connection.setRequestProperty("Accept-Charset", "utf-8");
			   connection.setRequestProperty("Connection", "keep-alive");
			   connection.setReadTimeout(10000);
			   connection.connect();		   
			   // Opening and closing the output stream at once sends an empty body before the
			   // response code is read.
			   connection.getOutputStream().close();
			   //读取服务器返回结果
			   int responseCode = connection.getResponseCode();
				System.out.println(responseCode);
				// Same rule as the other HttpURLConnection methods: a code of 300 or less reads
				// the body into obj.
				if(responseCode <= 300){
					BufferedReader reader;
					String returnLine = "";
					reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8"));
					String line =null;
					while((line = reader.readLine())!=null){
						returnLine = returnLine + line;
					}
					reader.close();
					connection.disconnect();	 
					if(handle!=null)
					{
						Message msg = new Message();
						msg.what = handle.hashCode();
						msg.obj = returnLine;
						msg.arg1 = responseCode;
						handle.sendMessage(msg);
					}	
					
				}	
				else
				{
					Message msg = new Message();
					msg.what = handle.hashCode();
					msg.arg1 = responseCode;
					handle.sendMessage(msg);
				}
				
		}
		catch(Exception e)
		{
			Message msg = new Message();
			msg.what = handle.hashCode();
			msg.arg1 = HttpStatus.SC_INTERNAL_SERVER_ERROR;
			handle.sendMessage(msg);
		}   
	}

	/**
	 * 1、向特定的URL发送数据。然后获取返回的消息通知Handle,其由上层功能类进行调用
	 * 采用原生SDK方式进行请求
	 */
	public void SendRequest(String url, String strJson)
	{
		// Declared outside the try block and filled only on the success path, where it is also
		// logged after the message is sent.
		String returnLine = "";
       try
       {   
    	   System.out.println("**************调用的接口地址为**************"+url);
    	   URL my_url = new URL(url);
		   // 校验请求体是否为合法的JSON
		   new JSONObject(strJson);
		   HttpURLConnection connection = (HttpURLConnection)my_url.openConnection();
		   connection.setDoOutput(true);
		   connection.setDoInput(true);
		   connection.setRequestMethod("POST");   
		   System.out.println("strJson = "+strJson.length());
		   System.out.println(strJson);
		   // Content-Length is the UTF-8 byte count, not the character count; for example,
		   // {"a":"中"} has 9 characters but 11 bytes.
		   connection.setRequestProperty("Content-Length",""+strJson.getBytes("utf-8").length);
		   connection.setRequestProperty("Content-Type", "application/json");
		   //传递body
		   connection.connect();
		   // The body is written only after connect(), and the stream is flushed and closed before
		   // getResponseCode() waits for the reply.
		   DataOutputStream  out = new DataOutputStream (connection.getOutputStream());		  
		   byte[] content = strJson.getBytes("utf-8");
		   out.write(content, 0, content.length);			
		   out.flush();
		   out.close();
		   //读取服务器返回结果
		   int responseCode = connection.getResponseCode();
			if(responseCode <= 300){
				System.out.println(responseCode);

				BufferedReader reader;
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8"));
				String line =null;
				while((line = reader.readLine())!=null){
					returnLine = returnLine + line;
				}
				reader.close();
				connection.disconnect();	 
				if(handle!=null)
				{
					Message msg = new Message();
					msg.what = handle.hashCode();
					msg.obj = returnLine;
					msg.arg1 = responseCode;
					handle.sendMessage(msg);
				}	
				System.out.println("========返回的结果的为========"+returnLine);
				// Returning here skips the error branch; a code above 300 falls through to the end
				// after its message is sent.
				return;
			}	
			else
			{
				Message msg = new Message();
				msg.what = handle.hashCode();
				msg.arg1 = responseCode;
				handle.sendMessage(msg);
			}
       }
		
       catch(IOException e)
       {
    	   // Any IOException lands here and is reported as 525 with the timeout text, including a
    	   // refused connection and a malformed url, because MalformedURLException is an
    	   // IOException.
    	   Message msg = new Message();
    	   msg.what = handle.hashCode();
    	   msg.arg1 = 525;
    	   msg.obj = "请求超时";
    	   handle.sendMessage(msg);
       
       }     
       catch(Exception e)
       {
			Message msg = new Message();
			msg.what = handle.hashCode();
			msg.arg1 = HttpStatus.SC_INTERNAL_SERVER_ERROR;
			handle.sendMessage(msg);
       }
      
	}
}
