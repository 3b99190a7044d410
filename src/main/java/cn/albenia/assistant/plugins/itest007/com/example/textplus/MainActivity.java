/*
 * Drives the home screen of a performance-test plugin: it shows live memory and temperature
 * gauges, lists the installed apps that can be tested, and starts or stops a test run on the
 * chosen app. Starting a test launches the target app, then a background Runnable confirms the
 * launch (by parsing top output below Android N, or by probing a local socket from N on) and posts
 * a MSG_START_* code to handler, which starts DataCollService and flips PublicData.m_bRunTest. The
 * gauges are fed through m_handler, a HandlerEx, by a polling thread and a Timer task. Shared
 * state lives in PublicData and User_message; User_message is filled when the bound box service
 * connects. onStopTest reverses a run and, when a report file exists, opens its detail screen.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.projection.MediaProjectionManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.Item.TestProcedureItem;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.adapter.TestProcedureAdapter;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.base.BaseActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.customView.ArcProgressbar;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.ConfigureReport;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.SharepreferencesSource;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.TEMPTask;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.TestingSoftwareList;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.User_message;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.fragment.HelpFragment;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.fragment.TutorialFragment;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.utils.DataUtils;
import cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze.DataCollService;
import cn.albenia.assistant.plugins.itest007.com.xsj.http.AppHots;
import cn.albenia.assistant.plugins.itest007.com.xsj.phone.MEM;
import cn.albenia.assistant.plugins.itest007.com.xsj.probe.modified.collector.KsgPerformanced;
import cn.albenia.assistant.plugins.itest007.com.xsj.utils.LogcatDump;
import cn.albenia.assistant.plugins.itest007.com.xsj.utils.Programe;
import cn.albenia.assistant.plugins.itest007.perf.FrmUploadActivity;
import cn.albenia.assistant.plugins.itest007.perf.FxService;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;
import cn.albenia.assistant.plugins.itest007.perf.iTest007App;
import cn.albenia.assistant.remoteServer.BoxServer.BoxPlugin;
import cn.albenia.assistant.remoteServer.BoxServer.BoxServiceUtil;

import com.umeng.analytics.MobclickAgent;
import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Timer;

/**
 * Implements both click listeners itself, so the settings, report and back views route into
 * onClick and taps on the app grid route into onItemClick.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener { // 主界面Activity
    /**
     * Static handle to the most recently initialised instance; init sets it and onDestroy does not
     * clear it.
     */
    public static MainActivity		m_mainActivity;

	/**
	 * Static, so the intent that started DataCollService is still at hand when onStopTest runs on
	 * a later instance of this activity.
	 */
	private static Intent m_monitorService = null; // 监控服务

    TextView cpu_percent;

    private Timer timer;
    private GridView test_procedure_list;
    private RelativeLayout setting;
    private ArcProgressbar arcBar; // 内存进度条
    private ArcProgressbar tempBar; // 温度进度条
    private TextView temp_percent; // 温度百分比
    private TextView neicun;
    private LinearLayout test_competion;
    private RelativeLayout rl_back;
    private TextView test_competion_time;
    private LinearLayout upload_report;
    private TextView upload_report_time;
    private TextView equipment_model;
	/**
	 * Shown only after UpdateReportID posts an ID, and hidden again by onStopTest.
	 */
	private TextView m_tvReportID = null; //报告ID显示
	/**
	 * Created in init and used to record launches when a test starts and to upload them when it
	 * stops.
	 */
	private AppHots m_AppHots = null; //热启动时间
    /**
     * Fed every touch from dispatchTouchEvent; a leftward fling of more than 200 px opens
     * settings.
     */
    protected GestureDetector mGestureDetector;
	private Intent mFloatView = null;
	public boolean threadHashStart = false;
	/**
	 * Refreshed by HandlerEx on each UPDATE_CPU or UPDATE_MEM message, then read for the memory
	 * gauge and text.
	 */
	private MEM m_Mem = new MEM(); // 内存



	/**
	 * Keeps m_UpdateUIDataThread looping; init sets it true and onDestroy sets it false, which
	 * ends the thread within about 500 ms.
	 */
	public boolean isclose = true;
	private MediaProjectionManager mMediaProjectionManager;

    /**
     * Message codes for HandlerEx through m_handler; their values overlap the MSG_START_* codes
     * but go to a different Handler, so the two sets never clash.
     */
    private final static int UPDATE_CPU = 1;
	private final static int UPDATE_MEM = 2;
    private final static int UPDATE_NET = 3;
	private final static int UPDATE_REPORT_ID = 4;

	private final static int STOP_TEST_MSG = 5;


    /**
     * Request code that ties the screen-capture permission dialog to onActivityResult.
     */
    private int REQUEST_MEDIA_PROJECTION = 1;
    /**
     * Stays 0 until the user grants screen capture; askUser only asks while it is still 0.
     */
    private int result = 0;

    private  SharedPreferences sharedPreferences;

    /**
     * Codes for handler, posted by the start-check Runnables; -1 means the local socket probe
     * failed and the check falls back to IsBackgroundRunnable.
     */
    private final int MSG_START_SUCCESS = 1;
    private final int MSG_START_FAILED = 0;
    private final int MSG_START_CONNECT_FAILED = -1;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.itest007_main);
    }

    @Override
    protected void init() {
        // Set before anything in this method reads preferences through SharepreferencesSource.
        SharepreferencesSource.setContext(this);
		m_mainActivity = this;
		m_AppHots = new AppHots(this);
        Log.i("lbg", "onCreate PID=" + android.os.Process.myPid());
        PublicData.LoadSettings(this);
        LogcatDump.SaveLog();
        // May spawn su and wait for it to exit, blocking the UI thread during startup; the result
        // is kept globally in PublicData.
        PublicData.m_bRoot = getRootAhth();
        isclose = true;
        ConfigureReport configureReport = ConfigureReport.GettInstance();
        cpu_percent = (TextView) findViewById(R.id.cpu_percent);
        neicun = (TextView) findViewById(R.id.neicun);
        tempBar = (ArcProgressbar) findViewById(R.id.temp_view);
        temp_percent = (TextView) findViewById(R.id.temp_percent);
        arcBar = (ArcProgressbar) findViewById(R.id.ram_view);
        setting = (RelativeLayout) findViewById(R.id.setting);
        equipment_model = (TextView) findViewById(R.id.equipment_model);
        test_competion = (LinearLayout) findViewById(R.id.test_competion);
        test_competion_time = (TextView) findViewById(R.id.test_competion_time);
        upload_report = (LinearLayout) findViewById(R.id.upload_report);
        upload_report_time = (TextView) findViewById(R.id.upload_report_time);
        test_procedure_list = (GridView) findViewById(R.id.test_procedure_list);
        rl_back = (RelativeLayout) findViewById(R.id.back);
        // A transparent selector hides the default highlight on grid items.
        test_procedure_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        m_tvReportID = (TextView) findViewById(R.id.textViewReportID);
		m_tvReportID.setVisibility(View.INVISIBLE);

        // The gauges write their own percentage labels; the memory gauge writes into the view
        // found as cpu_percent.
        arcBar.setTextView(cpu_percent);
        tempBar.setTextView(temp_percent);
        test_competion_time.setText(String.format(getResources().getString(R.string.itest007_finished_test_time), configureReport.getTestTimer()));
        upload_report_time.setText(String.format(getResources().getString(R.string.itest007_updated_test_time), configureReport.getReportTimer()));
        equipment_model.setText(android.os.Build.MODEL);
        setting.setOnClickListener(this);
        upload_report.setOnClickListener(this);
        test_competion.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        mGestureDetector = new GestureDetector(
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
                        // Start x minus end x above 200 px means a leftward swipe; for example 700
                        // to 450 gives 250 and opens settings. Any other fling gets default
                        // handling.
                        if (e1.getRawX() - e2.getRawX() > 200) {
                            showNext();
                            return true;
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                });
        // TEMPTask is handed m_handler and runs on the Timer's own thread every 2000 ms, starting
        // at once; onDestroy cancels the Timer.
        TEMPTask task = new TEMPTask();
        task.setHandle(m_handler);
        timer = new Timer();
        timer.schedule(task, 0, 2000);

        test_procedure_list.setOnItemClickListener(this);
        // A Thread can be started only once, so init must not run twice on the same instance.
        m_UpdateUIDataThread.start();
        // Binding is asynchronous: iBoxService and User_message are filled later in
        // connection.onServiceConnected, and until then the uid checks see whatever User_message
        // already held.
        bindBoxService();
    }

    /**
     * Pops the top back-stack entry, which removes a fragment that showTutorial or the alive check
     * put over helpMask.
     */
    public void removeMask(){
        FragmentManager manager = getFragmentManager();
        manager.popBackStack();
    }

    @SuppressLint("NewApi")
    private void askUser() {
        // Asks only while no grant is recorded here, and hands the projection manager to the
        // application so it can capture later.
        if( result == 0){
            startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(),
                    REQUEST_MEDIA_PROJECTION);
            ((iTest007App)getApplication()).setmMediaProjectionManager(mMediaProjectionManager);
        }
    }


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings are loaded before super.onCreate so PublicData is ready for whatever the base
        // class runs during creation.
        PublicData.LoadSettings(this);
        super.onCreate(savedInstanceState);
    }

    //取得用户的屏幕捕获的使用的权限
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a grant that comes with non-null data is kept. It is stored on the application so
        // screen capture can use it outside this activity.
        if(requestCode == REQUEST_MEDIA_PROJECTION) {
            if (resultCode == RESULT_OK && data != null) {
                if(resultCode != RESULT_CANCELED){
                    Log.i("action","user agree the application to capture screen");
                    this.result = resultCode;
                    ((iTest007App)getApplication()).setResult(resultCode);
                    ((iTest007App)getApplication()).setIntent(data);
                }
            }
        }
    }

	public void updataUpdataReportTimer(){
		// With no uid, the upload count shown is 0 rather than the stored count.
		if(User_message.getUid().equals("")){
			upload_report_time.setText(String.format(getResources().getString(R.string.itest007_updated_test_time), 0));
			upload_report_time.invalidate();
		}else{
			ConfigureReport configureReport = ConfigureReport.GettInstance();
			upload_report_time.setText(String.format(getResources().getString(R.string.itest007_updated_test_time), configureReport.getReportTimer()));
			upload_report_time.invalidate();
		}

	}
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        TestProcedureAdapter adapter = (TestProcedureAdapter) test_procedure_list
                .getAdapter();
        List<TestProcedureItem> data = adapter.getData();
        TestProcedureItem item = data.get(position);
        // An item id of -1 marks the entry that opens the add-software screen instead of starting
        // a test.
        if (item.getId() == -1) {
            showAddSoftware();
        } else {
            if(User_message.getUid().equals("")){
                login_prompt();
            }else{
                TestingSoftwareList softwareList = TestingSoftwareList.getInstance();
                List<Programe> ret = softwareList.GetSoftwares();
                Programe programe = null;
                for (Programe p : ret) { // 网格只列出已安装的应用，按包名找回
                    // If several entries share the package name, the last one wins.
                    if (p.getPackageName().equals(item.getPkgName())) {
                        programe = p;
                    }
                }
                // When the package is no longer in TestingSoftwareList, handler shows the
                // start-failed toast.
                if(programe == null){
                    handler.sendEmptyMessage(MSG_START_FAILED);
                }else{
                    PublicData.m_appInfo = programe;
                    // PublicData.m_appInfo must be set before onStartTest, which launches that
                    // app.
                    onStartTest();
                }

            }
        }
    }
    @Override
    public void onClick(View v) {
        // These are independent ifs on distinct ids, so at most one branch runs; both the
        // finished-tests and uploaded-reports views open the report list.
        int id = v.getId();
        if (v.getId() == R.id.setting) {
            showNext();

        }
        if (id == R.id.test_competion) {
            showReport();

        }

        if (id == R.id.upload_report) {
            showReport();
        }
        if (id == R.id.back) {
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports the event handled, as for a qualifying leftward fling, the
        // event is not passed on to the views.
        final boolean ret = mGestureDetector.onTouchEvent(ev);
        if (ret)
            return true;
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Finishes this screen after starting settings, so coming back needs a fresh MainActivity and
     * init runs again.
     */
    public void showNext() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
    }
    public void showReport() {
        // Reports need a logged-in uid; with an empty uid only a toast appears.
        if(User_message.getUid().equals("")){
            login_prompt();
        }else{
            Intent intent = new Intent(this, ReportActivity.class);
            startActivity(intent);
        }
    }
    public void showAddSoftware() {
        Intent intent = new Intent(this, AddSoftwareActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores the running-test layout with the tested app's icon, so PublicData.m_appInfo is
        // expected to be non-null whenever m_bRunTest is true.
        if (PublicData.m_bRunTest) {
            findViewById(R.id.center_path1).setVisibility(View.GONE);
            findViewById(R.id.center_path2).setVisibility(View.GONE);
            findViewById(R.id.center_path3).setVisibility(View.GONE);
            findViewById(R.id.finish_path).setVisibility(View.VISIBLE);
            ImageView img = (ImageView) findViewById(R.id.finish_view);
            img.setImageDrawable(PublicData.m_appInfo.getIcon());
        }
        TestProcedureAdapter adapter = new TestProcedureAdapter();
        adapter.setContext(this);
        // Drops items whose package is not installed; the i-- after remove re-checks the element
        // that slid into slot i. Example: with [a, b, c] and a missing, removing index 0 gives [b,
        // c], i goes to -1 and then 0, so b is checked next.
        List<TestProcedureItem> list = DataUtils.GetProcedureItemList();
        for(int i=0; i < list.size(); i++ ){
            PackageInfo packageInfo = null;
            try {
                packageInfo = getPackageManager().getPackageInfo(list.get(i).getPkgName() , 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo =null;
                e.printStackTrace();
            }
            if(packageInfo == null){
                list.remove(i);
                i--;
            }
        }
        adapter.setData(list);
        test_procedure_list.setAdapter(adapter);
        // These labels refresh from PublicData, whose values can differ from the ConfigureReport
        // values that init showed.
        test_competion_time.setText(String.format(getResources().getString(R.string.itest007_finished_test_time), PublicData.m_finishTestTimer));
        upload_report_time.setText(String.format(getResources().getString(R.string.itest007_updated_test_time), PublicData.m_reportTimer));
    }

    /**
     * Returns true at once if an su binary exists; otherwise it runs su, sends exit, and treats
     * exit code 0 as root. Any exception, such as su being absent, gives false. It blocks until su
     * exits.
     */
    public synchronized boolean getRootAhth() {
        Process process = null;
        DataOutputStream os = null;
        try {
            if (isRoot()) {
                return true;
            } else {
                process = Runtime.getRuntime().exec("su");
                os = new DataOutputStream(process.getOutputStream());
                os.writeBytes("exit\n");
                os.flush();
                int exitValue = process.waitFor();
                process.destroy();
                os.close();
                if (exitValue == 0) {
                    return true;
                } else {
                    return false;
                }
            }


        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Only checks that su exists in /system/bin or /system/xbin; it does not run it.
     */
    public boolean isRoot() {
        boolean bRet = false;
        try {
            if ((!new File("/system/bin/su").exists())
                    && (!new File("/system/xbin/su").exists())) {
                bRet = false;
            } else {
                bRet = true;
            }
        } catch (Exception e) {
        }
        return bRet;
    }
	public void updataReportTimer(){
		ConfigureReport configureReport = ConfigureReport.GettInstance();
        // Shows one more than the stored count without changing ConfigureReport.
        upload_report_time.setText(String.format(getResources().getString(R.string.itest007_updated_test_time), configureReport.getReportTimer()+1));

	}
	
	public void UploadHotsData(){
		// m_AppHots is created in init, so this does nothing only before init.
		if((m_AppHots != null)){
			m_AppHots.Upload(); // 上传热启动时间
		}
	}
	private void StartLogUI(){
	    Intent intent=  new Intent(this,cn.albenia.assistant.plugins.itest007.perf.FrmUploadActivity.class);
	    startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Also reached from HandlerEx's STOP_TEST_MSG with a null view. The order is: stop top
	 * collection on N and later, upload launch times, broadcast MSG_STOP_TEST, clear and save
	 * m_bRunTest, stop DataCollService, then restore the idle layout.
	 */
	public void onStopTest(View v)
	{
		Log.i("lbg", "onStopTestByFloatBtn-begin");
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
            KsgPerformanced.stoptop();
        }
		UploadHotsData(); // 上传热启动时间
		Intent intent = new Intent();
		intent.setAction("MSG_STOP_TEST");

		sendBroadcast(intent);
		
		PublicData.m_bRunTest = false;
		PublicData.SaveSettings(this);
		
		m_tvReportID.setVisibility(View.INVISIBLE);
		
		if(m_monitorService != null)
		{
			stopService(m_monitorService);
		}
		Log.i("m_strSampleFilePath", PublicData.m_strSampleFilePath);
		if(PublicData.threadStart){
			PublicData.threadStart = !PublicData.threadStart;

		}
		if(!PublicData.m_bRunTest){
			findViewById(R.id.center_path1).setVisibility(View.VISIBLE);
			findViewById(R.id.center_path2).setVisibility(View.VISIBLE);
			findViewById(R.id.center_path3).setVisibility(View.VISIBLE);
			findViewById(R.id.finish_path).setVisibility(View.GONE);
		}
		// With no report file path there is nothing to count or show, so it returns before the
		// test counter and the status report.
		if(PublicData.current_report_filepath == null || PublicData.current_report_filepath.equals("")){
			return;
		}
		ConfigureReport configureReport = ConfigureReport.GettInstance();
		// Saved right after the increment so the new count survives a restart.
		configureReport.addTestTimer();
		PublicData.SaveSettings(this);
        // iBoxService is null while the service is unbound or disconnected, and status reporting
        // is then skipped.
        if(iBoxService != null){
            try {
                BoxPlugin plugin = new BoxPlugin();
                // ID
                plugin.setPluginID("4");
                // 中文名字
                plugin.setPluginName("性能测试");
                // 版本号
                plugin.setPluginVersion("2.0.5");
                // 状态1，一般用于标记插件状态，暂时只使用NORMAL和ACTIVE两个值，用于判断是否在录制状态
                plugin.setStatue1("NORMAL");

                // NORMAL tells the box service that recording has ended.
                String pluginJson = plugin.toJsonString();
                iBoxService.reportPluginStatus(pluginJson,false);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
		test_competion_time.setText(String.format(getResources().getString(R.string.itest007_finished_test_time), configureReport.getTestTimer()));
		Intent intent1 = new Intent(this,ReportDetailActivity.class);
		intent1.putExtra("LogFilename",PublicData.current_report_filepath);
		intent1.putExtra("LogFilePointUpload",PublicData.m_nUploadType==PublicData.UPLOAD_POINT_UPLOAD || PublicData.m_nUploadType==PublicData.UPLOAD_AFTER_TEST); // 结束时上传，等待改名
		startActivity(intent1);
	}

	private void onStartTest()
    {
    	// Cleared first because WaitForStartByKsgRunnable's loop ends as soon as this flag is
    	// true; a leftover true would report success without probing.
    	PublicData.isUsingKsp = false;
    	if(PublicData.m_appInfo == null) {
            Toast.makeText(this.getApplicationContext(), "请先“选择应用”。", Toast.LENGTH_SHORT).show();
        }else if(PublicData.m_bRunTest) {
            // A test is already running, so this restores its layout and refuses a second start.
            findViewById(R.id.center_path1).setVisibility(View.GONE);
            findViewById(R.id.center_path2).setVisibility(View.GONE);
            findViewById(R.id.center_path3).setVisibility(View.GONE);
            findViewById(R.id.finish_path).setVisibility(View.VISIBLE);
    		Toast.makeText(this.getApplicationContext(), "请先结束当前测试。", Toast.LENGTH_SHORT).show();
        }else {
    		Intent m_appIntent = getPackageManager().getLaunchIntentForPackage(PublicData.m_appInfo.getPackageName());
    		Log.i( "package name", PublicData.m_appInfo.getPackageName());
    		if (m_appIntent == null) { // 应用没有启动界面
    			Toast.makeText(getApplicationContext(), "应用启动失败。", Toast.LENGTH_SHORT).show();
    			return;
    		}
    		// The target app is launched before the check thread starts. The check has to run off
    		// the UI thread because it can block for up to 20 s.
    		startActivity(m_appIntent);
    		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

	    	KLog("waitForAppStart ...");
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                WaitForStartRunnable waitForStartRunnable = new WaitForStartRunnable(PublicData.m_appInfo.getPackageName());
                new Thread(waitForStartRunnable).start();
            }else{
                WaitForStartByKsgRunnable waitForStartByKsgRunnable = new WaitForStartByKsgRunnable(PublicData.m_appInfo.getPackageName());
                new Thread(waitForStartByKsgRunnable).start();
            }

        }
    }
	
	//开始浮动窗口服务
	private void StartFloatView(boolean bStart)
	{
		// Both branches build a new FxService intent, so stopping works even when no earlier start
		// was recorded in mFloatView.
		if(bStart)
		{
			mFloatView = new Intent(this, FxService.class);
			startService(mFloatView);
		}else
		{
			mFloatView = new Intent(this, FxService.class);
			if(mFloatView != null)
			{
				stopService(mFloatView);
				mFloatView = null;
			}
		}
	}

	private void KLog(String msg){

		// Prefixes each message with the current time in the given pattern.
		Log.i("lbg", LogcatDump.getCurTimeFmt("yyyy-MM-dd HH:mm:ss") + ":" + msg);

	}
	
	/**
	 * Reads `top -d 1` line by line for up to 20 s and, on the first matching row, stores the
	 * target's PID in PublicData.m_appInfo. The deadline is checked only after a line arrives,
	 * because readLine blocks. Rows before the exact header line are skipped.
	 */
	private boolean waitForAppStart(String packageName) {
    	boolean bRet = false;
		Process process = null;
		boolean haveFindStartStr = false;
    	BufferedReader reader = null;
        long unixTime = System.currentTimeMillis();
		try {
			process = Runtime.getRuntime().exec("top -d 1");
			reader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			String line = null;
			String[] strSplit = null;
			while (((line = reader.readLine()) != null) && (System.currentTimeMillis() < unixTime + 20000)) {
				Log.i("top", line);
				if(!bRet){
					if(!haveFindStartStr)
					{
						// The header must match exactly, spacing included; if top prints another
						// layout, no row is parsed and the method returns false once the deadline
						// passes.
						if(line.startsWith("  PID PR CPU% S  #THR     VSS     RSS PCY UID      Name")){
							haveFindStartStr = !haveFindStartStr;
						}
						continue;
					}
	                strSplit = mySplit(line, packageName);
					if (strSplit != null) {
                        // A row splits into 10 fields, or 9 when one column is blank. Example: "
                        // 1234  0  5% S 40 1200000K 80000K fg u0_a10 com.x.y" gives 10 fields, PID
                        // 1234 and name com.x.y.
                        if(strSplit.length != 9 && strSplit.length != 10){
                            continue;
                        }
                        String packagename = strSplit[strSplit.length-1];
						// The name must equal the package, ignoring case, so a row such as
						// com.x.y:remote is skipped.
						if (packagename.equalsIgnoreCase(packageName)) {
							int pid = Integer.parseInt(strSplit[0]);
							PublicData.m_appInfo.setPid(pid);
							bRet = !bRet;
							break;
						}
					}
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally { 
			try { 
				if (reader != null) {
					reader.close(); } 
			} catch (IOException e) { 
			}
			if(process != null){
				process.destroy() ;
				}
			}

        return bRet;
	}

	/**
	 * Returns null unless the package occurs after position 0; top rows begin with spaces.
	 * Otherwise it trims the line, collapses runs of spaces and splits on single spaces.
	 */
	private String[] mySplit(String inStr, String packageName) {
    	if(inStr.indexOf(packageName,0)>0) {
    		inStr = inStr.trim();
    		// replaceAll must be repeated: one pass turns four spaces into two, and a second pass
    		// turns those into one.
    		while (inStr.indexOf("  ", 0) >= 0)
    			inStr = inStr.replaceAll("  ", " "); // 去除多余空格
    		return inStr.split(" ");
    	}

    	return null;
    }

	@Override
	protected void onDestroy() {
		PublicData.SaveSettings(this);
		System.out.println("main ondestroy");
		// Ends the UI polling loop; timer.cancel then stops TEMPTask.
		isclose = false;
		timer.cancel();
		super.onDestroy();
		// Unbinds the box service bound in init, after super.onDestroy has run.
		unbindService(connection);
	}
	
	/**
	 * Can be called off the UI thread; HandlerEx sets the text and shows the toast on m_handler's
	 * thread.
	 */
	public void UpdateReportID(int nID){
		Message msg = new Message();
		msg.what = UPDATE_REPORT_ID;
		msg.arg1 = nID;
		m_handler.sendMessage(msg);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Counts files in strFolder whose name contains ".log" and the current uid followed by "-";
     * for example "42-run.log" counts for uid 42. For a missing folder listFiles returns null, the
     * exception is caught, and 0 is returned.
     */
    private int get_report_num(String strFolder) {
        int report_num = 0;
        try {
            File[] files = new File(strFolder).listFiles();
            for (int nIdx = 0; nIdx < files.length; nIdx++) {
                if (files[nIdx].isFile()) {
                    files[nIdx].getAbsoluteFile().getAbsolutePath();
                    String strFile = files[nIdx].getAbsoluteFile().getName();
                    if (strFile.lastIndexOf(".log") != -1 && strFile.lastIndexOf(User_message.getUid() + "-") != -1) {
                        report_num++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return report_num;
    }

    /**
     * Same filter as get_report_num, but the name must also contain an underscore, as in
     * "42-run_1.log".
     */
    private int get_updated_report_num(String strFolder) {
        int report_num = 0;
        try {
            File[] files = new File(strFolder).listFiles();
            for (int nIdx = 0; nIdx < files.length; nIdx++) {
                if (files[nIdx].isFile()) {
                    files[nIdx].getAbsoluteFile().getAbsolutePath();
                    String strFile = files[nIdx].getAbsoluteFile().getName();
                    if (strFile.lastIndexOf(".log") != -1 && strFile.lastIndexOf(User_message.getUid() + "-") != -1
                            && strFile.split("_").length > 1) {
                        report_num++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return report_num;
    }

    /**
     * Created during construction on the UI thread, so the start-check Runnables post here to
     * touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what==MSG_START_SUCCESS){
            	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                    KsgPerformanced.startTop();
                }
            	m_monitorService = new Intent();
        		m_monitorService.setClass(MainActivity.this, DataCollService.class);
        		startService(m_monitorService);

                // Toggled rather than set, so it relies on onStartTest reaching this point only
                // while no test runs.
                PublicData.m_bRunTest = !PublicData.m_bRunTest;
                PublicData.SaveSettings(MainActivity.this);
				m_AppHots.add();
				
				PublicData.threadStart = false;
				
				KLog("应用程序启动成功");

             if (PublicData.m_bRunTest) {
					findViewById(R.id.center_path1).setVisibility(View.GONE);
					findViewById(R.id.center_path2).setVisibility(View.GONE);
					findViewById(R.id.center_path3).setVisibility(View.GONE);
					findViewById(R.id.finish_path).setVisibility(View.VISIBLE);
				}
             // ACTIVE tells the box service that a recording is in progress.
             if(iBoxService != null){
                 try {
                     BoxPlugin plugin = new BoxPlugin();
                     // ID
                     plugin.setPluginID("4");
                     // 中文名字
                     plugin.setPluginName("性能测试");
                     // 版本号
                     plugin.setPluginVersion("2.0.5");
                     // 状态1，一般用于标记插件状态，暂时只使用NORMAL和ACTIVE两个值，用于判断是否在录制状态
                     plugin.setStatue1("ACTIVE");
                     String pluginJson = plugin.toJsonString();
                     iBoxService.reportPluginStatus(pluginJson,false);
                 } catch (RemoteException e) {
                     e.printStackTrace();
                 }

            }

            } else if(msg.what == MSG_START_FAILED){
                Toast.makeText(getApplicationContext(), getString(R.string.itest007_app_start_failed), Toast.LENGTH_SHORT).show();

				KLog("应用程序启动失败了？？？？");


			} else if (msg.what == MSG_START_CONNECT_FAILED) {
				// The socket probe failed, so success is judged instead by this app moving to the
				// background after the target app takes the foreground.
				IsBackgroundRunnable isBackgroundRunnable = new IsBackgroundRunnable();
				new Thread(isBackgroundRunnable).start();

			}
        };
    };

    /**
     * Only logs when DataCollService hands back its instance; the cast requires the binder to be a
     * DataCollService.MsgBinder.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DataCollService s = ((DataCollService.MsgBinder) service).getService();
            if (s != null) {
                System.out.println("拿到了service");
            }
        }
    };

	/**
	 * Polls isBackground every 100 ms for up to 20 s. It posts MSG_START_SUCCESS once this app is
	 * in the background, and MSG_START_FAILED if that never happens in time.
	 */
	private class IsBackgroundRunnable implements Runnable {

		@Override
		public void run() {

			long unixTime = System.currentTimeMillis();
			boolean isBack = false;
			while ((System.currentTimeMillis() < unixTime + 20000) && (!isBack)) {

				isBack = isBackground();
				Log.d("IsBackground", String.valueOf(isBack));

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

			if (isBack) {
				Message msg = new Message();
				msg.what = MSG_START_SUCCESS;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = MSG_START_FAILED;
				handler.sendMessage(msg);
			}

		}
	}

	/**
	 * Runs waitForAppStart off the UI thread and turns its result into MSG_START_SUCCESS or
	 * MSG_START_FAILED.
	 */
	private class WaitForStartRunnable implements Runnable{
		String runPackageName;
		public WaitForStartRunnable(String runPackageName) {
			this.runPackageName = runPackageName;
		}
		@Override
		public void run() {
			if(waitForAppStart(runPackageName)){
				Message msg = new Message();
				msg.what = MSG_START_SUCCESS;
				handler.sendMessage(msg);
			}else{
				Message msg = new Message();
				msg.what = MSG_START_FAILED;
				handler.sendMessage(msg);
			}
		}
	}

    /**
     * Tries to connect to local port 3769 until it succeeds or 20 s pass. A connection that opens
     * is held for 2 s, closed, and sets PublicData.isUsingKsp. The first IOException posts
     * MSG_START_CONNECT_FAILED, sets fallBack and ends the loop, leaving the verdict to
     * IsBackgroundRunnable.
     */
    private class WaitForStartByKsgRunnable implements Runnable{
        String runPackageName;
        public WaitForStartByKsgRunnable(String runPackageName) {
            this.runPackageName = runPackageName;
        }
        @Override
        public void run() {
            boolean fallBack = false;
            try {
                long unixTime = System.currentTimeMillis();
                while((System.currentTimeMillis() < unixTime  + 20000)&(!PublicData.isUsingKsp)){
						try{
							Socket socket = new Socket("127.0.0.1", 3769);
							Thread.sleep(100*20);
							socket.close();
							PublicData.isUsingKsp = true;
						} catch(IOException e){
							Message msg = new Message();
							msg.what = MSG_START_CONNECT_FAILED;
							handler.sendMessage(msg);
							fallBack = true;
							break;
						} catch(InterruptedException e){
							e.printStackTrace();
						}
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // One verdict per run: success if the probe connected, failure if time ran out
                // without a connection error, and nothing more after the fallback message.
                if (PublicData.isUsingKsp) {
                    Message msg = new Message();
                    msg.what = MSG_START_SUCCESS;
                    handler.sendMessage(msg);
                } else if (!fallBack) { // 改为轮询时由轮询结果决定
					Message msg = new Message();
					msg.what = MSG_START_FAILED;
					handler.sendMessage(msg);
				}
            }
        }
    }

	/**
	 * Static nested class that holds the activity through a plain field and reaches its private
	 * views and m_Mem directly.
	 */
	static class HandlerEx extends Handler{

		private MainActivity mMainActivity;

		public HandlerEx(MainActivity act)
		{
			mMainActivity = act;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// CPU 定时消息同样刷新内存显示
				case UPDATE_CPU:
				case UPDATE_MEM: {
					mMainActivity.m_Mem.UpdateMemInfo(mMainActivity);
					// Float division before scaling avoids integer truncation; for example, total
					// 4096 MB and free 1024 MB give 3072 / 4096 × 100 = 75.
					mMainActivity.arcBar.setProgress((int) ((float) (mMainActivity.m_Mem
							.getTotalMemory() - mMainActivity.m_Mem
							.getFreeMemory()) / (mMainActivity.m_Mem
							.getTotalMemory()) * 100.0f));
					// Shows used and total memory in whole MB, for example "3072M/4096M"; integer
					// division drops fractions.
					mMainActivity.neicun
							.setText((mMainActivity.m_Mem.getTotalMemory()
									- mMainActivity.m_Mem.getFreeMemory())
									/ (1024 * 1024)
									+ "M/"
									+ mMainActivity.m_Mem.getTotalMemory()
									/ (1024 * 1024) + "M");
				}
					break;
				case UPDATE_REPORT_ID:
					String strInfo = "实时查看报告ID:" + msg.arg1;
					mMainActivity.m_tvReportID.setText(strInfo);
					mMainActivity.m_tvReportID.setVisibility(View.VISIBLE);
					Toast.makeText(mMainActivity.getApplicationContext(),
							strInfo, Toast.LENGTH_SHORT).show();
					break;
				case STOP_TEST_MSG:
					mMainActivity.onStopTest(null);
					break;
				// obj carries a numeric String, and only values above 0 move the temperature bar.
				case 1122867:
					String temp = (String) msg.obj;
					int int_temp = Integer.parseInt(temp);
					if (int_temp > 0) {
						mMainActivity.tempBar.setProgress(int_temp);
						break;
					}
					break;
				default:
					break;

			}
			super.handleMessage(msg);
		}
	};

    /**
     * Posts UPDATE_CPU every 500 ms while isclose holds; arg1 stays 0, and HandlerEx only
     * refreshes memory for this code.
     */
    Thread m_UpdateUIDataThread = new Thread() {
		private long mSend = 0;
		private long mRecv = 0;
		private long mSendA = 0;
		private long mRecvA = 0;
		private long mSendB = 0;
		private long mRecvB = 0;
		private char mCh = 'B';
		
		// Diffs the device-wide TrafficStats byte totals against the previous call and scales both
		// to B, K or M together, chosen by whichever is larger. Example: 3,000,000 bytes sent
		// gives 2929 K, still over 1024, so 2 M. The first call's delta is the whole total,
		// because the A fields start at 0.
		void UpdateNetData(){

			mSendB = TrafficStats.getTotalTxBytes();
			mRecvB = TrafficStats.getTotalRxBytes();
			
			mSend = mSendB - mSendA;
			mRecv = mRecvB - mRecvA;
			mCh = 'B';
			if(mSend > 1024 || mRecv > 1024){ //数值转换为K
				mSend = mSend/1024;
				mRecv = mRecv/1024;
				mCh = 'K';
				
				if(mSend > 1024 || mRecv > 1024){ //数值转换为M
					mSend = mSend/1024;
					mRecv = mRecv/1024;
					mCh = 'M';
				}
			}

        	Message msg = new Message();
        	msg.what = UPDATE_NET;
        	msg.arg1 = (int)mSend;
			msg.arg2 = (int)mRecv;
			Bundle bundle = new Bundle();
			bundle.putChar("Char", mCh);
			msg.setData(bundle);
	        m_handler.sendMessage(msg);

	        // The current totals become the baseline for the next delta.
	        mSendA = mSendB;
	        mRecvA = mRecvB;
	        
		}

        @Override
        public void run() {

            int nCpuRate = 0;
            while (isclose) {
                Message msg = new Message();
                msg.what = UPDATE_CPU;
                msg.arg1 = nCpuRate;
                m_handler.sendMessage(msg);
                try{
                    Thread.sleep(500);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }

            }

        }
    };
    /**
     * Field initialisers run during construction, before init, so this is already set when
     * m_UpdateUIDataThread starts.
     */
    Handler m_handler =new HandlerEx(this);
    private ISSQABoxServiceInterface iBoxService = null;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so onStopTest and handler skip status reports until the service connects
            // again.
            iBoxService = null;
        }

        @Override
        public void onServiceConnected(
                ComponentName name, IBinder service) {
            Log.d("testlog", "onserviceconnected");
            iBoxService = ISSQABoxServiceInterface.Stub.asInterface(service);
            try {
                if (iBoxService != null) {
                    User_message.setEmail(iBoxService.getServiceAuthEmail());
                    User_message.setToken(iBoxService.getServiceAuthToken());
                    User_message.setUid(iBoxService.getServiceAuthUserID());
                    // Without a logged-in email, the screen hands over to LoginMainActivity and
                    // finishes.
                    if (User_message.getEmail() == null || User_message.getEmail().length() <= 0) {
                        Intent intent = new Intent(MainActivity.this, LoginMainActivity.class);
                        startActivity(intent);
                        finish();

                    }
                    Log.d("MyService", iBoxService.getServicePluginIDList().toString());
                    BoxPlugin plugin = new BoxPlugin();
                    // ID
                    plugin.setPluginID("4");
                    // 中文名字
                    plugin.setPluginName("性能测试");
                    // 版本号
                    plugin.setPluginVersion("2.0.5");
                    //状态1，一般用于标记插件状态，暂时只使用NORMAL和ACTIVE两个值，用于判断是否在录制状态
                    if(PublicData.m_bRunTest){
                        plugin.setStatue1("ACTIVE");
                    }

                    String pluginJson = plugin.toJsonString();
                    iBoxService.reportPluginStatus(pluginJson, false);
                    Log.d("MyService", iBoxService.getServicePluginIDList().toString());
                }
            } catch (Exception e) {
                // Any failure, remote or otherwise, is only logged, and the plugin status is then
                // not reported.
                Log.e("MyService", e.toString());
            }
        }
    };
    /**
     * Binds by action. BoxServiceUtil turns the intent into an explicit one, because bindService
     * rejects implicit service intents on current Android releases.
     */
    private void bindBoxService()
    {
        Log.d("testlog", "bindBoxService");
        Intent intent =new Intent();
        intent.setAction("cn.albenia.assistant.host.pluginbox.BoxServer.remoteBoxService");
        Intent eintent = new Intent(BoxServiceUtil.getExplicitIntent(this, intent));
        bindService(eintent, connection, Context.BIND_AUTO_CREATE);
    }
    private void login_prompt(){
        Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Pops any current mask first so only one fragment sits over helpMask; the back-stack entry
     * lets removeMask take it off.
     */
    public void showTutorial(){
        final FragmentManager manager = getFragmentManager();
        manager.popBackStack();
        final FragmentTransaction transaction = manager.beginTransaction();
        TutorialFragment tutorialFragment = new TutorialFragment();
        transaction.replace(R.id.helpMask,tutorialFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Checks this app's own process, not the tested app. The first process named after this
     * package decides, and IMPORTANCE_BACKGROUND means true; if no such process is listed, the
     * result is false.
     */
    public boolean isBackground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.i("isBackground", String.format("Background App:%s" , appProcess.processName));
                    return true;
                }else{
                    Log.i("isBackground", String.format("Foreground App:%s" , appProcess.processName));
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Runs on the UI thread; ALIVE_MSG replaces any mask with HelpFragment.
     */
    private Handler isAliverHander = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case ALIVE_MSG:
                    // Skips the fragment transaction once the activity is destroyed, since the
                    // probe thread may answer after that.
                    if(!isDestroyed()){
                        final FragmentManager manager = getFragmentManager();
                        manager.popBackStack();
                        FragmentTransaction transaction = manager.beginTransaction();
                        HelpFragment helpFragment = new HelpFragment();
                        transaction.replace(R.id.helpMask, helpFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                    break;
                default:

            }
        }
    };
    private final int ALIVE_MSG = 1111111;
    private final int UN_ALIVE_MSG = 1111112;
    /**
     * Posts ALIVE_MSG when connecting to local port 3769 fails, which brings up the help mask; a
     * successful connection posts nothing.
     */
    Runnable isKsgAlive = new Runnable() {
        @Override
        public void run() {
            try{
                Socket socket = new Socket("127.0.0.1", 3769);
                socket.close();
            } catch(UnknownHostException e){
                //The ip is not known
                e.printStackTrace();
                Message msg = new Message();
                msg.what = ALIVE_MSG;
                isAliverHander.sendMessage(msg);
            } catch(IOException e){
                e.printStackTrace();
                Message msg = new Message();
                msg.what = ALIVE_MSG;
                isAliverHander.sendMessage(msg);
            }
        }
    };

    @Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session that onPause closes.
		MobclickAgent.onResume(this);
        // From Android N on, each resume probes the local port again on a new thread.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
            Thread thread = new Thread(isKsgAlive);
            thread.start();
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
