/*
 * Shows a draggable floating button over other apps, but only when the configuration allows it.
 * The button's background follows data-check results, and tapping it opens a full-screen menu for
 * tagging the recording with a flag. onStartCommand must run first: it copies the saved flag list,
 * creates the button window and the Handler, and, when point upload is on, creates a single-thread
 * executor. Picking or typing a flag passes it to the app object and, if setFilePaht was called,
 * queues an incremental upload of the recorded file. collectFinish queues the final upload, and
 * onDestroy removes both windows.
 */
package cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.ConfigureSetting;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.utils.DataUtils;
import cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze.PerfDataCheckServer.CheckServerCallBack;
import cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze.PerfDataCheckServer.CheckState;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;
import cn.albenia.assistant.plugins.itest007.perf.iTest007App;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FloatWindowHandler implements OnClickListener, CheckServerCallBack {
	private iTest007App mApp = null;
	public static final String TAG = "FxService";
	private LayoutInflater inflater;
	private WindowManager mWindowManager = null;
	private LinearLayout mFloatLayoutBtn = null;
	/**
	 * The menu is created lazily under lock in ShowMenuUI but read outside that lock; volatile
	 * makes a finished assignment visible to other threads.
	 */
	private volatile LinearLayout mFloatLayoutMenu = null;
	private Button mBtnReturn;
	private LayoutParams wmParams = null;
	private Button mFloatBtn = null;
	private Handler PerDataHandler;
	private LinearLayout FlagLinerLayout;
	private EditText editText;
	private Button ok;
	private ScrollView scrollView;
	/**
	 * Working copy of the flag names. Each flag button's tag is its index here, and entries are
	 * only ever appended, so the indices stay valid.
	 */
	private Vector<String> mData;
	private Context context;
	private Object lock = new Object();
	private String filePaht;

	private boolean isPointUpload;
	private MakePointUpload makePointUpload;

	@Override
	public void PerDataCheckCallBack(CheckState result, String str) {
		// Maps each check state to a message code for the Handler built in onStartCommand: normal
		// 0, warming 1, error 2; any other state posts nothing. Posting instead of touching the
		// button directly moves the background change onto that Handler's looper thread.
		if (result == CheckState.normal)
			PerDataHandler.sendEmptyMessage(0);
		else if (result == CheckState.warming)
			PerDataHandler.sendEmptyMessage(1);
		else if (result == CheckState.error) {
			Log.e("cehn", str);
			PerDataHandler.sendEmptyMessage(2);
		}
	}

	/** 初始化悬浮按钮及状态颜色处理 */
	public void onStartCommand(@NonNull Context context_, Application application, boolean isPointUpload) {
		context = context_;
		this.isPointUpload = isPointUpload;
		mApp = (iTest007App) application;
		mData = new Vector<String>();

		// addItem later appends each new item both here and to PublicData, so button indices match
		// the saved list.
		for (String str : PublicData.m_ddxxInformation) {
			mData.add(str);
		}

		mWindowManager = (WindowManager) context_.getSystemService(Context.WINDOW_SERVICE);
		createFloatBtnView();
		// The no-argument Handler binds to the looper of the thread calling onStartCommand. The
		// null check covers the case where the configuration hid the button and mFloatBtn was
		// never set.
		PerDataHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (mFloatBtn != null) {
					switch (msg.what) {
					case 0:
						mFloatBtn.setBackgroundResource(R.drawable.float_button1);
						break;
					case 1:
						mFloatBtn.setBackgroundResource(R.drawable.float_button_wellow);
						break;
					case 2:
						mFloatBtn.setBackgroundResource(R.drawable.float_button_red);
						break;
					}

				}
			}
		};

		// The executor and uploader exist only with point upload on, and every later use tests
		// isPointUpload first. One worker thread runs uploads in submission order, so the
		// uploader's open reader is never read by two threads at once.
		if (isPointUpload) {
			threadPool = Executors.newSingleThreadExecutor();// 创建一个线程
			makePointUpload = new MakePointUpload();
		}

	}
	ExecutorService threadPool;

	public void setFilePaht(String filePaht) {
		this.filePaht = filePaht;
	}
	
	@SuppressLint("ResourceAsColor")
	private void createFloatMenuView() {
		LayoutParams layoutParams = new LayoutParams();
		// The menu uses the same window type rule as the button window. Unlike that window it is
		// focusable, so the edit text can take keyboard input, while FLAG_NOT_TOUCH_MODAL passes
		// touches outside it to windows behind.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			layoutParams.type = LayoutParams.TYPE_PHONE;
		}else {
			layoutParams.type = LayoutParams.TYPE_TOAST;
		}
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = Gravity.START | Gravity.FILL_HORIZONTAL;
		layoutParams.softInputMode = LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.MATCH_PARENT;

		inflater = LayoutInflater.from(mApp.getBaseContext());
		mFloatLayoutMenu = (LinearLayout) inflater.inflate(R.layout.itest007_float_menu_layout, null);
		try {
			mWindowManager.addView(mFloatLayoutMenu, layoutParams);
		} catch (BadTokenException e) {
		}

		FlagLinerLayout = (LinearLayout) mFloatLayoutMenu.findViewById(R.id.FlagLinerLayout);
		ok =  (Button) mFloatLayoutMenu.findViewById(R.id.btnOK);
		scrollView = (ScrollView) mFloatLayoutMenu.findViewById(R.id.scroll_view);
		ViewGroup.LayoutParams ScrollViewlayoutParams = scrollView.getLayoutParams();
		ok.setOnClickListener(this);
		editText = (EditText) mFloatLayoutMenu.findViewById(R.id.addEditText);
		for (int i = 0; i < mData.size(); i++) {
			Button btn = addButton(mData.get(i), new Integer(i));
			FlagLinerLayout.addView(btn);
			btn.setOnClickListener(this);
		}
		// From four flags on, the scroll view is fixed at 221 dp so the list scrolls instead of
		// growing; onClick repeats this after adding an item.
		if (FlagLinerLayout.getChildCount()>=4) {
			ScrollViewlayoutParams.height = DataUtils.dip2px(mApp.getBaseContext(), 221);
			scrollView.setLayoutParams(ScrollViewlayoutParams);
		}
		mBtnReturn = (Button) mFloatLayoutMenu.findViewById(R.id.btnReturn);
		mBtnReturn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowMenuUI(false);
			}
		});
	
	}

	/**
	 * Uses the inflater field that createFloatMenuView sets, so this only works once the menu has
	 * been built. Each button is 225 by 40 dp with a 5 dp gap below it.
	 */
	private Button addButton(String title, Integer checkedId) {
		Button btn = (Button)inflater.inflate(R.layout.itest007_float_menu_button, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DataUtils.dip2px(context, 225), DataUtils.dip2px(context, 40));
		layoutParams.bottomMargin = DataUtils.dip2px(context, 5);
		btn.setLayoutParams(layoutParams);
		btn.setText(title);
		btn.setTag(checkedId);
		return btn;
	}

	/** 显示悬浮菜单界面 */
	private void ShowMenuUI(boolean bShow) {
		// The lock keeps two concurrent callers from building and adding the menu twice. Showing
		// the menu hides the button window and hiding it restores the button, so only one of the
		// two is visible.
		if (bShow) {
			synchronized (lock) {
				if (mFloatLayoutMenu == null) {
					createFloatMenuView();
				}
			}

			mFloatLayoutBtn.setVisibility(View.GONE);
			mFloatLayoutMenu.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams layoutParams = mFloatLayoutMenu.getLayoutParams();
			layoutParams.width = LayoutParams.MATCH_PARENT;
		} else {
			mFloatLayoutBtn.setVisibility(View.VISIBLE);
			mFloatLayoutMenu.setVisibility(View.GONE);
		}
	}

	/** 创建悬浮按钮视图 */
	private void createFloatBtnView() {
		ConfigureSetting configure = ConfigureSetting.GetInstance();
		// With the setting off nothing is created and mFloatBtn stays null, which the Handler and
		// onDestroy allow for.
		if (configure.isDisplayManagementInformation()) {
			wmParams = new LayoutParams();
			// 设置type，系统提示型窗口，一般都在应用程序窗口之上.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				wmParams.type = LayoutParams.TYPE_PHONE;
			} else {
				wmParams.type = LayoutParams.TYPE_TOAST;
			}
			// 设置效果为背景透明.
			wmParams.format = PixelFormat.RGBA_8888;

			// 设置flags.不可聚焦及不可使用按钮对悬浮窗进行操控.
			wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;

			// 设置窗口初始停靠位置.
			wmParams.gravity = Gravity.START | Gravity.TOP;
			// The window starts where the last drag left it, since the touch listener saves each
			// new position to the app object. With gravity START|TOP these are offsets from the
			// top-left corner.
			wmParams.x = mApp.GetFloatBtnPosX();
			wmParams.y = mApp.GetFloatBtnPosY();

			// 设置悬浮窗口长宽数据
			wmParams.width = LayoutParams.WRAP_CONTENT;
			wmParams.height = LayoutParams.WRAP_CONTENT;

			LayoutInflater inflater = LayoutInflater.from(context);

			// 获取浮动窗口视图所在布局.
			mFloatLayoutBtn = (LinearLayout) inflater.inflate(R.layout.itest007_float_button, null);

			// 添加mFloatLayoutBtn
			mWindowManager.addView(mFloatLayoutBtn, wmParams);

			mFloatBtn = (Button) mFloatLayoutBtn.findViewById(R.id.btnStopTest);

			// 调整悬浮窗口
			mFloatLayoutBtn.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			// 设置按钮的触摸监听
			mFloatBtn.setOnTouchListener(new OnTouchListenerImp());
			// The touch listener consumes every event, so this click fires only through its
			// performClick on a short tap.
			mFloatBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowMenuUI(true);
				}
			});
		}
	}

	public void onDestroy() {
		Log.i(TAG, "FxService::onDestroy");

		if (mFloatLayoutBtn != null) {
			mWindowManager.removeView(mFloatLayoutBtn);
			mFloatLayoutBtn = null;
		}

		if (mFloatLayoutMenu != null) {
			mWindowManager.removeView(mFloatLayoutMenu);
			mFloatLayoutMenu = null;
		}
	}

	private void addItem() {
		String item = editText.getText().toString();
		if (item == null || item.equals("")) {
			return;
		}
		// The new button's tag is mData.size()-1, the index just appended, and SaveSettings
		// persists the extended list.
		mData.add(item);
		PublicData.m_ddxxInformation.add(item); // 新标记存入设置
		// 创建按钮
		Button btn = addButton(item, mData.size()-1);
		FlagLinerLayout.addView(btn);
		btn.setOnClickListener(this);
		FlagLinerLayout.invalidate();
		PublicData.SaveSettings(context);
	}

	@Override
	public void onClick(View v) {
		// The text is read first because the OK branch needs it; with blank text the tap is
		// ignored and the menu stays open.
		String item = editText.getText().toString();
		if (v.getId() == R.id.btnOK) {
			if (item == null || item.equals("")) {
				return;
			} else {
				addItem();

				ViewGroup.LayoutParams ScrollViewlayoutParams = scrollView.getLayoutParams();
				if (FlagLinerLayout.getChildCount()>=4) {
					ScrollViewlayoutParams.height = DataUtils.dip2px(context, 221);
					scrollView.setLayoutParams(ScrollViewlayoutParams);
				}
				((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
						InputMethodManager.SHOW_IMPLICIT, 0);
				editText.setText("");

				// The last element of mData is the item addItem just appended, so the new flag
				// becomes the current one.
				mApp.SetFlag(mData.get(mData.size() - 1));
				// The upload runs on the executor thread, off the UI thread. Without a file path,
				// or with point upload off, only the flag is set.
				if (isPointUpload && filePaht != null) {
					threadPool.execute(new Runnable() {
						@Override
						public void run() {
							makePointUpload.Upload(filePaht);
						}
					});
				}
				ShowMenuUI(false);
			}

		} else {
			// Any other view reaching this listener is a flag button, since only those and btnOK
			// register it; its tag is the mData index it was given at creation.
			int checkedId =  (Integer) v.getTag();
			Log.i(TAG, "checkedId=" + checkedId + ", " + mData.get(checkedId));
			mApp.SetFlag(mData.get(checkedId));

			if (isPointUpload && filePaht != null) {
				threadPool.execute(new Runnable() {

					@Override
					public void run() {
						makePointUpload.Upload(filePaht);
					}

				});
			}

			ShowMenuUI(false);
		}
	}

	class OnTouchListenerImp implements View.OnTouchListener {
		private float mX = 0;
		private float mY = 0;
		private Long mLastClickTime = System.currentTimeMillis();
		private int[] mLocation = { 0, 0 }; // 悬浮窗根视图在屏幕上的位置

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// Records where the finger and the window's root view were on screen when the press
			// began, and the time it began.
			case MotionEvent.ACTION_DOWN:
				mX = event.getRawX();
				mY = event.getRawY();
				v.getRootView().getLocationOnScreen(mLocation);
				mLastClickTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_MOVE:
				// The new position is the starting window location plus the finger's travel. A
				// window at (100, 300) pressed at (120, 320) and moved to (150, 400) goes to (130,
				// 380). The position is saved so that createFloatBtnView restores it next time.
				if (mX != event.getRawX() || mY != event.getRawY()) {
					// 更新浮动窗口位置参数
					wmParams.x = mLocation[0] + (int) (event.getRawX() - mX);
					wmParams.y = mLocation[1] + (int) (event.getRawY() - mY);

					// 记录上次位置
					mApp.SetFloatBtnPosX(wmParams.x);
					mApp.SetFloatBtnPosY(wmParams.y);

					// 变更窗口位置到上次位置
					mWindowManager.updateViewLayout(v.getRootView(), wmParams);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Timed from ACTION_DOWN: a press released within 200 ms counts as a tap and opens
				// the menu through the click listener, even if the finger moved; longer presses
				// only drag.
				if (System.currentTimeMillis() - mLastClickTime < 200) {
					v.performClick();
				}
				mLastClickTime = System.currentTimeMillis();
				break;
			}

			return true;
		}
	}

	public void collectFinish() {
		// The final upload is queued behind any pending ones. shutdown still lets queued tasks
		// run, but the executor refuses new ones from then on.
		if (isPointUpload && filePaht != null) {
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					makePointUpload.UploadToFinish(filePaht);
				}
			});
			threadPool.shutdown();
		}
	}

}
