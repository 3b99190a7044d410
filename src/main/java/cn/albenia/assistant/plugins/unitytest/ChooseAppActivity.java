/*
 * Lets the user pick an app on the inherited upload screen and returns its key to the caller as an
 * activity result. A caller starts it with launch(), which packs the run package name and Unity
 * version into the intent. onCreate reads them back, and the confirm handler sends them, with the
 * inherited appkey, in the RESULT_OK intent. The upload button is relabelled and rewired to
 * confirm, and the delete button is hidden.
 */
package cn.albenia.assistant.plugins.unitytest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class ChooseAppActivity extends UploadActivity {

	public static final String RESULT_KEY_APP_KEY = "result_app_key";

	public static final String EXTRA_RUN_APP_NAME = "app_name";

	public static final String EXTRA_RUN_APP_ICON_FILE = "extra_app_icon_file";

	public static final String EXTRA_RUN_PACKAGE_NAME = "extra_run_package_name";

	public static final String EXTRA_RUN_UNITY_VERSION = "extra_run_unity_version";

	public static final String RESULT_KEY_RUN_PACKAGE_NAME = "result_run_package_name";
	public static final String RESULT_KEY_RUN_UNITY_VERSION = "result_run_unity_version";

	private String mRunPackageName = null;

	private String mRunUnityVersion = null;

	protected TextView mTitleTextView;
	protected Button mConfirmBtn;

	/**
	 * Only the upload button is routed here; clicks from any other view id do nothing.
	 */
	private View.OnClickListener mOverrideOnClickListeners = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.upload_button) {
				onConfirmBtnClicked(v);
			}
		}
	};

	/**
	 * Starts this screen for a result, so the caller gets it back under requestCode. The app name
	 * and icon file go into the intent but are not read in this class.
	 */
	public static void launch(Activity context, String appName,
			String appIconFile, String runPackageName,
			String runUnityVersion, int requestCode) {
		Intent intent = new Intent(context, ChooseAppActivity.class);
		intent.putExtra(EXTRA_RUN_APP_NAME, appName);
		intent.putExtra(EXTRA_RUN_PACKAGE_NAME, runPackageName);
		intent.putExtra(EXTRA_RUN_UNITY_VERSION, runUnityVersion);
		intent.putExtra(EXTRA_RUN_APP_ICON_FILE, appIconFile);
		context.startActivityForResult(intent, requestCode);
		context.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both are only echoed back unchanged in the result, and either may be null if the caller
		// left it out.
		mRunPackageName = getIntent().getStringExtra(EXTRA_RUN_PACKAGE_NAME);
		mRunUnityVersion = getIntent().getStringExtra(EXTRA_RUN_UNITY_VERSION);

		initViews();
	}

	private void initViews() {
		mTitleTextView = (TextView) findViewById(R.id.title_tv);
		mTitleTextView
				.setText(getString(R.string.unitytest_ubox_choose_app_title));
		mConfirmBtn = (Button) findViewById(R.id.upload_button);
		mConfirmBtn.setOnClickListener(mOverrideOnClickListeners);
		mConfirmBtn.setText(R.string.ubox_start_test);
		findViewById(R.id.delete_button).setVisibility(View.GONE);
	}

	private void onConfirmBtnClicked(View v) {
		// Needs a non-empty inherited appkey. Otherwise it only shows a toast and the screen stays
		// open.
		if (!TextUtils.isEmpty(appkey)) {
			Intent result = new Intent();
			result.putExtra(RESULT_KEY_APP_KEY, appkey);
			result.putExtra(RESULT_KEY_RUN_PACKAGE_NAME, mRunPackageName);
			result.putExtra(RESULT_KEY_RUN_UNITY_VERSION, mRunUnityVersion);
			this.setResult(Activity.RESULT_OK, result);
			finish();
			// Runs after finish() so the exit slides the opposite way to launch's entry animation.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.unitytest_ubox_choose_app_empty_error_msg,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The inherited handler runs first, then the label is reset so the button still reads as
		// the start-test action.
		super.onItemClick(adapterView, view, position, id);
		mConfirmBtn.setText(R.string.ubox_start_test);
	}
}
