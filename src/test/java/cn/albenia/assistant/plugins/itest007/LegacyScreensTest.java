package cn.albenia.assistant.plugins.itest007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.concurrent.Callable;

import cn.albenia.assistant.AppHost;
import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze.DataCollService;
import cn.albenia.assistant.plugins.itest007.com.xsj.utils.Programe;
import cn.albenia.assistant.plugins.itest007.perf.AppConfigure;
import cn.albenia.assistant.plugins.itest007.perf.DataService;
import cn.albenia.assistant.plugins.itest007.perf.DisplayReport;
import cn.albenia.assistant.plugins.itest007.perf.FrmUploadActivity;
import cn.albenia.assistant.plugins.itest007.perf.FxService;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;
import cn.albenia.assistant.plugins.itest007.perf.SMainActivity;
import cn.albenia.assistant.plugins.itest007.perf.SelectAppFrame;
import cn.albenia.assistant.plugins.itest007.perf.SelectFolderActivity;
import cn.albenia.assistant.plugins.itest007.perf.iTest007App;

/** The older performance screens, started on their own. */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.startStandIns(new File("stubs/update"));
        AppHost.registerServices();
        ItestDevice.reset();
        app = RuntimeEnvironment.getApplication();
        ItestDevice.setMemory(4096L << 20, 1024L << 20);
    }

    @After
    public void tearDown() {
        AppHost.stopStandIns();
    }

    private View windowView(int id) {
        for (View v : ItestDevice.windowViews()) {
            if (v.findViewById(id) != null) {
                return v.findViewById(id);
            }
        }
        return null;
    }

    @Test
    public void theOldMainScreenShowsLiveChartsAndSavesItsMenu() throws Exception {
        final SMainActivity main = Robolectric.buildActivity(SMainActivity.class).setup().get();
        final PieChart cpu = (PieChart) main.findViewById(R.id.pieChartCPU);
        ItestDevice.waitFor(() -> cpu.getData() != null); // the phone's top, every second
        PieChart mem = (PieChart) main.findViewById(R.id.pieChartMEM);
        assertEquals(3072L << 20, mem.getData().getDataSet().getYVals().get(0).getVal(), 1e6);
        assertEquals("Rx(B)", ((BarChart) main.findViewById(R.id.barChartNet)).getData().getXVals().get(1));
        assertEquals(PublicData.m_bRoot, main.findViewById(R.id.imageViewRoot).getVisibility() == View.VISIBLE);
        assertEquals(!PublicData.m_bRoot, main.findViewById(R.id.imageViewNotroot).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.imgBtnSettings).performClick();
        ((Spinner) main.findViewById(R.id.spinnerSampleRate)).setSelection(4);
        EditText hours = (EditText) main.findViewById(R.id.editTextTestTime);
        hours.setText("3");
        hours.getOnFocusChangeListener().onFocusChange(hours, false);
        ((RadioButton) main.findViewById(R.id.radioButton2)).setChecked(true);
        ((CheckBox) main.findViewById(R.id.checkBoxFloatBtn)).setChecked(false);
        ((CheckBox) main.findViewById(R.id.checkBoxDebug)).setChecked(true);
        assertFalse("no FPS on this phone", main.findViewById(R.id.checkBoxFPS).isEnabled());
        AppHost.idle(100);
        PublicData.LoadSettings(app); // what a restart reads
        assertEquals(5000, PublicData.m_nRate);
        assertEquals(3, PublicData.m_nTestTime);
        assertEquals(3, PublicData.m_nUploadType);
        assertFalse(PublicData.m_bShowFloatStopBtn);
        assertTrue(AppConfigure.isDebug);

        main.findViewById(R.id.textViewChangeFolder).performClick();
        assertEquals(SelectFolderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnResetSettings).performClick();
        AppHost.idle(100);
        PublicData.LoadSettings(app);
        assertEquals(1000, PublicData.m_nRate);
        assertEquals(1, PublicData.m_nUploadType);
        assertTrue(PublicData.m_bShowFloatStopBtn);
    }

    @Test
    public void aTestRunsFromTheAppPickerToTheUploadedReportAndItsCharts() throws Exception {
        ItestDevice.installApp("com.example.game", "Game");
        PublicData.m_ddxxInformation.add("boss");
        SMainActivity main = Robolectric.buildActivity(SMainActivity.class).setup().get();
        main.findViewById(R.id.btnSelectApp).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        SelectAppFrame apps = Robolectric.buildActivity(SelectAppFrame.class, pick).setup().get();
        ListView list = (ListView) apps.findViewById(R.id.listViewApps);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("Game", ((TextView) main.findViewById(R.id.textViewSelectedApp)).getText().toString());

        ItestDevice.launch("com.example.game"); // the phone starts the app as soon as it is asked
        final Button start = (Button) main.findViewById(R.id.btnStart);
        start.performClick();
        ItestDevice.waitFor(() -> start.getText().toString().equals("停止测试"));
        assertTrue(PublicData.m_appInfo.getPid() > 0);
        ItestDevice.runServices();
        assertNotNull("the float flag button", windowView(R.id.btnStopTest));
        final File[] report = new File[1];
        ItestDevice.waitFor(() -> (report[0] = ItestDevice.newestReport()) != null && report[0].length() > 0);
        final long size = report[0].length();
        ItestDevice.waitFor(() -> report[0].length() > size);

        start.performClick();
        Intent results = shadowOf(app).getNextStartedActivity();
        assertEquals(FrmUploadActivity.class.getName(), results.getComponent().getClassName());
        ItestDevice.runServices();
        assertEquals(null, windowView(R.id.btnStopTest));

        FrmUploadActivity upload = Robolectric.buildActivity(FrmUploadActivity.class, results).setup().get();
        final ListView files = (ListView) upload.findViewById(R.id.listViewLogFileList);
        assertEquals(1, files.getAdapter().getCount());
        View row = files.getAdapter().getView(0, null, files);
        assertEquals(report[0].getName(), ((CheckBox) row.findViewById(0 * 5 + 1)).getText().toString());
        row.findViewById(0 * 5 + 4).performClick(); // 修改备注
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(note).getView()).setText("first boss fight");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(50);
        assertEquals("first boss", ((TextView) files.getAdapter().getView(0, null, files).findViewById(0 * 5 + 3)).getText().toString());

        upload.findViewById(R.id.btnUploadLogFiles).performClick();
        final File uploaded = new File(report[0].getPath().replace(".log", "_1.log"));
        ItestDevice.waitFor(() -> uploaded.exists() && upload.findViewById(R.id.btnUploadLogFiles).isEnabled());
        assertTrue(AppHost.perfServer.samples.get(1).size() > 0);
        View uploadedRow = files.getAdapter().getView(0, null, files);
        assertEquals(uploaded.getName(), ((CheckBox) uploadedRow.findViewById(0 * 5 + 1)).getText().toString());

        uploadedRow.findViewById(0 * 5 + 2).performClick(); // 查看结果
        Intent charts = shadowOf(app).getNextStartedActivity();
        DisplayReport display = Robolectric.buildActivity(DisplayReport.class, charts).setup().get();
        LineChart cpuChart = (LineChart) display.findViewById(R.id.lineChartCPU);
        int cores = Math.min(Runtime.getRuntime().availableProcessors(), 8);
        assertEquals(cores + 1, cpuChart.getData().getDataSets().size());
        assertEquals(5, ((LineChart) display.findViewById(R.id.lineChartMEM)).getData().getDataSets().size());
        assertTrue(((LineChart) display.findViewById(R.id.lineChartBatteryPercent)).getData().getXVals().size() > 0);
        assertEquals("Game", ((TextView) display.findViewById(R.id.textViewAppName)).getText().toString());
        display.findViewById(R.id.textViewCpuHide).performClick();
        assertEquals(View.GONE, cpuChart.getVisibility());
        display.findViewById(R.id.textViewCpuHide).performClick();
        assertEquals(View.VISIBLE, cpuChart.getVisibility());
    }

    @Test
    public void theReportFilesCanBeSelectedDeletedAndLeftWithoutTheOldMainScreen() throws Exception {
        File a = ItestDevice.writeReport("1-20240101100000.log", "com.example.game", "2024-01-01 10:00:00");
        File b = ItestDevice.writeReport("1-20240102100000_4.log", "com.example.game", "2024-01-02 10:00:00");
        FrmUploadActivity upload = Robolectric.buildActivity(FrmUploadActivity.class).setup().get();
        ListView files = (ListView) upload.findViewById(R.id.listViewLogFileList);
        assertEquals(2, files.getAdapter().getCount());
        assertFalse("uploaded ones are not selected", ((CheckBox) files.getAdapter().getView(0, null, files).findViewById(1)).isChecked());
        ((CheckBox) upload.findViewById(R.id.checkBoxSelectAll)).setChecked(true);
        upload.findViewById(R.id.btnDel).performClick();
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertEquals(0, files.getAdapter().getCount());
        upload.findViewById(R.id.imageButtonReturnMainFrame).performClick();
        assertTrue(upload.isFinishing());
    }

    @Test
    public void theFolderPickerBrowsesAndSetsTheSampleFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        new File(sd, "perf/2024").mkdirs();
        new File(sd, "music").mkdirs();
        SelectFolderActivity picker = Robolectric.buildActivity(SelectFolderActivity.class).setup().get();
        ListView folders = (ListView) picker.findViewById(R.id.listViewFolder);
        assertEquals(2, folders.getAdapter().getCount());
        folders.getAdapter().getView(1, null, folders).findViewById(1).performClick(); // perf
        assertEquals(1, folders.getAdapter().getCount());
        LinearLayout path = (LinearLayout) picker.findViewById(R.id.layoutPaths);
        assertEquals("perf", ((Button) path.getChildAt(0)).getText().toString());
        picker.findViewById(R.id.btnOK).performClick();
        assertEquals(new File(sd, "perf").getPath(), PublicData.m_strSampleFilePath);
        assertTrue(picker.isFinishing());
    }

    private java.util.Set<Long> topProcesses() {
        return ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").contains("top -d 1"))
                .map(ProcessHandle::pid).collect(java.util.stream.Collectors.toSet());
    }

    @Test
    public void theOldMainScreenWaitsForTheAppOffItsWindowAndStopsItsTopWhenClosed() throws Exception {
        ItestDevice.installApp("com.example.game", "Game");
        Programe game = new Programe();
        game.setPackageName("com.example.game");
        game.setProcessName("Game");
        PublicData.m_appInfo = game;
        java.util.Set<Long> others = topProcesses();
        ActivityController<SMainActivity> controller = Robolectric.buildActivity(SMainActivity.class).setup();
        final PieChart cpu = (PieChart) controller.get().findViewById(R.id.pieChartCPU);
        ItestDevice.waitFor(() -> cpu.getData() != null);
        final java.util.Set<Long> mine = topProcesses();
        mine.removeAll(others);
        assertFalse(mine.isEmpty());

        final Button start = (Button) controller.get().findViewById(R.id.btnStart);
        long tapped = System.currentTimeMillis();
        start.performClick(); // the app is slow to start
        assertTrue("the window stays responsive", System.currentTimeMillis() - tapped < 5000);
        ItestDevice.launch("com.example.game");
        ItestDevice.waitFor(() -> start.getText().toString().equals("停止测试"));

        controller.pause().stop().destroy();
        ItestDevice.waitFor(() -> {
            java.util.Set<Long> running = topProcesses();
            running.retainAll(mine);
            return running.isEmpty();
        });
    }

    @Test
    public void aNoteEditedDuringAnUploadLetsTheUploadFinish() throws Exception {
        File a = ItestDevice.writeReport("1-20240101100000.log", "com.example.game", "2024-01-01 10:00:00");
        File b = ItestDevice.writeReport("1-20240102100000.log", "com.example.game", "2024-01-02 10:00:00");
        final FrmUploadActivity upload = Robolectric.buildActivity(FrmUploadActivity.class).setup().get();
        ListView files = (ListView) upload.findViewById(R.id.listViewLogFileList);
        synchronized (AppHost.perfServer) { // the server is slow to answer
            upload.findViewById(R.id.btnUploadLogFiles).performClick();
            Thread.sleep(1000);
            files.getAdapter().getView(1, null, files).findViewById(1 * 5 + 4).performClick(); // 修改备注
            AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) shadowOf(note).getView()).setText("boss");
            note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.idle(50); // the list is loaded again
        }
        ItestDevice.waitFor(() -> !a.exists() && !b.exists() && upload.findViewById(R.id.btnUploadLogFiles).isEnabled());
        assertEquals(2, AppHost.perfServer.baseinfo.size());
    }

    @Test
    public void aReportWithoutSamplesOrWithoutItsFileOpensWithoutCharts() throws Exception {
        File report = ItestDevice.writeReport("1-20240101100000.log", "com.example.game");
        Intent open = new Intent(app, DisplayReport.class).putExtra("LogFilename", report.getPath());
        DisplayReport display = Robolectric.buildActivity(DisplayReport.class, open).setup().get();
        assertEquals("Game", ((TextView) display.findViewById(R.id.textViewAppName)).getText().toString());
        report.delete();
        Robolectric.buildActivity(DisplayReport.class, open).setup();
    }

    @Test
    public void theFloatServiceFlagsTheNextSampleAndKeepsNewFlags() throws Exception {
        PublicData.m_ddxxInformation.add("boss");
        Robolectric.buildService(FxService.class).create().startCommand(0, 1);
        windowView(R.id.btnStopTest).performClick();
        LinearLayout flags = (LinearLayout) windowView(R.id.FlagLinerLayout);
        assertEquals("boss", ((Button) flags.getChildAt(0)).getText().toString());
        ((EditText) windowView(R.id.addEditText)).setText("loading");
        windowView(R.id.btnOK).performClick();
        iTest007App phoneApp = (iTest007App) app;
        assertEquals("loading", phoneApp.GetFlag());
        assertTrue(app.getSharedPreferences("Settings", 0).getStringSet("ddxxInformation", null).contains("loading"));
        assertEquals(null, windowView(R.id.FlagLinerLayout));

        windowView(R.id.btnStopTest).performClick();
        ((LinearLayout) windowView(R.id.FlagLinerLayout)).getChildAt(0).performClick();
        assertEquals("boss", phoneApp.GetFlag());
    }

    @Test
    public void draggingTheMenusReturnButtonMovesNeitherTheMenuNorTheFlagButton() throws Exception {
        Robolectric.buildService(FxService.class).create().startCommand(0, 1);
        iTest007App phoneApp = (iTest007App) app;
        int x = phoneApp.GetFloatBtnPosX();
        int y = phoneApp.GetFloatBtnPosY();
        windowView(R.id.btnStopTest).performClick();
        View back = windowView(R.id.btnReturn);
        back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        back.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 200, 300, 0));
        assertEquals(x, phoneApp.GetFloatBtnPosX());
        assertEquals(y, phoneApp.GetFloatBtnPosY());
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, back.getRootView().getLayoutParams().width);
    }

    @Test
    public void theDataServiceRunsWhenStarted() throws Exception {
        PublicData.m_appInfo = new Programe();
        Robolectric.buildService(DataService.class).create().startCommand(0, 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(PublicData.m_nRate * 2));
        boolean ran = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("lbg")) {
            ran |= item.msg.equals("DataService::task action");
        }
        assertTrue(ran);
    }
}
