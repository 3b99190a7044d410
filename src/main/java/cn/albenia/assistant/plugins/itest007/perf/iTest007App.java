package cn.albenia.assistant.plugins.itest007.perf;

import android.app.Application;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

/**
 * 应用的Application：悬浮按钮位置、测试标记与截屏授权
 */
public class iTest007App extends Application {
	private int floatBtnPosX;
	private int floatBtnPosY;
	private String flag;
	private MediaProjectionManager mMediaProjectionManager;
	private int result;
	private Intent intent;
	private static iTest007App instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static iTest007App getInstance() {
		return instance;
	}

	public int GetFloatBtnPosX() {
		return floatBtnPosX;
	}

	public int GetFloatBtnPosY() {
		return floatBtnPosY;
	}

	public void SetFloatBtnPosX(int x) {
		floatBtnPosX = x;
	}

	public void SetFloatBtnPosY(int y) {
		floatBtnPosY = y;
	}

	public synchronized void SetFlag(String flag) {
		this.flag = flag;
	}

	/** 取出标记并清除，标记只加在下一条采样数据上 */
	public synchronized String GetFlag() {
		String ret = flag;
		flag = null;
		return ret;
	}

	public void setmMediaProjectionManager(MediaProjectionManager mMediaProjectionManager) {
		this.mMediaProjectionManager = mMediaProjectionManager;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}
}
