package cn.albenia.assistant.plugins.unitytest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.albenia.assistant.plugins.unitytest.Tool.ToolBaseInfo;
import cn.albenia.assistant.plugins.unitytest.data.Myconfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 选择要测试的应用：按 TEXT_MODE（1 Mono，2 基础性能，64 Ubox 先选项目）开始测试，
 * 在 filesDir/mono/ 下建报告文件夹 包名_版本_时间_uuid_模式 并写测试日志，然后启动该应用；
 * 测试中再进入时显示正在测试的应用，可停止测试
 */
public class SelectSoftWareActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final int REQUEST_CODE_CHOOSE_APP = 14;
    private List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
    private int mode;
    private Myconfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unitytest_select_software);
        mode = getSharedPreferences(MainActivity.TEXTMODESAVEKEY, MODE_PRIVATE).getInt(MainActivity.TEXTMODESAVEKEY, ToolBaseInfo.TYPE_MONO);
        config = Myconfig.getConfit();
        config.initConfig(this);
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.stop_test_button).setOnClickListener(this);
        ListView appListView = (ListView) findViewById(R.id.app_listview);
        if (config.isTesting()) {
            appListView.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.testing_textview)).setText(getString(R.string.unitytest_testing, config.getrPackageName()));
            return;
        }
        findViewById(R.id.testing_layout).setVisibility(View.GONE);
        //可启动的应用，本应用除外
        PackageManager pm = getPackageManager();
        List<String> labels = new ArrayList<String>();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            if (!getPackageName().equals(info.activityInfo.packageName)) {
                apps.add(info);
                labels.add(info.loadLabel(pm).toString());
            }
        }
        appListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        appListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo info = apps.get(position);
        String packageName = info.activityInfo.packageName;
        if (mode == ToolBaseInfo.TYPE_UBOX) {
            ChooseAppActivity.launch(this, info.loadLabel(getPackageManager()).toString(),
                    getLaunchIconFile(this, packageName).getAbsolutePath(), packageName, config.getrUnityVersion(), REQUEST_CODE_CHOOSE_APP);
        } else {
            startTest(packageName, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE_APP && resultCode == RESULT_OK) {
            config.setrUnityVersion(data.getStringExtra(ChooseAppActivity.RESULT_KEY_RUN_UNITY_VERSION));
            startTest(data.getStringExtra(ChooseAppActivity.RESULT_KEY_RUN_PACKAGE_NAME), data.getStringExtra(ChooseAppActivity.RESULT_KEY_APP_KEY));
        }
    }

    private void startTest(String packageName, String appkey) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            File reportDir = new File(getFilesDir(), "mono" + File.separator + packageName + "_" + info.versionName
                    + "_" + time + "_" + UUID.randomUUID() + "_" + mode);
            reportDir.mkdirs();
            FileWriter writer = new FileWriter(new File(reportDir, "test.log"));
            writer.write("package=" + packageName + "\nversion=" + info.versionName + "\nmode=" + mode + "\ntime=" + time
                    + (appkey != null ? "\nappkey=" + appkey : "") + "\n");
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unitytest_start_test_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        config.setrPackageName(packageName);
        config.setTestMode(mode);
        config.setTesting(true);
        config.saveConfig(this);
        Intent launch = pm.getLaunchIntentForPackage(packageName);
        if (launch != null) {
            startActivity(launch);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.stop_test_button) {
            config.setTesting(false);
            config.saveConfig(this);
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * 应用图标存为 PNG（缓存目录下 包名.png），用作项目图标
     */
    public static File getLaunchIconFile(Context context, String packageName) {
        File file = new File(context.getCacheDir(), packageName + ".png");
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            icon.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            FileOutputStream os = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
}
