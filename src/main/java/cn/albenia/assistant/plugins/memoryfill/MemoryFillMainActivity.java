/*
 * Lets the user pick an amount of memory on the custom edit view and then either fill that much
 * through the native-backed MemoryFillTool singleton or free it again, with the blocking work run
 * on background threads. The button's label doubles as the state, and Click compares it against
 * the localized strings to choose an action. Worker threads post MSGFILL or MSGFREE to the
 * handler, which updates the labels, locks or unlocks dragging on the view, and may report status
 * to a remote box service. The service is bound in onCreate and unbound in onDestroy, and
 * iBoxService stays null until the connection arrives, so each status report checks it first.
 */
package cn.albenia.assistant.plugins.memoryfill;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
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
import cn.albenia.assistant.plugins.itest007.com.example.textplus.dialog.CustomDialog;
import cn.albenia.assistant.plugins.memoryfill.Service.FillStatusService;
import cn.albenia.assistant.plugins.memoryfill.m.DateEdit;
import cn.albenia.assistant.plugins.memoryfill.m.Meter2;
import cn.albenia.assistant.plugins.memoryfill.myjni.MemoryFillTool;
import cn.albenia.assistant.plugins.memoryfill.tool.Tool;
import cn.albenia.assistant.plugins.memoryfill.v.Edit;
import cn.albenia.assistant.plugins.memoryfill.v.EditView;
import cn.albenia.assistant.remoteServer.BoxServer.BoxPlugin;
import cn.albenia.assistant.remoteServer.BoxServer.BoxServiceUtil;

import com.umeng.analytics.MobclickAgent;
import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * 主界面Activity;
 *
 */
public class MemoryFillMainActivity extends Activity implements View.OnClickListener {

    private EditView edit_view;
    private RelativeLayout title_back;
    private RelativeLayout main_activity;
    private TextView lastMemory;
    private TextView fillMemory;
    private Button fillButton;
    /**
     * Static, so it outlives this activity instance; release stops the status service only if a
     * fill in this process has already set it.
     */
    private static Intent mFillStatusService=null;
    private ImageView use_help_masking;
    private SharedPreferences sharedPreferences;

    /**
     * Message codes passed from the worker threads to the handler; the two values only need to
     * differ.
     */
    int MSGFILL=327;
    int MSGFREE=600;
    private ISSQABoxServiceInterface iBoxService = null;
    /**
     * Stays 0 until onCreate reads the system low-memory threshold; Click compares it against
     * allfill - fill.
     */
    private float mThreshold=0;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The translucent status bar is applied only above API 18, which is KITKAT and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "MemFill_click");
        // Must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.memoryfill_main_activity);
        edit_view=(EditView) findViewById(R.id.edit_view);
        lastMemory=(TextView) findViewById(R.id.lastMemory);
        fillMemory=(TextView) findViewById(R.id.fillMemory);
        fillButton=(Button) findViewById(R.id.fillButton);
        title_back = ((RelativeLayout) findViewById(R.id.title_back));
        main_activity = ((RelativeLayout) findViewById(R.id.main_activity));
        title_back.bringToFront();
        sharedPreferences = getSharedPreferences("memoryfill.showmasking", Context.MODE_PRIVATE);
        // The help overlay shows once: the flag defaults to true and is cleared on the first tap.
        if (sharedPreferences.getBoolean("showmasking", true)) {
            use_help_masking = new ImageView(this);
            use_help_masking.setImageResource(R.drawable.memoryfill_masking);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            main_activity.addView(use_help_masking, layoutParams);
            use_help_masking.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    main_activity.removeView(view);
                    // Nulled so onStart no longer restyles a view that was removed; commit writes
                    // the flag synchronously.
                    use_help_masking = null;
                    System.gc();
                    Editor editor = sharedPreferences.edit();
                    editor.putBoolean("showmasking", false);
                    editor.commit();
                }
            });
        }
        bindBoxService();
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        MemoryInfo outInfo = new MemoryInfo();
        am.getMemoryInfo(outInfo);
        // Divides the byte count by 1e6, so a threshold of 200,000,000 bytes becomes 200.0.
        mThreshold = outInfo.threshold /(float)1e6;
    }
    /**
     * Implicit service intents are rejected by bindService on newer Android, so the action intent
     * is resolved to an explicit one; the binder arrives later through connection.
     */
    private void bindBoxService() {
        Intent intent = new Intent();
        intent.setAction("cn.albenia.assistant.host.pluginbox.BoxServer.remoteBoxService");
        Intent eintent = new Intent(BoxServiceUtil.getExplicitIntent(this, intent));
        bindService(eintent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start passes the two labels to the view so it holds references to them.
        edit_view.setLastMemory(lastMemory);
        edit_view.setFillMemory(fillMemory);
        if (use_help_masking!=null) {
            // A Chinese locale keeps the default image; any other language gets the English
            // variant.
            if (getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
                use_help_masking.setImageResource(R.drawable.memoryfill_masking);
            } else {
                use_help_masking.setImageResource(R.drawable.memoryfill_masking_en);
            }
        }
    }


    /**
     * 填充/释放按钮点击事件;
     */
    public void Click(View v){
        // Any label other than fill or release, such as the in-progress "filling" or "releasing"
        // text, matches neither branch, so such a click only logs free memory.
        String string = fillButton.getText().toString();
        Edit edit =edit_view.getEdit();
        final DateEdit dateEdit = edit.getDateEdit();
        final int allfill=dateEdit.getAllfill();
        final int fill=dateEdit.getFill();
        if (string.equals(getResources().getString(R.string.memoryfill_fill_btn))) {
            // Fills at once if the memory left over stays above the threshold; otherwise the user
            // must confirm, e.g. allfill 1000, fill 900, threshold 200 gives 100, which is not
            // above 200, so the dialog opens.
            if (allfill - fill > mThreshold) {
                fill(allfill, fill);
            } else {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getResources()
                        .getString(R.string.memoryfill_fill_dialog_title));
                builder.setMessage(getResources().getString(
                        R.string.memoryfill_fill_dialog_content));
                builder.setPositiveButton(getResources().getString(
                        R.string.memoryfill_fill_dialog_fill),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                fill(allfill,fill);
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(getResources().getString(
                        R.string.memoryfill_fill_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();

            }
        }else if (string.equals(getResources().getString(R.string.memoryfill_release_btn))) {
            release(allfill,fill);
        }
        // Runs on every click, whichever branch was taken.
        long freeMemory = Tool.getFreeMemory(getBaseContext());
        Log.d("jni", "" + freeMemory);
    }

    /**
     * The "filling" label set here blocks further clicks until the handler resets it, while the
     * native fill runs off the UI thread.
     */
    private void fill(final int allfill, final int fill) {
        // 按下填充按钮
        fillButton.setText(getResources().getString(R.string.memoryfill_filling));

		/*
         * 多线程填充
		 */
        Thread thread = new Thread() {
            @Override
            public void run() {
                Message msg=new Message();
                try {
                    MemoryFillTool filltool = MemoryFillTool.getInstance();
                    filltool.fillMem(fill);
                    Tool.saveFillMemory(fill, true, getBaseContext());
                    // Set only after fillMem and the save succeed; a failure in the analytics or
                    // service start afterwards falls to the catch, which re-derives the state.
                    msg.what= MSGFILL;

                    // 友盟统计
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("all_memory", "" + allfill);
                    map.put("fill_memory", "" + fill);
                    MobclickAgent.onEventValue(MemoryFillMainActivity.this, "MemFill_info", map, 0);
                    // 剩余内存
                    MobclickAgent.onEventValue(MemoryFillMainActivity.this, "MemFill_RemainingSize", null, allfill);
                    // 填充大小
                    MobclickAgent.onEventValue(MemoryFillMainActivity.this, "MemFill_FillSize", null, fill);
                    // 填充比例
                    MobclickAgent.onEventValue(MemoryFillMainActivity.this, "MemFill_Persent", null, fill * 100 / allfill);

                    // Carries both sizes to FillStatusService and keeps the intent in the static
                    // field so release can stop that same service.
                    mFillStatusService = new Intent();
                    mFillStatusService.putExtra("fill", fill);
                    mFillStatusService.putExtra("allFill", allfill);
                    mFillStatusService.setClass(MemoryFillMainActivity.this, FillStatusService.class);
                    startService(mFillStatusService);
                } catch (Exception e) {
                    Log.e("jni", "fill", e);
                    // 填充后出错：按实际的填充状态显示
                    msg.what= MemoryFillTool.getInstance().isFill() == 1 ? MSGFILL : MSGFREE;
                }finally {
                    // The finally guarantees that a message is always posted, so the button always
                    // leaves the "filling" state.
                    handler.sendMessage(msg);
                }
            }

        };
        thread.start();

    }

    /*
    释放内存
     */
    private void release(int allfill,int fill) {
        // Reports NORMAL status and stops the status service right away, before the background
        // free has finished.
        fillButton.setText(getResources().getString(R.string.memoryfill_releaseing));
        if (mFillStatusService!=null) {
            stopService(mFillStatusService);
        }
        if (iBoxService != null) {
            try {
                BoxPlugin plugin = new BoxPlugin();
                plugin.setPluginID(PluginDef.PLGUIN_ID);
                plugin.setPluginName(PluginDef.PLGUIN_NAME);
                plugin.setPluginVersion(PluginDef.PLGUIN_VERSION);
                plugin.setStatue1("NORMAL");
                String pluginJson = plugin.toJsonString();
                iBoxService.reportPluginStatus(pluginJson, false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        Thread thread=new Thread(){
            @Override
            public void run() {
                MemoryFillTool filltool = MemoryFillTool.getInstance();
                filltool.free();
                // Records that nothing is filled, storing 0 and false.
                Tool.saveFillMemory(0, false, getBaseContext());

                Message msg=new Message();
                msg.what=MSGFREE;
                try {
                    // Delays the MSGFREE update by half a second; an interruption only skips the
                    // rest of the wait.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }

        };
        thread.start();

    }

    /*
        判断释放或者填充完毕
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            final Edit edit =edit_view.getEdit();
            final DateEdit dateEdit = edit.getDateEdit();
            final int allfill=dateEdit.getAllfill();
            final int fill=dateEdit.getFill();
            if (what==MSGFILL) {
                // Shows the remaining memory as allfill - fill, e.g. 1000 and 300 give 700.
                lastMemory.setText(String.format(
                        getResources().getString(R.string.memoryfill_current_surplus),
                        allfill - fill));
                fillMemory.setText(String.format(
                        getResources().getString(R.string.memoryfill_current_fill), fill));
                fillButton.setText(getResources().getString(R.string.memoryfill_release_btn));
                // Dragging is locked while memory is filled, so the shown amount cannot drift from
                // what was filled.
                edit_view.setOnMoveAble(false);

                if(iBoxService!=null){
                    try {
                        BoxPlugin plugin = new BoxPlugin();
                        plugin.setPluginID(PluginDef.PLGUIN_ID);
                        plugin.setPluginName(PluginDef.PLGUIN_NAME);
                        plugin.setPluginVersion(PluginDef.PLGUIN_VERSION);
                        plugin.setStatue1("ACTIVE");
                        String pluginJson = plugin.toJsonString();
                        iBoxService.reportPluginStatus(pluginJson, false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }
            }else if (what==MSGFREE) {
                // After a free, all of allfill counts as remaining and fill shows 0.
                lastMemory.setText(String.format(
                        getResources().getString(R.string.memoryfill_current_surplus),
                        allfill));
                fillMemory.setText(String.format(
                        getResources().getString(R.string.memoryfill_current_fill), 0));
                fillButton.setText(getResources().getString(R.string.memoryfill_fill_btn));
                edit_view.setOnMoveAble(true);
                // The view re-reads its total now that the memory has been released.
                edit_view.reflashAllFill();
            }
        }
    };

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Nulling the reference makes later status reports skip the remote call.
            iBoxService = null;
        }

        @SuppressLint("NewApi")
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("testlog", "onserviceconnected");
            // asInterface returns a local object or a proxy for the binder.
            iBoxService = ISSQABoxServiceInterface.Stub.asInterface(service);

            try {
                if (iBoxService != null) {

                    Log.d("MyService", iBoxService.getServicePluginIDList().toString());

                    BoxPlugin plugin = new BoxPlugin();
                    plugin.setPluginID(PluginDef.PLGUIN_ID);

                    plugin.setPluginName(PluginDef.PLGUIN_NAME);

                    plugin.setPluginVersion(PluginDef.PLGUIN_VERSION);

                    MemoryFillTool filltool = MemoryFillTool.getInstance();
                    int isFill = filltool.isFill();
                    // The status is marked ACTIVE only when the native tool reports 1; otherwise
                    // statue1 is left unset.
                    if (isFill==1) {
                        plugin.setStatue1("ACTIVE");
                    }
                    String pluginJson = plugin.toJsonString();
                    iBoxService.reportPluginStatus(pluginJson, false);

                    Log.d("MyService", iBoxService.getServicePluginIDList().toString());
                }

            } catch (Exception e) {
                Log.e("MyService", e.toString());
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The back area is the only view registered with this listener.
            case R.id.title_back:
                finish();
                break;
        }
    }

    /*
    onresume函数，根据fill标志，确定是否显示释放内存按钮
     */

    public void onResume() {

        super.onResume();
        MobclickAgent.onResume(this);
        MemoryFillTool filltool = MemoryFillTool.getInstance();
        // A result of 1 restores the release state, for example when the activity is reopened
        // while memory is still filled.
        int fill = filltool.isFill();
        if (fill==1) {
            fillButton.setText(getResources().getString(R.string.memoryfill_release_btn));
            edit_view.setOnMoveAble(false);
        }else {
            fillMemory.setText(String.format(
                    getResources().getString(R.string.memoryfill_current_fill), 0));
        }
        // The listener is re-registered on every resume.
        title_back.setOnClickListener(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        Edit edit =edit_view.getEdit();
        DateEdit dateEdit = edit.getDateEdit();
        // The cast assumes the view's DateEdit is a Meter2; any other type throws
        // ClassCastException here, before the service is unbound.
        Meter2 meter2=(Meter2) dateEdit;
        meter2.stopLoop();
        unbindService(connection);
    }
}
