package cn.albenia.assistant.plugins.itest007.com.example.textplus.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * 界面基类：创建时先设置布局，再初始化控件
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onSetContentView();
		init();
	}

	/** 设置布局 */
	protected abstract void onSetContentView();

	/** 初始化控件 */
	protected void init() {
	}
}
