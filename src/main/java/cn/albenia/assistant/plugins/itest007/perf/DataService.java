/*
 * A started, unbound service that keeps a repeating timer on a Handler, firing every
 * PublicData.m_nRate milliseconds until the service is destroyed. onStartCommand schedules the
 * task, the task reposts itself, and onDestroy sets the stop flag and removes pending posts.
 */
package cn.albenia.assistant.plugins.itest007.perf;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class DataService extends Service {
    /**
     * Created with no Looper argument, so it posts to the thread that constructs the service.
     */
    private Handler handler = new Handler();
    private boolean m_bStop = false;

    @Override
    public void onCreate(){
        super.onCreate();
        Log.i("lbg","DataService::onCreate");
    }

    @Override
    public void onDestroy(){
        m_bStop = true;
        handler.removeCallbacks(task);
        Log.i("lbg","DataService::onDestroy");
        super.onDestroy();
    }
    @Override
    public IBinder onBind(Intent intent){
        Log.i("lbg","DataService::onBind");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("lbg","DataService::onStartCommand. pid:" + Integer.toString(PublicData.m_appInfo.getPid()));
        handler.removeCallbacks(task); // 再次启动时不另起一条定时链
        handler.postDelayed(task, PublicData.m_nRate);
        // START_NOT_STICKY: the system does not recreate the service after killing it unless a new
        // start request arrives.
        return START_NOT_STICKY;
    }

    private Runnable task = new Runnable() {
        @Override
        public void run() {
            if(m_bStop)
            {
                Log.i("lbg","DataService::task stop");
                return;
            }
            Log.i("lbg","DataService::task action");
            handler.postDelayed(this, PublicData.m_nRate);
        }
    };
}
