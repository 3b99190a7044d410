/*
 * Runs the screen where the user picks an amount of external storage to occupy with a filler file
 * and later releases it. Click reads the fill button's current label to choose fill or release,
 * then hands the work to StorageFillServer through startService. When invoked, callBack moves the
 * button text, size labels and slider lock through the filling, filled and released states.
 * Whether Tool.getStorageFile exists decides the state on resume and on binding, and state changes
 * are reported to the host box service as ACTIVE or NORMAL once that binding is up.
 */
package cn.albenia.assistant.plugins.storagefill.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.storagefill.data.server.StorageCallBack;
import cn.albenia.assistant.plugins.storagefill.data.server.StorageFillServer;
import cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape.DateEdit;
import cn.albenia.assistant.plugins.storagefill.data.shape.advancedShape.Meter2;
import cn.albenia.assistant.plugins.storagefill.data.tool.PluginDef;
import cn.albenia.assistant.plugins.storagefill.data.tool.Tool;
import cn.albenia.assistant.plugins.storagefill.ui.view.Edit;
import cn.albenia.assistant.plugins.storagefill.ui.view.EditView;
import cn.albenia.assistant.remoteServer.BoxServer.BoxPlugin;
import cn.albenia.assistant.remoteServer.BoxServer.BoxServiceUtil;

import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

import java.io.File;

/**
 * @Description:主界面
 */

public class StorageFillActivity extends Activity implements View.OnClickListener{


    int MSGFILL = 327;
    int MSGFREE = 600;

    private EditView edit_view;     //SG卡滑动块控件
    private TextView lastStorge;    //剩余磁盘控件
    private TextView fillMemory;    //已经占用的磁盘控件
    private Button fillButton;      //操作按钮控件

    private RelativeLayout title_back;  //返回按钮

    private RelativeLayout main_activity;
    private ImageView use_help_masking;
    private SharedPreferences sharedPreferences;
    /**
     * Set to the current instance in onCreate and back to null in onDestroy.
     */
    public static StorageFillActivity storageFillActivity;

    /**
     * Null until onServiceConnected and again after a disconnect; UploadBoxService checks it, so
     * reports made before binding completes are skipped.
     */
    private ISSQABoxServiceInterface iBoxService = null;//外部的盒子服务，用于上报插件状态

    /**
     * MemoryInfo.threshold in bytes divided by 1,000,000, so 150,000,000 bytes becomes 150.0.
     */
    private float mThreshold = 0.0f; //系统的阈值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去除顶部有颜色没内容的空间--透明的statusBar
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The translucent status bar flag is applied only above JELLY_BEAN_MR2, and before
            // super.onCreate.
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        //头部信息不显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_storage_fill);

        //获取绑定
        edit_view = (EditView) findViewById(R.id.edit_view);
        lastStorge = (TextView) findViewById(R.id.lastMemory);
        fillMemory = (TextView) findViewById(R.id.fillMemory);
        fillButton = (Button) findViewById(R.id.fillButton);
        title_back = (RelativeLayout) findViewById(R.id.title_back);
        main_activity = (RelativeLayout) findViewById(R.id.main_activity);

        //提升顶部的优先级，防止被SG卡滑动快覆盖
        title_back.bringToFront();

        //首次使用帮助
        sharedPreferences = getSharedPreferences("memoryfill.showmasking", Context.MODE_PRIVATE);
        // Defaults to true, so the help overlay shows on first launch; one tap stores false and it
        // is not shown again.
        Boolean isShow = sharedPreferences.getBoolean("showmasking", true);
        if (isShow) {
            //页面可见
            use_help_masking = new ImageView(this);
            use_help_masking.setImageResource(R.drawable.memoryfill_masking);

            //将遮罩插入到组件中
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            // Added last with MATCH_PARENT, so it lies over the whole layout and takes its
            // touches.
            main_activity.addView(use_help_masking, params);

            //绑定点击事件修改sharedPreferences中的内容
            use_help_masking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    main_activity.removeView(v);
                    // Clearing the field stops onStart from swapping the image of a removed view;
                    // commit writes the flag synchronously.
                    use_help_masking = null;
                    System.gc();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("showmasking", false);
                    editor.commit();
                }
            });
        }

        // Binding only starts here; the first status report happens later, in onServiceConnected.
        bindBoxService();

        /**
         * 获取系统阈值*/
        ActivityManager am = ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        mThreshold = (float) mi.threshold / 1000000;

        this.storageFillActivity = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        //获取对象的值
        edit_view.setLastMemory(lastStorge);
        edit_view.setFillMemory(fillMemory);
        if (use_help_masking != null) {
            String lang = getResources().getConfiguration().locale.getLanguage();
            // Any language ending in "zh" gets the Chinese overlay image; all others get the
            // English one.
            if (lang.endsWith("zh")) {
                use_help_masking.setImageResource(R.drawable.memoryfill_masking);
            } else {
                use_help_masking.setImageResource(R.drawable.memoryfill_masking_en);
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();

//              根据填充文件是否存在设置界面状态
        File file = Tool.getStorageFile();
        boolean isFile = file.exists();
        if (isFile) {
            fillButton.setText(getResources().getString(R.string.storag_release_btn));
            edit_view.setOnMoveAble(false);
        } else {
            fillMemory.setText(String.format(getResources().getString(R.string.memoryfill_current_fill), 0));
        }
        // Only the back area uses this activity as its listener; see onClick.
        title_back.setOnClickListener(StorageFillActivity.this);

    }


    /**
     * 绑定服务
     */
    private void bindBoxService() {
        Intent intents = new Intent();
        intents.setAction("cn.albenia.assistant.host.pluginbox.BoxServer.remoteBoxService");
        // The implicit action is turned into an explicit intent because bindService rejects
        // implicit intents on newer Android; BIND_AUTO_CREATE starts the service if needed.
        Intent eintent = new Intent(BoxServiceUtil.getExplicitIntent(StorageFillActivity.this, intents));
        bindService(eintent, connection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iBoxService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("testlog", "onserviceconnected");
            // Wraps the raw binder in the AIDL proxy so reportPluginStatus can be called.
            iBoxService = ISSQABoxServiceInterface.Stub.asInterface(service);
            //根据填充文件是否存在决定上报的状态
            File file = Tool.getStorageFile();
            boolean isFile = file.exists();
            // Reports ACTIVE if a filler file exists, otherwise NORMAL.
            UploadBoxService(isFile);
        }
    };

    public StorageCallBack callBack = new StorageCallBack() {
        @Override
        public void FillResult(boolean result) {
            if (result) {
                //填充成功
                fillButton.setText(getResources().getString(R.string.storag_release_btn));
                // Success shows the size held in StorageFillServer.Filling.
                fillMemory.setText(String.format(getResources().getString(R.string.memoryfill_current_fill), StorageFillServer.Filling));
                edit_view.setOnMoveAble(false);
                UploadBoxService(true);
            } else {

                //填充出错
                fillButton.setText(getResources().getString(R.string.storag_release_btn));

                //判断填充的文件大小
                File file = Tool.getStorageFile();
                if (file.exists()) {
                    long storageFillSize = file.length();
                    int storageFillMByte = (int) (storageFillSize / 1024 / 1024);
                    fillMemory.setText(String.format(getResources().getString(R.string.memoryfill_current_fill), storageFillMByte));
                    StorageFillServer.Filling = storageFillMByte;
                }

                edit_view.setOnMoveAble(false);
                UploadBoxService(true);
            }
        }

        @Override
        public void ClearResult(boolean result) {
//          大小恢复成默认等接口
            fillButton.setText(getResources().getString(R.string.storag_fill_btn));
            fillMemory.setText(String.format(getResources().getString(R.string.memoryfill_current_fill), 0));

//            剩余空间等设置，默认显示为当前所有空间等
            edit_view.setOnMoveAble(true);
            File file = Environment.getExternalStorageDirectory();
            long freeStorageSize = file.getUsableSpace();
            // Integer division truncates to whole MB: 1,610,612,736 usable bytes gives 1536, which
            // also becomes the slider's new maximum.
            int freeStorageMByte = (int) (freeStorageSize / 1024 / 1024);
            lastStorge.setText(String.format(getResources().getString(R.string.memoryfill_current_surplus), freeStorageMByte));
            edit_view.reflashAllFill(freeStorageMByte);

            UploadBoxService(false);
        }

        @Override
        public void Progress() {
            //剩余内存显示
            File file = Environment.getExternalStorageDirectory();
            long freeStorageSize = file.getUsableSpace();
            int freeStorageMByte = (int) (freeStorageSize / 1024 / 1024);

//          已填充内存显示
            File storageFill = Tool.getStorageFile();
            if (storageFill.exists()) {
                long storageFillSize = storageFill.length();
                int storageFillMByte = (int) (storageFillSize / 1024 / 1024);
                fillMemory.setText(String.format(getResources().getString(R.string.memoryfill_current_fill), storageFillMByte));
            }
            lastStorge.setText(String.format(getResources().getString(R.string.memoryfill_current_surplus), freeStorageMByte));
            fillButton.setText(getResources().getString(R.string.storag_filling));
        }
    };


    public void Click(View v) {
        // The button label is the state: only the fill and release labels act, so clicks while the
        // filling or releasing label is shown do nothing.
        String str = fillButton.getText().toString();

        Edit edit = edit_view.getEdit();
        DateEdit dateEdit = edit.getDateEdit();
        // Both sizes come from the slider's model: the full range and the chosen amount.
        int allMemory = dateEdit.getAllfill();
        int fillMemory = dateEdit.getFill();
        if (str.equals(getResources().getString(R.string.storag_fill_btn))) {
            //填充
            fill(allMemory, fillMemory);
        } else if (str.equals(getResources().getString(R.string.storag_release_btn))) {
            //清除
            release(allMemory, fillMemory);
        }
    }

    private void fill(int allMemory, int fillMemory) {
        //填充
        fillButton.setText(getResources().getString(R.string.storag_filling));
        // Locks the slider before the service starts, so the chosen size cannot change during the
        // fill.
        edit_view.setOnMoveAble(false);

        //交给service去处理好了
        Intent intent = new Intent(this, StorageFillServer.class);
        intent.putExtra(StorageFillServer.EXTRA_NAME, true);
        // EXTRA_NAME true selects filling, and EXTRAN_NUM carries the chosen size.
        intent.putExtra(StorageFillServer.EXTRAN_NUM, fillMemory);
        startService(intent);

        // ACTIVE is reported before the service reports any result.
        UploadBoxService(true);

    }

    private void release(int allMemory, int fillMemory) {
        //清除
        fillButton.setText(getResources().getString(R.string.storag_releaseing));

        //交给service去处理好了
        Intent intent = new Intent(this, StorageFillServer.class);
        // EXTRA_NAME false selects release, with no size; NORMAL is reported later, from
        // ClearResult.
        intent.putExtra(StorageFillServer.EXTRA_NAME, false);
        startService(intent);

    }


    /**
     * 上传boxservice
     */
    private void UploadBoxService(boolean isRun) {
        if (isRun) {
            if (iBoxService != null) {
                try {
                    // Both branches send the same PluginDef identity and differ only in the status
                    // string, ACTIVE or NORMAL.
                    BoxPlugin pluginInfo = new BoxPlugin();
                    pluginInfo.setPluginID(PluginDef.PLGUIN_ID);
                    pluginInfo.setPluginName(PluginDef.PLGUIN_NAME);
                    pluginInfo.setPluginVersion(PluginDef.PLGUIN_VERSION);
                    pluginInfo.setStatue1("ACTIVE");
                    String pluginJson = pluginInfo.toJsonString();
                    // RemoteException here is caught, so a dead host service never stops the fill
                    // flow.
                    iBoxService.reportPluginStatus(pluginJson, false);
                } catch (RemoteException e) {

                }
            }
        } else {
            if (iBoxService != null) {
                try {
                    BoxPlugin pluginInfo = new BoxPlugin();
                    pluginInfo.setPluginID(PluginDef.PLGUIN_ID);
                    pluginInfo.setPluginName(PluginDef.PLGUIN_NAME);
                    pluginInfo.setPluginVersion(PluginDef.PLGUIN_VERSION);
                    pluginInfo.setStatue1("NORMAL");
                    String pluginJson = pluginInfo.toJsonString();
                    iBoxService.reportPluginStatus(pluginJson, false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back area is routed here; it closes the screen.
        switch (v.getId()){
            case R.id.title_back :

                finish();
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Assumes the slider's DateEdit is a Meter2; any other type throws ClassCastException when
        // the cast runs.
        Meter2 baseShape = (Meter2) edit_view.getEdit().getDateEdit();
        baseShape.stopLoop();
        // Pairs with bindBoxService in onCreate; the static instance is then cleared.
        this.unbindService(connection);
        this.storageFillActivity = null;
    }


}
