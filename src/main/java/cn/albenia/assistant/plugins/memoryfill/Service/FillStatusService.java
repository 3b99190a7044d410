package cn.albenia.assistant.plugins.memoryfill.Service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.memoryfill.MemoryFillMainActivity;
import cn.albenia.assistant.plugins.memoryfill.PluginDef;

/**
 * 填充状态：前台通知显示已填充的内存，同时让进程保持存活
 */
public class FillStatusService extends Service {
    private static final int ID = 2;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int fill = intent.getIntExtra("fill", 0);
        int allFill = intent.getIntExtra("allFill", 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MemoryFillMainActivity.class), 0);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(PluginDef.PLGUIN_NAME)
                .setContentText(getString(R.string.memoryfill_notice, fill, allFill))
                .setContentIntent(pendingIntent)
                .build();
        startForeground(ID, notification);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
