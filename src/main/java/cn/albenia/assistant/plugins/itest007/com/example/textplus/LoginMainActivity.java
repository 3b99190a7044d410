package cn.albenia.assistant.plugins.itest007.com.example.textplus;

import android.content.Intent;
import android.view.View;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.base.BaseActivity;

/**
 * 未登录时的提示页：登录成功后进入主界面
 */
public class LoginMainActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_LOGIN = 1;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.itest007_login_main);
	}

	@Override
	protected void init() {
		findViewById(R.id.login_main_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}
}
