package cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.ConfigureReport;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;
import cn.albenia.assistant.plugins.itest007.perf.iTest007App;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 性能数据采集服务：先写入基本信息，再每个采样周期采集一条性能数据，
 * 每个处理周期交给DataProcessingCenter写入报告（并按上传方式上传），同时检查数据并显示悬浮按钮。
 * stopService或收到MSG_STOP_TEST广播时结束采集。
 */
public class DataCollService extends Service {
	public static final String MSG_STOP_TEST = "MSG_STOP_TEST";
	private static final String TAG = "DataCollService";

	private ConcurrentLinkedQueue<PerfData> perfDataQueue = new ConcurrentLinkedQueue<PerfData>();
	private DataCollectorAdapter collector;
	private DataProcessingCenter center;
	private FloatWindowHandler floatWindow;
	private PerfDataCheckServer checkServer;
	private FPSCollector fpsCollector;
	private Timer timer;
	private boolean running = false;

	public class MsgBinder extends Binder {
		public DataCollService getService() {
			return DataCollService.this;
		}
	}

	private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopCollect();
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return new MsgBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!running) {
			startCollect();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stopCollect();
		super.onDestroy();
	}

	private void startCollect() {
		Log.i(TAG, "start " + PublicData.m_appInfo.getPackageName());
		running = true;
		ServiceCommonData.initData();
		collector = new DataCollectorAdapter(this, (iTest007App) getApplication());
		center = new DataProcessingCenter();
		center.init();
		center.processData(collector.getBasicData());
		ConfigureReport.GettInstance().setCurrentReportPath(center.getFilePath());

		floatWindow = new FloatWindowHandler();
		floatWindow.onStartCommand(this, getApplication(), PublicData.m_nUploadType == PublicData.UPLOAD_POINT_UPLOAD);
		floatWindow.setFilePaht(center.getFilePath());
		checkServer = new PerfDataCheckServer(floatWindow);
		if (ServiceCommonData.isGetFPS()) {
			fpsCollector = new FPSCollector(perfDataQueue);
		}
		registerReceiver(stopReceiver, new IntentFilter(MSG_STOP_TEST));

		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				PerfData data = collector.collect();
				if (fpsCollector != null) {
					fpsCollector.add(data);
				} else {
					perfDataQueue.add(data);
				}
			}
		}, 0, ServiceCommonData.getCollectDelayMillis());
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				process();
			}
		}, ServiceCommonData.getProcessDelayMillis(), ServiceCommonData.getProcessDelayMillis());
	}

	/** 把已采集的数据交给处理中心，报告路径可能在首次上传后改变 */
	private synchronized void process() {
		List<PerfData> list = new ArrayList<PerfData>();
		PerfData data;
		while ((data = perfDataQueue.poll()) != null) {
			checkServer.check(data);
			list.add(data);
		}
		center.processData(list);
		ConfigureReport.GettInstance().setCurrentReportPath(center.getFilePath());
		floatWindow.setFilePaht(center.getFilePath());
	}

	private void stopCollect() {
		if (!running) {
			return;
		}
		running = false;
		unregisterReceiver(stopReceiver);
		timer.cancel();
		floatWindow.onDestroy();
		new Thread() {
			@Override
			public void run() {
				if (fpsCollector != null) {
					fpsCollector.close();
				}
				process();
				collector.unregister();
				floatWindow.collectFinish();
				if (PublicData.m_nUploadType == PublicData.UPLOAD_AFTER_TEST) {
					new MakePointUpload().UploadToFinish(center.getFilePath()); // 测试结束后上传
				}
				ServiceCommonData.reset();
				Log.i(TAG, "finish " + center.getFilePath());
			}
		}.start();
	}
}
