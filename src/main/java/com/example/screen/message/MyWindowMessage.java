package com.example.screen.message;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

/**
 * 悬浮窗的添加与移除，x、y为占屏幕宽高的比例
 */
public class MyWindowMessage {
	private WindowManager windowManager;

	public MyWindowMessage(Context context) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public WindowManager getWindowManager() {
		return windowManager;
	}

	public LayoutParams addView(View view, int format, int flags, int gravity, int width, int height, float x, float y) {
		LayoutParams params = new LayoutParams();
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
		params.format = format;
		params.flags = flags;
		params.gravity = gravity;
		params.width = width;
		params.height = height;
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		params.x = (int) (metrics.widthPixels * x);
		params.y = (int) (metrics.heightPixels * y);
		windowManager.addView(view, params);
		return params;
	}

	public void removeView(View view) {
		windowManager.removeView(view);
	}
}
