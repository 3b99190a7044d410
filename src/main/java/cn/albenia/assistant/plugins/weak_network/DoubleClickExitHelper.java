package cn.albenia.assistant.plugins.weak_network;

import android.app.Activity;

/**
 * 连按两次返回键退出
 */
public class DoubleClickExitHelper {
    private Activity mActivity;

    public DoubleClickExitHelper(Activity activity) {
        this.mActivity = activity;
    }
}
