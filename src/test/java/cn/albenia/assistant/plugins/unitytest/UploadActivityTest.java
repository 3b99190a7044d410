package cn.albenia.assistant.plugins.unitytest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.util.zip.ZipFile;

import cn.albenia.assistant.AppHost;
import cn.albenia.assistant.plugins.unitytest.TaskManager.UnitytestTaskPool;
import cn.albenia.assistant.plugins.unitytest.Tool.CreateProjectRequest;
import cn.albenia.assistant.plugins.unitytest.cline.ClientManager;
import cn.albenia.assistant.plugins.unitytest.data.ProjectBean;
import cn.albenia.assistant.plugins.unitytest.data.ReportBean;
import cn.albenia.assistant.plugins.unitytest.view.BottomPopupView;
import cn.albenia.assistant.plugins.unitytest.view.wheelview.WheelView;
import cn.albenia.assistant.remoteServer.BoxServer.ISSQABoxServiceInterfaceImpl;
import cn.albenia.assistant.stubs.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {
    @Rule
    public TemporaryFolder ks3 = new TemporaryFolder();
    private Application app;
    private File report;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.startStandIns(new File("stubs/update"));
        AppHost.registerServices();
        AppHost.installApp(MainActivityTest.GAME, "Unity Game", "1.2");
        ClientManager.ENDPOINT = ks3.getRoot().getPath();
        ISSQABoxServiceInterfaceImpl.saveAuthInfo(app, "tester@company-a.example", "token-1", "1");
        report = MainActivityTest.report(app, MainActivityTest.GAME + "_1.2_20240101120000_u1_1");
    }

    @After
    public void tearDown() {
        AppHost.stopStandIns();
    }

    //报告列表中点上传，打开上传页
    private UploadActivity openUpload() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(300);
        ListView list = (ListView) main.findViewById(R.id.report_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        main.findViewById(R.id.upload_button).performClick();
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitForProjects(upload);
        return upload;
    }

    private void waitForProjects(UploadActivity activity) throws Exception {
        View progress = activity.findViewById(R.id.listProgressBar);
        MainActivityTest.until(() -> progress.getVisibility() == View.GONE);
    }

    private GridView grid(UploadActivity activity) {
        return (GridView) activity.findViewById(R.id.project_gridview);
    }

    private Button uploadButton(UploadActivity activity) {
        return (Button) activity.findViewById(R.id.upload_button);
    }

    private UploadActivity openUploadAndSelectProject() throws Exception {
        UploadActivity activity = openUpload();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refresh_button).getVisibility());
        assertNotNull(CreateProjectRequest.createProject("Unity Game", CreateProjectRequest.PLATFROM_ANDROID, 1, 3));
        assertNotNull(CreateProjectRequest.createProject("Unity Game iOS", CreateProjectRequest.PLATFROM_IOS, 1, 3));
        activity.findViewById(R.id.refresh_button).performClick();
        waitForProjects(activity);
        assertEquals(1, grid(activity).getAdapter().getCount());
        grid(activity).performItemClick(grid(activity).getChildAt(0), 0, 0);
        assertTrue(uploadButton(activity).isEnabled());
        return activity;
    }

    private void waitForUpload(UploadActivity activity) throws Exception {
        MainActivityTest.until(() -> uploadButton(activity).getText().toString().matches("上传成功|上传失败"));
    }

    @Test
    public void uploadSendsTheZippedReportAndItsBaseInfo() throws Exception {
        UploadActivity activity = openUploadAndSelectProject();
        String appkey = ((ProjectBean) grid(activity).getAdapter().getItem(0)).getAppkey();
        uploadButton(activity).performClick();
        waitForUpload(activity);

        assertEquals("上传成功", uploadButton(activity).getText().toString());
        File zip = new File(ks3.getRoot(), "cpt/collect/" + appkey + "/u1/mono/test/test.log.zip");
        assertNotNull(new ZipFile(zip).getEntry("test.log"));
        assertEquals(1, AppHost.platformServer.reports.size());
        Map<String, String> baseInfo = AppHost.platformServer.reports.get(0);
        assertEquals(17, baseInfo.size());
        assertEquals("u1", baseInfo.get("uuid"));
        assertEquals("1.2", baseInfo.get("version"));
        assertTrue(baseInfo.get("record_type"), baseInfo.get("record_type").contains("\"mono\": 1"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(300);
        ListView list = (ListView) main.findViewById(R.id.report_listview);
        assertTrue(((ReportBean) list.getAdapter().getItem(0)).isUploaded());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void uploadKeepsASubfolderAsAFolderInItsZip() throws Exception {
        File scene = new File(report, "scene");
        scene.mkdir();
        new File(scene, "frame.log").createNewFile();
        UploadActivity activity = openUploadAndSelectProject();
        String appkey = ((ProjectBean) grid(activity).getAdapter().getItem(0)).getAppkey();
        uploadButton(activity).performClick();
        waitForUpload(activity);

        assertEquals("上传成功", uploadButton(activity).getText().toString());
        File zip = new File(ks3.getRoot(), "cpt/collect/" + appkey + "/u1/mono/scene/scene.zip");
        assertNotNull(new ZipFile(zip).getEntry("scene/frame.log"));
    }

    @Test
    public void uploadOfAReportZippedBeforeSendsItsBaseInfo() throws Exception {
        //one zip from an earlier upload, more logs written since
        new File(report, "test.log.zip").createNewFile();
        new File(report, "frame.log").createNewFile();
        new File(report, "scene.log").createNewFile();
        UploadActivity activity = openUploadAndSelectProject();
        uploadButton(activity).performClick();
        waitForUpload(activity);

        assertEquals("上传成功", uploadButton(activity).getText().toString());
        assertEquals(1, AppHost.platformServer.reports.size());
    }

    @Test
    public void uploadRefusedByThePlatformShowsFailed() throws Exception {
        UploadActivity activity = openUploadAndSelectProject();
        AppHost.platformServer.projects.clear();
        uploadButton(activity).performClick();
        waitForUpload(activity);

        assertEquals("上传失败", uploadButton(activity).getText().toString());
        assertFalse(app.getSharedPreferences(MainActivity.UPLOAD_RECORD, 0).getBoolean(report.getPath() + File.separator, true));
    }

    @Test
    public void uploadRefusedWhileTheReportListIsInFront_toastsAndEndsTheTask() throws Exception {
        UploadActivity activity = openUploadAndSelectProject();
        AppHost.platformServer.projects.clear();
        uploadButton(activity).performClick();
        activity.findViewById(R.id.backButton).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.report_listview);
        MainActivityTest.until(() -> ShadowToast.showedToast("上传失败") && !((ReportBean) list.getAdapter().getItem(0)).isUploading());

        assertTrue(ShadowToast.showedToast("上传失败"));
        assertFalse(((ReportBean) list.getAdapter().getItem(0)).isUploaded());
        assertFalse(((ReportBean) list.getAdapter().getItem(0)).isUploading());
        assertFalse(UnitytestTaskPool.Instance().stopTask(report.getPath() + File.separator));
    }

    @Test
    public void createProjectNeedsACategoryThenSelectsTheNewProject() throws Exception {
        UploadActivity activity = openUpload();
        activity.findViewById(R.id.create_project_button).performClick();
        BottomPopupView popup = (BottomPopupView) activity.findViewById(R.id.chooseCategoryPopupView);
        assertTrue(popup.isShow());
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择应用分类", ShadowToast.getTextOfLatestToast());

        ((WheelView) activity.findViewById(R.id.wheelView2)).setCurrentItem(3);
        activity.findViewById(R.id.btn_confirm).performClick();
        MainActivityTest.until(() -> grid(activity).getAdapter().getCount() > 0);
        assertFalse(popup.isShow());
        PlatformServer.Project project = AppHost.platformServer.projects.values().iterator().next();
        assertEquals("UnityGame", project.name);
        assertEquals(1, project.apptype);
        assertEquals(3, project.category);
        assertNotNull(project.logo);
        ProjectBean item = (ProjectBean) grid(activity).getAdapter().getItem(0);
        assertEquals(project.appKey, item.getAppkey());
        assertTrue(item.isSelected());
        assertTrue(uploadButton(activity).isEnabled());
    }
}
