/*
 * Main screen of a performance-testing tool for a chosen app, with live CPU, memory and network
 * charts and a slide-out settings panel. A background thread reads the output of `top -d 1`. For
 * each CPU summary line it posts a CPU message and a network message to a main-thread Handler,
 * which redraws the charts. Starting a test launches the selected app and waits for it to appear
 * in `top` on a worker thread. Only then does it start the collection service and floating view.
 * Stopping reverses this, uploads, and opens the results screen. Test state and settings live in
 * static PublicData fields that every handler reads and saves, and onCreate must inflate the
 * layout before any view lookup.
 */
package cn.albenia.assistant.plugins.itest007.perf;

import android.content.Intent;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze.DataCollService;
import cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze.DataProcessingCenter;
import cn.albenia.assistant.plugins.itest007.com.xsj.http.AppHots;
import cn.albenia.assistant.plugins.itest007.com.xsj.phone.MEM;
import cn.albenia.assistant.plugins.itest007.com.xsj.utils.LogcatDump;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.xsj.crasheye.Crasheye;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMainActivity extends FragmentActivity {
    /**
     * Message code that makes the handler call onStopTest, so a stop requested from another thread
     * still touches views only on the UI thread; its value is kept apart from the UPDATE_* codes 1
     * to 4.
     */
    private static final int STOP_TEST_MSG = 5;
    /**
     * Set in onCreate to the instance being created, so after a recreation it refers to the newest
     * activity.
     */
    public static SMainActivity m_mainActivity;
    private SlidingMenu m_menu;
    /**
     * Launch intent of the selected package; it is null when the package has no launcher activity,
     * which onStartTest checks.
     */
    private Intent m_appIntent = null;
    /**
     * Created in onCreate; add() is called when a test starts successfully and Upload() when one
     * stops.
     */
    private AppHots m_AppHots = null;
    private ImageButton m_imgBtnSelectedApp = null;
    private TextView m_tvAppName = null;
    private TextView m_tvMsg = null;
    private TextView m_tvReportID = null;
    private Button m_btnSelectApp = null;
    private Button m_btnStartTest = null;
    private Button m_btnShowLogs = null;
    /**
     * Intent for FxService; it is non-null only between StartFloatView(true) and
     * StartFloatView(false) on this instance.
     */
    private Intent mFloatView = null;
    /**
     * Intent for DataCollService, set when a test starts; it is null after the activity is
     * recreated, which onStopTest handles.
     */
    private Intent m_monitorService = null;

    private PieChartCPU m_PieChartCPU = null;
    private PieChartMEM m_PieChartMEM = null;
    private BarChartNet m_BarChartNet = null;
    /**
     * Re-read on every CPU and MEM message, then split into used and free for the memory chart.
     */
    private MEM m_Mem = new MEM();
    /**
     * `what` codes shared by the update thread, UpdateReportID and HandlerEx.
     */
    private static final int UPDATE_CPU = 1;
    private static final int UPDATE_MEM = 2;
    private static final int UPDATE_NET = 3;
    private static final int UPDATE_REPORT_ID = 4;

    /**
     * Created and initialised by initSlidingMenu, so UpdateSettings must not run before onCreate
     * has finished.
     */
    private Settings m_settings;

    /**
     * Safe to call from any thread: the ID travels in arg1 and the handler shows it on the UI
     * thread.
     */
    public void UpdateReportID(int nID) {
        Message msg = new Message();
        msg.what = this.UPDATE_REPORT_ID;
        msg.arg1 = nID;
        m_handler.sendMessage(msg);
    }


    /**
     * Static nested handler that keeps an explicit activity reference and dispatches on msg.what;
     * every case touches views, so it must run on the main looper.
     */
    static class HandlerEx extends Handler {
        private SMainActivity mSMainActivity;

        public HandlerEx(SMainActivity act) {
            mSMainActivity = act;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_CPU:
                    // arg1 is the summed CPU percentage, so 37 gives slices 37 and 63; the chart's
                    // percent mode normalises the slices in any case.
                    mSMainActivity.m_PieChartCPU.setData(msg.arg1, 100 - msg.arg1);
                    // falls through: memory is refreshed together with every CPU update
                case UPDATE_MEM:
                    // Used memory is computed as total minus free, with the same MEM snapshot
                    // supplying both slices.
                    mSMainActivity.m_Mem.UpdateMemInfo(mSMainActivity);
                    mSMainActivity.m_PieChartMEM.setData(
                            mSMainActivity.m_Mem.getTotalMemory() - mSMainActivity.m_Mem.getFreeMemory(),
                            mSMainActivity.m_Mem.getFreeMemory());
                    break;
                case UPDATE_NET:
                    // arg1 holds sent and arg2 received, already scaled; the unit letter comes
                    // from the bundle key "Char" that UpdateNetData writes.
                    mSMainActivity.m_BarChartNet.setData(msg.arg1, msg.arg2, msg.getData().getChar("Char"));
                    break;
                case UPDATE_REPORT_ID:
                    String strInfo = "实时查看报告ID:" + msg.arg1;
                    mSMainActivity.m_tvReportID.setText(strInfo);
                    mSMainActivity.m_tvReportID.setVisibility(View.VISIBLE);
                    // The ID is both written into the visible label and shown as a toast.
                    Toast.makeText(mSMainActivity.getApplicationContext(), strInfo, Toast.LENGTH_SHORT).show();
                    break;
                case STOP_TEST_MSG:
                    mSMainActivity.onStopTest();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Built during field initialisation on the main thread, so it binds to the main looper before
     * onCreate starts the update thread.
     */
    Handler m_handler = new HandlerEx(this);

    /**
     * Started once in onCreate; it runs until the `top` stream ends or the activity is destroyed.
     */
    Thread m_UpdateUIDataThread = new Thread() {
        // The A fields hold the previous TrafficStats totals, the B fields the current ones, and
        // mSend and mRecv the difference between them.
        private long mSend = 0, mRecv = 0;
        private long mSendA = 0, mRecvA = 0, mSendB = 0, mRecvB = 0;
        private char mCh = 'B';

        // Computes the bytes moved since the last call. Because it runs once per matched `top`
        // line (about once a second), the values are roughly per second. On the first call the
        // baseline is 0, so the delta is the whole total since boot.
        void UpdateNetData() {
            mSendB = TrafficStats.getTotalTxBytes();
            mRecvB = TrafficStats.getTotalRxBytes();
            mSend = mSendB - mSendA;
            mRecv = mRecvB - mRecvA;
            mCh = 'B';
            // Both directions share one unit, chosen by the larger value. For example, 3,500,000
            // sent and 200 received gives 3417 and 0 in K, then 3 and 0 in M.
            if ((mSend > 1024) || (mRecv > 1024)) {
                mSend /= 1024;
                mRecv /= 1024;
                mCh = 'K';
                if ((mSend > 1024) || (mRecv > 1024)) {
                    mSend /= 1024;
                    mRecv /= 1024;
                    mCh = 'M';
                }
            }
            Message msg = new Message();
            msg.what = UPDATE_NET;
            // After at most two divisions by 1024 the values fit in an int for realistic
            // per-second traffic.
            msg.arg1 = (int) mSend;
            msg.arg2 = (int) mRecv;
            Bundle bundle = new Bundle();
            bundle.putChar("Char", mCh);
            msg.setData(bundle);
            m_handler.sendMessage(msg);
            // The baseline is updated only after the message is sent, so the next call measures
            // from this point.
            mSendA = mSendB;
            mRecvA = mRecvB;
        }

        @Override
        public void run() {
            BufferedReader reader = null;
            Process proc = null;
            try {
                Pattern pattern;
                String strLine = null;
                // Matches `top`'s summary line; the four groups add up to total CPU, e.g. "User
                // 12%, System 5%, IOW 0%, IRQ 1%" gives 18.
                pattern = Pattern.compile("User ([0-9]+)%, System ([0-9]+)%, IOW ([0-9]+)%, IRQ ([0-9]+)%");
                // `-d 1` makes `top` refresh every second without end, so only the loop condition
                // below or a stream end stops reading.
                proc = Runtime.getRuntime().exec("top -d 1");
                reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                // isDestroyed is checked only when a new line arrives, so the loop ends within
                // about one refresh after the activity is destroyed.
                while ((strLine = reader.readLine()) != null && !SMainActivity.this.isDestroyed()) { // 界面销毁后结束top
                    try {
                        Matcher m = pattern.matcher(strLine);
                        if (m.find()) {
                            int nCpuRate = 0;
                            // groupCount is 4 for this pattern, so exactly the four percentages
                            // are added.
                            for (int nIdx = 1; nIdx <= m.groupCount(); nIdx++) {
                                nCpuRate += Integer.parseInt(m.group(nIdx));
                            }
                            Message msg = new Message();
                            msg.what = UPDATE_CPU;
                            msg.arg1 = nCpuRate;
                            m_handler.sendMessage(msg);
                            UpdateNetData();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException ex) {
                }
                if (proc != null)
                    proc.destroy();
            }
        }
    };

    @Override
    protected void onRestart() {
        Log.i("lbg", "onRestart");
        super.onRestart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Crash reporting is set up before super.onCreate so that failures during the rest of
        // creation are reported too.
        Crasheye.init(this, "YOUR_CRASHEYE_APP_KEY");
        super.onCreate(savedInstanceState);
        m_AppHots = new AppHots(this);
        Log.i("lbg", "onCreate PID=" + android.os.Process.myPid());
        m_mainActivity = this;
        // Settings must be loaded before initSlidingMenu and InitUI, which copy PublicData values
        // into views.
        PublicData.LoadSettings(this);
        LogcatDump.SaveLog();
        // The layout must be set first: initSlidingMenu, InitUI and the chart helpers' field
        // initialisers all call findViewById.
        setContentView(R.layout.itest007_frm_main_page);
        // Settings.Init looks up the menu's views through the activity, so it runs after setMenu
        // inside initSlidingMenu.
        initSlidingMenu();
        InitUI();
        // getRootAhth may wait on an `su` process here before the update thread starts.
        InitRootState();
        // Started last, so that the chart helpers the handler uses already exist when the first
        // message arrives.
        m_UpdateUIDataThread.start();
    }

    @Override
    protected void onStart() {
        Log.i("lbg", "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i("lbg", "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Settings are saved here; the update thread ends by itself because its loop checks
        // isDestroyed.
        SaveSettings();
        LogcatDump.Stop();
        super.onDestroy();
    }

    /**
     * Returns true if an `su` file exists in either system path; it checks only existence, not
     * whether `su` runs.
     */
    public boolean isRoot() {
        boolean bRoot = false;
        try {
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
                bRoot = false;
            } else {
                bRoot = true;
            }
        } catch (Exception e) {

        }
        return bRoot;
    }

    /**
     * Returns true at once when isRoot finds an `su` file. Otherwise it runs "su", sends "exit"
     * and waits, reporting true only for exit code 0. A missing binary makes exec throw, which
     * gives false. It is synchronized on the activity, so concurrent callers run one at a time.
     */
    public synchronized boolean getRootAhth() {
        boolean rooted = true;
        try {
            if (!isRoot()) {
                Process process = Runtime.getRuntime().exec("su");
                DataOutputStream os = new DataOutputStream(process.getOutputStream());
                os.writeBytes("exit\n");
                os.flush();
                int exitValue = process.waitFor();
                process.destroy();
                os.close();

                if (exitValue != 0) {
                    rooted = false;
                }
            }
        } catch (Exception e) {
            rooted = false;
        }

        return rooted;
    }

    /**
     * Stores the result in PublicData.m_bRoot, which the settings panel's root checks read, and
     * shows exactly one of the two root icons.
     */
    private void InitRootState() {
        ImageView imgRoot = (ImageView) findViewById(R.id.imageViewRoot);
        ImageView imgNotroot = (ImageView) findViewById(R.id.imageViewNotroot);
        PublicData.m_bRoot = getRootAhth();
        if (PublicData.m_bRoot) {
            imgRoot.setVisibility(View.VISIBLE);
            imgNotroot.setVisibility(View.GONE);
        } else {
            imgRoot.setVisibility(View.GONE);
            imgNotroot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creating the chart helpers here runs their findViewById initialisers, so this needs the
     * layout from setContentView.
     */
    private void InitUI() {
        m_PieChartCPU = new PieChartCPU();
        m_PieChartMEM = new PieChartMEM();
        m_BarChartNet = new BarChartNet();
        m_btnSelectApp = (Button) findViewById(R.id.btnSelectApp);
        m_btnStartTest = (Button) findViewById(R.id.btnStart);
        m_btnShowLogs = (Button) findViewById(R.id.btnViewLogFiles);
        m_imgBtnSelectedApp = (ImageButton) findViewById(R.id.btnSelectedApp);
        m_tvAppName = (TextView) findViewById(R.id.textViewSelectedApp);
        m_tvMsg = (TextView) findViewById(R.id.textViewMsg);
        m_tvReportID = (TextView) findViewById(R.id.textViewReportID);

        m_tvReportID.setVisibility(View.INVISIBLE);

        // m_appInfo is null until an app has been chosen; the header then keeps its layout
        // defaults.
        if (null != PublicData.m_appInfo) {
            m_imgBtnSelectedApp.setImageDrawable(PublicData.m_appInfo.getIcon());
            m_tvAppName.setText(PublicData.m_appInfo.getProcessName());
            m_tvMsg.setText(PublicData.m_appInfo.getPackageName());
        }

        m_btnSelectApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent appListFrame = new Intent(SMainActivity.this, SelectAppFrame.class);
                startActivity(appListFrame);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        //设置测试按钮状态
        if (PublicData.m_bRunTest) {
            // The button is restored from the stored running flag, so a recreated activity still
            // shows "stop" during a test.
            m_btnStartTest.setText("停止测试");
            m_btnStartTest.setBackgroundResource(R.drawable.hw_stop_test);
        } else {
            m_btnStartTest.setText("开始测试");
            m_btnStartTest.setBackgroundResource(R.drawable.hw_start_test);
        }

        m_btnStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single button toggles between start and stop based on the shared
                // PublicData.m_bRunTest flag.
                if (PublicData.m_bRunTest) {
                    onStopTest();
                } else
                    onStartTest();
            }
        });
        // Html.fromHtml is used only to underline the label so it looks like a link.
        m_btnShowLogs.setText(Html.fromHtml("<u>查看测试结果</u>"));
        m_btnShowLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartLogUI();
            }
        });
    }

    /**
     * 扫描文件
     */
    private void AutoUpload() {
        // Acts only when the upload type is UPLOAD_AFTER_TEST. The folder scan and uploads run on
        // a new thread so the UI thread is not blocked.
        if (PublicData.m_nUploadType == PublicData.UPLOAD_AFTER_TEST) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File sampleFile = new File(PublicData.m_strSampleFilePath);
                    // listFiles returns null when the path is not a readable directory, in which
                    // case nothing is uploaded.
                    File[] fs = sampleFile.listFiles();
                    if (fs == null) {
                        return;
                    }
                    for (File f : fs) {
                        // The test is "contains .log", not "ends with", so a name such as
                        // "a.log.bak" also qualifies.
                        if (f.isFile() && f.getName().indexOf(".log") != -1) {
                            // Files for which FrmUploadActivity.getUID returns a positive value
                            // are skipped, as is the report file of the current test.
                            if (FrmUploadActivity.getUID(f.getName()) > 0 || f.getPath().equals(PublicData.current_report_filepath)) {
                                continue; // 已上传；本次测试的报告由采集服务结束时上传
                            }
                            DataProcessingCenter.uploadPerfDataFromFile(f.getPath(), false);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Opens FrmUploadActivity with the same slide-in animation used for app selection.
     */
    private void StartLogUI() {
        Intent selectLogFrame = new Intent(SMainActivity.this, FrmUploadActivity.class);
        startActivity(selectLogFrame);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Posts the stop to the handler so onStopTest runs on the UI thread. UploadHotsData runs
     * immediately on the calling thread, and onStopTest calls it again when the message is
     * handled.
     */
    public void StopTestByService() {
        Message msg = new Message();
        msg.what = this.STOP_TEST_MSG;
        m_handler.sendMessage(msg);
        UploadHotsData();
    }

    public void UploadHotsData() {
        // m_AppHots is set in onCreate, so the null check matters only for calls made before then.
        if (m_AppHots != null) {
            m_AppHots.Upload();
        }
    }

    /**
     * Prefixes each log line with the current time formatted by LogcatDump.
     */
    private void KLog(String msg) {
        //获取系统时间
        Log.i("lbg", LogcatDump.getCurTimeFmt("yyyy-MM-dd HH:mm:ss") + ":" + msg);
    }

    /**
     * Passing true starts FxService and remembers its intent. Passing false stops it only if this
     * instance started it, then clears the intent so a second stop does nothing.
     */
    private void StartFloatView(boolean bStart) {
        if (bStart) {
            mFloatView = new Intent(this, FxService.class);
            startService(mFloatView);
        } else {
            if (mFloatView != null) {
                stopService(mFloatView);
                mFloatView = null;
            }
        }
    }

    /**
     * Launches the selected app, then waits up to 20 seconds on a worker thread for its process to
     * show up in `top`. Only after that does it start collection on the UI thread. Without an app,
     * or without a launch intent, it only shows a toast.
     */
    private void onStartTest() {
        if (null == PublicData.m_appInfo) {
            Toast.makeText(getApplicationContext(), "请先“选择应用”。", Toast.LENGTH_SHORT).show();
        } else {
            m_appIntent = getPackageManager().getLaunchIntentForPackage(PublicData.m_appInfo.getPackageName());
            if (m_appIntent == null) { // 应用没有启动界面
                Toast.makeText(getApplicationContext(), "应用启动失败。", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(m_appIntent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            KLog("waitForAppStart ...");
            // The button stays disabled until the worker thread reports back, which prevents a
            // second start during the wait.
            m_btnStartTest.setEnabled(false); // 在后台线程等待应用启动，期间不能再点
            new Thread() {
                @Override
                public void run() {
                    final boolean bStarted = waitForAppStart(PublicData.m_appInfo.getPackageName());
                    // Services, views and the flag may be touched only on the UI thread, so the
                    // result is handed over with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_btnStartTest.setEnabled(true);
                            if (bStarted) {
                                m_monitorService = new Intent();
                                m_monitorService.setClass(SMainActivity.this, DataCollService.class);
                                startService(m_monitorService);
                                m_btnStartTest.setText("停止测试");
                                m_btnStartTest.setBackgroundResource(R.drawable.hw_stop_test);
                                // onStartTest is reached only when the flag is false, so this
                                // toggle sets it to true; it is saved immediately so a restart
                                // still knows a test is running.
                                PublicData.m_bRunTest = !PublicData.m_bRunTest;
                                PublicData.SaveSettings(SMainActivity.this);

                                m_AppHots.add();
                                StartFloatView(true);
                                KLog("应用程序启动成功");
                            } else {
                                Toast.makeText(getApplicationContext(), "应用启动失败。", Toast.LENGTH_SHORT).show();
                                KLog("应用程序启动失败了？？？？");
                            }
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Stops in a fixed order: upload hot data, open the results screen, reset the button, clear
     * and save the running flag, hide the report ID, stop collection and the floating view, then
     * start any after-test upload.
     */
    public void onStopTest() {
        Log.i("lbg", "onStopTestByFloatBtn-begin");
        UploadHotsData();
        StartLogUI();
        m_btnStartTest.setText("开始测试");
        m_btnStartTest.setBackgroundResource(R.drawable.hw_start_test);
        PublicData.m_bRunTest = false;
        PublicData.SaveSettings(this);

        m_tvReportID.setVisibility(View.INVISIBLE);
        // After recreation the intent field is null; an intent naming the service class is enough
        // for stopService.
        if (m_monitorService == null) { // 界面重建后
            m_monitorService = new Intent(this, DataCollService.class);
        }
        stopService(m_monitorService);
        StartFloatView(false);
        AutoUpload();
        Log.i("lbg", "onStopTestByFloatBtn-end");
    }

    /**
     * Returns null unless packageName occurs at an index above 0. Otherwise it trims the line,
     * collapses runs of spaces, and splits on single spaces, so each `top` column becomes one
     * token.
     */
    private String[] mySplit(String inString, String packageName) {
        String[] ss = null;
        String s = "";
        int nStart = inString.indexOf(packageName, 0);
        if (nStart > 0) {
            s = inString.trim();
            // One replaceAll pass only halves runs of spaces, so it loops: four spaces become two,
            // then one.
            while (s.indexOf("  ", 0) >= 0) {
                s = s.replaceAll("  ", " ");
            }
            ss = s.split(" ");
        }
        return ss;
    }

    /**
     * Skips `top` output until the process-table header appears, then looks for a row whose last
     * token equals the package name, ignoring case. The first token of that row is stored as the
     * app's PID. It returns false on IOException, when the stream ends, or after 20 seconds. The
     * time limit is checked only when a line arrives.
     */
    private boolean waitForAppStart(String packageName) {
        BufferedReader reader = null;
        Process proc = null;
        boolean bFound = false;
        long startTime = System.currentTimeMillis();
        try {
            String strLine = null;
            proc = Runtime.getRuntime().exec("top -d 1");
            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String[] strArray = null;
            while ((strLine = reader.readLine()) != null && System.currentTimeMillis() < startTime + 20 * 1000) {
                Log.i("top", strLine);
                if (!bFound) {
                    // The header lists ten columns, so a matching row splits into ten tokens, or
                    // nine when one column is blank. Once the header is found, bFound stays true
                    // and later headers simply fail the row test.
                    if (strLine.startsWith("  PID PR CPU% S  #THR     VSS     RSS PCY UID      Name")) {
                        bFound = true;
                    }
                    continue;
                }
                strArray = mySplit(strLine, packageName);
                if (strArray != null && (strArray.length == 9 || strArray.length == 10)
                        && strArray[strArray.length - 1].equalsIgnoreCase(packageName)) {
                    PublicData.m_appInfo.setPid(Integer.parseInt(strArray[0]));
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
            }
            if (proc != null) {
                proc.destroy();
            }
        }
        return false;
    }

    /**
     * Requires PublicData.m_appInfo to be non-null, since it reads the icon and names without a
     * check; it saves settings before refreshing the header.
     */
    public void UpdateAppInfo() {
        SaveSettings();
        m_imgBtnSelectedApp.setImageDrawable(PublicData.m_appInfo.getIcon());
        m_tvAppName.setText(PublicData.m_appInfo.getProcessName());
        m_tvMsg.setText(PublicData.m_appInfo.getPackageName());
    }

    /**
     * Delegates to Settings.Update, which re-reads PublicData into the panel and saves it.
     */
    public void UpdateSettings() {
        m_settings.Update();
    }

    private void SaveSettings() {
        PublicData.SaveSettings(this);
    }

    /**
     * 初始化侧边栏
     */
    private void initSlidingMenu() {
        // Attaches a full-screen-swipe sliding menu that holds the settings layout. The Settings
        // helper is created only after setMenu, so its view lookups find the menu's widgets.
        m_menu = new SlidingMenu(this);
        m_menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        m_menu.setShadowWidthRes(R.dimen.itest007_shadow_width);
        m_menu.setShadowDrawable(R.drawable.itest007_shadow);
        m_menu.setBehindOffsetRes(R.dimen.itest007_slidingmenu_offset);
        // A fade degree of 0.35 dims the content partly while the menu slides over it.
        m_menu.setFadeDegree(0.35f);
        m_menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        m_menu.setMenu(R.layout.itest007_frm_settings);
        m_settings = new Settings();
        m_settings.Init();
        ImageButton btn = (ImageButton) findViewById(R.id.imgBtnSettings);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_menu.showMenu();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open settings menu and leaves the activity only when the menu is
        // already hidden.
        if (m_menu.isMenuShowing()) {
            m_menu.showContent();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MobclickAgent onResume and onPause calls are paired so the analytics library can
        // track each visible session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Wraps the CPU pie chart; its field initialiser calls findViewById, so an instance can be
     * created only after setContentView.
     */
    private class PieChartCPU {
        private PieChart mChart = (PieChart) SMainActivity.this.findViewById(R.id.pieChartCPU);

        public PieChartCPU() {
            // Percent mode shows each slice as a share of the total, so the two values do not need
            // to add up to 100.
            mChart.setUsePercentValues(true);
            mChart.setDescription("");

            mChart.setDragDecelerationFrictionCoef(0.95f);
            mChart.setDrawHoleEnabled(true);
            mChart.setHoleColorTransparent(true);
            mChart.setTransparentCircleColor(Color.WHITE);
            mChart.setTransparentCircleAlpha(110);
            mChart.setHoleRadius(58f);
            mChart.setTransparentCircleRadius(61f);
            mChart.setDrawCenterText(true);
            mChart.setRotationAngle(0);
            mChart.setRotationEnabled(true);
            mChart.setCenterText("CPU");
            Legend l = mChart.getLegend();
            l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
            l.setXEntrySpace(7f);
            l.setYEntrySpace(0f);
            l.setYOffset(300f);// 设置图例的Y偏移值
        }

        /**
         * Rebuilds the whole data set on every call with used at index 0 (blue) and free at index
         * 1 (white). The x labels are empty strings, one per entry. highlightValues(null) clears
         * any touched slice before the redraw.
         */
        private void setData(float fUse, float fFree) {
            ArrayList<Entry> yVals1 = new ArrayList<Entry>();
            yVals1.add(new Entry(fUse, 0));
            yVals1.add(new Entry(fFree, 1));
            ArrayList<String> xVals = new ArrayList<String>();
            xVals.add(0, "");
            xVals.add(1, "");
            PieDataSet dataSet = new PieDataSet(yVals1, "");
            dataSet.setVisible(true);
            dataSet.setDrawValues(true);
            dataSet.setValueTextSize(8);
            ArrayList<Integer> colors = new ArrayList<Integer>();
            colors.add(0, Color.BLUE);
            colors.add(1, Color.rgb(255, 255, 255));
            dataSet.setColors(colors);
            PieData data = new PieData(xVals, dataSet);
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(8f);
            data.setValueTextColor(Color.WHITE);
            mChart.setData(data);
            mChart.setDrawCenterText(true);
            mChart.setDrawSliceText(true);
            mChart.highlightValues(null);
            mChart.invalidate();
        }
    }

    /**
     * Same construction as the CPU chart, but with a MEM centre label and green used slice; it
     * receives memory amounts, which percent mode turns into shares.
     */
    private class PieChartMEM {
        private PieChart mChart = (PieChart) SMainActivity.this.findViewById(R.id.pieChartMEM);

        public PieChartMEM() {
            mChart.setUsePercentValues(true);
            mChart.setDescription("");
            mChart.setDragDecelerationFrictionCoef(0.95f);
            mChart.setDrawHoleEnabled(true);
            mChart.setHoleColorTransparent(true);
            mChart.setTransparentCircleColor(Color.WHITE);
            mChart.setTransparentCircleAlpha(110);
            mChart.setHoleRadius(58f);
            mChart.setTransparentCircleRadius(61f);
            mChart.setDrawCenterText(true);
            mChart.setRotationAngle(0);
            mChart.setRotationEnabled(true);
            mChart.setCenterText("MEM");
            Legend l = mChart.getLegend();
            l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
            l.setXEntrySpace(7f);
            l.setYEntrySpace(0f);
            l.setYOffset(300f);// 设置图例的Y偏移值

        }

        private void setData(float fUse, float fFree) {
            ArrayList<Entry> yVals1 = new ArrayList<Entry>();
            yVals1.add(new Entry(fUse, 0));
            yVals1.add(new Entry(fFree, 1));
            ArrayList<String> xVals = new ArrayList<String>();
            xVals.add(0, "");
            xVals.add(1, "");
            PieDataSet dataSet = new PieDataSet(yVals1, "");
            dataSet.setVisible(true);
            dataSet.setDrawValues(true);
            dataSet.setValueTextSize(8);
            ArrayList<Integer> colors = new ArrayList<Integer>();
            colors.add(0, Color.GREEN);
            colors.add(1, Color.rgb(255, 255, 255));
            dataSet.setColors(colors);
            PieData data = new PieData(xVals, dataSet);
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(8f);
            data.setValueTextColor(Color.WHITE);
            mChart.setData(data);
            mChart.setDrawCenterText(true);
            mChart.setDrawSliceText(true);
            mChart.highlightValues(null);
            mChart.invalidate();
        }
    }

    /**
     * Wraps the network bar chart with its legend hidden, so the unit is shown only in the Rx
     * label.
     */
    private class BarChartNet {
        protected BarChart mChart = (BarChart) SMainActivity.this.findViewById(R.id.barChartNet);

        public BarChartNet() {
            mChart.setDescription("");
            mChart.setPinchZoom(false);
            mChart.setDrawBarShadow(false);
            mChart.setDrawGridBackground(false);
            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Skipping zero labels keeps both the Tx and Rx labels on the x axis.
            xAxis.setLabelsToSkip(0);
            xAxis.setDrawGridLines(false);
            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setDrawGridLines(false);

            Legend l = mChart.getLegend();
            l.setEnabled(false);
        }

        /**
         * Draws two bars, sent at index 0 and received at index 1. The unit letter is appended to
         * the Rx label only, e.g. 'K' gives "Rx(K)".
         */
        private void setData(int nSend, int nRecv, char mCh) {
            ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
            ArrayList<String> xVals = new ArrayList<String>();
            yVals.add(new BarEntry(nSend, 0));
            xVals.add("Tx");
            yVals.add(new BarEntry(nRecv, 1));
            xVals.add("Rx" + "(" + mCh + ")");

            BarDataSet set = new BarDataSet(yVals, "Data Set");
            set.setColors(ColorTemplate.VORDIPLOM_COLORS);
            set.setDrawValues(false);
            set.setLabel("Net");
            BarData data = new BarData(xVals, set);
            mChart.setData(data);
            mChart.invalidate();

            // Every update replays a 1024 ms rise; with updates about once a second, the animation
            // fills most of each interval.
            mChart.animateY(1024);
        }
    }

    /**
     * Binds the sliding panel's widgets to PublicData fields; each listener writes its field and
     * saves at once, so there is no separate apply step.
     */
    private class Settings {
        private TextView m_tvUserDefPath = null;
        private Button m_btnReset = null;
        private TextView m_tvChangeFolder = null;
        private RadioGroup m_rdgUpload = null;
        private CheckBox m_checkBoxFloatBtn = null;
        private CheckBox m_checkBoxGetHeapInfo = null;
        private CheckBox m_checkBoxFPS = null;
        private Spinner m_spinnerSampleRate = null;
        private EditText m_edTestTimeLen = null;
        private CheckBox m_btnDebug = null;

        public Settings() {
        }

        /**
         * True only when root was detected, the SDK is below Lollipop, and the primary ABI is
         * exactly "armeabi-v7a"; it gates both the heap and the FPS checkboxes.
         */
        public boolean canGetFPS() {
            if ((!PublicData.m_bRoot) ||
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ||
                    (!Build.CPU_ABI.equals("armeabi-v7a"))
                    ) {
                return false;
            }
            return true;
        }

        /**
         * Pushes the current PublicData values back into the widgets after a reset and saves them.
         * Checking radioButton3 fires the group listener, which stores UPLOAD_BY_HAND.
         */
        public void Update() {
            m_tvUserDefPath.setText(PublicData.m_strSampleFilePath);
            RadioButton rdBtn = (RadioButton) SMainActivity.this.findViewById(R.id.radioButton3);
            rdBtn.setChecked(true);
            m_checkBoxGetHeapInfo.setChecked(PublicData.m_bGetHeapInfo);
            m_checkBoxFloatBtn.setChecked(PublicData.m_bShowFloatStopBtn);
            // The stored rate is in milliseconds and spinner item i stands for i+1 seconds. A rate
            // of 3000 with ten items gives min(3, 10) - 1 = 2. The formula assumes a rate of at
            // least 1000.
            m_spinnerSampleRate.setSelection(Math.min(PublicData.m_nRate / 1000, m_spinnerSampleRate.getCount()) - 1);
            m_edTestTimeLen.setText("" + PublicData.m_nTestTime);
            SaveSettings();
        }

        public void Init() {
            m_tvUserDefPath = (TextView) SMainActivity.this.findViewById(R.id.textViewUserDefPath);
            m_btnReset = (Button) SMainActivity.this.findViewById(R.id.btnResetSettings);
            m_tvChangeFolder = (TextView) SMainActivity.this.findViewById(R.id.textViewChangeFolder);
            m_rdgUpload = (RadioGroup) SMainActivity.this.findViewById(R.id.UploadType);
            m_checkBoxFloatBtn = (CheckBox) SMainActivity.this.findViewById(R.id.checkBoxFloatBtn);
            m_checkBoxGetHeapInfo = (CheckBox) SMainActivity.this.findViewById(R.id.checkBoxGetHeapInfo);
            m_checkBoxFPS = (CheckBox) SMainActivity.this.findViewById(R.id.checkBoxFPS);
            m_btnDebug = (CheckBox) SMainActivity.this.findViewById(R.id.checkBoxDebug);
            m_spinnerSampleRate = (Spinner) SMainActivity.this.findViewById(R.id.spinnerSampleRate);
            m_edTestTimeLen = (EditText) SMainActivity.this.findViewById(R.id.editTextTestTime);
            m_edTestTimeLen.setText("" + PublicData.m_nTestTime);
            // The test length is committed only when the field loses focus. Text that is not a
            // number keeps the old value, but the keyboard is still hidden and settings are saved.
            m_edTestTimeLen.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocus) {
                    if (!isFocus) {
                        try {
                            PublicData.m_nTestTime = Integer.parseInt(m_edTestTimeLen.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        InputMethodManager imm = (InputMethodManager) SMainActivity.this.getSystemService(INPUT_METHOD_SERVICE);

                        if (imm.isActive()) {
                            // toggleSoftInput with HIDE_NOT_ALWAYS is used to close the keyboard
                            // that was opened for this field.
                            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);//关闭输入法
                            Log.i("lbg", "close input manager.");
                        }
                        PublicData.SaveSettings(SMainActivity.this);
                    }
                }
            });

            //设置采样率
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(SMainActivity.this, R.array.itest007_planets_arry, R.layout.itest007_my_simple_spinner_dropdown_item);
            adapter.setDropDownViewResource(R.layout.itest007_my_simple_spinner_dropdown_item);
            m_spinnerSampleRate.setAdapter(adapter);
            m_spinnerSampleRate.setSelection(Math.min(PublicData.m_nRate / 1000, adapter.getCount()) - 1); // 设置页可设到1小时
            m_spinnerSampleRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Inverse of the index formula used in Update: item 4 stores 5000 ms.
                    PublicData.m_nRate = (i + 1) * 1000;
                    PublicData.SaveSettings(SMainActivity.this);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // The debug checkbox reads and writes the static AppConfigure.isDebug flag and saves
            // settings on each change.
            m_btnDebug.setChecked(AppConfigure.isDebug);
            m_btnDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    AppConfigure.isDebug = checked;
                    PublicData.SaveSettings(SMainActivity.this);
                }
            });

            // When FPS capture is not possible, both checkboxes are unchecked and disabled without
            // listeners, so their PublicData flags are left unchanged.
            if (canGetFPS()) {
                m_checkBoxGetHeapInfo.setChecked(PublicData.m_bGetHeapInfo);
                m_checkBoxGetHeapInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PublicData.m_bGetHeapInfo = isChecked;
                        PublicData.SaveSettings(SMainActivity.this);
                        if (isChecked && (!PublicData.m_bRoot)) {
                            Toast.makeText(getApplicationContext(), "没有root权限，不能获取heap信息！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                m_checkBoxFPS.setChecked(PublicData.m_bGetFpsInfo);
                m_checkBoxFPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PublicData.m_bGetFpsInfo = isChecked;
                        PublicData.SaveSettings(SMainActivity.this);
                        if (isChecked && (!PublicData.m_bRoot)) {
                            Toast.makeText(getApplicationContext(), "没有root权限，不能获取FPS信息！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                m_checkBoxFPS.setChecked(false);
                m_checkBoxFPS.setEnabled(false);
                m_checkBoxGetHeapInfo.setChecked(false);
                m_checkBoxGetHeapInfo.setEnabled(false);
            }
            // Controls whether the floating stop button is wanted; StartFloatView itself does not
            // read this flag.
            m_checkBoxFloatBtn.setChecked(PublicData.m_bShowFloatStopBtn);
            m_checkBoxFloatBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PublicData.m_bShowFloatStopBtn = isChecked;
                    PublicData.SaveSettings(SMainActivity.this);
                }
            });

            m_tvUserDefPath.setText(PublicData.m_strSampleFilePath);
            m_tvChangeFolder.setText(Html.fromHtml("<u>更改</u>"));
            m_tvChangeFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent selectFolder = new Intent(SMainActivity.this, SelectFolderActivity.class);
                    startActivity(selectFolder);
                }
            });
            // Restores the defaults: manual upload, the app's internal files directory, a 1000 ms
            // rate (spinner item 0), heap off, floating button on and a test length of 2. Update
            // then shows and saves them.
            m_btnReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PublicData.m_nUploadType = PublicData.UPLOAD_BY_HAND;
                    PublicData.m_strSampleFilePath = SMainActivity.this.getFilesDir().getAbsolutePath();
                    PublicData.m_nRate = 1000;
                    PublicData.m_bGetHeapInfo = false;
                    PublicData.m_bShowFloatStopBtn = true;
                    PublicData.m_nTestTime = 2;
                    Update();
                }
            });
            RadioButton rdBtn = null;
            // Maps the stored upload type to its radio button; an unknown value falls back to
            // manual upload.
            switch (PublicData.m_nUploadType) {
                case PublicData.UPLOAD_BY_HAND:
                    rdBtn = (RadioButton) SMainActivity.this.findViewById(R.id.radioButton3);
                    break;
                case PublicData.UPLOAD_IN_TEST:
                    rdBtn = (RadioButton) SMainActivity.this.findViewById(R.id.radioButton2);
                    break;
                case PublicData.UPLOAD_AFTER_TEST:
                    rdBtn = (RadioButton) SMainActivity.this.findViewById(R.id.radioButtonFlagItem);
                    break;
                default:
                    rdBtn = (RadioButton) SMainActivity.this.findViewById(R.id.radioButton3);
                    break;
            }
            // The button is checked before the group listener is attached, so restoring the saved
            // choice does not write it back.
            rdBtn.setChecked(true);
            m_rdgUpload.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.radioButton3:
                            PublicData.m_nUploadType = PublicData.UPLOAD_BY_HAND;
                            break;
                        case R.id.radioButton2:
                            PublicData.m_nUploadType = PublicData.UPLOAD_IN_TEST;
                            break;
                        case R.id.radioButtonFlagItem:
                            PublicData.m_nUploadType = PublicData.UPLOAD_AFTER_TEST;
                            break;
                        default:
                            // An unknown id returns before saving, so only the three known choices
                            // are persisted.
                            return;
                    }
                    PublicData.SaveSettings(SMainActivity.this);
                }
            });
        }
    }
}
