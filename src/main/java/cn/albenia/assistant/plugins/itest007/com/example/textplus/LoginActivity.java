package cn.albenia.assistant.plugins.itest007.com.example.textplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.albenia.assistant.R;
import cn.albenia.assistant.host.pluginbox.data.PublicData;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.User_message;
import cn.albenia.assistant.remoteServer.BoxServer.ISSQABoxServiceInterfaceImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 登录与退出登录，登录信息保存到盒子服务
 * opt: 0 登录，1 退出登录；source: 从插件盒子首页打开时登录后回到首页
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	public static final String ACTION_LOGIN = "cn.albenia.assistant.ACTION_LOGIN";
	//登录服务器地址
	public static String LOGIN_SERVICE = "http://login.example";
	public static final String LOGIN_JSON = "/api/login";

	private EditText emailEdit;
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getIntExtra("opt", 0) == 1) {
			User_message.clear_message();
			ISSQABoxServiceInterfaceImpl.saveAuthInfo(this, "", "", "");
			finish();
			return;
		}
		setContentView(R.layout.itest007_login);
		emailEdit = (EditText) findViewById(R.id.login_email);
		passwordEdit = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_btn).setOnClickListener(this);
		String title = getIntent().getStringExtra("EXTRA_TITLE");
		if (title != null) {
			((TextView) findViewById(R.id.login_title)).setText(title);
		}
	}

	@Override
	public void onClick(View v) {
		final String email = emailEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.itest007_login_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = new JSONObject(login(email, password));
					final String token = result.getString("token");
					final String uid = result.getString("uid");
					runOnUiThread(new Runnable() {
						public void run() {
							loginSucceed(email, token, uid);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(LoginActivity.this, R.string.itest007_login_fail, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	private String login(String email, String password) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(LOGIN_SERVICE + LOGIN_JSON).openConnection();
		conn.setConnectTimeout(3000);
		conn.setReadTimeout(5000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		OutputStream os = conn.getOutputStream();
		os.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
		os.close();
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len;
		while ((len = is.read(b)) != -1) {
			bos.write(b, 0, len);
		}
		is.close();
		return bos.toString("UTF-8");
	}

	private void loginSucceed(String email, String token, String uid) {
		ISSQABoxServiceInterfaceImpl.saveAuthInfo(this, email, token, uid);
		User_message.setEmail(email);
		User_message.setToken(token);
		User_message.setUid(uid);
		PublicData.setLogin();
		if (getIntent().getStringExtra("source") != null) {
			Intent intent = new Intent(this, cn.albenia.assistant.host.pluginbox.MainActivity.class);
			intent.putExtra("logined", true);
			startActivity(intent);
		}
		setResult(RESULT_OK);
		finish();
	}
}
