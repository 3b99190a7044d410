package cn.albenia.assistant.plugins.weak_network.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 显示指定毫秒数的Toast
 */
public class XToast {
    private Toast mToast;
    private int mDuration;

    public static XToast makeText(Context context, String text, int duration) {
        XToast xToast = new XToast();
        xToast.mToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        xToast.mDuration = duration;
        return xToast;
    }

    public void show() {
        mToast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mToast.cancel();
            }
        }, mDuration);
    }
}
