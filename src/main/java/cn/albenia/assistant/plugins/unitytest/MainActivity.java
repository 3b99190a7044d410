/*
 * Shows the saved test reports found under the app's mono directory and offers two bottom sheets
 * over a grey overlay: one to upload or delete the tapped report, and one to pick a test type
 * before moving to the app-selection screen. Deletes and uploads run as tasks in
 * UnitytestTaskPool, with this activity registered as listener; the callbacks update flags and
 * progress on the matching ReportBean, then post to refreshHandler, which redraws or reloads the
 * list on the main thread. openGreyType records which sheet is open so overlay taps and Back close
 * the right one. onCreate binds InjectService and a remote box service, which supplies the auth
 * token kept in UserMassage and receives this plugin's status; onDestroy unbinds both.
 */
package cn.albenia.assistant.plugins.unitytest;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.albenia.assistant.TaskManager.Task;
import cn.albenia.assistant.TaskManager.TaskListener;
import cn.albenia.assistant.plugins.unitytest.TaskManager.DeleteFileTask;
import cn.albenia.assistant.plugins.unitytest.TaskManager.UnitytestTaskPool;
import cn.albenia.assistant.plugins.unitytest.TaskManager.UploadTask;
import cn.albenia.assistant.plugins.unitytest.Tool.ToolBaseInfo;
import cn.albenia.assistant.plugins.unitytest.Tool.ToolListReport;
import cn.albenia.assistant.plugins.unitytest.adapter.ReportAdapter;
import cn.albenia.assistant.plugins.unitytest.data.Myconfig;
import cn.albenia.assistant.plugins.unitytest.data.ReportBean;
import cn.albenia.assistant.plugins.unitytest.data.UserMassage;
import cn.albenia.assistant.plugins.unitytest.service.InjectService;
import cn.albenia.assistant.remoteServer.BoxServer.BoxPlugin;
import cn.albenia.assistant.remoteServer.BoxServer.BoxServiceUtil;
import cn.albenia.assistant.remoteServer.BoxServer.ISSQABoxServiceInterfaceImpl;

import com.stericson.RootTools.RootTools;
import com.xsjqa.remoteServer.BoxServer.ISSQABoxServiceInterface;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own click, item-click, long-click and task listener, so both UI events and pool
 * callbacks land in the methods below.
 */
public class MainActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,TaskListener,AdapterView.OnItemLongClickListener{
    private ListView reportListView;
    private ReportAdapter adapter;
    private Button uploadButton;
    private Button deleteButton;
    private MyConn conn;
    /**
     * Assigned in MyConn.onServiceConnected; null until the InjectService bind completes.
     */
    private InjectService.IMyBinder myBinder;
    private LinearLayout grayBackgroundLayout;
    private LinearLayout moreLayout;
    private LinearLayout picUpButton;
    /**
     * Directory the report list is read from, built in onCreate as getFilesDir() plus "mono" and a
     * trailing separator; every load or reload passes it to ToolListReport.
     */
    private String monoPath;
    /**
     * Index of the report last tapped in onItemClick; the upload and delete buttons act on this
     * item, so it must be set before the report sheet opens.
     */
    private int position = 0;
    private final int TYPE_SELECT_TYEP = 0 ;
    private final int TYPE_UPLOAD_REPORT = 1;
    /**
     * Which sheet sits over the grey overlay: TYPE_SELECT_TYEP for the test-type chooser,
     * TYPE_UPLOAD_REPORT for the report actions; onClick and onKeyDown read it to close the
     * matching sheet.
     */
    private int openGreyType = TYPE_UPLOAD_REPORT;
    private RelativeLayout newTestRelativeLayout;
    private RelativeLayout backRelativelayout;
    private TextView newTestTextView;
    private TextView testFunctionTipTextView;
    private LinearLayout typeSelectLayout;
    private LinearLayout monoTestLayout;
    private LinearLayout uboxTestLayout;
    private LinearLayout baseTestLayout;
    /**
     * Used both as the SharedPreferences file name and as the key under which onClick stores the
     * chosen test type.
     */
    public static final String TEXTMODESAVEKEY="TEXT_MODE";
    /**
     * Matched in onActivityResult to recognise the result of the login screen opened by
     * gotoLoginPage.
     */
    private static final int REQUEST_CODE_LOGIN = 13;
    public static final String UPLOADED_KEY = "UPLOADED_KEY";
    /**
     * Preferences file in which onTaskStop records each fully uploaded report, keyed by its
     * location, with the value true.
     */
    public static final String UPLOAD_RECORD = "UPLOAD_RECORD";
    /**
     * REFRESH_MSG only redraws with the adapter's current beans; RELOAD_MSG first rereads the list
     * from disk.
     */
    private final int REFRESH_MSG = 3 ;
    private final int RELOAD_MSG = 4 ;
    /**
     * Created during activity construction on the main thread by the no-argument constructor, so
     * it runs on the main looper; task callbacks post here instead of notifying the adapter
     * themselves.
     */
    private Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==REFRESH_MSG){
                adapter.notifyDataSetChanged();
            }else if(msg.what==RELOAD_MSG){
                // Replaces the adapter's beans with a fresh scan of monoPath, so a report removed
                // by a delete task drops out of the list.
                adapter.setData(ToolListReport.getReportList(monoPath, MainActivity.this));
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Proxy to the remote box service; set in connection.onServiceConnected and cleared on
     * disconnect, so it is null until the bind completes.
     */
    private ISSQABoxServiceInterface iBoxService=null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //判断系统版本
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 ) {//4.4
            Window window = getWindow();
            // Set before super.onCreate and setContentView, so the flag is already on the window
            // when the content is attached.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unitytest_activity_main);
        monoPath = getFilesDir().getPath() + File.separator + "mono" + File.separator;
        newTestTextView = (TextView)findViewById(R.id.new_test_textview);
        testFunctionTipTextView = (TextView) findViewById(R.id.test_function_tip_textview);
        newTestRelativeLayout = (RelativeLayout) findViewById(R.id.new_test_relativelayout);
        backRelativelayout = (RelativeLayout) findViewById(R.id.backButton);
        typeSelectLayout = (LinearLayout) findViewById(R.id.type_select_layout);
        monoTestLayout = (LinearLayout) findViewById(R.id.mono_test);
        monoTestLayout.setOnClickListener(this);
        uboxTestLayout = (LinearLayout) findViewById(R.id.ubox_test);
        uboxTestLayout.setOnClickListener(this);
        baseTestLayout = (LinearLayout) findViewById(R.id.base_test);
        baseTestLayout.setOnClickListener(this);
        backRelativelayout.setOnClickListener(this);
        newTestRelativeLayout.setOnClickListener(this);
        reportListView = (ListView) findViewById(R.id.report_listview);
        reportListView.setDivider(null);
        // The adapter gets its context before its data; the same list call is repeated in onStart
        // and on RELOAD_MSG.
        adapter = new ReportAdapter();
        adapter.setContext(this);
        adapter.setData(ToolListReport.getReportList(monoPath, MainActivity.this));
        reportListView.setAdapter(adapter);
        reportListView.setOnItemClickListener(this);
        reportListView.setOnItemLongClickListener(this);
        grayBackgroundLayout = (LinearLayout) findViewById(R.id.gray_background);
        moreLayout = (LinearLayout) findViewById(R.id.more_layout);
        picUpButton = (LinearLayout) findViewById(R.id.pic_up_linear_layout);
        uploadButton = (Button) findViewById(R.id.upload_button);
        deleteButton = (Button) findViewById(R.id.delete_button);
        grayBackgroundLayout.setOnClickListener(this);
        picUpButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // New tests need root: the tip is hidden only when root exists and access was granted,
        // otherwise it stays visible and onClick treats its visibility as the sign to refuse a new
        // test.
        if(RootTools.isRootAvailable()&&RootTools.isAccessGiven()){
            newTestTextView.setTextSize(22);
            testFunctionTipTextView.setVisibility(View.GONE);
        }else{
            testFunctionTipTextView.setVisibility(View.VISIBLE);
            testFunctionTipTextView.setText(getResources().getString(R.string.no_root_tip));
            newTestTextView.setTextSize(18);
            newTestTextView.setTextColor(getResources().getColor(R.color.colorgrey));
            testFunctionTipTextView.setTextColor(getResources().getColor(R.color.colorpaink));
        }
        Intent intent =new Intent(this,InjectService.class);
        conn = new MyConn();
        // The InjectService bind uses MyConn; the box service bind uses the separate connection
        // field, and onDestroy unbinds both.
        bindService(intent,conn, BIND_AUTO_CREATE);
        //连接BoxServer
        bindBoxService();

    }

    /**
     * Rescans the reports on every start, so reports added or removed while the activity was
     * stopped appear, then scrolls to the last entry.
     */
    protected void onStart() {
        super.onStart();
        List<ReportBean> list  = ToolListReport.getReportList(monoPath, MainActivity.this);
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        Intent intent = getIntent();
        String location = intent.getStringExtra("location") + File.separator ;
        reportListView.setSelection(list.size()-1);
        Myconfig config = Myconfig.getConfit();
        // When Myconfig says a test is in progress, this screen is skipped: the app-selection
        // screen opens and this activity finishes.
        config.initConfig(this);
        if(config.isTesting()){
            Intent i = new Intent(this,SelectSoftWareActivity.class);
            startActivity(i);
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        // Any sheet left open earlier is hidden without animation, matching openGreyType's sheets
        // to a closed state.
        moreLayout.setVisibility(View.GONE);
        grayBackgroundLayout.setVisibility(View.GONE);
        typeSelectLayout.setVisibility(View.GONE);
        // Registering on every start points pool callbacks at this activity instance.
        UnitytestTaskPool.Instance().setListener(this);
    }

    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onClick(View v) {
        int rId = v.getId();
        // The editor is prepared for every click, but only the three test-type branches write
        // through it.
        SharedPreferences sp = getSharedPreferences(TEXTMODESAVEKEY,MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        if(rId==R.id.new_test_relativelayout){
            //点击新建按钮
            if(testFunctionTipTextView.getVisibility()==View.VISIBLE){
                // A visible tip means the root check in onCreate failed, so only a toast is shown
                // and no sheet opens.
                Toast.makeText(this,getString(R.string.no_root_tip),Toast.LENGTH_SHORT).show();
            }else{
                // Opens the chooser: overlay fades in, chooser slides up, its three entries are
                // enabled and openGreyType switches so an overlay tap or Back closes this sheet.
                Animation fromDownAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_down);
                Animation appearAlphaAnimation = AnimationUtils.loadAnimation(this, R.anim.appear_alpha);
                grayBackgroundLayout.setVisibility(View.VISIBLE);
                grayBackgroundLayout.startAnimation(appearAlphaAnimation);
                typeSelectLayout.setVisibility(View.VISIBLE);
                typeSelectLayout.startAnimation(fromDownAnimation);
                grayBackgroundLayout.setEnabled(true);
                monoTestLayout.setEnabled(true);
                uboxTestLayout.setEnabled(true);
                baseTestLayout.setEnabled(true);
                openGreyType = TYPE_SELECT_TYEP;
            }
        }else if(rId==R.id.backButton){
            //点击返回
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }else if(rId==R.id.pic_up_linear_layout){
            // Collapse handle of the report sheet; runs the same close steps as an overlay tap in
            // the report case, disabling the buttons so they take no clicks while hidden.
            Animation fromUpAnimation = AnimationUtils.loadAnimation(this, R.anim.out_from_down);
            Animation disAppearAlphaAnimation = AnimationUtils.loadAnimation(this, R.anim.disappear_alpha);
            grayBackgroundLayout.setEnabled(false);
            grayBackgroundLayout.startAnimation(disAppearAlphaAnimation);
            grayBackgroundLayout.setVisibility(View.GONE);
            moreLayout.startAnimation(fromUpAnimation);
            moreLayout.setVisibility(View.GONE);
            picUpButton.setEnabled(false);
            uploadButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }else if(rId == R.id.gray_background){
            // The overlay tap closes whichever sheet openGreyType says is open; each branch
            // disables only that sheet's own controls.
            if(openGreyType == TYPE_UPLOAD_REPORT){
                Animation fromUpAnimation = AnimationUtils.loadAnimation(this, R.anim.out_from_down);
                Animation disAppearAlphaAnimation = AnimationUtils.loadAnimation(this, R.anim.disappear_alpha);
                grayBackgroundLayout.setEnabled(false);
                grayBackgroundLayout.startAnimation(disAppearAlphaAnimation);
                grayBackgroundLayout.setVisibility(View.GONE);
                moreLayout.startAnimation(fromUpAnimation);
                moreLayout.setVisibility(View.GONE);
                picUpButton.setEnabled(false);
                uploadButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }else if(openGreyType == TYPE_SELECT_TYEP){
                Animation fromUpAnimation = AnimationUtils.loadAnimation(this, R.anim.out_from_down);
                Animation disAppearAlphaAnimation = AnimationUtils.loadAnimation(this, R.anim.disappear_alpha);
                grayBackgroundLayout.setEnabled(false);
                grayBackgroundLayout.startAnimation(disAppearAlphaAnimation);
                grayBackgroundLayout.setVisibility(View.GONE);
                typeSelectLayout.startAnimation(fromUpAnimation);
                typeSelectLayout.setVisibility(View.GONE);
                monoTestLayout.setEnabled(false);
                uboxTestLayout.setEnabled(false);
                baseTestLayout.setEnabled(false);
            }
        }else if(rId == R.id.upload_button){
            // Upload needs a login: without one the login screen opens, and onActivityResult
            // continues to the upload page after a successful login.
            if (!ISSQABoxServiceInterfaceImpl.isLogin(this)){
                gotoLoginPage();
            }else{
                gotoUpdatePage();
            }
        }else if(rId == R.id.mono_test){
            //选择Mono性能测试
            edit.remove(TEXTMODESAVEKEY);
            // Each test type stores its ToolBaseInfo constant under TEXTMODESAVEKEY; commit writes
            // synchronously, so the value is saved before newTest finishes this activity.
            edit.putInt(TEXTMODESAVEKEY,ToolBaseInfo.TYPE_MONO);
            edit.commit();
            newTest();
        }else if(rId == R.id.ubox_test){
            //点击Ubox自动化测试
            edit.remove(TEXTMODESAVEKEY);
            edit.putInt(TEXTMODESAVEKEY,ToolBaseInfo.TYPE_UBOX);
            edit.commit();
            newTest();
        }else if(rId == R.id.base_test){
            //点击基础性能测试
            edit.remove(TEXTMODESAVEKEY);
            edit.putInt(TEXTMODESAVEKEY,ToolBaseInfo.TYPE_BASE_PERFORMANCE);
            edit.commit();
            newTest();
        }else if(rId == R.id.delete_button){
            // Acts on the report from the last onItemClick; the report location becomes the task
            // name, which is what every task callback compares against bean locations.
            ReportBean bean = (ReportBean) adapter.getItem(position);
            String reportLocation = bean.getLocation();
            DeleteFileTask task = new DeleteFileTask();
            task.setTaskListener(this);
            task.setTaskName(reportLocation);
            task.setTaskType(Myconfig.TASK_TYPE_DELETE);
            UnitytestTaskPool.Instance().addTask(task);
            Animation fromUpAnimation = AnimationUtils.loadAnimation(this, R.anim.out_from_down);
            Animation disAppearAlphaAnimation = AnimationUtils.loadAnimation(this, R.anim.disappear_alpha);
            grayBackgroundLayout.setEnabled(false);
            grayBackgroundLayout.startAnimation(disAppearAlphaAnimation);
            grayBackgroundLayout.setVisibility(View.GONE);
            moreLayout.startAnimation(fromUpAnimation);
            moreLayout.setVisibility(View.GONE);
            picUpButton.setEnabled(false);
            uploadButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }
    /**
     * Passes the tapped report's name, icon file, location, UUID, version and mode to
     * UploadActivity; "operating" is added as true only while that report is deleting or
     * uploading, and is absent otherwise.
     */
    private void gotoUpdatePage(){
        ReportBean reportBean = (ReportBean) adapter.getItem(position);
        String appName = reportBean.getName();
        String pkgName = reportBean.getPackagename();
        // The icon path is looked up from the report's package name through
        // SelectSoftWareActivity.
        String appIcon = SelectSoftWareActivity.getLaunchIconFile(MainActivity.this, pkgName).getAbsolutePath();
        Intent intent = new Intent(this,UploadActivity.class);
        intent.putExtra("app_name",appName);
        intent.putExtra("extra_app_icon_file",appIcon);
        intent.putExtra("reportLocation",reportBean.getLocation());
        intent.putExtra("reportUUID",reportBean.getUuid());
        intent.putExtra("reportVersion",reportBean.getVersion());
        int type=reportBean.getMode();
        intent.putExtra("recode_type",type);
        if(reportBean.isDeleting()||reportBean.isUploading()){
            intent.putExtra("operating", true);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    private void gotoLoginPage(){
        // Opened for result under REQUEST_CODE_LOGIN so onActivityResult can continue the upload.
        Intent intent = new Intent("cn.albenia.assistant.ACTION_LOGIN");
        intent.putExtra("EXTRA_MODE", 1);
        intent.putExtra("EXTRA_TITLE", getString(R.string.ubox_login_title));
        startActivityForResult(intent,REQUEST_CODE_LOGIN);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the token is fetched again before the upload page opens; if iBoxService is
        // still null or the call throws, the exception is logged and the upload page opens anyway.
        if(requestCode ==  REQUEST_CODE_LOGIN){
            if(resultCode==RESULT_OK){
                //登录后取新的令牌
                try {
                    UserMassage.setToken(iBoxService.getServiceAuthToken());
                } catch (Exception e) {
                    Log.e("MyService", e.toString());
                }
                gotoUpdatePage();
            }else{
                // Any other result, including the user backing out, only shows a toast asking for
                // login.
                Toast.makeText(getApplicationContext(),R.string.ubox_please_login_first,Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onTaskStart(Task task) {
        List<ReportBean> data = adapter.getData();
        Iterator<ReportBean> iterator = data.iterator();
        while(iterator.hasNext()){
            ReportBean bean = iterator.next();
            if(bean.getLocation().equals(task.getTaskName())){
                if(task.getTaskType()== Myconfig.TASK_TYPE_DELETE){
                    bean.setDeleting(true);
                }else if(task.getTaskType()==Myconfig.TASK_TYPE_UPLOAD){
                    bean.setUploading(true);
                }
                break;
            }
        }
        refresh();
    }

    @Override
    public void onTaskStop(Task task) {
        List<ReportBean> data = adapter.getData();
        Iterator<ReportBean> iterator = data.iterator();
        while(iterator.hasNext()){
            ReportBean bean = iterator.next();
            if(bean.getLocation().equals(task.getTaskName())){
                if(task.getTaskType()==Myconfig.TASK_TYPE_DELETE){
                    bean.setDeleting(false);
                }else if(task.getTaskType()==Myconfig.TASK_TYPE_UPLOAD){
                    if(bean.getUploadProgress()==UploadTask.PROGRESS_MAX){
                        bean.setUploading(false);
                        // The finished upload is persisted under UPLOAD_RECORD with the report
                        // location as key, besides setting the flag on the bean.
                        SharedPreferences sp = getSharedPreferences(UPLOAD_RECORD,Activity.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putBoolean(task.getTaskName(),true);
                        ed.commit();
                        bean.setUploaded(true);
                    }
                }
                break;
            }
        }
        // Posts a reload rather than a redraw, so after a delete the list is rebuilt from disk.
        Message message = new Message();
        message.what = RELOAD_MSG;
        refreshHandler.sendMessage(message);
    }

    @Override
    public void onTaskPogress(Task task ,double progress) {
        List<ReportBean> data = adapter.getData();
        Iterator<ReportBean> iterator = data.iterator();
        while(iterator.hasNext()){
            ReportBean bean = iterator.next();
            if(bean.getLocation().equals(task.getTaskName())){
                if(task.getTaskType()==Myconfig.TASK_TYPE_DELETE){
                    if(!bean.isDeleting())
                        bean.setDeleting(true);
                    bean.setDeleteProgress(progress);
                    refresh();
                }else if(task.getTaskType()==Myconfig.TASK_TYPE_UPLOAD){
                    if(!bean.isUploading())
                        bean.setUploading(true);
                    // Exact double comparison: reports of 0.5 then 0.5 post one redraw, not two.
                    if(bean.getUploadProgress()!=progress){
                        bean.setUploadProgress(progress);
                        refresh();
                    }    
                    // The check runs after the value is stored, so PROGRESS_ERROR is also kept as
                    // the bean's upload progress.
                    if(progress==UploadTask.PROGRESS_ERROR){
                        //任务线程回调，在UI线程提示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this,getString(R.string.unitytest_upload_failed),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
                break;
            }
        }
    }
    /**
     * Posts REFRESH_MSG so the adapter is notified on the main thread; the task callbacks use this
     * from their own thread.
     */
    private  void refresh(){
        Message message = new Message();
        message.what = REFRESH_MSG;
        refreshHandler.sendMessage(message);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ReportBean bean = (ReportBean) adapter.getItem(position);
        String reporLocation = bean.getLocation();
        UnitytestTaskPool.Instance().stopTask(reporLocation);
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Callers commit the chosen test type first; this activity finishes so Back from the next
     * screen does not return here.
     */
    public void newTest(){
        Intent i = new Intent(this, SelectSoftWareActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();
    }
    @Override
    protected void onDestroy() {
        // Both connections were bound in onCreate and are released here before the activity is
        // torn down.
        unbindService(conn);
        unbindService(connection);
        super.onDestroy();
    }

    /**
     * Casts the binder to InjectService.IMyBinder on connect; disconnecting leaves myBinder
     * holding the old value.
     */
    private class MyConn implements ServiceConnection{
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            myBinder = (InjectService.IMyBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is saved before the deleting check, so it changes even when the sheet stays
        // closed.
        this.position = position;
        ReportBean bean = (ReportBean) adapter.getItem(position);
        // A report being deleted gets no sheet.
        if(bean.isDeleting()){
            return;
        }
        Animation fromDownAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_down);
        Animation appearAlphaAnimation = AnimationUtils.loadAnimation(this, R.anim.appear_alpha);
        grayBackgroundLayout.setVisibility(View.VISIBLE);
        grayBackgroundLayout.startAnimation(appearAlphaAnimation);
        moreLayout.startAnimation(fromDownAnimation);
        moreLayout.setVisibility(View.VISIBLE);
        grayBackgroundLayout.setEnabled(true);
        picUpButton.setEnabled(true);
        uploadButton.setEnabled(true);
        openGreyType = TYPE_UPLOAD_REPORT;
        // Delete is greyed out while the report is uploading; a deleting report never reaches this
        // check because of the early return above.
        if(bean.isUploading()||bean.isDeleting()){
            deleteButton.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(R.color.colorgrey));
        }else{
            deleteButton.setEnabled(true);
            deleteButton.setTextColor(getResources().getColor(R.color.colorwhite));
        }
    }
    /**
     * Builds an implicit intent from the action and lets BoxServiceUtil turn it into an explicit
     * one, as bindService rejects implicit service intents from Android 5.0 on.
     */
    private void bindBoxService(){
        Log.d("MyService","bindBoxService");
        android.content.Intent intent =new android.content.Intent();
        intent.setAction("cn.albenia.assistant.host.pluginbox.BoxServer.remoteBoxService");
        android.content.Intent explicitIntent = new android.content.Intent(BoxServiceUtil.getExplicitIntent(this,intent));
        bindService(explicitIntent,connection, BIND_AUTO_CREATE);
    }
    /**
     * On connect: wraps the binder as the AIDL interface, stores its auth token, then reports this
     * plugin's id, name and version from PluginDef as JSON; the plugin id list is logged before
     * and after. Any exception, such as a RemoteException, is logged and swallowed.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            iBoxService = null;

        }
        //在成功绑定后被调用
        @Override
        public void onServiceConnected(ComponentName name, android.os.IBinder service) {
            Log.d("testlog","onserviceconnected");
            iBoxService = ISSQABoxServiceInterface.Stub.asInterface(service);
            try {
                if(iBoxService!=null) {
                    UserMassage.setToken(iBoxService.getServiceAuthToken());
                    Log.d("MyService",iBoxService.getServicePluginIDList().toString());
                    //插件相关信息
                    String pluginId = PluginDef.PLGUIN_ID;
                    String pluginName = PluginDef.PLGUIN_NAME;
                    String pluginVersion = PluginDef.PLGUIN_VERSION;
                    BoxPlugin boxPlugin = new BoxPlugin();
                    boxPlugin.setPluginID(pluginId);
                    boxPlugin.setPluginName(pluginName);
                    boxPlugin.setPluginVersion(pluginVersion);
                    String pluginJson = boxPlugin.toJsonString();

                    //上报插件状态
                    iBoxService.reportPluginStatus(pluginJson, false);
                    Log.d("MyService",iBoxService.getServicePluginIDList().toString());
                }
            } catch (Exception e){
                Log.e("MyService",e.toString());
            }

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (grayBackgroundLayout.getVisibility()==View.VISIBLE)) {
            if(openGreyType == TYPE_UPLOAD_REPORT){

                Animation fromUpAnimation = AnimationUtils.loadAnimation(this, R.anim.out_from_down);
                Animation disAppearAlphaAnimation = AnimationUtils.loadAnimation(this, R.anim.disappear_alpha);
                grayBackgroundLayout.setEnabled(false);
                grayBackgroundLayout.startAnimation(disAppearAlphaAnimation);
                grayBackgroundLayout.setVisibility(View.GONE);
                moreLayout.startAnimation(fromUpAnimation);
                moreLayout.setVisibility(View.GONE);
                picUpButton.setEnabled(false);
                uploadButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }else if(openGreyType == TYPE_SELECT_TYEP){

                Animation fromUpAnimation = AnimationUtils.loadAnimation(this, R.anim.out_from_down);
                Animation disAppearAlphaAnimation = AnimationUtils.loadAnimation(this, R.anim.disappear_alpha);
                grayBackgroundLayout.setEnabled(false);
                grayBackgroundLayout.startAnimation(disAppearAlphaAnimation);
                grayBackgroundLayout.setVisibility(View.GONE);
                typeSelectLayout.startAnimation(fromUpAnimation);
                typeSelectLayout.setVisibility(View.GONE);
                monoTestLayout.setEnabled(false);
                uboxTestLayout.setEnabled(false);
                baseTestLayout.setEnabled(false);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls, such as the one in onStart, then see the newest intent rather
        // than the one that first launched this activity.
        setIntent(intent);
    }
}
