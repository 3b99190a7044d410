package cn.albenia.assistant.plugins.unitytest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import cn.albenia.assistant.AppHost;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.LoginActivity;
import cn.albenia.assistant.plugins.unitytest.data.ReportBean;
import cn.albenia.assistant.plugins.unitytest.data.UserMassage;

import com.stericson.RootTools.RootTools;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String GAME = "com.example.unitygame";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.startStandIns(new File("stubs/update"));
        AppHost.registerServices();
        AppHost.installApp(GAME, "Unity Game", "1.2");
        RootTools.setRoot(false);
    }

    @After
    public void tearDown() {
        AppHost.stopStandIns();
    }

    static File report(Application app, String name) throws Exception {
        File dir = new File(app.getFilesDir(), "mono/" + name);
        dir.mkdirs();
        new File(dir, "test.log").createNewFile();
        return dir;
    }

    //idle until done, 10 s at most
    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            AppHost.idle(100);
        }
    }

    private MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(300);
        return activity;
    }

    private ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.report_listview);
    }

    private void clickRow(Activity activity, int position) throws Exception {
        ListView list = list(activity);
        list.performItemClick(list.getChildAt(position), position, position);
        AppHost.idle(100);
    }

    @Test
    public void reportListShowsEachReportFolder() throws Exception {
        report(app, GAME + "_1.2_20240101120000_u1_1");
        File uploaded = report(app, GAME + "_1.3_20240102120000_u2_2");
        report(app, "not_a_report");
        app.getSharedPreferences(MainActivity.UPLOAD_RECORD, 0).edit().putBoolean(uploaded.getPath() + File.separator, true).commit();
        MainActivity activity = start();

        assertEquals(2, list(activity).getAdapter().getCount());
        List<String> texts = AppHost.texts(list(activity));
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "UnityGame", "1.2", "20240101120000", "Mono性能测试", "1.3", "基础性能测试")));
        int row = ((ReportBean) list(activity).getAdapter().getItem(0)).isUploaded() ? 0 : 1;
        assertEquals(View.VISIBLE, list(activity).getChildAt(row).findViewById(R.id.progressbar).getVisibility());
        assertEquals(View.GONE, list(activity).getChildAt(1 - row).findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void recycledRowDropsTheModeOfTheReportItShowedBefore() throws Exception {
        report(app, GAME + "_1.2_20240101120000_u1_1");
        report(app, GAME + "_1.2_20240103120000_u3_64");
        ListView list = list(start());
        int mono = ((ReportBean) list.getAdapter().getItem(0)).getMode() == 1 ? 0 : 1;
        View row = list.getAdapter().getView(mono, null, list);
        list.getAdapter().getView(1 - mono, row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.report_mode)).getText().toString());
    }

    @Test
    public void newTestWritesAReportForTheChosenApp() throws Exception {
        RootTools.setRoot(true);
        MainActivity activity = start();
        activity.findViewById(R.id.new_test_relativelayout).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.type_select_layout).getVisibility());
        activity.findViewById(R.id.base_test).performClick();
        assertEquals(2, app.getSharedPreferences(MainActivity.TEXTMODESAVEKEY, 0).getInt(MainActivity.TEXTMODESAVEKEY, 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectSoftWareActivity.class.getName(), next.getComponent().getClassName());

        SelectSoftWareActivity select = Robolectric.buildActivity(SelectSoftWareActivity.class, next).setup().get();
        ListView apps = (ListView) select.findViewById(R.id.app_listview);
        assertEquals(1, apps.getAdapter().getCount());
        apps.performItemClick(null, 0, 0);
        assertEquals(GAME, shadowOf(select).getNextStartedActivity().getComponent().getPackageName());
        File[] reports = new File(app.getFilesDir(), "mono").listFiles();
        assertEquals(1, reports.length);
        assertTrue(reports[0].getName(), reports[0].getName().matches(GAME.replace(".", "\\.") + "_1\\.2_\\d{14}_[-0-9a-f]{36}_2"));
        assertTrue(new File(reports[0], "test.log").length() > 0);

        //测试中回到插件：停止测试后回到报告列表
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        select = Robolectric.buildActivity(SelectSoftWareActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        select.findViewById(R.id.stop_test_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        MainActivity list = start();
        assertFalse(list.isFinishing());
        assertEquals(1, list(list).getAdapter().getCount());
    }

    @Test
    public void withoutRootNewTestIsRefused() throws Exception {
        MainActivity activity = start();
        TextView tip = (TextView) activity.findViewById(R.id.test_function_tip_textview);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(activity.getResources().getColor(R.color.colorgrey),
                ((TextView) activity.findViewById(R.id.new_test_textview)).getCurrentTextColor());
        activity.findViewById(R.id.new_test_relativelayout).performClick();
        assertEquals("需要Root权限", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.type_select_layout).getVisibility());
    }

    @Test
    public void deleteCountsDownThenRemovesTheFolderAndLongPressCancels() throws Exception {
        File dir = report(app, GAME + "_1.2_20240101120000_u1_1");
        MainActivity activity = start();
        clickRow(activity, 0);
        activity.findViewById(R.id.delete_button).performClick();
        AppHost.idle(1500);
        TextView second = (TextView) list(activity).getChildAt(0).findViewById(R.id.second);
        assertTrue(second.isShown());
        assertTrue(second.getText().toString(), second.getText().toString().matches("\\d秒后删除"));

        activity.onItemLongClick(list(activity), list(activity).getChildAt(0), 0, 0);
        AppHost.idle(500);
        assertFalse(list(activity).getChildAt(0).findViewById(R.id.delete_layout).isShown());
        assertTrue(dir.exists());

        clickRow(activity, 0);
        activity.findViewById(R.id.delete_button).performClick();
        until(() -> !dir.exists() && list(activity).getAdapter().getCount() == 0);
        assertFalse(dir.exists());
        assertEquals(0, list(activity).getAdapter().getCount());
    }

    @Test
    public void uploadWhenLoggedOutSignsInFirst() throws Exception {
        File dir = report(app, GAME + "_1.2_20240101120000_u1_1");
        MainActivity activity = start();

        clickRow(activity, 0);
        activity.findViewById(R.id.upload_button).performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("cn.albenia.assistant.ACTION_LOGIN", login.intent.getAction());
        assertEquals(LoginActivity.class.getName(), app.getPackageManager().resolveActivity(login.intent, 0).activityInfo.name);

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, new Intent(login.intent)).setup().get();
        ((EditText) loginActivity.findViewById(cn.albenia.assistant.R.id.login_email)).setText("tester@company-a.example");
        ((EditText) loginActivity.findViewById(cn.albenia.assistant.R.id.login_password)).setText("secret");
        loginActivity.findViewById(cn.albenia.assistant.R.id.login_btn).performClick();
        until(loginActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(loginActivity).getResultCode());

        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(dir.getPath() + File.separator, upload.getStringExtra("reportLocation"));
        assertEquals("u1", upload.getStringExtra("reportUUID"));
        assertNotNull(upload.getStringExtra("extra_app_icon_file"));
        //上传带的是刚登录得到的令牌
        assertEquals(app.getSharedPreferences("com.xsjqa.pluginbox.auth", 0).getString("token", null), UserMassage.getToken());
    }
}
