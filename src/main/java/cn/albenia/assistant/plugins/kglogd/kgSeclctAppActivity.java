/*
 * Screen for choosing which installed app's log lines to keep. The app list is loaded on a
 * background thread and handed to the main thread through a Handler, which then builds the
 * AppAdapter. The toggle switches between hiding and showing system apps. ButtonOK stores the
 * tapped App in the Logfilter singleton, which Kglogd reads when resolving the process id.
 */
package cn.albenia.assistant.plugins.kglogd;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.albenia.assistant.plugins.kglogd.adapter.AppAdapter;
import cn.albenia.assistant.plugins.kglogd.logServer.Logfilter;

import java.util.List;

public class kgSeclctAppActivity extends AppCompatActivity implements View.OnClickListener{
    private FrameLayout back,kg_hid_sys_app_lay;
    private TextView kg_hid_sys_app;
    private RecyclerView app_recycler_view;
    private AppAdapter adapter;
    private List<App> apps;
    /**
     * Created on the main thread together with the activity, so handleMessage runs there and may
     * touch the RecyclerView; the adapter exists only after this message has arrived.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            apps = (List<App>) msg.obj;
            setAdapter(apps);
        }
    };

    /**
     * Loads the app list off the main thread and posts it to handler; onCreate starts it.
     */
    private Thread getAppThead = new Thread(){
        @Override
        public void run() {
            List<App> list = Unit.getAllApp(getBaseContext());
            Message msg = new Message();
            msg.what = 1;
            msg.obj = list;
            handler.sendMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requests a translucent status bar on API 19 and later, before super.onCreate and
        // setContentView run.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kg_seclct_app);

        back = (FrameLayout) findViewById(R.id.kg_back);
        kg_hid_sys_app = (TextView) findViewById(R.id.kg_hid_sys_app);
        kg_hid_sys_app_lay = (FrameLayout) findViewById(R.id.kg_hid_sys_app_lay);
        app_recycler_view = (RecyclerView)findViewById(R.id.app_recycler_view);

        // The list starts in hide-system mode, which is the adapter's default, so the label offers
        // to show them.
        kg_hid_sys_app.setText(R.string.kglogd_show_sys_app);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        app_recycler_view.setLayoutManager(layoutManager);
        app_recycler_view.setItemAnimator(new DefaultItemAnimator());
        app_recycler_view.setClipToPadding(true);
        getAppThead.start();

        back.setOnClickListener(this);
        kg_hid_sys_app_lay.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setAdapter(List<App> infos){
        adapter = new AppAdapter();
        adapter.setApps(infos);
        app_recycler_view.setAdapter(adapter);
    }

    public void ButtonOK(View v){
        // The selection is null if nothing was tapped; Kglogd then sets pid to -1 and writes every
        // line.
        Logfilter.GetInstance().setLogApp(adapter.getSelectApp());
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.kg_back){
            finish();
        }
        else if(view.getId() == R.id.kg_hid_sys_app_lay){
            // The label names the action the next tap will take: show when system apps are hidden,
            // hide when they are shown. notifyDataSetChanged makes the RecyclerView ask
            // getItemCount again, which rebuilds the filtered list.
            adapter.setOnlyApp(!adapter.isOnlyApp());
            if (adapter.isOnlyApp()){
                kg_hid_sys_app.setText(R.string.kglogd_show_sys_app);
            }
            else {
                kg_hid_sys_app.setText(R.string.kglogd_hide_sys_app);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
