/*
 * Runs the settings screen that shows and edits the sampling frequency, upload mode, server
 * network mode, picture quality and management-information display, all kept in the
 * ConfigureSetting singleton and PublicData statics. init finds the views, fills each wheel picker
 * from string arrays, and selects the current value; onStart then re-reads the configuration into
 * the labels. Tapping a row shows a floating panel and sets isFload; each panel's save or cancel
 * handler writes its choice and calls CloseFloat, which hides every panel and clears the flag.
 * While a panel is shown, the back key only closes panels and right swipes are ignored; otherwise
 * both call PublicData.SaveSettings and return to MainActivity. onResume sends the user to the
 * login screen when no uid is stored.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.base.BaseActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.customView.Mask;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.customView.SlideView;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.ConfigureSetting;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.User_message;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.dialog.CustomDialog;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;
import cn.albenia.assistant.plugins.itest007.perf.SelectFolderActivity;

import com.umeng.analytics.MobclickAgent;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the click and checked-change listener for its own views, so onClick and onCheckedChanged
 * dispatch on the view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Created in init and given every touch in dispatchTouchEvent, before any child view sees it.
	 */
	protected GestureDetector mGestureDetector;

	private RelativeLayout finishButton;// 完成按钮

	private LinearLayout frequency;// 采集频率
	private LinearLayout upload_mode;// 上传方式
	private LinearLayout managementInformation;// 带电信息
	private LinearLayout networkMode;

	private TextView frequency_text;
	private TextView upload_model_text;
	private TextView notworkMode_text;
	private CheckBox display_management_information;// 设备信息

	/**
	 * True while a floating panel is shown. It is set by the row clicks in onClick and cleared
	 * only by CloseFloat, and it gates the back key, the swipe gesture and the cancel and save
	 * handlers.
	 */
	private boolean isFload;// 浮动是否可见

	private Mask frequency_float;// 采集频率浮动
	private Mask logout_dialog_float;// 登出浮动
	private Mask service_float;

	/**
	 * Selected by index from the stored minute but read back by parsing the item text, so the
	 * itest007_time entry at index n must read n for the two to agree.
	 */
	private WheelView<String> wheelview_minute;
	private WheelView<String> wheelview_second;

	/**
	 * Wheel position p stands for upload mode type p + 1: init subtracts 1 when selecting, and
	 * uploadSave adds 1 when saving.
	 */
	private WheelView<String> wheelview_uplode_model;
	private WheelView<String> wheelview_service;

	private RelativeLayout upload_float;// 上传方式浮动

	private TextView login_btn;
	private TextView user_pic;

	private SlideView slideView;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.itest007_setting);
	}

	@Override
	protected void init() {
		// Read once here for the initial wheel positions and labels; the same singleton is written
		// by the save handlers.
		final ConfigureSetting configure = ConfigureSetting.GetInstance();

		// 获取控件
		isFload = false;
		finishButton = (RelativeLayout) findViewById(R.id.finish);
		finishButton.setOnClickListener(this);

		frequency = (LinearLayout) findViewById(R.id.cjbp);
		upload_mode = (LinearLayout) findViewById(R.id.scfs);
		managementInformation = (LinearLayout) findViewById(R.id.ddxx);

		frequency_float = (Mask) findViewById(R.id.frequency_float);
		logout_dialog_float = (Mask) findViewById(R.id.logout_dialog_float);
		upload_float = (RelativeLayout) findViewById(R.id.upload_float);

		wheelview_minute = ((WheelView) findViewById(R.id.wheelview_minute));
		wheelview_second = ((WheelView) findViewById(R.id.wheelview_second));
		wheelview_uplode_model = ((WheelView) findViewById(R.id.wheelview_uplode_model));

		
		slideView = (SlideView) findViewById(R.id.slide_view);

		networkMode = ((LinearLayout) findViewById(R.id.wlfs));
		notworkMode_text = ((TextView) findViewById(R.id.service_model));

		service_float = ((Mask) findViewById(R.id.service_float));
		wheelview_service = ((WheelView) findViewById(R.id.wheelview_service));

		// 准备服务器数据源
		String[] serviec = this.getResources().getStringArray(R.array.itest007_service_mode);
		// 设置服务器选择的选项
		List<String> service_list = this.ArrayToList(serviec);

		// Index 1 of itest007_service_mode is selected for the external mode and index 0 for the
		// internal one, but serviceSave decides by text, so the array order must match those two
		// labels.
		wheelview_service.setWheelAdapter(new ArrayWheelAdapter(this)); // 文本数据源
		wheelview_service.setWheelData(service_list); // 数据集合
		wheelview_service.setLoop(false);
		wheelview_service.setSkin(WheelView.Skin.None);

		if (PublicData.isWWW) {
			notworkMode_text.setText(getResources().getString(R.string.itest007_service_mode_out));

			wheelview_service.setSelection(1);
		} else {
			notworkMode_text.setText(getResources().getString(R.string.itest007_service_mode_in));

			wheelview_service.setSelection(0);

		}

		networkMode.setOnClickListener(this);

		// These two fields are declared further down the class but must be assigned here, because
		// CloseFloat hides http_float on every call.
		http_float = ((Mask) findViewById(R.id.http_float));
		wheelview_http = ((WheelView) findViewById(R.id.wheelview_http));

		// Builds the labels "1" to "100", so index i - 1 holds i; a PicQuality of 80 selects index
		// 79, which shows "80". PicQuality is therefore expected to lie between 1 and 100.
		String[] http_str = new String[100];

		for (int i = 1; i <= 100; i++) {
			http_str[i - 1] = "" + i;
		}
		// 设置图片质量的选项
		List<String> http_list = this.ArrayToList(http_str);

		wheelview_http.setWheelAdapter(new ArrayWheelAdapter(this)); // 文本数据源
		wheelview_http.setWheelData(http_list); // 数据集合
		wheelview_http.setLoop(true);
		wheelview_http.setSkin(WheelView.Skin.None);
		wheelview_http.setSelection(PublicData.PicQuality - 1);

		frequency_text = (TextView) findViewById(R.id.frequency_text);
		upload_model_text = (TextView) findViewById(R.id.upload_model);
		display_management_information = (CheckBox) findViewById(R.id.display_management_information);

		// A non-zero minute uses the minute-and-second format; otherwise only seconds are shown.
		// For example, minute 0 and second 5 give the seconds-only text with 5.
		if (configure.getPerFrequencyMinute() != 0) {
			frequency_text.setText(String.format(getResources().getString(R.string.itest007_frequency_value_minute),
					configure.getPerFrequencyMinute(), configure.getPerFrequencySecond()));
		} else {
			frequency_text
					.setText(String.format(getResources().getString(R.string.itest007_frequency_value_second),configure.getPerFrequencySecond()));
		}

		// An upload mode type matching none of the four constants leaves the label with its layout
		// text.
		if (configure.getUploadModeType() == PublicData.UPLOAD_BY_HAND) {
			upload_model_text.setText(getResources().getString(R.string.itest007_upload_by_hand));
		} else if (configure.getUploadModeType() == PublicData.UPLOAD_AFTER_TEST) {
			upload_model_text.setText(getResources().getString(R.string.itest007_upload_after_test));
		} else if (configure.getUploadModeType() == PublicData.UPLOAD_IN_TEST) {
			upload_model_text.setText(getResources().getString(R.string.itest007_upload_in_test));
		} else if (configure.getUploadModeType() == PublicData.UPLOAD_POINT_UPLOAD) {
			upload_model_text.setText(getResources().getString(R.string.itest007_upload_point));
		}

		// The box is checked before the listener is attached, so loading the stored value does not
		// run onCheckedChanged.
		display_management_information.setChecked(configure.isDisplayManagementInformation());
		display_management_information.setOnCheckedChangeListener(this);
		// 准备数据源，分钟和秒
		String[] time = this.getResources().getStringArray(R.array.itest007_time);
		// 设置分钟的选项
		List<String> time_list = this.ArrayToList(time);
		// 设置秒的选项
		List<String> time_list1 = this.ArrayToList(time);
		// 准备数据源，上传方式
		String[] uploadModel = this.getResources().getStringArray(R.array.itest007_upload_mode);
		// 设置上传方式选项
		List<String> uploadModelList = this.ArrayToList(uploadModel);

		slideView.setActivity(this);
		
		
		
		wheelview_minute.setWheelAdapter(new ArrayWheelAdapter(this)); // 文本数据源
		wheelview_minute.setWheelData(time_list); // 数据集合
		wheelview_minute.setLoop(true);
		wheelview_minute.setWheelSize(5);
		wheelview_minute.setSkin(WheelView.Skin.None);
		// The stored minute is used directly as the wheel index; see the rule on the wheel fields.
		wheelview_minute.setSelection(configure.getFrequencyMinute());

		wheelview_second.setWheelAdapter(new ArrayWheelAdapter(this)); // 文本数据源
		wheelview_second.setWheelData(time_list1); // 数据集合
		wheelview_second.setLoop(true);
		wheelview_second.setWheelSize(5);
		wheelview_second.setSkin(WheelView.Skin.None);
		wheelview_second.setSelection(configure.getFrequencySecond());

		wheelview_uplode_model.setWheelAdapter(new ArrayWheelAdapter(this)); // 文本数据源
		wheelview_uplode_model.setWheelData(uploadModelList); // 数据集合
		wheelview_uplode_model.setLoop(false);
		wheelview_uplode_model.setSkin(WheelView.Skin.None);
		// Converts the 1-based upload mode type to a 0-based wheel position; type 1 selects
		// position 0.
		wheelview_uplode_model.setSelection(configure.getUploadModeType() - 1);

		frequency.setOnClickListener(this);
		upload_mode.setOnClickListener(this);

		managementInformation.setOnClickListener(this);

		// 手势监听
		mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			// Flings are ignored while a panel is shown. A rightward move of more than 200 raw
			// pixels goes back; for example, going down at x 100 and up at x 350 gives 250, which
			// calls showPre. Any other fling goes to the default handler and is not consumed.
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// 按起点划过的距离是否大于200
				if (isFload) {
					return false;
				} else if (e2.getRawX() - e1.getRawX() > 200) {// 从左边滑向右边，返回上一页
					showPre();
					return true;
				} else {
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			}
		});

		// When an email is stored, the button shows it and its click listener is removed, so
		// tapping no longer opens the login screen.
		login_btn = (TextView) findViewById(R.id.login);
		login_btn.setOnClickListener(this);

		// equals is called on the returned email, so User_message.getEmail() must not return null
		// here.
		if (!User_message.getEmail().equals("")) {
			login_btn.setText(User_message.getEmail());// 登录时显示用户的邮箱
			login_btn.setOnClickListener(null);
		} else {
			Log.e("email2",User_message.getEmail());
			login_btn.setText(R.string.itest007_login);
		}
		user_pic = (TextView) findViewById(R.id.user_pic);
		user_pic.getPaint().setFakeBoldText(true);
		if (!User_message.getEmail().equals("")) {
			// Shows the first letter of the email in upper case; the check above guarantees at
			// least one character for substring(0, 1).
			user_pic.setText(User_message.getEmail().substring(0, 1).toUpperCase());
		}
	}

	/**
	* 创建一个新的显式意图Intent，添加原隐式意图数据
	*/
	public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
	    // 找到所有可以处理隐式意图的服务
	    PackageManager pm = context.getPackageManager();
	    // Looks up every service that can answer the implicit intent.
	    List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
	 
	    // 没有合适的服务
	    Intent explicitIntent = null;
	    // Only exactly one match yields a result; zero or several matches return null, so callers
	    // must handle null. The copy constructor keeps the original action, data and extras, and
	    // setComponent then makes the intent explicit.
	    if (resolveInfo != null && resolveInfo.size() == 1) {
	        // 找到一个服务
	        ResolveInfo serviceInfo = resolveInfo.get(0);
	        // Get component info and create ComponentName
	        String packageName = serviceInfo.serviceInfo.packageName;
	        String className = serviceInfo.serviceInfo.name;
	        
	        ComponentName component = new ComponentName(packageName, className);
	        // 原隐式意图数据
	        explicitIntent = new Intent(implicitIntent);
	 
	        // 设置显式意图的服务实例
	        explicitIntent.setComponent(component);
	    }
	 
	    return explicitIntent;
	}
	
	protected void onStart() {
		// Runs on every start, including returns from ManagementInformation or other screens, so
		// the labels reflect configuration changed elsewhere.
		UpdataText();
		super.onStart();
		System.out.println("setting,onstart");
	}

	/**
	 * Repeats the label logic of init and frequencySave, so the three copies must be changed
	 * together. The checkbox listener is already attached here, so a change of state runs
	 * onCheckedChanged, which writes the same value back.
	 */
	private void UpdataText() {
		final ConfigureSetting configure = ConfigureSetting.GetInstance();

		if (configure.getPerFrequencyMinute() != 0) {
			frequency_text.setText(String.format(getResources().getString(R.string.itest007_frequency_value_minute),
					configure.getPerFrequencyMinute(), configure.getPerFrequencySecond()));
		} else {
			frequency_text
					.setText(String.format(getResources().getString(R.string.itest007_frequency_value_second),configure.getPerFrequencySecond()));
		}

		if (configure.getUploadModeType() == PublicData.UPLOAD_BY_HAND) {
			upload_model_text.setText(getResources().getString(R.string.itest007_upload_by_hand));
		} else if (configure.getUploadModeType() == PublicData.UPLOAD_AFTER_TEST) {
			upload_model_text.setText(getResources().getString(R.string.itest007_upload_after_test));
		} else if (configure.getUploadModeType() == PublicData.UPLOAD_IN_TEST) {
			upload_model_text.setText(getResources().getString(R.string.itest007_upload_in_test));
		} else if (configure.getUploadModeType() == PublicData.UPLOAD_POINT_UPLOAD) {
			upload_model_text.setText(getResources().getString(R.string.itest007_upload_point));
		}

		display_management_information.setChecked(configure.isDisplayManagementInformation());
	}

	/**
	 * Returns a new, growable ArrayList copy. The raw List return type lets callers assign it to
	 * List<String> with only an unchecked warning.
	 */
	private List ArrayToList(String[] arr) {
		List<String> list = new ArrayList<String>();
		Collections.addAll(list, arr);
		return list;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A consumed gesture, such as the back swipe, stops the event here so no child view also
		// handles it.
		boolean ret = mGestureDetector.onTouchEvent(ev);
		if (ret) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		// Each case that opens a panel sets isFload, so the back key and the cancel handlers can
		// close it later.
		switch (v.getId()) {
		case R.id.cjbp:// 采集频率
			System.out.println("show frequency");
			frequency_float.setVisibility(View.VISIBLE);
			isFload = true;
			break;
		case R.id.scfs:// 上传方式
			System.out.println("show upload");
			isFload = true;
			upload_float.setVisibility(View.VISIBLE);
			break;
		case R.id.ddxx:// 带电信息
			showManagementInformation();
			break;
		case R.id.user_pic:
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, 1);
			break;
			case R.id.wlfs:
				isFload=true;
				service_float.setVisibility(View.VISIBLE);
				break;
			case R.id.tpzl:// 图片质量
				isFload = true;
				http_float.setVisibility(View.VISIBLE);
				break;
		case R.id.finish:// 完成
			Back(v);
			break;
		case R.id.login:
			login(0);
			break;
		case R.id.logout:
			LogoutDialog();
		}
	}

	private void selectStorageDirectory() {
		Intent intent = new Intent(this, SelectFolderActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Hides all panels whatever is open, so callers need not track which one was shown. INVISIBLE
	 * keeps their layout space.
	 */
	private void CloseFloat() {
		upload_float.setVisibility(View.INVISIBLE);
		frequency_float.setVisibility(View.INVISIBLE);
		service_float.setVisibility(View.INVISIBLE);

		logout_dialog_float.setVisibility(View.INVISIBLE);

		http_float.setVisibility(View.INVISIBLE);

		isFload = false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed: it closes an open panel first and leaves the screen
		// only when no panel is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFload) {
				// 关闭浮动
				CloseFloat();
			} else {
				// 返回上一页
				showPre();
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	public void showPre() {
		// Settings are saved before this screen finishes, so every exit path through showPre keeps
		// the edits.
		PublicData.SaveSettings(this);
		Intent intent = new Intent(SettingActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
		// Called right after startActivity and finish, so the custom transition replaces the
		// default one.
		overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
	}

	public void showManagementInformation() {
		// This screen is not finished here, so coming back runs onStart and refreshes the labels.
		Intent intent = new Intent(SettingActivity.this, ManagementInformation.class);
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		// Choices go straight into the singleton; nothing is saved until showPre runs.
		final ConfigureSetting configure = ConfigureSetting.GetInstance();
		switch (id) {
		case R.id.collectin_fps:
			configure.setCollectionFPS(isChecked);
			break;
		case R.id.display_management_information:
			configure.setDisplayManagementInformation(isChecked);
			break;
		}
	}

	private Mask http_float;
	private WheelView<String> wheelview_http;

	public void httpCancel(View v) {
		if (isFload) {
			CloseFloat();
		}
	}

	/**
	 * Parses the selected label, which is one of "1" to "100", and stores it in the static
	 * PicQuality, which init uses as the next wheel selection.
	 */
	public void httpSave(View v) {
		String http_str = wheelview_http.getSelectionItem();
		int http_int = Integer.parseInt(http_str);
		PublicData.PicQuality = http_int;
		if (isFload) {
			CloseFloat();
		}
	}

	
	public void frequencyCancel(View v) {
		if (isFload) {
			CloseFloat();
		}
	}
	
	public void frequencySave(View v){
		String minute_str = wheelview_minute.getSelectionItem();
		String second_str = wheelview_second.getSelectionItem();

		int minute = Integer.parseInt(minute_str);
		int second = Integer.parseInt(second_str);

		// A frequency of zero minutes and zero seconds becomes 1 second, so the stored interval is
		// never zero; 0 and 0 is saved as 0 minutes and 1 second.
		if (minute == 0 && second == 0) {
			second = 1;
		}

		final ConfigureSetting configure = ConfigureSetting.GetInstance();

		configure.setFrequencyMinute(minute);
		configure.setFrequencySecond(second);

		// The label is rebuilt from the per-frequency getters after the new values are set, with
		// the same formats as init.
		if (configure.getPerFrequencyMinute() != 0) {
			frequency_text.setText(String.format(getResources().getString(R.string.itest007_frequency_value_minute),
					configure.getPerFrequencyMinute(), configure.getPerFrequencySecond()));
		} else {
			frequency_text
					.setText(String.format(getResources().getString(R.string.itest007_frequency_value_second),configure.getPerFrequencySecond()));
		}
		
		if (isFload) {
			CloseFloat();
		}				
	}
	
	public void uploadCancel(View v){
		if(isFload){
			CloseFloat();
		}
	}

	public void uploadSave(View v){
		String upload_model_str = wheelview_uplode_model.getSelectionItem();
		// Position 0 becomes type 1; see the rule on the upload wheel field. The label uses the
		// wheel text, not the constant mapping used by init.
		int upload_model_id = wheelview_uplode_model.getCurrentPosition() + 1;

		final ConfigureSetting configure = ConfigureSetting.GetInstance();

		configure.setUploadModeType(upload_model_id, upload_model_str);

		upload_model_text.setText(upload_model_str);

		if (isFload) {
			CloseFloat();
		}				
	}
	
	public void serviceCancel(View v){
		if (isFload) {
			CloseFloat();
		}				
	}
	
	public void serviceSave(View v){
		String service_model_str = wheelview_service.getSelectionItem();

		notworkMode_text.setText(service_model_str);

		// The mode is chosen by comparing text with the external-mode string, so any other entry
		// means internal.
		if (service_model_str.equals(getResources().getString(R.string.itest007_service_mode_out))) {
			PublicData.isWWW = true;
		} else {
			PublicData.isWWW = false;
		}

		// Panels are closed without checking isFload, unlike the other save handlers.
		CloseFloat();

		// Called after isWWW is updated, so the upload address is changed using the new mode.
		PublicData.OnChangeUploadURL();	

	}
	
	public void logoutcancel(View v){
		if (isFload) {
			CloseFloat();
		}
	}
	
	public void logout(View v){
		//退出登录
		if (isFload) {
			// Logs out only while a panel is shown. login(1) then finishes this screen.
			CloseFloat();
			login(1);
		}
	}
	
	// 上传方式选择
	private int UploadModelGetId(String str) {
		// Maps the three fixed upload labels to 0, 1 and 2; null and unknown text both give 0.
		// These ids are 0-based, unlike the 1-based types stored by uploadSave.
		if (str == null || str.equals("手动上传")) {
			return 0;// 手动上传
		} else if (str.equals("自动上传")) {
			return 1;// 自动上传
		} else if (str.equals("实时上传")) {
			return 2;// 实时上传
		} else {
			return 0;// 手动上传
		}
	}

	
	
	public void Back(View v) {
		showPre();
	}

	public void login(int opt) {
		// opt is passed as the "opt" extra: 0 comes from the login button and 1 from both logout
		// paths. This screen is finished either way.
		Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
		intent.putExtra("opt", opt);
		startActivity(intent);
		finish();
	}

	public boolean canGetFPS() {
		// True only when PublicData.m_bRoot is set, the SDK level is below Lollipop, and the
		// primary ABI is armeabi-v7a.
		return PublicData.m_bRoot && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) && Build.CPU_ABI.equals("armeabi-v7a");
	}

	public void LogoutDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.itest007_logout_mes));
		// Confirming logs out through login(1) before the dialog is dismissed; cancelling only
		// dismisses it.
		builder.setPositiveButton(getResources().getString(R.string.itest007_affirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				login(1);
				dialog.dismiss();
			}

		});
		builder.setNegativeButton(getResources().getString(R.string.itest007_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// umeng统计应用启动数据
		MobclickAgent.onResume(this);
		System.out.println("setting,onresume");
		// equals is called on the returned value, so getUid must not return null. An empty uid
		// leaves this screen for the login flow each time it resumes.
		if (User_message.getUid().equals("")) {
			System.out.println("true");
			Intent intent = new Intent(this, LoginMainActivity.class);
			startActivity(intent);
			finish();
		} else {
			System.out.println("false");
		}
	}
	
	public void onPause() {
		// Paired with MobclickAgent.onResume in onResume.
		super.onPause();
		// umeng统计应用启动数据
		MobclickAgent.onPause(this);
	}
}
