package cn.albenia.assistant.remoteServer.BoxServer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 插件盒子服务，所有插件共用一个实现
 */
public class BoxService extends Service {
    private ISSQABoxServiceInterfaceImpl boxService;

    @Override
    public void onCreate() {
        super.onCreate();
        boxService = new ISSQABoxServiceInterfaceImpl(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return boxService;
    }
}
