package cn.albenia.assistant.plugins.weak_network;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.albenia.assistant.plugins.weak_network.data.PublicConfigure;
import cn.albenia.assistant.plugins.weak_network.service.TimingOffNetworkService;

/**
 * 弱网模拟-设置：定时断网（遭遇时长、中断时间，单位秒）和悬浮窗
 */
public class SettingActivity extends Activity implements View.OnClickListener {
    private CheckBox stopNetwork, openFloadWindow;
    private EditText durationTime, interruptTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weak_network_activity_setting);

        stopNetwork = (CheckBox) findViewById(R.id.stop_network);
        openFloadWindow = (CheckBox) findViewById(R.id.open_fload_window);
        durationTime = (EditText) findViewById(R.id.duration_time);
        interruptTime = (EditText) findViewById(R.id.interrupt_time);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);

        PublicConfigure.LoadState(this);
        stopNetwork.setChecked(PublicConfigure.StopNetwork);
        openFloadWindow.setChecked(PublicConfigure.OpenFloadWindow);
        durationTime.setText(String.valueOf(PublicConfigure.DurationTime));
        interruptTime.setText(String.valueOf(PublicConfigure.InterruptTime));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_btn) {
            PublicConfigure.StopNetwork = stopNetwork.isChecked();
            PublicConfigure.OpenFloadWindow = openFloadWindow.isChecked();
            PublicConfigure.DurationTime = toSeconds(durationTime, PublicConfigure.DurationTime);
            PublicConfigure.InterruptTime = toSeconds(interruptTime, PublicConfigure.InterruptTime);
            PublicConfigure.SaveState(this);

            // 按新设置重启或停止定时断网
            TimingOffNetworkService service = TimingOffNetworkService.timingOffNetworkService;
            if (service == null) {
                startService(new Intent(this, TimingOffNetworkService.class));
            } else if (PublicConfigure.StopNetwork) {
                service.ReStartTimer();
            } else if (service.IsRuning()) {
                service.stopTimer();
            }
        }
        finish();
    }

    private int toSeconds(EditText editText, int old) {
        try {
            int value = Integer.parseInt(editText.getText().toString().trim());
            return value > 0 ? value : old;
        } catch (NumberFormatException e) {
            return old;
        }
    }
}
