package cn.albenia.assistant.plugins.weak_network.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 监听Home键和最近任务键（ACTION_CLOSE_SYSTEM_DIALOGS 的 reason）
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            Log.d("HomeWatcherReceiver", "reason = " + reason);
        }
    }
}
