/*
 * Shows the commands for a game picked from a spinner in a list, loaded PAGE_SIZE at a time with
 * pull-to-refresh, load-more and a debounced keyword search. A checkbox starts or stops
 * GameCommandServer and reports the new state to a remote box service bound through
 * ISSQABoxServiceInterface. The fields game and page are shared: getGameFirstPageCommand sets
 * both, onDataLoad advances page, and onRefresh, the search handler and onGameSelected all read
 * game before requesting. Each resume binds the box service, wires listeners and checks an app-op
 * permission through reflection, offering to open system settings when it is not allowed.
 */
package cn.albenia.assistant.plugins.gmCommand;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.albenia.assistant.plugins.gmCommand.data.CHttpResponse;
import cn.albenia.assistant.plugins.gmCommand.data.Game;
import cn.albenia.assistant.plugins.gmCommand.ui.adapter.CommandAdapterHandler;
import cn.albenia.assistant.plugins.gmCommand.ui.adapter.GameAdapterHnadler;
import cn.albenia.assistant.plugins.gmCommand.ui.cView.cSwipeRefreshLayout;
import cn.albenia.assistant.remoteServer.BoxServer.BoxPlugin;
import cn.albenia.assistant.remoteServer.BoxServer.BoxServiceUtil;

import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

import java.lang.reflect.Method;

/**
 * Acts as its own click, refresh, load-more and game-selection listener, so every list and spinner
 * event lands in one of this class's methods.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener ,cSwipeRefreshLayout.OnLoadListener,GameAdapterHnadler.onGameSelected{
    private FrameLayout backButton;
    private CheckBox checkBox;
    private AppCompatSpinner proSpinner;
    private FrameLayout gm_popon;
    private RelativeLayout floatMark;
    private FrameLayout gm_search;
    private EditText gm_search_edit;
    private RecyclerView commandList;
    private cSwipeRefreshLayout swipefefreshLayout;
    private GameAdapterHnadler mGameAdapter;
    private CommandAdapterHandler mCommandAdapter;
    /**
     * Delivers the delayed search message; it is created in onResume and set to null in onPause.
     */
    private Handler serarchHandler;

    /**
     * Stays null until onServiceConnected runs and goes back to null on disconnect, so status
     * reports made before the binding completes are skipped.
     */
    private ISSQABoxServiceInterface iBoxService = null;
    /**
     * The only message type the search handler acts on.
     */
    private int MSG_SEARCH =1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Translucent status is set only above API 18, and before super.onCreate so the window
        // flags are in place before any content is attached.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) { //改变状态颜色
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.gm_command_activity_main);

        backButton = (FrameLayout) this.findViewById(R.id.gm_back);
        checkBox = (CheckBox) findViewById(R.id.gm_more_checkbox);
        proSpinner = (AppCompatSpinner) findViewById(R.id.gm_pro_spinner);
        gm_popon = (FrameLayout) findViewById(R.id.gm_popon);
        floatMark = (RelativeLayout) findViewById(R.id.gm_more_float);
        gm_search = (FrameLayout) findViewById(R.id.gm_search);
        gm_search_edit = (EditText) findViewById(R.id.gm_search_edit);
        commandList = (RecyclerView) findViewById(R.id.gm_command_list);
        swipefefreshLayout = (cSwipeRefreshLayout) findViewById(R.id.gm_swipe);

        backButton.setOnClickListener(this);
        gm_popon.setOnClickListener(this);
        floatMark.setOnClickListener(this);
        gm_search.setOnClickListener(this);


        // The game adapter fills the spinner and calls back onGameSelected; the listener is
        // registered before initGames so a selection made while loading is not missed.
        mGameAdapter = new GameAdapterHnadler(proSpinner);
        mGameAdapter.setmOnGameSelected(this);
        mGameAdapter.initGames(getBaseContext());

        // All command requests go through this adapter, which owns the list data and is refreshed
        // by notifyDataSetChanged in each callback.
        mCommandAdapter = new CommandAdapterHandler(commandList, R.layout.gm_command_item);


    }


    @Override
    protected void onResume() {
        super.onResume();

        // Binds on every resume; the matching unbindService is in onDestroy.
        bindBoxService();

        // 判断命令服务是否工作
        boolean serverisRun = Unity.isServiceWork(this,"cn.albenia.assistant.plugins.gmCommand.GameCommandServer") ;
        // The checkbox is ticked before its listener is attached, so showing an already running
        // server does not trigger a second start or an ACTIVE report.
        if (serverisRun) {
            checkBox.setChecked(true);
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                boolean serverisRun = Unity.isServiceWork(getBaseContext(),"cn.albenia.assistant.plugins.gmCommand.GameCommandServer") ;

                // The running state is read again at toggle time, so the service is started only
                // when ticked and not running, and stopped only when unticked and running.
                if(isChecked&&!serverisRun){
                    Intent intent = new Intent(MainActivity.this.getBaseContext(), GameCommandServer.class);
                    startService(intent);

                    UpdataStateToServer("ACTIVE");

                }else if(!isChecked&&serverisRun){
                    Intent intent = new Intent(MainActivity.this.getBaseContext(), GameCommandServer.class);
                    stopService(intent);

                    UpdataStateToServer("NORMAL");
                }
            }
        });

        // Runs on the main thread, so adapter and toast calls inside the callbacks need no extra
        // thread switch.
        serarchHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==MSG_SEARCH){
                    String key = gm_search_edit.getText().toString().trim();
                    // An empty or all-space key reloads the first page of the current game and
                    // resets paging; a non-empty key asks for keyword matches instead, and with no
                    // game selected nothing is requested.
                    if(TextUtils.isEmpty(key)){
                        if(game!=null){
                            getGameFirstPageCommand(game,new CHttpResponse() {
                                @Override
                                public void OnSuccess() {
                                    if(mCommandAdapter!=null) mCommandAdapter.notifyDataSetChanged();

                                }

                                @Override
                                public void OnFalse() {

                                    Toast.makeText(getApplicationContext(),"获取命令失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }else{
                        //关键字搜索
                        if(game!=null) {
                            mCommandAdapter.Request(getApplicationContext(), game,key, new CHttpResponse() {
                                @Override
                                public void OnSuccess() {
                                    if(mCommandAdapter!=null) mCommandAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void OnFalse() {
                                    Toast.makeText(getApplicationContext(),"关键字搜索失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }
        };

        gm_search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.e("gm_command", "edit changed");

                // Debounces typing: each edit removes any pending search and schedules a new one
                // 800 ms later, so typing "abc" quickly triggers a single search 800 ms after the
                // last letter.
                if(serarchHandler.hasMessages(MSG_SEARCH)){
                    serarchHandler.removeMessages(MSG_SEARCH);
                }

                serarchHandler.sendEmptyMessageDelayed(MSG_SEARCH,800);

            }
        });


        swipefefreshLayout.setOnRefreshListener(this);
        swipefefreshLayout.setOnLoadListener(this);

        checkpremiss();
    }

    @Override
    protected void onPause() {
        super.onPause();

        serarchHandler = null;
    }

    /** 绑定数据上报服务 */
    private void bindBoxService() {
        Log.d("MyService", "bindBoxService");
        Intent intent = new Intent();
        intent.setAction("cn.albenia.assistant.host.pluginbox.BoxServer.remoteBoxService");
        Intent eintent = new Intent(BoxServiceUtil.getExplicitIntent(this, intent));
        bindService(eintent, connection, BIND_AUTO_CREATE);
    }

    /**
     * Callbacks for the box service binding; they only set or clear iBoxService and log the plugin
     * id list.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iBoxService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("testlog","onserviceconnected");
            // Wraps the raw binder as the AIDL interface; every later call on iBoxService goes
            // through this proxy and may throw RemoteException.
            iBoxService = ISSQABoxServiceInterface.Stub.asInterface(service);
            try {
                if (iBoxService != null) {
                    Log.d("MyService", iBoxService.getServicePluginIDList().toString());
                    Log.d("MyService", iBoxService.getServicePluginIDList().toString());

                }
            } catch (Exception e) {
                Log.e("MyService", e.toString());
            }
        }
    };


    /**
     * Builds a BoxPlugin from the PluginDef constants plus the given state, serialises it to JSON
     * and sends it to the box service; the state passed is "ACTIVE" when the command server is
     * started and "NORMAL" when it is stopped.
     */
    private void UpdataStateToServer(String state){

        try {
            BoxPlugin plugin = new BoxPlugin();
            plugin.setPluginID(PluginDef.PLGUIN_ID);
            plugin.setPluginName(PluginDef.PLGUIN_NAME);
            plugin.setPluginVersion(PluginDef.PLGUIN_VERSION);
            plugin.setStatue1(state);

            String json = plugin.toJsonString();
            // When the service is not connected the report is silently dropped; a RemoteException
            // is only printed.
            if (iBoxService != null) {
                iBoxService.reportPluginStatus(json, false);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.gm_back) {
            finish();
        } else if (id == R.id.gm_popon) {
            floatMark.setVisibility(View.VISIBLE);
        } else if (id == R.id.gm_more_float) {
            floatMark.setVisibility(View.GONE);
        } else if (id == R.id.gm_search) {
            String key = gm_search_edit.getText().toString();
        }

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        mCommandAdapter = null;
        mGameAdapter =null;
        game = null;
        // Releases the binding made in bindBoxService.
        unbindService(connection);
    }

    /**
     * 刷新事件
     */
    @Override
    public void onRefresh() {
        // With no game chosen there is nothing to reload, so the refresh spinner is stopped at
        // once.
        if(game == null){
            swipefefreshLayout.setRefreshing(false);
            return;
        }

        String key = gm_search_edit.getText().toString().trim();
        // Without a keyword the refresh goes back to page 1 through getGameFirstPageCommand; both
        // callbacks clear the refreshing state so the spinner never stays on.
        if(TextUtils.isEmpty(key)){
            Log.e("main","onRefresh");
            getGameFirstPageCommand(game, new CHttpResponse() {
                @Override
                public void OnSuccess() {
                    if(mCommandAdapter!=null) mCommandAdapter.notifyDataSetChanged();
                    swipefefreshLayout.setRefreshing(false);

                }

                @Override
                public void OnFalse() {
                    swipefefreshLayout.setRefreshing(false);
                }
            });

        }else{
            // With a keyword the refresh repeats the keyword search and leaves page unchanged.
            mCommandAdapter.Request(getApplicationContext(), game,key, new CHttpResponse() {
                @Override
                public void OnSuccess() {
                    if(mCommandAdapter!=null) mCommandAdapter.notifyDataSetChanged();
                    swipefefreshLayout.setRefreshing(false);
                }

                @Override
                public void OnFalse() {
                    swipefefreshLayout.setRefreshing(false);
                    Toast.makeText(getApplicationContext(),"获取命令失败",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 加载更多事件
     */
    @Override
    public void onDataLoad() {
        Log.e("gm_command","load le");
        String key = gm_search_edit.getText().toString().trim();

        // Paging applies only to the unfiltered list, so load-more finishes immediately while a
        // keyword is present or no game is selected.
        if(!TextUtils.isEmpty(key) || game == null){
            swipefefreshLayout.LoadFinish();
            return;
        }

        page++;
        // page is advanced first, then compared with the total: with a total of 250 and page going
        // from 2 to 3, 250 > 200 so page 3 is requested; on the next load page becomes 4, 250 <=
        // 300 and loading just finishes.
        if(game.getTotal()<=(page-1)*PAGE_SIZE){
            //没有更多了
            swipefefreshLayout.LoadFinish();
        }else {

            mCommandAdapter.Request(getBaseContext(), game, page, PAGE_SIZE, new CHttpResponse() {
                @Override
                public void OnSuccess() {
                    if(mCommandAdapter!=null) mCommandAdapter.notifyDataSetChanged();
                    swipefefreshLayout.LoadFinish();
                }

                @Override
                public void OnFalse() {
                    // Stepping back means the next load-more asks for the same page again.
                    page--; //这一页没取到，下次再取
                    swipefefreshLayout.LoadFinish();
                }
            });
        }
    }

    /**
     * The game whose commands are listed; it is set by getGameFirstPageCommand or the keyword
     * branch of onGameSelected.
     */
    private Game game;
    /**
     * 1-based index of the last page requested for the unfiltered list.
     */
    private int page;
    /**
     * Commands per page, used both in requests and in the remaining-count check of onDataLoad.
     */
    private static final int PAGE_SIZE = 100;
    @Override
    public void onGameSelected(Game game) {
        Log.e("gm_command","选择项目 "+game.getName());

        // Choosing the same game id again does nothing, so the list is not reloaded on a repeated
        // spinner selection.
        if(this.game==null||!this.game.getId().equals(game.getId())){
            String key = gm_search_edit.getText().toString().trim();
            if(TextUtils.isEmpty(key)){
                getGameFirstPageCommand(game, new CHttpResponse() {
                    @Override
                    public void OnSuccess() {
                        if(mCommandAdapter!=null) mCommandAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void OnFalse() {
                        if(mCommandAdapter!=null) mCommandAdapter.notifyDataSetChanged();
                    }
                });
            }else{
                // The keyword branch sets game here itself, since it does not go through
                // getGameFirstPageCommand; page is left as it was, which onDataLoad ignores while
                // a keyword is present.
                this.game = game;
                mCommandAdapter.Request(getApplicationContext(), game,key, new CHttpResponse() {
                    @Override
                    public void OnSuccess() {
                        if(mCommandAdapter!=null) mCommandAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void OnFalse() {
                        if(mCommandAdapter!=null) mCommandAdapter.notifyDataSetChanged();
                        Toast.makeText(getApplicationContext(),"获取命令失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Sets game and resets page to 1 before requesting, so later load-more calls continue from the
     * first page of this game.
     */
    private void getGameFirstPageCommand(@NonNull Game game, CHttpResponse calBack){
        this.game = game;
        page = 1;
        mCommandAdapter.Request(getBaseContext(), game, page, PAGE_SIZE, calBack);
    }


    /**
     * 检查权限
     */
    public static boolean getAppOps(Context context) {
        // Stays false when the service is missing, the method cannot be found or any call throws,
        // so every failure reads as "not allowed".
        boolean Result = false ;
        try {
            Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps != null) {
                Class appOpsClass = appOps.getClass();
                Class[] paramTypes = new Class[3];
                paramTypes[0] = Integer.TYPE;
                paramTypes[1] = Integer.TYPE;
                paramTypes[2] = String.class;
                // checkOp is looked up by name with signature (int, int, String) and called
                // through reflection rather than through an AppOpsManager reference.
                Method checkOp = appOpsClass.getMethod("checkOp", paramTypes);
                if (checkOp != null) {
                    Object[] args = new Object[3];
                    args[0] = Integer.valueOf(24);
                    // Outside an incoming binder call this returns the app's own uid, so the op is
                    // checked for this app and its package name.
                    args[1] = Binder.getCallingUid();
                    args[2] = context.getPackageName();
                    int mode = ((Integer)checkOp.invoke(appOps, args)).intValue();
                     // Only MODE_ALLOWED counts as granted; ignored, errored or default modes all
                     // give false.
                     Result = (mode == AppOpsManager.MODE_ALLOWED);
                }

            }  } catch (Exception ex) {  }
            return Result;
    }


    private void checkpremiss(){
        // Runs on each resume, so the dialog is shown again every time the app op is still not
        // allowed.
        if(!getAppOps(getBaseContext())){
            new AlertDialog.Builder(this).setTitle("权限设置")
                    .setMessage("您需要先开启浮窗权限")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //跳转至系统设置
                            try {
                                Intent intent = new Intent();
                                // A new task is requested so the settings screen opens as its own
                                // task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            } catch (Exception e) {
                                // If opening this package's detail page throws, the general
                                // settings screen is opened instead.
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }
                        }
                    })
                    .show();
        }
    }

}
