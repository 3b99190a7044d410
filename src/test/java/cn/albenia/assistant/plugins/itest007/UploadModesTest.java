package cn.albenia.assistant.plugins.itest007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import cn.albenia.assistant.AppHost;
import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.MainActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.ReportDetailActivity;
import cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze.DataCollService;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;
import cn.albenia.assistant.stubs.PerfServer;

/** The upload modes in force during a test, and the app launches sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class UploadModesTest {
    private Application app;
    private PerfServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.startStandIns(new File("stubs/update"));
        AppHost.registerServices();
        ItestDevice.reset();
        app = RuntimeEnvironment.getApplication();
        server = AppHost.perfServer;
        ItestDevice.login();
        ItestDevice.installApp("com.example.game", "Game");
    }

    @After
    public void tearDown() {
        AppHost.stopStandIns();
    }

    private int samplesIn(File report) throws Exception {
        int count = 0;
        for (String line : Files.readAllLines(report.toPath())) {
            JSONObject data = new JSONObject(line).getJSONArray("uploaddata").getJSONObject(1);
            count += data.has("datalist") ? data.getJSONArray("datalist").length() : 0;
        }
        return count;
    }

    private int samplesOnServer() {
        return server.samples.isEmpty() ? 0 : server.samples.get(1).size();
    }

    //the saved upload mode; Game tapped on the main screen and detected as started
    private MainActivity startTest(int uploadType) throws Exception {
        app.getSharedPreferences("Settings", 0).edit().putInt("UploadType", uploadType)
                .putStringSet("PackageNames", Collections.singleton("com.example.game")).commit();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(300);
        GridView grid = (GridView) main.findViewById(R.id.test_procedure_list);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ItestDevice.launch("com.example.game");
        ItestDevice.waitFor(() -> {
            for (Intent intent : shadowOf(app).getAllStartedServices()) {
                if (new ComponentName(app, DataCollService.class).equals(intent.getComponent())) {
                    return true;
                }
            }
            return false;
        });
        ItestDevice.runServices();
        return main;
    }

    private Intent stopTest(MainActivity main) throws Exception {
        main.findViewById(R.id.finish_path).performClick();
        AppHost.idle(100);
        ItestDevice.runServices();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void duringTheTestEachSampleIsSentAsItIsWrittenAndLaunchesGoToUsehots() throws Exception {
        final MainActivity main = startTest(PublicData.UPLOAD_IN_TEST);
        ItestDevice.waitFor(() -> samplesOnServer() > 0);
        final File report = new File(PublicData.current_report_filepath);
        assertTrue(report.getName().endsWith("_1.log"));
        assertEquals("实时查看报告ID:1", ((TextView) main.findViewById(R.id.textViewReportID)).getText().toString());
        assertEquals("com.example.game", server.baseinfo.get(1).getString("PackageName"));

        stopTest(main);
        ItestDevice.waitFor(() -> samplesOnServer() == samplesIn(report) && !server.hots.isEmpty());
        JSONObject launch = server.hots.get(0).getJSONArray("data").getJSONObject(0);
        assertEquals("com.example.game", launch.getString("PackageName"));
        assertEquals("", app.getSharedPreferences("AppHotsData", 0).getString("AppHotData", ""));
    }

    @Test
    public void afterTheTestTheReportIsUploadedWhenItStops() throws Exception {
        MainActivity main = startTest(PublicData.UPLOAD_AFTER_TEST);
        final File report = new File(PublicData.current_report_filepath);
        ItestDevice.waitFor(() -> report.exists() && samplesIn(report) > 0);
        assertTrue("nothing is sent during the test", server.baseinfo.isEmpty());

        Intent detail = stopTest(main);
        assertTrue(detail.getBooleanExtra("LogFilePointUpload", false));
        final File uploaded = new File(report.getPath().replace(".log", "_1.log"));
        ItestDevice.waitFor(() -> uploaded.exists());
        assertEquals(samplesIn(uploaded), samplesOnServer());
        assertEquals(1, PublicData.m_reportTimer);
        org.robolectric.android.controller.ActivityController<ReportDetailActivity> shown =
                Robolectric.buildActivity(ReportDetailActivity.class, detail).setup();
        final TextView button = (TextView) shown.get().findViewById(R.id.upload_btn);
        ItestDevice.waitFor(() -> button.getText().toString().equals("已上传"));
        shown.pause().stop().restart().resume(); // left and come back to
        assertEquals("已上传", button.getText().toString());
    }

    @Test
    public void resumeUploadsAtEachFlagAndAtTheEnd() throws Exception {
        PublicData.m_ddxxInformation.add("boss");
        MainActivity main = startTest(PublicData.UPLOAD_POINT_UPLOAD);
        final File report = new File(PublicData.current_report_filepath);
        ItestDevice.waitFor(() -> report.exists() && samplesIn(report) > 0);
        for (View v : ItestDevice.windowViews()) {
            if (v.findViewById(R.id.btnStopTest) != null) {
                v.findViewById(R.id.btnStopTest).performClick();
            }
        }
        for (View v : ItestDevice.windowViews()) {
            if (v.findViewById(R.id.FlagLinerLayout) != null) {
                ((LinearLayout) v.findViewById(R.id.FlagLinerLayout)).getChildAt(0).performClick();
            }
        }
        ItestDevice.waitFor(() -> samplesOnServer() > 0);
        assertTrue("the test goes on", report.exists());

        AppHost.idle(1500); // the next sample takes the flag
        stopTest(main);
        final File uploaded = new File(report.getPath().replace(".log", "_1.log"));
        ItestDevice.waitFor(() -> uploaded.exists());
        assertEquals(samplesIn(uploaded), samplesOnServer());
        assertTrue(Files.readAllLines(uploaded.toPath()).toString().contains("\"Flag\":\"boss\""));
    }
}
