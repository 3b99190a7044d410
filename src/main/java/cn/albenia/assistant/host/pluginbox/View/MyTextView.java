package cn.albenia.assistant.host.pluginbox.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行显示的文本
 */
public class MyTextView extends TextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
    }

    public void setMText(String text) {
        setText(text);
    }
}
