package cn.albenia.assistant.plugins.itest007;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.albenia.assistant.AppHost;
import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.LoginActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.MainActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.ManagementInformation;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.ProjectSettingActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.ReportActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.ReportDetailActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.SettingActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.Project;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.User_message;
import cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze.DataProcessingCenter;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.startStandIns(new File("stubs/update"));
        AppHost.registerServices();
        ItestDevice.reset();
        app = RuntimeEnvironment.getApplication();
        ItestDevice.login();
    }

    @After
    public void tearDown() {
        AppHost.stopStandIns();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            AppHost.idle(50);
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void settingsAreSavedAndInForceAfterARestart() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.cjbp).performClick();
        ((WheelView<String>) setting.findViewById(R.id.wheelview_minute)).setSelection(1);
        ((WheelView<String>) setting.findViewById(R.id.wheelview_second)).setSelection(5);
        setting.frequencySave(null);
        setting.findViewById(R.id.scfs).performClick();
        ((WheelView<String>) setting.findViewById(R.id.wheelview_uplode_model)).setSelection(2);
        setting.uploadSave(null);
        setting.findViewById(R.id.wlfs).performClick();
        ((WheelView<String>) setting.findViewById(R.id.wheelview_service)).setSelection(0);
        setting.serviceSave(null);
        setting.findViewById(R.id.tpzl).performClick();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.http_float).getVisibility());
        ((WheelView<String>) setting.findViewById(R.id.wheelview_http)).setSelection(49);
        setting.httpSave(null);
        ((CheckBox) setting.findViewById(R.id.display_management_information)).setChecked(false);
        assertEquals("每1分5秒", text(setting.getWindow().getDecorView(), R.id.frequency_text));
        assertEquals("实时上传", text(setting.getWindow().getDecorView(), R.id.upload_model));
        assertEquals("内网", text(setting.getWindow().getDecorView(), R.id.service_model));

        setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());

        // a restart: the settings come back from storage
        PublicData.m_nRate = 1000;
        PublicData.m_nUploadType = 1;
        PublicData.isWWW = true;
        PublicData.PicQuality = 20;
        PublicData.m_bShowFloatStopBtn = true;
        PublicData.LoadSettings(app);
        assertEquals(65000, PublicData.m_nRate);
        assertEquals(3, PublicData.m_nUploadType);
        assertEquals(50, PublicData.PicQuality);
        assertFalse(PublicData.m_bShowFloatStopBtn);
        assertTrue(PublicData.UPLOAD_URL.startsWith(AppHost.lanPerfServer.url()));
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("每1分5秒", text(again.getWindow().getDecorView(), R.id.frequency_text));
        assertEquals("内网", text(again.getWindow().getDecorView(), R.id.service_model));
    }

    @Test
    public void markersAreAddedAndSwipeDeletedFromTheSettings() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.ddxx).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        ManagementInformation markers = Robolectric.buildActivity(ManagementInformation.class, next).setup().get();
        for (String marker : new String[]{"boss", "login"}) {
            ((EditText) markers.findViewById(R.id.information_edit)).setText(marker);
            markers.findViewById(R.id.information_add).performClick();
        }
        ListView list = (ListView) markers.findViewById(R.id.information_list);
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteButton).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(java.util.Collections.singleton("login"),
                app.getSharedPreferences("Settings", 0).getStringSet("ddxxInformation", null));
    }

    @Test
    public void logoutFromTheSettingsAsksThenSignsOut() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录？", text(dialog.getWindow().getDecorView(), R.id.dialog_title));
        dialog.findViewById(R.id.dialog_positive).performClick();
        Intent logout = shadowOf(app).getNextStartedActivity();
        assertEquals(1, logout.getIntExtra("opt", 0));
        Robolectric.buildActivity(LoginActivity.class, logout).setup();
        assertEquals("", User_message.getUid());
        assertEquals("", app.getSharedPreferences("com.xsjqa.pluginbox.auth", 0).getString("token", ""));
    }

    @Test
    public void theReportListShowsTheUsersReportsNewestFirstWithRemarkAndDelete() throws Exception {
        ItestDevice.installApp("com.example.game", "Game");
        File older = ItestDevice.writeReport("1-20240101100000.log", "com.example.game", "2024-01-01 10:00:00", "2024-01-01 10:01:05");
        File uploaded = ItestDevice.writeReport("1-20240102100000.log", "com.example.game", "2024-01-02 10:00:00", "2024-01-02 10:00:30");
        ItestDevice.writeReport("2-20240103100000.log", "com.example.game", "2024-01-03 10:00:00");
        String renamed = DataProcessingCenter.uploadPerfDataFromFile(uploaded.getPath(), false);
        assertTrue(renamed.endsWith("_1.log"));
        Robolectric.buildActivity(MainActivity.class).setup();
        final ReportActivity reports = Robolectric.buildActivity(ReportActivity.class).setup().get();
        final ListView list = (ListView) reports.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("2024-01-02 10:00:00", text(first, R.id.test_date));
        assertEquals("时长：30秒", text(first, R.id.time_long));
        assertEquals("已上传", text(first, R.id.upload_botton));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("时长：1分5秒", text(second, R.id.time_long));
        assertTrue(text(second, R.id.length).startsWith("大小："));

        // remarks: at most ten characters, kept, and sent once uploaded
        second.findViewById(R.id.remarks_button).performClick();
        AlertDialog remark = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(remark).getView();
        input.setText("a long remark text");
        remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(50);
        assertEquals("a long rem", app.getSharedPreferences("LogDetail", 0).getString("1-20240101100000.log", null));
        assertEquals("备注：a long rem", text(list.getAdapter().getView(1, null, list), R.id.length));
        list.getAdapter().getView(0, null, list).findViewById(R.id.remarks_button).performClick();
        remark = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(remark).getView()).setText("boss fight");
        remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(50);
        waitFor(() -> AppHost.perfServer.notes.containsKey(1));
        assertEquals("boss fight", AppHost.perfServer.notes.get(1));

        list.getAdapter().getView(1, null, list).findViewById(R.id.delete_button).performClick();
        assertFalse(older.exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aRemarkTheServerDoesNotTakeIsToldOnTheScreen() throws Exception {
        ItestDevice.writeReport("1-20240101100000_7.log", "com.example.game", "2024-01-01 10:00:00"); // report 7 is not on the server
        ReportActivity reports = Robolectric.buildActivity(ReportActivity.class).setup().get();
        final ListView list = (ListView) reports.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        list.getAdapter().getView(0, null, list).findViewById(R.id.remarks_button).performClick();
        AlertDialog remark = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(remark).getView()).setText("boss fight");
        remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("同步到服务器失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theReportDetailUploadsEveryLineOrSaysItFailedAndDeletes() throws Exception {
        ItestDevice.installApp("com.example.game", "Game");
        File report = ItestDevice.writeReport("1-20240101100000.log", "com.example.game",
                "2024-01-01 10:00:00", "2024-01-01 10:00:01", "2024-01-01 10:00:02");
        Intent open = new Intent(app, ReportDetailActivity.class).putExtra("LogFilename", report.getPath());
        ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, open).setup().get();
        View root = detail.getWindow().getDecorView();
        assertEquals("Game", text(root, R.id.app_name));
        assertEquals("1.2.3", text(root, R.id.version));
        assertEquals("com.example.game", text(root, R.id.packageName));
        assertEquals("2秒", text(root, R.id.time_take));
        assertEquals("2024-01-01 10:00:00", text(root, R.id.datatime));

        // the server is down: the report stays as it was
        AppHost.perfServer.stop();
        final TextView upload = (TextView) detail.findViewById(R.id.upload_btn);
        upload.performClick();
        waitFor(() -> !upload.getText().toString().equals("上传中"));
        assertEquals("上传失败", upload.getText().toString());
        assertTrue(report.exists());
        assertEquals(0, PublicData.m_reportTimer);

        AppHost.perfServer = new cn.albenia.assistant.stubs.PerfServer();
        PublicData.WWW_SERVER = AppHost.perfServer.start(0).substring("http://".length());
        PublicData.OnChangeUploadURL();
        org.robolectric.android.controller.ActivityController<ReportDetailActivity> controller =
                Robolectric.buildActivity(ReportDetailActivity.class, open).setup();
        detail = controller.get();
        final TextView again = (TextView) detail.findViewById(R.id.upload_btn);
        again.performClick();
        waitFor(() -> !again.getText().toString().equals("上传中"));
        assertEquals("已上传", again.getText().toString());
        assertFalse(report.exists());
        File renamed = new File(report.getParent(), "1-20240101100000_1.log");
        assertTrue(renamed.exists());
        assertEquals(3, AppHost.perfServer.samples.get(1).size()); // every line
        assertEquals(1, PublicData.m_reportTimer);
        controller.pause().stop().destroy(); // back to the main screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("已上传1份", text(main.getWindow().getDecorView(), R.id.upload_report_time));

        Intent uploadedReport = new Intent(app, ReportDetailActivity.class).putExtra("LogFilename", renamed.getPath());
        detail = Robolectric.buildActivity(ReportDetailActivity.class, uploadedReport).setup().get();
        detail.findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_positive).performClick();
        assertFalse(renamed.exists());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aReportWithoutSamplesClosesItsDetail() throws Exception {
        File report = ItestDevice.writeReport("1-20240101100000.log", "com.example.game");
        Intent open = new Intent(app, ReportDetailActivity.class).putExtra("LogFilename", report.getPath());
        ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, open).setup().get();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void twoReportsUploadedTogetherEachGetTheirOwnResult() throws Exception {
        ItestDevice.installApp("com.example.game", "Game");
        File good = ItestDevice.writeReport("1-20240101100000.log", "com.example.game", "2024-01-01 10:00:00", "2024-01-01 10:00:01");
        File broken = ItestDevice.writeReport("1-20240102100000.log", "com.example.game", "2024-01-02 10:00:00", "2024-01-02 10:00:01");
        java.util.List<String> lines = java.nio.file.Files.readAllLines(broken.toPath());
        java.nio.file.Files.write(broken.toPath(), lines.subList(1, lines.size())); // its base info line is lost
        ReportDetailActivity brokenDetail = Robolectric.buildActivity(ReportDetailActivity.class,
                new Intent(app, ReportDetailActivity.class).putExtra("LogFilename", broken.getPath())).setup().get();
        ReportDetailActivity goodDetail = Robolectric.buildActivity(ReportDetailActivity.class,
                new Intent(app, ReportDetailActivity.class).putExtra("LogFilename", good.getPath())).setup().get();
        final TextView brokenUpload = (TextView) brokenDetail.findViewById(R.id.upload_btn);
        final TextView goodUpload = (TextView) goodDetail.findViewById(R.id.upload_btn);
        synchronized (AppHost.perfServer) { // the server is slow to answer
            brokenUpload.performClick();
            Thread.sleep(500);
            goodUpload.performClick();
            Thread.sleep(500);
        }
        waitFor(() -> !brokenUpload.getText().toString().equals("上传中") && !goodUpload.getText().toString().equals("上传中"));
        assertEquals("上传失败", brokenUpload.getText().toString());
        assertEquals("已上传", goodUpload.getText().toString());
        assertTrue(broken.exists());
    }

    @Test
    public void refreshTappedBeforeTheProjectsHaveLoadedShowsThem() throws Exception {
        AppHost.projectServer.addProject("Game project", "key-game", 2);
        Intent choose = new Intent(app, ProjectSettingActivity.class).putExtra("packageName", "com.example.game");
        ProjectSettingActivity projects;
        synchronized (AppHost.projectServer) { // the server is slow to answer
            projects = Robolectric.buildActivity(ProjectSettingActivity.class, choose).setup().get();
            projects.findViewById(R.id.refresh).performClick();
        }
        final GridView grid = (GridView) projects.findViewById(R.id.project_gridview);
        waitFor(() -> grid.getAdapter() != null);
        AppHost.idle(500);
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void aProjectOfTheApiIsBoundToTheAppOrChosenAsCurrent() throws Exception {
        AppHost.projectServer.addProject("Game project", "key-game", 2);
        AppHost.projectServer.addProject("Web project", "key-web", 1);
        ItestDevice.installApp("com.example.game", "Game");
        File report = ItestDevice.writeReport("1-20240101100000.log", "com.example.game", "2024-01-01 10:00:00");
        Intent open = new Intent(app, ReportDetailActivity.class).putExtra("LogFilename", report.getPath());
        ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, open).setup().get();
        detail.findViewById(R.id.project).performClick();
        Intent choose = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.game", choose.getStringExtra("packageName"));

        for (boolean bind : new boolean[]{true, false}) {
            ProjectSettingActivity projects = Robolectric.buildActivity(ProjectSettingActivity.class, choose).setup().get();
            final GridView grid = (GridView) projects.findViewById(R.id.project_gridview);
            waitFor(() -> grid.getAdapter() != null);
            assertEquals(1, grid.getAdapter().getCount()); // type 2 only
            assertEquals("Game project", text(grid.getAdapter().getView(0, null, grid), R.id.project_name));
            grid.performItemClick(null, 0, 0);
            assertEquals(View.VISIBLE, projects.findViewById(R.id.select_project_layout).getVisibility());
            if (!bind) {
                projects.findViewById(R.id.bind_project).performClick();
            }
            projects.findViewById(R.id.select_btn).performClick();
            assertTrue(projects.isFinishing());
        }
        assertEquals("key-game", app.getSharedPreferences("projects", 0).getString("1com.example.game_appkey", null));
        assertEquals("key-game", Project.appKey);

        detail.findViewById(R.id.project).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals(null, app.getSharedPreferences("projects", 0).getString("1com.example.game_appkey", null));
    }
}
