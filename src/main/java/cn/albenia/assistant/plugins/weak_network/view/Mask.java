/*
 * A RelativeLayout that, while visible, returns true from its own onTouchEvent. Touches that reach
 * it are thus treated as handled and are not passed on to its parent. When it is not visible, the
 * default RelativeLayout handling decides.
 */
package cn.albenia.assistant.plugins.weak_network.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class Mask extends RelativeLayout {

    public Mask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Mask(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Mask(Context context) {
        super(context);
    }

 
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return (getVisibility() == View.VISIBLE) ? true : super.onTouchEvent(event);
    }
}
// 这样，通过设置这是View的Visibility，我们可以方便地控制背景MASK的显示或隐藏。
