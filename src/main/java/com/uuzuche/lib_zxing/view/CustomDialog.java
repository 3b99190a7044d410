package com.uuzuche.lib_zxing.view;

import android.content.Context;

/**
 * 确认对话框：与插件的CustomDialog相同
 */
public class CustomDialog extends cn.albenia.assistant.plugins.itest007.com.example.textplus.dialog.CustomDialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder extends cn.albenia.assistant.plugins.itest007.com.example.textplus.dialog.CustomDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
