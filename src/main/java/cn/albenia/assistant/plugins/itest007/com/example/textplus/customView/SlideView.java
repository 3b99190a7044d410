package cn.albenia.assistant.plugins.itest007.com.example.textplus.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.albenia.assistant.plugins.itest007.com.example.textplus.SettingActivity;

/**
 * 设置页左侧的滑动条，点按或右滑时保存设置并回到主界面
 */
public class SlideView extends View {
	private SettingActivity activity;

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && activity != null) {
			activity.showPre();
		}
		return true;
	}
}
