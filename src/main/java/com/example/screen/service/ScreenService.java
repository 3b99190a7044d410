/*
 * Runs as a foreground service whose notification, when tapped, leads to a full-screen screenshot.
 * onStartCommand registers the service with the ScreenControler singleton, posts a notification
 * whose tap broadcasts an action named after notificationID, and registers ScreenReceiver for that
 * action. The receiver collapses the status bar, waits, and hands a FinishCreenHandler to the
 * controler. When that handler gets FINISHHANDLER, it plays a capture animation in an overlay.
 * When the animation ends, the overlay is swapped for a thumbnail window, and tapping the
 * thumbnail opens EditPicActivity. winMsg, cutFloat and floatRelativeLayout are shared across
 * these steps and set back to null whenever their view is removed.
 */
package com.example.screen.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.screen.EditPicActivity;
import com.example.screen.R;
import com.example.screen.control.ScreenControler;
import com.example.screen.message.MyWindowMessage;
import com.example.screen.tool.EditConfig;
import com.example.screen.tool.MyConfig;

import java.lang.reflect.Method;

/**
 * service for mini screen saving
 */
public class ScreenService extends Service implements View.OnClickListener {

	/**
	 * Thumbnail overlay from showFloatWindow; it is non-null only while shown.
	 */
	private LinearLayout floatRelativeLayout;// float window
	/**
	 * Capture-animation overlay; it is created in screenhotDialog and cleared when its first
	 * animation ends.
	 */
	private RelativeLayout cutFloat;
	/**
	 * Window helper for whichever overlay is currently shown.
	 */
	private MyWindowMessage winMsg;
	private ScreenReceiver screenReceiver;
	/**
	 * Only this message code makes FinishCreenHandler act; any other code is ignored.
	 */
	public static final int FINISHHANDLER = 281;

	private int notificationID;

	/**
	 * 初始化notification的ID
	 */
	public ScreenService() {
		// The hash code serves as both the foreground notification ID and the broadcast action
		// string, which ties the notification tap to this instance's receiver.
		notificationID = this.hashCode();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ScreenControler controler = ScreenControler.GetInstance();
		// The controler gets this service before any screenshot can be requested.
		controler.setService(this);

		// 创建点击notification后发送的广播
		Intent broadCastIntent = new Intent(
				String.valueOf(this.notificationID));
		// 定义点击notification是执行的操作
		PendingIntent contextIntent = PendingIntent.getBroadcast(this, 0,
				broadCastIntent, 0);
		Notification notification = new Notification.Builder(
				this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(
						getApplicationContext().getString(
								R.string.screenhot_app_name))
				.setContentText(
						getApplicationContext().getString(
								R.string.screenhot_server_msg))
				.setContentIntent(contextIntent).build();
	
	
		// 注册notification支持的广播，接收后收起状态栏并截屏
		if (screenReceiver == null) {
			// The receiver is registered only once, so repeated start commands do not stack
			// receivers, and onDestroy unregisters it once.
			screenReceiver = new ScreenReceiver();
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(String.valueOf(this.notificationID));
			registerReceiver(screenReceiver, mIntentFilter);
		}

		startForeground(notificationID, notification);

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * on destroy get rid of notification and its receiver
	 */
	public void onDestroy() {
		Log.i("clik", "delete");
		// unregisterReceiver throws for a receiver that was never registered, which happens if
		// onStartCommand never ran.
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
		super.onDestroy();
		stopForeground(true);
	}

	@Override
	public void onClick(View v) {
		// The thumbnail is removed before the editor opens, so it does not cover it.
		if (winMsg != null && floatRelativeLayout != null) {
			winMsg.removeView(floatRelativeLayout);
			winMsg = null;
			floatRelativeLayout = null;
		}

		// The editor reads its path from EditConfig, so the path must be set before startActivity.
		EditConfig.GetInstance().Pic_path = MyConfig.GetInstance().saved_pic;
		Intent intent = new Intent(this, EditPicActivity.class); //截屏之后，跳转到编辑界面
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //从服务启动界面需要新任务
		startActivity(intent);

	}

	/**
	 * as feeback if autofull is successfull
	 */
	private void screenhotDialog() {
		// On a repeated capture the existing overlay is removed and re-added instead of added
		// twice; otherwise it is inflated and given a new window helper.
		if (cutFloat != null && winMsg != null) {
			winMsg.removeView(cutFloat);
		} else {
			LayoutInflater inflate = LayoutInflater.from(getApplication());
			cutFloat = (RelativeLayout) inflate.inflate(
					R.layout.screenhot_float_window_cut, null);
			winMsg = new MyWindowMessage(getApplicationContext());
		}
		winMsg.addView(cutFloat, PixelFormat.RGBA_8888,
				LayoutParams.FLAG_NOT_FOCUSABLE, Gravity.TOP | Gravity.END,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);

		// set animation for up screen
		View upCap = cutFloat.findViewById(R.id.up_cap);
		// This scales only Y from 0 to 1 with the pivot at the top edge, so the cap grows
		// downward. A repeat count of 2 with REVERSE gives grow, shrink, grow, 600 ms in all.
		ScaleAnimation recttoComeCap = new ScaleAnimation(1.0f, 1.0f, 0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		recttoComeCap.setDuration(200);
		recttoComeCap.setRepeatCount(2);
		recttoComeCap.setRepeatMode(Animation.REVERSE);
		upCap.startAnimation(recttoComeCap);
		recttoComeCap.setAnimationListener(new ScaleAnimListener(upCap));

		// set animation for down screen
		View DownCap = cutFloat.findViewById(R.id.down_cap);
		// This pivot is the bottom edge, so the cap grows upward. A repeat count of 1 gives grow
		// then shrink, 400 ms, which ends before the upper cap.
		ScaleAnimation recttoComecap = new ScaleAnimation(1.0f, 1.0f, 0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		recttoComecap.setDuration(200);
		recttoComecap.setRepeatCount(1);
		recttoComecap.setRepeatMode(Animation.REVERSE);
		DownCap.startAnimation(recttoComecap);
		recttoComecap.setAnimationListener(new ScaleAnimListener(DownCap));
	}

	/**
	 * 截图的浮窗，点击后编辑这张截图
	 */
	private void showFloatWindow() {
		winMsg = new MyWindowMessage(getApplicationContext());
		if (floatRelativeLayout != null) {
			winMsg.removeView(floatRelativeLayout);
		}
		floatRelativeLayout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(
				R.layout.screenhot_float_window, null);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at 1/8 width and height, for example 1080x1920 becomes 135x240, which is enough
		// for a thumbnail.
		options.inSampleSize = 8;
		((ImageView) floatRelativeLayout.findViewById(R.id.img)).setImageBitmap(
				BitmapFactory.decodeFile(MyConfig.GetInstance().saved_pic, options));
		floatRelativeLayout.setOnClickListener(this);
		winMsg.addView(floatRelativeLayout, PixelFormat.TRANSLUCENT,
				LayoutParams.FLAG_NOT_FOCUSABLE, Gravity.TOP | Gravity.START,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.05f, 0.3f);
	}

	/**
	 * 动画监听器
	 */
	private class ScaleAnimListener implements Animation.AnimationListener {

		private View view;

		public ScaleAnimListener(View view) {
			this.view = view;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// The view is hidden so it does not stay on the last animation frame.
			view.setVisibility(View.GONE);
			// Only a listener that still finds cutFloat set swaps in the thumbnail; nulling it
			// makes later endings skip this and just show the toast.
			if (winMsg != null && cutFloat != null) {
				winMsg.removeView(cutFloat);
				cutFloat = null;
				winMsg = null;
				showFloatWindow();
			}
			Toast.makeText(getApplicationContext(),
					getString(R.string.screenhot_finished_hot),
					Toast.LENGTH_SHORT).show();
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	protected class FinishCreenHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FINISHHANDLER) {
				screenhotDialog();
			}
		}
	}

	/**
	 * 注册的notification服务
	 */
	private class ScreenReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			try {
				// The status bar manager is reached by reflection. Its method is collapse up to
				// Jelly Bean and collapsePanels afterwards, and any failure is only logged.
				Object statusBarManager = context.getSystemService("statusbar");
				Method collapse = null;
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
					collapse = statusBarManager.getClass().getMethod(
							"collapse");
				else
					collapse = statusBarManager.getClass().getMethod(
							"collapsePanels");

				collapse.invoke(statusBarManager);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// The finally block keeps the 300 ms wait even when collapsing fails, giving
					// the panel time to close before the capture.
					Thread.sleep(300L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A no-argument Handler binds to the current thread's looper; onReceive runs on the
			// main thread, so screenhotDialog runs on the UI thread.
			FinishCreenHandler finishCreenHandler = new FinishCreenHandler();
			ScreenControler controler = ScreenControler.GetInstance();
			controler.FullScreenshots(finishCreenHandler);
		}
	}

}
