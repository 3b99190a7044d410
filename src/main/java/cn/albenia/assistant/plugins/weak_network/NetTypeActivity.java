/*
 * Shows every parameter of one weak-network type, taken from the static NetTypeAdapter.item, which
 * must be set before this activity starts. All values are written once in onCreate. Rates use the
 * rate template, delays and reorder gaps use the delay template, and the remaining values are
 * shown raw through String.valueOf. The lifecycle hooks match NetSelectActivity: they keep the
 * shared activity count, close the screen on restart when CheckWifiService.isTrueVPN is false,
 * pair the home-key receiver, and remove the floating window on resume.
 */
package cn.albenia.assistant.plugins.weak_network;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.albenia.assistant.plugins.weak_network.adapter.NetTypeAdapter;
import cn.albenia.assistant.plugins.weak_network.data.NetParam;
import cn.albenia.assistant.plugins.weak_network.data.WeakNet;
import cn.albenia.assistant.plugins.weak_network.service.CheckWifiService;

/**
 * 弱网模拟-某网络类型详细数据
 */
public class NetTypeActivity extends Activity implements View.OnClickListener {

	// define attr
	private TextView corruption_down, net_type, description, rate_up, rate_down,
			delay_up, delay_jitter_up, delay_correlation_up, delay_down,
			delay_jitter_down, delay_correlation_down, loss_up,
			loss_correlation_up, loss_down, loss_correlation_down,
			corruption_up, corruption_correlation_up,
			corruption_correlation_down, reorder_up,
			reorder_correlation_up, reorder_gap_up, reorder_down,
			reorder_correlation_down, reorder_gap_down;
	private RelativeLayout back_btn;
	private ImageView more_btn;
	// define attr end

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weak_netwrok_activity_net_type);

		// set layout
		// Get window attributes
		WindowManager.LayoutParams layoutParams = this.getWindow()
				.getAttributes();
		// OR-ing keeps the existing window flags and adds a translucent status bar.
		layoutParams.flags = layoutParams.flags
				| WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// end layout

		// init attr
		net_type = (TextView) findViewById(R.id.net_type);
		description = (TextView) findViewById(R.id.description);
		rate_up = (TextView) findViewById(R.id.rate_up);
		rate_down = (TextView) findViewById(R.id.rate_down);
		delay_up = (TextView) findViewById(R.id.delay_up);
		delay_jitter_up = (TextView) findViewById(R.id.delay_jitter_up);
		delay_correlation_up = (TextView) findViewById(R.id.delay_correlation_up);
		delay_down = (TextView) findViewById(R.id.delay_down);
		delay_jitter_down = (TextView) findViewById(R.id.delay_jitter_down);
		delay_correlation_down = (TextView) findViewById(R.id.delay_correlation_down);
		loss_up = (TextView) findViewById(R.id.loss_up);
		loss_correlation_up = (TextView) findViewById(R.id.loss_correlation_up);
		loss_down = (TextView) findViewById(R.id.loss_down);
		loss_correlation_down = (TextView) findViewById(R.id.loss_correlation_down);
		corruption_up = (TextView) findViewById(R.id.corruption_up);
		corruption_correlation_up = (TextView) findViewById(R.id.corruption_correlation_up);
		corruption_down = (TextView) findViewById(R.id.corruption_down);
		corruption_correlation_down = (TextView) findViewById(R.id.corruption_correlation_down);
		reorder_up = (TextView) findViewById(R.id.reorder_up);
		reorder_correlation_up = (TextView) findViewById(R.id.reorder_correlation_up);
		reorder_gap_up = (TextView) findViewById(R.id.reorder_gap_up);
		reorder_down = (TextView) findViewById(R.id.reorder_down);
		reorder_correlation_down = (TextView) findViewById(R.id.reorder_correlation_down);
		reorder_gap_down = (TextView) findViewById(R.id.reorder_gap_down);
		// end init

		// monitor 返回，更多功能
		back_btn = (RelativeLayout) findViewById(R.id.back_btn);
		more_btn = (ImageView) findViewById(R.id.more);
		back_btn.setOnClickListener(this);
		more_btn.setOnClickListener(this);
		// end

		//网络类型
		WeakNet weakNet = NetTypeAdapter.item;

		// get param
		NetParam param = weakNet.getParam();
		// Values are copied into the views once, so later changes to this WeakNet are not shown
		// until the activity is recreated.
		net_type.setText(weakNet.getName());
		description.setText(weakNet.getDescription());
		// String.format fills the localized weak_network_rate_value template with the rate
		// getter's value, for both directions.
		rate_up.setText(String.format(getString(R.string.weak_network_rate_value), param.getRate_up()));
		rate_down.setText(String.format(getString(R.string.weak_network_rate_value), param.getRate_down()));
		delay_up.setText(String.format(getString(R.string.weak_network_delay_value), param.getDelay_up()));
		// Jitter, correlation, loss, corruption and reorder values have no unit template and are
		// shown with String.valueOf.
		delay_jitter_up.setText(String.valueOf(param.getDelay_Jitter_up()));
		delay_correlation_up.setText(String.valueOf(param
				.getDelay_Correlation_up()));
		delay_down.setText(String.format(getString(R.string.weak_network_delay_value), param.getDelay_down()));
		delay_jitter_down.setText(String.valueOf(param
				.getDelay_Jitter_down()));
		delay_correlation_down.setText(String.valueOf(param
				.getDelay_Correlation_down()));
		loss_up.setText(String.valueOf(param.getLoss_up()));
		loss_correlation_up.setText(String.valueOf(param
				.getLoss_Correlation_up()));
		loss_down.setText(String.valueOf(param.getLoss_down()));
		loss_correlation_down.setText(String.valueOf(param
				.getLoss_Correlation_down()));
		corruption_up.setText(String.valueOf(param.getCorruption_up()));
		corruption_correlation_up.setText(String.valueOf(param
				.getCorruption_Correlation_up()));
		corruption_down.setText(String.valueOf(param.getCorruption_down()));
		corruption_correlation_down.setText(String.valueOf(param
				.getCorruption_Correlation_down()));
		reorder_up.setText(String.valueOf(param.getReorder_up()));
		reorder_correlation_up.setText(String.valueOf(param
				.getReorder_correlation_up()));
		// Reorder gaps reuse the delay template, so they appear in the same unit as the delay
		// fields.
		reorder_gap_up.setText(String.format(getString(R.string.weak_network_delay_value), param.getReorder_gap_up()));
		reorder_down.setText(String.valueOf(param.getReorder_down()));
		reorder_correlation_down.setText(String.valueOf(param
				.getReorder_correlation_down()));
		reorder_gap_down.setText(String.format(getString(R.string.weak_network_delay_value), param.getReorder_gap_down()));

	}

	@Override
	protected void onStart() {
		// Paired with the decrement in onStop, so CheckWifiService.activityCount tracks started
		// screens across activities.
		CheckWifiService.activityCount++;
		super.onStart();
	}

	@Override
	protected void onStop() {
		CheckWifiService.activityCount--;
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When the activity comes back to the foreground and CheckWifiService.isTrueVPN is false,
		// the screen closes itself.
		if (!CheckWifiService.isTrueVPN) {
			this.finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			this.finish();
		} else if (v.getId() == R.id.more) {
			// The more button opens SettingActivity on top of this screen; the back button just
			// finishes it.
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
		}
	}

	protected void onResume() {
		// Registered here and unregistered in onPause, keeping the home-key receiver paired with
		// the foreground period.
		MainActivity.mainActivity.registerHomeKeyReceiver(this);
		if (CheckWifiService.checkService != null) {
			CheckWifiService.checkService.deleteFloatWindow();
		}

		super.onResume();
	}

	protected void onPause() {
		MainActivity.mainActivity.unregisterHomeKeyReceiver(this);
		super.onPause();
	}
}
