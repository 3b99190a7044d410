/*
 * Hosts the app's main screen: a drawer layout with login and main fragments, a first-launch help
 * overlay, and the update flow. On create it starts a background fetch of upgrade data, binds the
 * plugin box service, and records a launch event listing the added plugins. Once the service
 * connects, both fragments receive the service and the login email, and a listener copies plugin
 * status changes into the saved plugin lists. The update path runs from the fetch thread to the
 * main-thread handler, which compares versions, shows a dialog, downloads the package on another
 * thread and opens the installer.
 */
package cn.albenia.assistant.host.pluginbox;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.albenia.assistant.R;
import cn.albenia.assistant.host.pluginbox.HTTP.NetwrokTools;
import cn.albenia.assistant.host.pluginbox.data.PluginBean;
import cn.albenia.assistant.host.pluginbox.data.PublicData;
import cn.albenia.assistant.host.pluginbox.data.UpgradeMessage;
import cn.albenia.assistant.host.pluginbox.dialog.UpdateDialog;
import cn.albenia.assistant.host.pluginbox.fragment.AddHelpFragment;
import cn.albenia.assistant.host.pluginbox.fragment.LoginFragment;
import cn.albenia.assistant.host.pluginbox.fragment.MainFragment;
import cn.albenia.assistant.host.pluginbox.opt.PackageOpt;
import cn.albenia.assistant.remoteServer.BoxServer.BoxPlugin;
import cn.albenia.assistant.remoteServer.BoxServer.BoxServiceBaseObject;
import cn.albenia.assistant.remoteServer.BoxServer.BoxServiceListener;
import cn.albenia.assistant.remoteServer.BoxServer.BoxServiceUtil;
import cn.albenia.assistant.remoteServer.BoxServer.ISSQABoxServiceInterfaceImpl;

import com.umeng.analytics.MobclickAgent;
import com.xsj.crasheye.Crasheye;
import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * app入口主界面
 */

public class MainActivity extends FragmentActivity implements AddHelpFragment.OnclickListent {
    private DrawerLayout drawerLayout;
    private LoginFragment loginFragment;
    private MainFragment mainFragment;


    //远程插件服务
    private ISSQABoxServiceInterface iBoxService = null;

    /**
     * Filled by the fetch thread before it posts GET_UPDATA_MESSAGE, so the handler reads it only
     * after it is set.
     */
    private UpgradeMessage upgradeMessage;
    /**
     * Built when the user accepts the update, then shown by downFile and cancelled by down.
     */
    public ProgressDialog pBar;
    private final int GET_UPDATA_MESSAGE = 1;

    /**
     * Created while the activity is constructed, so its messages and posted runnables run on the
     * main thread, where dialogs can be shown.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_UPDATA_MESSAGE:
                    try {
                        //比较版本大小（按数字逐段比较）
                        if (compareVersion(upgradeMessage.getVersion(), getVersionName()) > 0) {
                            doNewVersionUpgrade();//更新操作
                        } else {
                            //版本号不高于当前版本不操作
                            Log.d("upgrade", "noupgrade");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The translucent status flag is applied only above JELLY_BEAN_MR2, meaning API 19 and
        // later, where this flag exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Window window = getWindow();
            // Translucent status bar
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);


        Crasheye.init(this, "YOUR_CRASHEYE_APP_KEY");

        //获取升级数据
        getUpgradeMessage();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        //获取fragment ，初始化界面
        FragmentManager fragmentManager = getSupportFragmentManager();
        loginFragment = (LoginFragment) fragmentManager.findFragmentById(R.id.log_fragment);
        mainFragment = (MainFragment) fragmentManager.findFragmentById(R.id.main_fragment);
        //绑定服务
        init();


        // With two added plugins the event carries plugin_num "2", plus plugin0 and plugin1
        // holding their names.
        Map<String, String> map = new ArrayMap<>();
        map.put("plugin_num", String.valueOf(PublicData.addedPluginList.size()));
        for (int i = 0; i < PublicData.addedPluginList.size(); i++) {
            map.put("plugin" + i, PublicData.addedPluginList.get(i).getName());
        }
        // 自定义事件，带参数的
        MobclickAgent.onEvent(this, "main_launch", map);

        //首页说明文层
        SharedPreferences shared = this.getSharedPreferences("showMask", MODE_PRIVATE);
        // The key is missing on first launch, so the default true shows the overlay until click()
        // stores false.
        boolean addHelpMask = shared.getBoolean("addHelpMask", true);
        if (addHelpMask) {
            // The overlay replaces the help container and is added to the back stack, so Back can
            // pop it; onKeyDown relies on this.
            fragmentManager.popBackStack();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.add_help_fragment, new AddHelpFragment());
            transaction.addToBackStack(null);
            transaction.commit();
        }

    }

    //绑定服务
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so onRestart stops using the service after a disconnect.
            iBoxService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {

            // For a binder in this same process this returns the local implementation object,
            // which the cast further down requires. A cross-process proxy would make that cast
            // throw, and the outer catch only prints it.
            iBoxService = ISSQABoxServiceInterface.Stub.asInterface(service);

            try {
                if (iBoxService != null) {
                    //for test interface
                    Log.d("MyService", iBoxService.getServicePluginIDList().toString());

                    String email = iBoxService.getServiceAuthEmail();
                    if (loginFragment != null) {
                        loginFragment.setService(iBoxService);
                        loginFragment.initAuthInfo(email);
                    }
                    if (mainFragment != null) {
                        mainFragment.setService(iBoxService);
                        // The login state comes from the launching intent's "logined" extra, which
                        // defaults to false.
                        boolean isLogin = getIntent().getBooleanExtra("logined", false);
                        mainFragment.initPluginList(email, isLogin);//加载界面内容
                    }


                    //设置回调
                    ((ISSQABoxServiceInterfaceImpl) iBoxService).setBoxServiceListener(new BoxServiceListener() {
                        @Override
                        public void onPluginStatusChanged(BoxPlugin boxPlugin) {

                            // The plugin ID is parsed as an index into PLUGIN_LIST to get the
                            // package name. For example, ID "2" selects PLUGIN_LIST[2]. A
                            // non-numeric or out-of-range ID throws inside this callback.
                            String pservicename = BoxServiceUtil.PLUGIN_LIST[Integer.valueOf(boxPlugin.getPluginID())];

                            // Only the first matching entry in each list is updated, and the data
                            // is saved after each update.
                            for (PluginBean pluginBean : PublicData.addedPluginList) {

                                if (pluginBean.getPackageName().equals(pservicename)) {
                                    pluginBean.setStatus(boxPlugin.getStatue1());
                                    PackageOpt.savePluginData();
                                    break;
                                }
                            }
                            for (PluginBean pluginBean : PublicData.addedPluginList_en) {

                                if (pluginBean.getPackageName().equals(pservicename)) {
                                    pluginBean.setStatus(boxPlugin.getStatue1());
                                    PackageOpt.savePluginData();
                                    break;
                                }
                            }
                        }
                    });
                    // Exercises report and lookup calls on the service for plugin "0" and ID
                    // "123". Any failure is logged here and does not undo the setup above.
                    try {
                        Log.d("MyService", "====111");
                        BoxPlugin mboxPlugin = new BoxPlugin();
                        mboxPlugin.setPluginID("0");
                        String pluginJson = mboxPlugin.toJsonString();
                        iBoxService.reportPluginStatus(mboxPlugin.toJsonString(), false);
                        String pluginInfo = iBoxService.getServicePluginInfoByID("123");
                        BoxPlugin infoPlugin = BoxServiceBaseObject.parseJsonWithGson(pluginInfo, BoxPlugin.class);
                        BoxPlugin parsedPlugin = BoxServiceBaseObject.parseJsonWithGson(pluginJson, BoxPlugin.class);

                        Log.d("MyService", "====222");
                    } catch (Exception e) {
                        Log.e("MyService", e.toString());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private void init() {

        // The service is addressed by its action and turned into an explicit intent before
        // binding. BIND_AUTO_CREATE creates the service if it is not running, and the result
        // arrives in connection.
        Intent intent = new Intent();
        intent.setAction("cn.albenia.assistant.host.pluginbox.BoxServer.remoteBoxService");
        Intent eintent = new Intent(BoxServiceUtil.getExplicitIntent(this, intent));
        bindService(eintent, connection, BIND_AUTO_CREATE);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Unbinds before the activity is torn down; the plugin data is saved afterwards.
        this.unbindService(connection);

        super.onDestroy();

        PackageOpt.savePluginData();
    }

    /**
     * 加载升级数据
     */
    private void getUpgradeMessage() {

        // Network work runs off the main thread. On success the result is handed back through the
        // handler. On failure a toast is shown through runOnUiThread, because toasts must be made
        // on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    upgradeMessage = NetwrokTools.getUpgradeMessage();
                    Message message = new Message();
                    message.what = GET_UPDATA_MESSAGE;
                    handler.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();

                    runOnUiThread(new Runnable() {
                        public void run() {

                            Toast.makeText(getApplicationContext(), "获取跟新数据失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }


            }
        }).start();
    }

    /**
     * 有新版本更新操作
     *
     * @throws NameNotFoundException
     */
    private void doNewVersionUpgrade() throws NameNotFoundException {
        // The dialog title joins the package name and new version, and both the current and new
        // versions are shown.
        final UpdateDialog dialog = new UpdateDialog(this, upgradeMessage.getName() + upgradeMessage.getVersion(), getVersionName(), upgradeMessage.getVersion(), upgradeMessage.getUpdateNote(), "立即更新", "下次再说");
        dialog.setClicklistener(new UpdateDialog.ClickListenerInterface() {
            @Override
            public void doUpdate() {
                pBar = new ProgressDialog(MainActivity.this);
                pBar.setTitle("正在下载");
                pBar.setMessage("请稍候...");
                pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The progress dialog must exist before downFile, because downFile calls show on
                // it immediately.
                downFile(upgradeMessage.getDownLoadUrl());
            }

            @Override
            public void doCancel() {
                // Cancel only closes the dialog; the version check runs again on the next launch.
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * 下载最新程序
     *
     * @param url 安装包下载地址
     */
    private void downFile(final String url) {
        // Shown on the main thread before the background thread starts. The download thread never
        // touches the dialog directly; down posts back to the handler.
        pBar.show();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        // The package is written to the external storage root under
                        // UPDATE_SAVENAME, the same file that update later opens.
                        File apkFile = new File(Environment.getExternalStorageDirectory(), NetwrokTools.UPDATE_SAVENAME);
                        fileOutputStream = new FileOutputStream(apkFile);
                        byte[] b = new byte[1024];
                        int len = -1;
                        int count = 0;
                        // Copies in 1024-byte chunks until read returns -1 at end of stream.
                        while ((len = is.read(b)) != -1) {
                            fileOutputStream.write(b, 0, len);
                            count += len;
                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // Reached only after the file is fully written and closed; network or IO
                    // errors end in the catches instead.
                    down();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    void down() {
        // Posts to the main-thread handler so the dialog is cancelled and the installer is started
        // from the UI thread.
        handler.post(new Runnable() {
            public void run() {
                pBar.cancel();
                update();
            }
        });
    }

    void update() {
        // Opens the saved file with the package-archive MIME type so the system installer handles
        // it. NEW_TASK lets it start in its own task, and then this app's process is killed.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), NetwrokTools.UPDATE_SAVENAME)), "application/vnd.android.package-archive");
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 返回版本信息
     *
     * @return
     * @throws NameNotFoundException
     */
    private String getVersionName() throws NameNotFoundException {

        PackageManager packageManager = getPackageManager();
        // Reads this app's own versionName. Flag 0 asks for no extra package data.
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);

        return packInfo.versionName;

    }

    /**
     * 按数字逐段比较版本号，如1.10.0高于1.9.0；缺少的段按0算
     */
    private static int compareVersion(String version1, String version2) {
        // Segments are compared numerically, and a missing segment counts as 0. For example,
        // "1.10" vs "1.9.3": 1-1=0, then 10-9=1, so it returns 1. "2.0" vs "2" returns 0. A
        // non-numeric segment throws NumberFormatException.
        String[] v1 = version1.split("\\.");
        String[] v2 = version2.split("\\.");
        for (int i = 0; i < Math.max(v1.length, v2.length); i++) {
            int diff = Integer.parseInt(i < v1.length ? v1[i] : "0") - Integer.parseInt(i < v2.length ? v2[i] : "0");
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计组件，页面统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onRestart() {
        // Reloads the plugin list only when the service is bound and a login is in progress. This
        // runs before super.onRestart.
        if (iBoxService != null) {
            if (PublicData.isLogining()) {
                try {
                    String email = iBoxService.getServiceAuthEmail();
                    mainFragment.initPluginList(email, true);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 重写返回键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {


            // While the help overlay is present, Back gets default handling, which pops the
            // overlay from the back stack.
            Fragment addHelpFragment = getSupportFragmentManager().findFragmentById(R.id.add_help_fragment);
            if (addHelpFragment != null) {
                return super.onKeyDown(keyCode, event);
            } else {
                // Otherwise Back sends the user to the home screen instead of finishing, so this
                // activity and its service binding stay alive. Returning true consumes the key.
                Intent home = new Intent(Intent.ACTION_MAIN);

                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                home.addCategory(Intent.CATEGORY_HOME);

                startActivity(home);
                return true;
            }
        } else {

            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * 刷新插件列表
     */
    public void refreshPlugins() {
        // The fragment comes from the layout and can be null, so the call is skipped when it is
        // absent.
        if (mainFragment != null) {
            mainFragment.refreshPlugins();
        }

    }

    /**
     * 打开侧边栏
     */
    public void OpenLeftLayout() {

        // Opens the drawer from the left edge; nothing happens if the layout has no drawer.
        if (drawerLayout != null) {

            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * 首页说明层，移除说明层
     */
    @Override
    public void click() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment helpFragment = fragmentManager.findFragmentById(R.id.add_help_fragment);
        // Removes the overlay directly rather than popping the back stack.
        transaction.remove(helpFragment);
        transaction.commit();

        SharedPreferences shared = this.getSharedPreferences("showMask", MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // Storing false keeps onCreate from showing the overlay on later launches; commit writes
        // it synchronously.
        editor.putBoolean("addHelpMask", false);
        editor.commit();
    }
}
