package com.uuzuche.lib_zxing.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 单行显示的文本：与宿主的MyTextView相同
 */
public class MyTextView extends cn.albenia.assistant.host.pluginbox.View.MyTextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
