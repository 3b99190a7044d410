package cn.albenia.assistant.plugins.kglogd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.albenia.assistant.plugins.kglogd.fragment.TutorialFragment;
import cn.albenia.assistant.plugins.kglogd.logServer.Kglogd;
import cn.albenia.assistant.plugins.kglogd.logServer.Logfilter;
import cn.albenia.assistant.plugins.kglogd.server.KglogdStatusServer;
import cn.albenia.assistant.remoteServer.BoxServer.BoxPlugin;
import cn.albenia.assistant.remoteServer.BoxServer.BoxServiceUtil;

import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

import java.io.File;

public class MainActivity extends Activity implements View.OnClickListener {
    private static Intent mKglogStatusService;
    private TextView log_type;
    private ImageView shareBtn;
    private TextView openBtn;
    private TextView functionTip;
    private LinearLayout logcatLocationLayout;
    private String location = "/sdcard/logcat.txt";
    private TextView logcatlocation;
    private TextView tutorialBtn;
    private RelativeLayout backBtn;
    private LinearLayout errorLayout;
    private TextView modify;
    private int MSG_SOCKET_CONNECT_SUCCESS = this.hashCode() + 1;
    private int MSG_SOCKET_CONNECT_FAILED = this.hashCode() + 2;

    private ISSQABoxServiceInterface iBoxService = null;

    private Handler socketHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_SOCKET_CONNECT_SUCCESS) {
                logcatLocationLayout.setVisibility(View.VISIBLE);
                functionTip.setVisibility(View.GONE);
                openBtn.setText(getString(R.string.kglogd_close));
                openBtn.setEnabled(true);
                openBtn.setBackground(getResources().getDrawable(R.drawable.kglogd_circular_buttom_blue_border_black));
                openBtn.setTextColor(getResources().getColor(R.color.kglogd_white));
                errorLayout.setVisibility(View.GONE);

                mKglogStatusService = new Intent();
                mKglogStatusService.setClass(MainActivity.this, KglogdStatusServer.class);
                startService(mKglogStatusService);
                try {
                    BoxPlugin iPlugin = new BoxPlugin();
                    iPlugin.setPluginID(PluginDef.PLGUIN_ID);
                    iPlugin.setPluginName(PluginDef.PLGUIN_NAME);
                    iPlugin.setPluginVersion(PluginDef.PLGUIN_VERSION);
                    iPlugin.setStatue1("ACTIVE");
                    String pluginJson = iPlugin.toJsonString();
                    if (iBoxService != null)
                        iBoxService.reportPluginStatus(pluginJson, false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            } else {
                openBtn.setText(getString(R.string.kglogd_open));
                openBtn.setEnabled(true);
                openBtn.setBackground(getResources().getDrawable(R.drawable.kglogd_circular_buttom_withe_border_black));
                openBtn.setTextColor(getResources().getColor(R.color.kglogd_blue));
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kglogd_activity_main);
        openBtn= (TextView) findViewById(R.id.open_btn);
        functionTip = (TextView) findViewById(R.id.function_tip);
        logcatlocation = (TextView) findViewById(R.id.logcat_location);
        logcatlocation.setText(location);
        logcatLocationLayout = (LinearLayout)findViewById(R.id.logcat_location_layout);
        shareBtn = (ImageView) findViewById(R.id.share);
        shareBtn.setOnClickListener(this);
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        tutorialBtn = (TextView) findViewById(R.id.tutorial_btn);
        tutorialBtn.setOnClickListener(this);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        errorLayout.setVisibility(View.GONE);
        log_type = (TextView) this.findViewById(R.id.kg_log_typy);
        modify = (TextView) this.findViewById(R.id.kg_modify);
        modify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        modify.getPaint().setAntiAlias(true);
        modify.setOnClickListener(this);

        Kglogd kglogd = Kglogd.GetInstance();
        if (kglogd.isSocketConnected()) {
            logcatLocationLayout.setVisibility(View.VISIBLE);
            functionTip.setVisibility(View.GONE);
            openBtn.setText(getString(R.string.kglogd_close));
            openBtn.setBackground(getResources().getDrawable(R.drawable.kglogd_circular_buttom_blue_border_black));
            openBtn.setTextColor(getResources().getColor(R.color.kglogd_white));
            try {
                BoxPlugin iPlugin = new BoxPlugin();
                iPlugin.setPluginID(PluginDef.PLGUIN_ID);
                iPlugin.setPluginName(PluginDef.PLGUIN_NAME);
                iPlugin.setPluginVersion(PluginDef.PLGUIN_VERSION);
                iPlugin.setStatue1("ACTIVE");
                String pluginJson = iPlugin.toJsonString();
                if (iBoxService != null)
                    iBoxService.reportPluginStatus(pluginJson, false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            functionTip.setVisibility(View.VISIBLE);
            logcatLocationLayout.setVisibility(View.GONE);
            openBtn.setText(getString(R.string.kglogd_open));
            openBtn.setBackground(getResources().getDrawable(R.drawable.kglogd_circular_buttom_withe_border_black));
            openBtn.setTextColor(getResources().getColor(R.color.kglogd_blue));
            try {
                BoxPlugin iPlugin = new BoxPlugin();
                iPlugin.setPluginID(PluginDef.PLGUIN_ID);
                iPlugin.setPluginName(PluginDef.PLGUIN_NAME);
                iPlugin.setPluginVersion(PluginDef.PLGUIN_VERSION);
                iPlugin.setStatue1("NORMAL");
                String pluginJson = iPlugin.toJsonString();
                if (iBoxService != null)
                    iBoxService.reportPluginStatus(pluginJson, false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        openBtn.setOnClickListener(this);
        bindBoxService();
        String filename = Environment.getExternalStorageDirectory().getPath() + File.separator + "logcat.txt";
        File f = new File(filename);
        if(!f.exists()) {
            logcatLocationLayout.setVisibility(View.GONE);
            functionTip.setVisibility(View.VISIBLE);
        } else {
            logcatLocationLayout.setVisibility(View.VISIBLE);
            functionTip.setVisibility(View.GONE);
        }
    }


    protected void onResume() {
        super.onResume();
        App app = Logfilter.GetInstance().getLogApp();
        if (app == null) {
            log_type.setText(R.string.kglogd_all_log);
        } else {
            log_type.setText(app.Name);
        }
        Kglogd kglogd = Kglogd.GetInstance();
        if (kglogd.isSocketConnected()) {
            kglogd.isChangeApp();
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            iBoxService = null;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("testlog","onserviceconnected");
            iBoxService = ISSQABoxServiceInterface.Stub.asInterface(service);
            try {
                if (iBoxService != null) {
                    Log.d("MyService", iBoxService.getServicePluginIDList().toString());

                    BoxPlugin iPlugin = new BoxPlugin();
                    iPlugin.setPluginID(PluginDef.PLGUIN_ID);
                    iPlugin.setPluginName(PluginDef.PLGUIN_NAME);
                    iPlugin.setPluginVersion(PluginDef.PLGUIN_VERSION);

                    if (Kglogd.GetInstance().isSocketConnected())
                        iPlugin.setStatue1("ACTIVE");

                    String pluginJson = iPlugin.toJsonString();
                    iBoxService.reportPluginStatus(pluginJson, false);
                    Log.d("MyService", iBoxService.getServicePluginIDList().toString());
                }
            } catch (Exception e) {
                Log.e("MyService", e.toString());
            }
        }
    };

    /*绑定盒子程序接口*/
    private void bindBoxService() {
        Log.d("MyService","bindBoxService");
        Intent intent = new Intent();
        intent.setAction("cn.albenia.assistant.host.pluginbox.BoxServer.remoteBoxService");

        Intent eintent = new Intent(BoxServiceUtil.getExplicitIntent(this,intent));

        bindService(eintent, connection, Service.BIND_AUTO_CREATE);
    }

    @Override
    public void onClick(View view) {
        Kglogd kglogd = Kglogd.GetInstance();
        if (view.getId() == R.id.open_btn) {
            if (!kglogd.isSocketConnected()) {
                openBtn.setEnabled(false);
                openBtn.setBackground(getResources().getDrawable(R.drawable.kglogd_circular_buttom_blue_border_black));
                openBtn.setTextColor(getResources().getColor(R.color.kglogd_white));
                kglogd.startSocketConnected(socketHandler,MSG_SOCKET_CONNECT_SUCCESS,MSG_SOCKET_CONNECT_FAILED);
            }else{
                if(mKglogStatusService!=null){
                    stopService(mKglogStatusService);
                }
                kglogd.disconnectSocket();
                openBtn.setText(getString(R.string.kglogd_open));
                openBtn.setBackground(getResources().getDrawable(R.drawable.kglogd_circular_buttom_withe_border_black));
                openBtn.setTextColor(getResources().getColor(R.color.kglogd_blue));
                try {
                    BoxPlugin iPlugin = new BoxPlugin();
                    iPlugin.setPluginID(PluginDef.PLGUIN_ID);
                    iPlugin.setPluginName(PluginDef.PLGUIN_NAME);
                    iPlugin.setPluginVersion(PluginDef.PLGUIN_VERSION);
                    iPlugin.setStatue1("NORMAL");
                    String pluginJson = iPlugin.toJsonString();
                    if (iBoxService != null)
                        iBoxService.reportPluginStatus(pluginJson, false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        else if (view.getId() == R.id.tutorial_btn) {
            FragmentManager fragmentManager = getFragmentManager();
            TutorialFragment newFragment = new TutorialFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.tutorial_mask, newFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        else if(view.getId() == R.id.back_btn) {
            finish();
        }
        else if(view.getId() == R.id.share) {
            String buttonText = openBtn.getText().toString();
            String closeText = getString(R.string.kglogd_close);
            if(buttonText.equals(closeText)) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                alertDialog.setTitle(getString(R.string.kglogd_alert_title));
                alertDialog.setMessage(getString(R.string.kglogd_alert_message));
                alertDialog.setPositiveButton(getString(R.string.kglogd_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                alertDialog.create().show();
            }
            else {
                Share();
            }
        }
        else if(view.getId() == R.id.kg_modify){
            Intent intent=new Intent(this,kgSeclctAppActivity.class);
            startActivity(intent);
        }
    }

    private void Share(){
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
        String filename = Environment.getExternalStorageDirectory().getPath() + File.separator + "logcat.txt";
        share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filename)));
        share_intent.setType("*/*"); //any application,any type
        //创建分享的Dialog
        share_intent = Intent.createChooser(share_intent, "Share");
        startActivity(share_intent);
    }

    public void removeMask(){
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();
    }
}
