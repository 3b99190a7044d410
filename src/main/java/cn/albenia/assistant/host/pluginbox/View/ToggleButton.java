package cn.albenia.assistant.host.pluginbox.View;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 插件添加开关，点击时不自行切换，由点击监听决定状态
 */
public class ToggleButton extends android.widget.ToggleButton {

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        //抵消点击时的自动切换
        toggle();
        return super.performClick();
    }
}
