package cn.albenia.assistant.plugins.httpserver.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.albenia.assistant.plugins.httpserver.R;

/**
 * 服务器开启期间在通知栏显示访问地址（extra "location"）；ftpserver的FTPStatusService继承它
 */
public class FileTransferStatusServer extends Service {
    protected int noticeId = R.string.file_transfer_notice_title;
    protected String locationKey = "location";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(noticeId))
                    .setContentText(intent.getStringExtra(locationKey))
                    .setOngoing(true)
                    .build();
            startForeground(noticeId, notification);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
