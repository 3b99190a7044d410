package cn.albenia.assistant.plugins.kglogd.server;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.albenia.assistant.plugins.kglogd.MainActivity;
import cn.albenia.assistant.plugins.kglogd.R;

/**
 * 抓取日志时的常驻通知，开启抓取时启动，关闭时停止
 */
public class KglogdStatusServer extends Service {
    private int ID = R.string.kglogd_capturing;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.kglogd_title))
                .setContentText(getString(R.string.kglogd_capturing))
                .setContentIntent(pendingIntent)
                .build();
        startForeground(ID, notification);
        return START_STICKY;
    }
}
