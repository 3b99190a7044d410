package cn.albenia.assistant.host.pluginbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.albenia.assistant.AppHost;
import cn.albenia.assistant.R;
import cn.albenia.assistant.host.pluginbox.HTTP.NetwrokTools;
import cn.albenia.assistant.host.pluginbox.data.PluginBean;
import cn.albenia.assistant.host.pluginbox.data.PublicData;
import cn.albenia.assistant.host.pluginbox.dialog.UpdateDialog;
import cn.albenia.assistant.host.pluginbox.opt.PackageOpt;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.LoginActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.dialog.CustomDialog;

@RunWith(RobolectricTestRunner.class)
public class HostTest {
    private static final String UNITY = "cn.albenia.assistant.plugins.unitytest.MainActivity";
    private static final String GM = "cn.albenia.assistant.plugins.gmCommand.MainActivity";
    private static final String STORAGE = "cn.albenia.assistant.plugins.storagefill.ui.activity.StorageFillActivity";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        PackageOpt.filePath.clear();
        AppHost.startStandIns(new File("stubs/update"));
        AppHost.registerServices();
    }

    @After
    public void tearDown() {
        AppHost.stopStandIns();
    }

    private MainActivity startHost(Intent intent) throws Exception {
        MainActivity host = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppHost.idle(300);
        return host;
    }

    private static List<String> names(List<PluginBean> list) {
        List<String> names = new ArrayList<String>();
        for (PluginBean bean : list) {
            names.add(bean.getPackageName());
        }
        return names;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void gridShowsAddedPluginsAndStartsOne() throws Exception {
        MainActivity host = startHost(new Intent());
        GridView grid = (GridView) host.findViewById(R.id.plugin_list);
        assertEquals(5, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Change time", ((TextView) first.findViewById(R.id.grid_name)).getText().toString());
        grid.performItemClick(first, 0, 0);
        assertEquals(cn.albenia.assistant.plugins.changetime.MainActivity.class.getName(),
                nextStarted().getComponent().getClassName());
    }

    @Test
    public void everyCataloguedPluginHasItsIconInTheAssets() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String catalogue : new String[]{"json/plugins.json", "json/en_plugins.json"}) {
            String json = new String(activity.getAssets().open(catalogue).readAllBytes(), "UTF-8");
            for (PluginBean plugin : PackageOpt.getList(new JSONObject(json))) {
                assertNotNull(plugin.getName(), plugin.getIconBitmap(activity));
            }
        }
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseLocaleShowsChineseList() throws Exception {
        MainActivity host = startHost(new Intent());
        GridView grid = (GridView) host.findViewById(R.id.plugin_list);
        assertEquals("修改系统时间", ((PluginBean) grid.getAdapter().getItem(0)).getName());
    }

    private View row(ListAdapter adapter, ListView list, String packageName) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((PluginBean) adapter.getItem(i)).getPackageName().equals(packageName)) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError(packageName);
    }

    @Test
    public void addedPluginSurvivesRestartAndActiveOneCannotBeRemoved() throws Exception {
        MainActivity host = startHost(new Intent());
        host.findViewById(R.id.add_btn).performClick();
        Intent started = nextStarted();
        assertEquals(PluginListActivity.class.getName(), started.getComponent().getClassName());
        PluginListActivity list = Robolectric.buildActivity(PluginListActivity.class, started).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.plugin_detail_list);
        ListAdapter adapter = listView.getAdapter();

        View storage = row(adapter, listView, STORAGE);
        storage.performClick();
        assertEquals(View.VISIBLE, storage.findViewById(R.id.detail).getVisibility());
        storage.findViewById(R.id.btn_install).performClick();
        assertTrue(names(PublicData.addedPluginList_en).contains(STORAGE));
        assertTrue(names(PublicData.addedPluginList).contains(STORAGE));

        //内存填充插件正在运行，不能移除
        AppHost.box.reportPluginStatus("{\"pluginID\":\"2\",\"statue1\":\"ACTIVE\"}", false);
        String memory = "cn.albenia.assistant.plugins.memoryfill.MemoryFillMainActivity";
        View memoryRow = row(adapter, listView, memory);
        memoryRow.findViewById(R.id.btn_install).performClick();
        assertEquals(host.getString(R.string.no_close_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(names(PublicData.addedPluginList_en).contains(memory));

        //重启后保持
        PackageOpt.filePath.clear();
        PublicData.addedPluginList_en.clear();
        host = startHost(new Intent());
        assertTrue(names(PublicData.addedPluginList_en).contains(STORAGE));
        assertEquals(6, ((GridView) host.findViewById(R.id.plugin_list)).getAdapter().getCount());
    }

    @Test
    public void signInShowsAccountAndRestrictedPluginsThenLogout() throws Exception {
        MainActivity host = startHost(new Intent());
        assertFalse(names(PublicData.pluginList).contains(UNITY));
        host.findViewById(R.id.no_log_layout).performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(host.isFinishing());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) loginActivity.findViewById(R.id.login_email)).setText("tester@company-a.example");
        loginActivity.findViewById(R.id.login_btn).performClick();
        assertEquals(loginActivity.getString(R.string.itest007_login_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) loginActivity.findViewById(R.id.login_password)).setText("secret");
        loginActivity.findViewById(R.id.login_btn).performClick();
        AppHost.idle(500);
        Intent back = nextStarted();
        assertTrue(back.getBooleanExtra("logined", false));

        host = startHost(back);
        assertEquals("T", ((TextView) host.findViewById(R.id.user_pic_text_view)).getText().toString());
        assertEquals("tester@company-a.example", ((TextView) host.findViewById(R.id.email_text_view)).getText().toString());
        assertTrue(names(PublicData.addedPluginList).contains(UNITY));
        assertTrue(names(PublicData.addedPluginList).contains(GM));

        host.findViewById(R.id.logout_text_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog);
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertEquals("", AppHost.box.getServiceAuthEmail());
        assertEquals(View.VISIBLE, host.findViewById(R.id.no_log_layout).getVisibility());
        assertFalse(names(PublicData.addedPluginList).contains(UNITY));
        assertEquals(5, ((GridView) host.findViewById(R.id.plugin_list)).getAdapter().getCount());
    }

    @Test
    public void emailDomainDecidesRestrictedPlugins() throws Exception {
        //company-c 有 unitytest、弱网络，没有 GM 指令
        PackageOpt.dir = tmp.getRoot().getPath();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageOpt.loadPluginData(activity, "a@company-c.example", true);
        assertTrue(names(PublicData.addedPluginList).contains(UNITY));
        assertFalse(names(PublicData.pluginList).contains(GM));
        PackageOpt.loadPluginData(activity, "a@other.example", true);
        assertFalse(names(PublicData.pluginList).contains(UNITY));
    }

    @Test
    public void savedPluginsKeepUserChoiceAndDropRetiredOnes() throws Exception {
        PackageOpt.dir = tmp.getRoot().getPath();
        FileWriter writer = new FileWriter(new File(tmp.getRoot(), "plugins.json"));
        writer.write("{\"plugins\":[{\"name\":\"old\",\"version\":\"0\",\"icon\":\"\",\"packageName\":\"" + STORAGE
                + "\",\"description\":\"\",\"main_function\":\"\",\"use_way\":\"\",\"attention\":\"\",\"added\":\"true\"},"
                + "{\"name\":\"gone\",\"version\":\"0\",\"icon\":\"\",\"packageName\":\"retired.Plugin\",\"description\":\"\","
                + "\"main_function\":\"\",\"use_way\":\"\",\"attention\":\"\",\"added\":\"true\"}]}");
        writer.close();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageOpt.loadPluginData(activity, "", false);
        assertEquals(7, PublicData.pluginList.size());
        assertFalse(names(PublicData.pluginList).contains("retired.Plugin"));
        assertTrue(names(PublicData.addedPluginList).contains(STORAGE));
        //插件信息取自新的json
        assertEquals("填充SD卡空间", PublicData.addedPluginList.get(names(PublicData.addedPluginList).indexOf(STORAGE)).getName());
    }

    @Test
    public void halfWrittenSavedFileIsRebuiltFromTheCatalogue() throws Exception {
        PackageOpt.dir = tmp.getRoot().getPath();
        FileWriter writer = new FileWriter(new File(tmp.getRoot(), "en_plugins.json"));
        writer.write("{\"plugins\":[{\"name\":\"Change time\",\"vers");
        writer.close();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageOpt.loadPluginData(activity, "", false);
        assertEquals(7, PublicData.pluginList_en.size());
        assertEquals(5, PublicData.addedPluginList_en.size());
    }

    @Test
    public void versionTappedFiveTimesShowsChannel() throws Exception {
        MainActivity host = startHost(new Intent());
        for (int i = 0; i < 4; i++) {
            host.findViewById(R.id.version).performClick();
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        host.findViewById(R.id.version).performClick();
        assertEquals(host.getString(R.string.channel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpOverlayShownOnceUntilDismissed() throws Exception {
        MainActivity host = startHost(new Intent());
        ViewGroup help = (ViewGroup) host.findViewById(R.id.add_help_fragment);
        assertEquals(1, help.getChildCount());
        help.getChildAt(0).performClick();
        AppHost.idle(100);
        assertEquals(0, help.getChildCount());
        host = startHost(new Intent());
        assertEquals(0, ((ViewGroup) host.findViewById(R.id.add_help_fragment)).getChildCount());
    }

    private File updateDir(String version) throws Exception {
        File root = tmp.newFolder();
        new File(root, "apk/data").mkdirs();
        FileWriter writer = new FileWriter(new File(root, "apk/data/plugins.data"));
        writer.write("{\"plugins\":[{\"package\":\"cn.albenia.assistant\",\"version\":\"" + version + "\",\"name\":\"插件盒子\","
                + "\"downloadurl\":\"/apk/new.apk\",\"logourl\":\"/x.png\",\"note\":\"\",\"updatenote\":\"修复问题\"}]}");
        writer.close();
        Files.write(new File(root, "apk/new.apk").toPath(), "apk bytes".getBytes("UTF-8"));
        return root;
    }

    private void serveUpdates(File dir) throws Exception {
        AppHost.stopStandIns();
        AppHost.startStandIns(dir);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        serveUpdates(updateDir("1.0.1"));
        startHost(new Intent());
        AppHost.idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        dialog.findViewById(R.id.update_ok).performClick();
        AppHost.idle(1000);
        File apk = new File(Environment.getExternalStorageDirectory(), "pluginbox.apk");
        assertEquals("apk bytes", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void versionPartsCompareAsNumbers() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9.0";
        serveUpdates(updateDir("1.10.0"));
        startHost(new Intent());
        AppHost.idle(500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void sameVersionShowsNothingAndUnreachableServerSaysSo() throws Exception {
        serveUpdates(updateDir("1.0.0"));
        startHost(new Intent());
        AppHost.idle(500);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        AppHost.stopStandIns();
        startHost(new Intent());
        AppHost.idle(500);
        assertEquals("获取跟新数据失败", ShadowToast.getTextOfLatestToast());
        AppHost.startStandIns(new File("stubs/update"));
    }

    @Test
    public void pluginStatusReachesHostList() throws Exception {
        startHost(new Intent());
        AppHost.box.reportPluginStatus("{\"pluginID\":\"5\",\"pluginName\":\"FTPSERVER\",\"statue1\":\"ACTIVE\"}", false);
        for (PluginBean bean : PublicData.addedPluginList) {
            if (bean.getPackageName().endsWith("FtpServerMainActivity")) {
                assertEquals("ACTIVE", bean.getStatus());
                return;
            }
        }
        throw new AssertionError("ftpserver not in the list");
    }

    @Test
    public void changeTimeOpensDateSettingsAndReports() throws Exception {
        Activity changeTime = Robolectric.buildActivity(cn.albenia.assistant.plugins.changetime.MainActivity.class).setup().get();
        AppHost.idle(100);
        assertEquals(Settings.ACTION_DATE_SETTINGS, nextStarted().getAction());
        assertTrue(changeTime.isFinishing());
        assertTrue(AppHost.box.getServicePluginInfoByID("1").contains("\"statue1\":\"ACTIVITY\""));
    }
}
