/*
 * Relative layout that, while visible, reports every touch event reaching its own onTouchEvent as
 * handled, so those touches stop here instead of passing to the views beneath it. When not visible
 * it falls back to normal RelativeLayout handling.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class Mask extends RelativeLayout {

	public Mask(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Mask(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Mask(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 可见时拦截所有触摸事件
		if (this.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

}
