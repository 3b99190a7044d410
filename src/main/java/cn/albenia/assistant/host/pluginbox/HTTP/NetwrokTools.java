/*
 * Fetches the update server's plugins data file over HTTP and reads the host app's own entry from
 * it. getContent downloads a URL as text. getVerName and getUpgradeMessage each call it on
 * UPDATE_SERVICE plus UPDATE_JSON, parse the text as a JSON object, and scan its plugins array for
 * the entry whose package is cn.albenia.assistant. Network and JSON errors reach the caller as
 * exceptions.
 */
package cn.albenia.assistant.host.pluginbox.HTTP;

import android.util.Log;

import cn.albenia.assistant.host.pluginbox.data.UpgradeMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class NetwrokTools {

	/**
	 * Not final, so it can be reassigned; each request, and each download or logo URL built from
	 * it, reads its current value.
	 */
	public static String UPDATE_SERVICE = "http://updates.example";
	public static final String UPDATE_JSON = "/apk/data/plugins.data";
	public static final String UPDATE_SAVENAME = "pluginbox.apk";

	/**
	 * 请求link，返回link对应的内容字符串<br>
	 * 
	 * @param link
	 *            要请求到url
	 * @return link对应的内容字符串
	 */
	public static String getContent(String link) throws IOException {

		// Each line is appended with a newline, so a body holding the lines a and b comes back as
		// "a\nb\n". A response without an entity yields an empty string.
		StringBuilder html = new StringBuilder();

		// 声明http客户端
		HttpClient client = new DefaultHttpClient();

		// 获得http请求到参数集合
		HttpParams httpParams = client.getParams();
		// 设置请求超时时间
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		// 设置读取超时时间
		HttpConnectionParams.setSoTimeout(httpParams, 5000);

		// 声明一个get请求
		HttpGet request = new HttpGet(link);
		// 发起请求并获得返回数据
		HttpResponse response = client.execute(request);
		// 获取httpEntity
		HttpEntity httpEntity = response.getEntity();
		// 如果不为null，获取返回结果到字符串
		if (null != httpEntity) {
			// 获取返回数据到输入流
			BufferedReader in = new BufferedReader(new InputStreamReader(
					httpEntity.getContent(), "UTF-8"), 8192);
			String line = null;
			while ((line = in.readLine()) != null) {
				html.append(line + "\n");
			}
			in.close();
		}
		// 返回输入流到字符串
		return html.toString();
	}

	public static String getVerName() throws Exception {
		String content = getContent(UPDATE_SERVICE + UPDATE_JSON);

		JSONObject json = new JSONObject(content);
		JSONArray pluginsjson = json.getJSONArray("plugins");

		// Stays empty when no entry matches, so a missing package gives "" rather than an
		// exception; a missing plugins key or field still throws.
		String ver = "";

		for (int i = 0; i < pluginsjson.length(); i++) {
			JSONObject plugin = pluginsjson.getJSONObject(i);
			String packname = plugin.getString("package");
			if (packname.equals("cn.albenia.assistant")) {
				ver = plugin.getString("version");
				break;
			}
		}
		return ver;
	}


	public static UpgradeMessage getUpgradeMessage() throws Exception {
		String content = getContent(UPDATE_SERVICE + UPDATE_JSON);
		Log.d("pluginsjson", content);
		JSONObject json = new JSONObject(content);


		JSONArray pluginsjson = json.getJSONArray("plugins");

		// Returned even when no entry matches, in which case its fields stay unset.
		UpgradeMessage upgradeMessage = new UpgradeMessage();

		for (int i = 0; i < pluginsjson.length(); i++) {
			JSONObject plugin = pluginsjson.getJSONObject(i);
			String packname = plugin.getString("package");
			if (packname.equals("cn.albenia.assistant")) {

				upgradeMessage.setVersion(plugin.getString("version"));
				upgradeMessage.setPackageName(plugin.getString("package"));
				upgradeMessage.setName(plugin.getString("name"));
				// The download and logo fields are joined to UPDATE_SERVICE, so the data file
				// stores paths relative to the server.
				upgradeMessage.setDownLoadUrl(UPDATE_SERVICE + plugin.getString("downloadurl"));
				upgradeMessage.setLogoUrl(UPDATE_SERVICE + plugin.getString("logourl"));
				upgradeMessage.setNote(plugin.getString("note"));
				upgradeMessage.setUpdateNote(plugin.getString("updatenote"));

				break;
			}
		}
		return upgradeMessage;
	}
}
