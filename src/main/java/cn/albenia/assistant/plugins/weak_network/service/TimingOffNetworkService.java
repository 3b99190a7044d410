/*
 * Runs a repeating cycle while a network is in use and the stop-network option is on. Each round
 * waits DurationTime seconds, sends message 12 to TimingOffNetworkHandler, waits InterruptTime
 * seconds, then sends message 13. A foreground notification naming the current network stays up
 * while the cycle runs. Other code reaches the running instance through the static field and calls
 * ReStartTimer, stopTimer, which also sends the current network again over HttpHandle, or
 * stopTimer2, which does not. Removing the notification broadcasts REFRESH_ACTION so
 * ConnectionStatusService redraws its own.
 */
package cn.albenia.assistant.plugins.weak_network.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import cn.albenia.assistant.plugins.weak_network.MainActivity;
import cn.albenia.assistant.plugins.weak_network.R;
import cn.albenia.assistant.plugins.weak_network.data.PublicConfigure;
import cn.albenia.assistant.plugins.weak_network.data.PublicState;
import cn.albenia.assistant.plugins.weak_network.data.PublicURL;
import cn.albenia.assistant.plugins.weak_network.handler.HttpTimingOffNetworkHandler;
import cn.albenia.assistant.plugins.weak_network.handler.TimingOffNetworkHandler;
import cn.albenia.assistant.plugins.weak_network.http.HttpHandle;

import java.util.Timer;
import java.util.TimerTask;

public class TimingOffNetworkService extends Service {

    /**
     * Set in onCreate and never cleared here, so it keeps pointing at the last created instance.
     */
    public static TimingOffNetworkService timingOffNetworkService;//当前服务实例
    private TimingOffNetworkHandler handler;

    private Timer timer;
    private TimerTask task;

    Notification.Builder builder;//用于创建前台服务
    Notification notification;//用于创建前台服务

    //用于标识前台服务是否正在运行
    private boolean isRuning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timingOffNetworkService = this;
        initTimer();

        if (PublicConfigure.StopNetwork && PublicState.IsUseringNetwork) {// 如果本次是开开服务，且有正在使用的网络，那么开启计时线程
            // Example: DurationTime 10 and InterruptTime 5 give a 15000 ms period with the first
            // run at once; each run itself sleeps about 15 s, so with fixed-delay scheduling the
            // rounds follow almost back to back.
            timer.schedule(task, 0, (PublicConfigure.DurationTime + PublicConfigure.InterruptTime) * 1000);
            createNotice();
        }
    }

    private void initTimer () {
        // Handler, task and timer are each built only when null, so parts still in place are kept.
        if (handler == null) {
            handler = new TimingOffNetworkHandler();
        }

        if(task == null) {
            task = new TimerTask() {
                @Override
                public void run() {

                    try {
                        // Sleeps on the Timer's background thread; an interrupt just ends this
                        // wait early.
                        Thread.sleep(PublicConfigure.DurationTime * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    android.os.Message msg = new android.os.Message();
                    msg.what = 12;
                    // Codes 12 and 13 are interpreted by TimingOffNetworkHandler.
                    handler.sendMessage(msg);

                    try {
                        Thread.sleep(PublicConfigure.InterruptTime * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    android.os.Message msg1 = new android.os.Message();
                    msg1.what = 13;
                    handler.sendMessage(msg1);
                }
            };
        }

        if(timer == null) {
            timer = new Timer();
        }
    }

    //删除前台Notice
    public void deleteNotice() {
        // Acts only when a notice exists, so a second call sends no second refresh broadcast.
        if (this.notification != null) {
            stopForeground(true);
            // Lets ConnectionStatusService redraw its toggle notification once this one is gone.
            Intent mIntent = new Intent(ConnectionStatusService.REFRESH_ACTION);
            sendBroadcast(mIntent);
            notification = null;
        }
    }

    //创建前台Notice
    public void createNotice() {
        // Uses MainActivity's static instance as the context, so that instance must already be
        // set.
        builder = new Notification.Builder(MainActivity.mainActivity);
        notification = builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("test+弱网络控制").setContentText("当前网络 : " + PublicState.nowName).build();
        // UpdataNoticeText posts with the same id, so it replaces this notification instead of
        // adding one.
        startForeground(R.string.weak_network_save, notification);

        //标记前台服务正在运行，用于重启时判断是否要先停止定时线程
        isRuning = true;
    }

    //判断前台服务是否正在运行，用于重启时判断是否要先停止定时
    public boolean IsRuning () {
        return isRuning;
    }

    //根据网络改变前台Notice文字
    public void UpdataNoticeText (String newName) {
        // With the stop-network option off, nothing is posted.
        if (PublicConfigure.StopNetwork) {//如果当前选择了断网选项
            builder = new Notification.Builder(MainActivity.mainActivity);
            notification = builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("test+弱网络控制").setContentText("当前网络 : " + newName).build();
            startForeground(R.string.weak_network_save, notification);
        }
    }

    //停止定时线程
    public void stopTimer() {
        // A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped and
        // rebuilt by initTimer on restart.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if(task != null) {
            task.cancel();
            task = null;
        }

        // Restores the network before the notice and its refresh broadcast are removed.
        RecoveryNetwork();
        deleteNotice();
        isRuning = false;
    }

    //停止定时线程，不恢复定时之前状态
    public void stopTimer2() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }

        if(task != null) {
            task.cancel();
            task = null;
        }

        deleteNotice();
        isRuning = false;
    }

    //停止定时断网后，恢复之前的网络
    public void RecoveryNetwork () {
        // Nothing is restored when no network is in use.
        if (PublicState.IsUseringNetwork) {
            HttpTimingOffNetworkHandler httpHandler = new HttpTimingOffNetworkHandler();
            httpHandler.setText(PublicState.nowName);
            // Sends the current network's JSON again and then the recovery request, both reporting
            // to one handler labelled with the current name.
            HttpHandle.sendHttpPost(PublicURL.Shape, httpHandler, PublicState.nowJson);
            HttpHandle.sendHttpDel(PublicURL.ReNet, httpHandler);//停在断网中时也要恢复
        }
    }

    //重启计时线程
    public void ReStartTimer () {
        //重启时，线程如果还在运行，就先停止线程
        if (IsRuning()) {
            // stopTimer also restores the network and removes the notice before a new cycle may
            // start.
            stopTimer();
        }

        if (PublicConfigure.StopNetwork && PublicState.IsUseringNetwork) {// 如果本次是开开服务，且有正在使用的网络，那么开启计时线程
            // Needed because stopTimer nulled the timer and the task.
            initTimer();
            timer.schedule(task, 0, (PublicConfigure.DurationTime + PublicConfigure.InterruptTime) * 1000);
            createNotice();
        }
    }
}
