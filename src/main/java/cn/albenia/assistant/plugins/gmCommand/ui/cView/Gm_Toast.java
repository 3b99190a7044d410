/*
 * Shows an inflated layout as a centred, non-touchable, wrap-content overlay through
 * MyWindowMessage and removes it after a delay. Each show adds the view only while canAdd is true,
 * cancels any pending removal and schedules a fresh one, so repeated calls extend the display.
 * canAdd, timer and task are guarded by the instance lock, which the removal task also takes.
 */
package cn.albenia.assistant.plugins.gmCommand.ui.cView;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import cn.albenia.assistant.plugins.gmCommand.R;
import cn.albenia.assistant.plugins.gmCommand.ui.unity.MyWindowMessage;

import java.util.Timer;
import java.util.TimerTask;

public class Gm_Toast {

	private MyWindowMessage msg;
	private View root;
	/**
	 * True while root is not in the window; cleared after addView and set again by the task that
	 * removes it.
	 */
	private boolean canAdd = true;
	private Timer timer;
	private TimerTask task;

	public Gm_Toast(Context context) {
		if (root == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			root = inflater.inflate(R.layout.gm_toast_layout, null);
		}
		msg = new MyWindowMessage(context);
	}

	/**
	 * 终端ui再次调用Toast时，只需要修改显示时间，不需要在addView了
	 */
	public synchronized void show(long time) {
		if (canAdd) {
			msg.addView(root, PixelFormat.RGBA_8888, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f);
			canAdd = false;
		}
		// Cancels the previous Timer and task so only the newest schedule removes the view.
		stop();
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				synchronized (Gm_Toast.this) {
					// Example: show(2000) at 0 ms and again at 1500 ms; a first task already
					// running sees a different task and leaves the view, which is removed at 3500
					// ms.
					if (task == this) { //show 已换了新的计时，这次不再移除
						msg.removeView(root);
						canAdd = true;
					}
				}
			}
		};
		// One-shot delay in milliseconds; each show creates a new Timer, whose thread stop()
		// cancels.
		timer.schedule(task, time);
	}

	private void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
}
