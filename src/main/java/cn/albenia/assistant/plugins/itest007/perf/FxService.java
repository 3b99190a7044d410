/*
 * Shows a floating overlay that switches between a small draggable button and a full-screen menu
 * of flag labels, each added as its own window through the WindowManager. onStartCommand builds
 * the button once, and only when ConfigureSetting allows it. Tapping the button calls
 * ShowMenuUI(true), which removes the button window and builds the menu. Picking or typing a label
 * hands it to the application object, and ShowMenuUI(false) then restores the button. The label
 * list is copied from PublicData.m_ddxxInformation on first start, and new labels are appended to
 * both lists and saved. OnTouchListenerImp drags the button window and stores its position on the
 * application.
 */
package cn.albenia.assistant.plugins.itest007.perf;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.ConfigureSetting;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.utils.DataUtils;

import java.util.Vector;

public class FxService extends Service implements View.OnClickListener {
	public static final String TAG = "FxService";

	/**
	 * ShowMenuUI nulls this field or mFloatLayoutMenu before it builds the other window, so
	 * normally only one of the two is attached; onDestroy removes whichever one is still non-null.
	 */
	private LinearLayout mFloatLayoutBtn = null; // 显示的悬浮按钮
	/**
	 * Set only in createFloatBtnView and shared with OnTouchListenerImp, which changes x and y
	 * during a drag and passes this same object to updateViewLayout.
	 */
	private WindowManager.LayoutParams wmParams = null; //布局参数
	private LinearLayout mFloatLayoutMenu = null; //悬浮菜单布局按钮

	private WindowManager mWindowManager = null; // 窗口管理器

	private LinearLayout FlagLinerLayout;
	private LayoutInflater inflater;
	private EditText editText;
	private Button ok;

	private ScrollView scrollView;

	/**
	 * Menu buttons carry their index into this vector as their tag, so labels must only be
	 * appended at the end for existing tags to keep pointing at the right text.
	 */
	private Vector<String> mData;

	private Button mBtnReturn;

	HomeKeyEventBroadCastReceiver receiver;// 监听Home键

	@Override
	public void onCreate() {
		super.onCreate();
	}

	private iTest007App mApp;

	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

		static final String SYSTEM_REASON = "reason";

		static final String SYSTEM_HOME_KEY = "homekey";

		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {// 监听action为Intent.ACTION_CLOSE_SYSTEM_DIALOGS
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (!reason.equals(SYSTEM_HOME_KEY)) {
						if (reason.equals(SYSTEM_RECENT_APPS)) {
						}
					}
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand can run again, for a repeated start or a sticky restart; the null check
		// keeps the button window from being added twice.
		if (mWindowManager == null) { // 显示悬浮按钮
			mApp = (iTest007App) getApplication();
			mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// The Vector constructor copies the list, so addItem has to append a new label to both
			// lists itself.
			mData = new Vector<String>(PublicData.m_ddxxInformation);
			createFloatBtnView();
		}
		return START_STICKY;
	}

	@Override
	public void onLowMemory() {
		Log.e("memory", "onlowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		// Each level only logs a message; no state is released here.
		switch (level) {
		case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:

			// intro:内存不足(后台进程不足5个)，并且该进程优先级比较高，需要清理内存

			Log.e("memory", "内存不足(后台进程不足5个)，并且该进程优先级比较高，需要清理内存");
			break;

		case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:

			// intro:内存不足，内存不足(后台进程不足3个)，并且该进程优先级比较高，需要清理内存。

			Log.e("memory",
					"内存不足，内存不足(后台进程不足3个)，并且该进程优先级比较高，需要清理内存。");
			break;
		case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:

			// intro:内存不足(后台进程超过5个)，并且该进程优先级比较高，需要清理内存

			Log.e("memory", "内存不足(后台进程超过5个)，并且该进程优先级比较高，需要清理内存");
			break;
		case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:

			// intro:内存不足，并且该进程的UI已经不可见了。

			Log.e("memory", "内存不足，并且该进程的UI已经不可见了。");
			break;
		case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:

			// intro:内存不足，并且该进程在后台进程列表最后一个，马上就要被清理

			Log.e("memory", "内存不足，并且该进程在后台进程列表最后一个，马上就要被清理");
			break;
		case ComponentCallbacks2.TRIM_MEMORY_MODERATE:

			// intro:内存不足，并且该进程在后台进程列表的中部。

			Log.e("memory", "内存不足，并且该进程在后台进程列表的中部");
			break;
		case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:

			// intro:内存不足，并且该进程是后台进程

			Log.e("memory", "内存不足，并且该进程是后台进程");
			break;
		}
		super.onTrimMemory(level);
	}

	@Override
	public IBinder onBind(Intent intent) {

		// Returning null means this service can only be started, not bound.
		return null;
	}

	@SuppressLint("ResourceAsColor")
	private void createFloatMenuView() {
		final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		}
		layoutParams.format = PixelFormat.RGBA_8888;
		// Unlike the button window, this one is not FLAG_NOT_FOCUSABLE, so it can take focus and
		// the EditText can receive keyboard input.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = Gravity.START | Gravity.END;
		layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		layoutParams.x = 0;
		layoutParams.y = 0;
		// 以屏幕左上角为原点，设置x、y初始值
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		// Stored in the field because addButton inflates with it; addButton therefore depends on
		// this method having run first.
		inflater = LayoutInflater.from(getApplication());
		mFloatLayoutMenu = (LinearLayout) inflater.inflate(
				R.layout.itest007_float_menu_layout, null);
		mWindowManager.addView(mFloatLayoutMenu, layoutParams);

		FlagLinerLayout = (LinearLayout) mFloatLayoutMenu
				.findViewById(R.id.FlagLinerLayout);

		ok = (Button) mFloatLayoutMenu.findViewById(R.id.btnOK);

		scrollView = (ScrollView) mFloatLayoutMenu
				.findViewById(R.id.scroll_view);
		final ViewGroup.LayoutParams ScrollViewlayoutParams = scrollView
				.getLayoutParams();
		ok.setOnClickListener(this);
		editText = (EditText) mFloatLayoutMenu.findViewById(R.id.addEditText);

		// Button i gets the Integer tag i, which the default branch of onClick reads back to look
		// up mData.
		for (int i = 0; i < mData.size(); i++) {
			// 动态设置button的相关属性
			final Button btn = addButton(mData.get(i), new Integer(i));
			FlagLinerLayout.addView(btn);

			btn.setOnClickListener(this);
		}

		// The scroll view height is capped only once there are four or more labels; with fewer it
		// keeps the height from the layout.
		if (FlagLinerLayout.getChildCount() >= 4) {
			ScrollViewlayoutParams.height = DataUtils.dip2px(getBaseContext(),
					SIZE_SCROLLVIEW_HEIGHT);
			scrollView.setLayoutParams(ScrollViewlayoutParams);
		}

		mBtnReturn = (Button) mFloatLayoutMenu.findViewById(R.id.btnReturn);
		mBtnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowMenuUI(false); // 返回浮动按钮
			}
		});
		// Drags are ignored for this button because its root view is the menu window, but the
		// listener still turns a short press into performClick, which reaches the click listener
		// above.
		mBtnReturn.setOnTouchListener(new OnTouchListenerImp());
	}

	/**
	 * Builds one label button sized SIZE_BUTTON_WIDTH by SIZE_BUTTON_HEIGHT dp with a
	 * SIZE_BUTTON_BOTTOMMARGIN gap below it, converted to pixels by DataUtils.dip2px.
	 */
	private Button addButton(final String btnText, final Integer btnId) {
		final Button btn = (Button) inflater.inflate(
				R.layout.itest007_float_menu_button, null);
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				DataUtils.dip2px(getBaseContext(), SIZE_BUTTON_WIDTH),
				DataUtils.dip2px(getBaseContext(), SIZE_BUTTON_HEIGHT));
		layoutParams.bottomMargin = DataUtils.dip2px(getBaseContext(),
				SIZE_BUTTON_BOTTOMMARGIN);
		btn.setLayoutParams(layoutParams);
		btn.setText(btnText);
		btn.setTag(btnId);
		return btn;
	}

	// 整个菜单界面与布局按钮切换
	private void ShowMenuUI(final boolean bShow) {
		if (bShow) {
			// The current window is removed and its field cleared before the other is built, so
			// onDestroy never removes the same view a second time.
			mWindowManager.removeView(mFloatLayoutBtn);
			mFloatLayoutBtn = null;
			createFloatMenuView();
		} else {
			mWindowManager.removeView(mFloatLayoutMenu);
			mFloatLayoutMenu = null;
			createFloatBtnView();
		}
	}

	// 创建浮动窗口
	private void createFloatBtnView() {
		final ConfigureSetting configure = ConfigureSetting.GetInstance();
		// When this setting is off, no window is added and mFloatLayoutBtn stays null.
		if (configure.isDisplayManagementInformation()) {
			wmParams = new WindowManager.LayoutParams();
			// 设置window type
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			} else {
				wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
			}

			wmParams.format = PixelFormat.RGBA_8888;
			// 设置Window flag
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

			wmParams.gravity = Gravity.START | Gravity.TOP;
			// 调整悬浮窗口至左上角
			// 以屏幕左上角为原点，设置x、y初始值
			wmParams.x = mApp.GetFloatBtnPosX();
			wmParams.y = mApp.GetFloatBtnPosY();

			// 设置悬浮窗口长宽数据
			wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

			final LayoutInflater inflater = LayoutInflater
					.from(getApplication());
			mFloatLayoutBtn = (LinearLayout) inflater.inflate(
					R.layout.itest007_float_button, null);

			mWindowManager.addView(mFloatLayoutBtn, wmParams);

			mFloatBtn = (Button) mFloatLayoutBtn.findViewById(R.id.btnStopTest);

			mFloatLayoutBtn.measure(
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));

			// The touch listener returns true for every event, so this click listener is reached
			// only through performClick on a short press.
			mFloatBtn.setOnTouchListener(new OnTouchListenerImp());

			mFloatBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ShowMenuUI(true);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		Log.i("FxService", "FxService::onDestroy");

		if (mFloatLayoutBtn != null) {
			mWindowManager.removeView(mFloatLayoutBtn);
			mFloatLayoutBtn = null;
		}

		if (mFloatLayoutMenu != null) {
			mWindowManager.removeView(mFloatLayoutMenu);
			mFloatLayoutMenu = null;
		}

		super.onDestroy();
	}

	// 被onClick()调用
	private void addItem() {
		// Empty text leaves everything unchanged.
		String strTemp = editText.getText().toString();
		if (null == strTemp || strTemp.equals("")) {
			return;
		}
		mData.add(strTemp);
		PublicData.m_ddxxInformation.add(strTemp); // 新标记存入设置
		// After the append, the new label is last, so its tag is mData.size() - 1; with three
		// labels already present, the new button gets tag 3.
		final Button btn = addButton(strTemp, mData.size() - 1);
		FlagLinerLayout.addView(btn);
		btn.setOnClickListener(this);
		FlagLinerLayout.invalidate();

		// 保存设置
		PublicData.SaveSettings(getBaseContext());
	}

	// 悬浮菜单按钮的响应函数
	public void onClick(View v) {

		// Only the btnOK branch uses this text; every view routed here belongs to the menu window,
		// so editText has already been set.
		final String strTemp = editText.getText().toString();

		switch (v.getId()) {


		case R.id.btnOK:
			// a new flag
			if (strTemp == null || strTemp.equals("")) {
				return;
			}
			addItem();
			final ViewGroup.LayoutParams ScrollViewlayoutParams = scrollView
					.getLayoutParams();
			if (FlagLinerLayout.getChildCount() >= 4) {
				ScrollViewlayoutParams.height = DataUtils.dip2px(
						getBaseContext(), SIZE_SCROLLVIEW_HEIGHT);
				scrollView.setLayoutParams(ScrollViewlayoutParams);
			}

			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			editText.setText("");
			// The label just added is the last element of mData, so it becomes the current flag
			// right away.
			mApp.SetFlag(mData.get(mData.size() - 1));
			ShowMenuUI(false);

			break;
		default:
			// Any view routed to this branch must carry the Integer tag set by addButton.
			final int checkedId = (Integer) v.getTag();
			Log.i("FxService", "checkedId=" + checkedId + ", "
					+ mData.get(checkedId));
			mApp.SetFlag(mData.get(checkedId));
			ShowMenuUI(false); // 返回浮动按钮

			break;
		}
	}

	// ********************************************************
	// 处理拖动和点击事件的内部类
	// ********************************************************
	class OnTouchListenerImp implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// The raw pointer position and the window's on-screen origin are recorded so that
			// later moves can be applied as offsets from them.
			case MotionEvent.ACTION_DOWN:
				mX = event.getRawX();
				mY = event.getRawY();
				v.getRootView().getLocationOnScreen(mLocation);
				mLastClickTime = System.currentTimeMillis();
				break;

			case MotionEvent.ACTION_UP:
				// A release that comes within MAX_CLICK_INTERVAL of the press counts as a click: a
				// press at 1000 ms released at 1150 ms gives 150 < 200 and calls performClick,
				// while a longer press or a drag does not.
				if (System.currentTimeMillis() - mLastClickTime < MAX_CLICK_INTERVAL) {
					v.performClick();
				}
				mLastClickTime = System.currentTimeMillis();

				break;

			case MotionEvent.ACTION_MOVE:
				// Moves are skipped when the pointer hasn't shifted, and when the touched view
				// lives in the menu window rather than the button window.
				if ((mX == event.getRawX() && mY == event.getRawY()) || v.getRootView() != mFloatLayoutBtn) { // 只拖动浮动按钮，不拖动全屏菜单
					break;
				}
				// The new position is the window origin plus the pointer delta: an origin of (100,
				// 300) and a pointer going from (150, 320) to (180, 360) gives (130, 340).
				wmParams.x = mLocation[0] + (int) (event.getRawX() - mX);
				wmParams.y = mLocation[1] + (int) (event.getRawY() - mY);
				mApp.SetFloatBtnPosX(wmParams.x);
				mApp.SetFloatBtnPosY(wmParams.y);
				mWindowManager.updateViewLayout(v.getRootView(), wmParams); // 刷新显示
				break;

			default:
				break;
			}

			// Returning true consumes every event, so the view's own click detection never runs.
			return true;
		}

		private float mX, mY;
		private Long mLastClickTime = System.currentTimeMillis();
		private int[] mLocation = new int[2];
	}

	private Button mFloatBtn = null;

	/**
	 * Sizes in dp, converted to pixels with DataUtils.dip2px where they are used.
	 */
	private static final int SIZE_SCROLLVIEW_HEIGHT = 221;
	private static final int SIZE_BUTTON_HEIGHT = 40;
	private static final int SIZE_BUTTON_WIDTH = 225;
	private static final int SIZE_BUTTON_BOTTOMMARGIN = 5;
	// 按下与抬起间隔小于此值(毫秒)时视为点击
	private static final long MAX_CLICK_INTERVAL = 200L;
}
