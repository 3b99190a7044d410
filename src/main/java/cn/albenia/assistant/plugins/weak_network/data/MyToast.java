package cn.albenia.assistant.plugins.weak_network.data;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
