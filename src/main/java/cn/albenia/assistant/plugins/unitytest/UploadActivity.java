/*
 * Lets the user pick a server project for a locally recorded report, then queue an upload task or
 * a delete task for that report in the shared task pool, or create a new project through a bottom
 * popup with two wheel pickers. The project list is fetched on a worker thread and handed to a
 * Handler, which refreshes the grid on the main thread. Upload progress comes back through the
 * TaskListener callbacks, which store the progress and post codes to uploadHandler to change the
 * button text. A broadcast receiver and the bound InjectService drive a second path: on a
 * compression-success status, each zip in the report folder is put through a Ks3Client, and when
 * the success count reaches the zip count the binder uploads the base info. Project creation
 * chains two AsyncTasks (create project, then upload its icon) and ends by reloading the list with
 * the new app key preselected.
 */
package cn.albenia.assistant.plugins.unitytest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.albenia.assistant.TaskManager.Task;
import cn.albenia.assistant.TaskManager.TaskListener;
import cn.albenia.assistant.plugins.unitytest.TaskManager.DeleteFileTask;
import cn.albenia.assistant.plugins.unitytest.TaskManager.UnitytestTaskPool;
import cn.albenia.assistant.plugins.unitytest.TaskManager.UploadTask;
import cn.albenia.assistant.plugins.unitytest.Tool.CreateProjectRequest;
import cn.albenia.assistant.plugins.unitytest.Tool.ToolBaseInfo;
import cn.albenia.assistant.plugins.unitytest.Tool.ToolProjectRequest;
import cn.albenia.assistant.plugins.unitytest.Tool.UploadProjectIconRequest;
import cn.albenia.assistant.plugins.unitytest.adapter.ProjectAdapter;
import cn.albenia.assistant.plugins.unitytest.cline.ClientManager;
import cn.albenia.assistant.plugins.unitytest.data.Myconfig;
import cn.albenia.assistant.plugins.unitytest.data.ProjectBean;
import cn.albenia.assistant.plugins.unitytest.service.InjectService;
import cn.albenia.assistant.plugins.unitytest.view.BottomPopupView;
import cn.albenia.assistant.plugins.unitytest.view.wheelview.OnWheelChangedListener;
import cn.albenia.assistant.plugins.unitytest.view.wheelview.WheelView;
import cn.albenia.assistant.plugins.unitytest.view.wheelview.adapters.AbstractWheelAdapter;

import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.services.Ks3Client;
import com.ksyun.ks3.services.handler.PutObjectResponseHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * Registers itself as the grid's item listener, the click listener for every button, and the task
 * pool's listener, so most events in the screen come through this one object.
 */
public class UploadActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, TaskListener {

    /**
     * These status codes are matched against the "status" int extra in IsFinishReceiver;
     * MSG_UPLOAD_ERROR is also compared with msg.what in uploadHandler.
     */
    public static int ZIP_SUCCESS = 0;
    public static int ZIP_FAILED = 1;
    public static int UPLOAD_BASEINFO_SUCCESS = 2;
    public static int UPLOAD_BASEINFO_FAILED = 3;
    public static int MSG_UPLOAD_ERROR = 4;
    /**
     * Holds the most recent GetProjectHandler; deleteHandler sets it to null once a list has been
     * delivered, while the worker thread keeps its own local reference.
     */
    private Handler getProjectHandler;
    /**
     * Report folder path from the intent. It is used as the task name, as the SharedPreferences
     * key, and as a string prefix joined directly with file names in upload(), so those paths
     * resolve only if it ends with a separator.
     */
    private String reportLocation;
    private GridView projectGridView;
    private Button uploadButton, deleteButton, refreshButton;
    /**
     * Message codes are offsets from this instance's hashCode, so they are distinct from each
     * other; with a hashCode of 1000, MSG is 1000, MSG_ZIPED 1001, and so on up to
     * MSG_UPLOAD_PROGRESS at 1005. MSG is handled by GetProjectHandler and the rest by
     * uploadHandler.
     */
    private int MSG =  hashCode();
    private int MSG_ZIPED = hashCode() + 1;
    private int MSG_REPORT_UPLOADED = hashCode() + 2;
    private int MSG_UPLOADED =  hashCode() + 3;
    private int MSG_UPLOAD_FINISHED =  hashCode() + 4;
    private int MSG_UPLOAD_PROGRESS =  hashCode() + 5;
    private List<ProjectBean> projectList = new ArrayList<>();
    private ProjectAdapter adapter;
    protected String appkey;
    private Handler uploadHandler;
    /**
     * Last progress value reported by a task, truncated to int; uploadHandler reads it when it
     * builds the compression percentage.
     */
    private int progress = 0;
    /**
     * Also set from the "operating" intent extra and cleared in onTaskStop at PROGRESS_MAX; while
     * it is true, selecting a project never enables the upload button.
     */
    private boolean operating = false; //it is true while a report is being uploaded
    /**
     * Counters for upload(): zipNum counts the .zip entries handed to the client and uploadNum
     * counts successful puts; when they are equal, the base info is sent.
     */
    private int uploadNum;
    private int zipNum;
    /**
     * Stays null until MyConn.onServiceConnected runs, because bindService connects
     * asynchronously.
     */
    private InjectService.IMyBinder myBinder;
    private MyConn conn;
    private IsFinishReceiver isFinishReceiver;
    protected String app_name;
    protected String app_icon_file;
    private String uuid;
    private String version;
    private RelativeLayout backRelativeLayout;
    private ProgressBar listProgressBar;
    /**
     * Read from the "recode_type" extra with TYPE_MONO as the default; it picks the remote path
     * segment in upload() and is passed on to ToolBaseInfo and UploadTask.
     */
    private int recordType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //translucent status bar
        if(Build.VERSION.SDK_INT  >  Build.VERSION_CODES.JELLY_BEAN_MR2 ){
            Window window = getWindow();
            // Translucent status bar for API levels above JELLY_BEAN_MR2; the flag is set before
            // setContentView.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unitytest_activity_upload);

        // Must come after setContentView because it looks up the popup views by id.
        initChooseCategory();

        // listProgressBar and refreshButton have to be looked up before refreshProjects runs,
        // since that method changes their visibility straight away.
        listProgressBar = (ProgressBar) findViewById(R.id.listProgressBar);
        listProgressBar.setVisibility(View.GONE);
        // The adapter starts with the empty initial list; the grid stays blank until
        // GetProjectHandler supplies fetched data.
        adapter = new ProjectAdapter();

        //init data
        adapter.setData(projectList);

        projectGridView = (GridView) findViewById(R.id.project_gridview);
        uploadButton = (Button) findViewById(R.id.upload_button);
        deleteButton = (Button) findViewById(R.id.delete_button);
        refreshButton = (Button) findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(this);
        refreshButton.setVisibility(View.GONE);
        createProjectButton = findViewById(R.id.create_project_button);
        createProjectButton.setOnClickListener(this);

        deleteButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        // Upload stays disabled until a project is selected, either by a grid click or by a
        // preselected app key after a refresh.
        uploadButton.setEnabled(false);

        projectGridView.setAdapter(adapter);
        projectGridView.setOnItemClickListener(this);


        // Created in onCreate, so it is bound to the main looper; task callbacks post codes here
        // instead of touching views themselves.
        uploadHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_ZIPED) {
                    uploadButton.setText(getString(R.string.unitytest_uploading));
                } else if (msg.what == MSG_REPORT_UPLOADED) {
                    // no text change at this stage
                } else if (msg.what == MSG_UPLOADED) {
                    // no text change at this stage
                } else if (msg.what == MSG_UPLOAD_FINISHED) {
                    uploadButton.setText(getString(R.string.unitytest_upload_succeed));
                    //能够删除
                    deleteButton.setEnabled(true);
                    deleteButton.setTextColor(getResources().getColor(R.color.colorwhite));
                }else if (msg.what == MSG_UPLOAD_ERROR){
                    Toast.makeText(UploadActivity.this, getString(R.string.unitytest_upload_failed), Toast.LENGTH_SHORT).show();
                    uploadButton.setText(getString(R.string.unitytest_upload_failed));
                }else if (msg.what == MSG_UPLOAD_PROGRESS){
                    // Integer percentage of the compression phase; multiplying before dividing
                    // keeps precision, so with progress 20 and a PROGRESS_ZIPED of 50 the result
                    // is 20*100/50 = 40.
                    int progress_percent = progress*100 / UploadTask.PROGRESS_ZIPED;
                    // The percent sign is appended after formatting, so the format pattern only
                    // has to take the number.
                    String formattedTip = String.format(getString(R.string.unitytest_compressing_progress), progress_percent) + "%";
                    uploadButton.setText(formattedTip);
                }
                super.handleMessage(msg);
            }
        };


        getProjectHandler = new GetProjectHandler();
        // First load with nothing preselected; the worker thread does not read the intent extras
        // fetched below.
        refreshProjects();
        //get extra messages
        reportLocation = getIntent().getStringExtra("reportLocation");
        uuid = getIntent().getStringExtra("reportUUID");
        version = getIntent().getStringExtra("reportVersion");
        recordType = getIntent().getIntExtra("recode_type", ToolBaseInfo.TYPE_MONO);
        operating = getIntent().getBooleanExtra("operating", false);
        app_name = getIntent().getStringExtra("app_name");
        app_icon_file = getIntent().getStringExtra("extra_app_icon_file");
        Intent intent = new Intent(UploadActivity.this, InjectService.class);
        conn = new MyConn();
        // BIND_AUTO_CREATE starts InjectService if it is not running; the binder arrives later in
        // MyConn.
        bindService(intent, conn, BIND_AUTO_CREATE);

        isFinishReceiver = new IsFinishReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.albenia.assistant.plugins.unitytest.UploadActivity.RECEIVER");
        // From API 33 a runtime receiver needs an export flag, and RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(isFinishReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(isFinishReceiver, intentFilter);
        }

        backRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        backRelativeLayout.setOnClickListener(this);

        // When the screen opens while a task is running, both buttons are locked, and the label
        // depends on whether progress has reached the compression threshold.
        if(operating) {
            uploadButton.setEnabled(false);
            deleteButton.setEnabled(false);
            uploadButton.setTextColor(getResources().getColor(R.color.colorgrey));
            deleteButton.setTextColor(getResources().getColor(R.color.colorgrey));
            if(progress< UploadTask.PROGRESS_ZIPED)
                uploadButton.setText(getString(R.string.unitytest_compressing));
            else
                uploadButton.setText(getString(R.string.unitytest_uploading));
        }else {
            uploadButton.setEnabled(false);
            deleteButton.setEnabled(true);
            uploadButton.setTextColor(getResources().getColor(R.color.colorgrey));
            deleteButton.setTextColor(getResources().getColor(R.color.colorwhite));
        }

        // Pool-wide listener registration; upload and delete tasks also get this activity set as
        // their own listener when they are created.
        UnitytestTaskPool
                .Instance()
                .setListener(this);
    }

    /**
     *   get all of projects
     */
    private void refreshProjects() {
        refreshProjects(null);
    }
    /**
     * Shows the spinner and starts a worker that waits one second, fetches the projects, and posts
     * MSG with selectItem as the payload. A null selectItem means nothing is preselected; a
     * non-null app key makes the handler select the matching project.
     */
    private void refreshProjects(String selectItem){
        listProgressBar.setVisibility(View.VISIBLE);

        // A new handler is created on the main thread for each call, and the worker posts to this
        // local rather than to the field, which deleteHandler may already have cleared.
        final Handler handler = new GetProjectHandler();
        getProjectHandler = handler;
        refreshButton.setVisibility(View.GONE);
        Thread getProjectsThread = new Thread(){
            @Override
            public void run() {
                try {
                    // An interrupt only cuts the delay short; the fetch still runs.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // projectList is replaced on the worker thread, but the adapter only receives the
                // new list when the handler runs on the main thread.
                projectList = ToolProjectRequest.getProjects();
                System.out.println("list:" + projectList);
                Message msg = new Message();
                msg.what = MSG;
                msg.obj = selectItem;
                handler.sendMessage(msg);
            }
        };
        getProjectsThread.start();

    }

    @Override
    protected void onDestroy() {
        // Releases the service binding and the receiver, one each, matching the single bind and
        // register done in onCreate.
        unbindService(conn);
        unregisterReceiver(isFinishReceiver);
        super.onDestroy();
    }

    @Override
    public void onTaskStart(Task task) {

    }

    @Override
    public void onTaskStop(Task task) {
        // Only a task whose last reported progress was PROGRESS_MAX is recorded as uploaded. Its
        // name (the report path) is set to true, replacing the false written when the upload was
        // queued; commit writes synchronously.
        if(progress==UploadTask.PROGRESS_MAX){
            SharedPreferences sp = getSharedPreferences("UPLOAD_RECORD", MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putBoolean(task.getTaskName(),true);
            ed.commit();
            operating = false;
        }
    }

    @Override
    public void onTaskPogress(Task task, double progress) {
        // The stored value is truncated, but the checks below compare the original double against
        // the UploadTask constants.
        this.progress = (int)progress;
        if(progress == UploadTask.PROGRESS_ZIPED) {
            Message msg = new Message();
            msg.what = MSG_ZIPED;
            uploadHandler.sendMessage(msg);
        }
        else if(progress == UploadTask.PROGRESS_REPORT_UPLOADED) {
            Message msg = new Message();
            msg.what = MSG_REPORT_UPLOADED;
            uploadHandler.sendMessage(msg);
        }
        else if(progress == UploadTask.PROGRESS_UPLOADED) {
            Message msg = new Message();
            msg.what = MSG_UPLOADED;
            uploadHandler.sendMessage(msg);
        }
        // MAX, ERROR and the below-ZIPED check are separate ifs rather than part of the chain
        // above, so each is tested for every reported value.
        if(progress == UploadTask.PROGRESS_MAX) {
            Message msg = new Message();
            msg.what = MSG_UPLOAD_FINISHED;
            uploadHandler.sendMessage(msg);
        }
        if(progress == UploadTask.PROGRESS_ERROR){
            Message msg = new Message();
            msg.what = MSG_UPLOAD_ERROR;
            uploadHandler.sendMessage(msg);
        }
        // Any value below PROGRESS_ZIPED counts as compression progress; the handler reads the
        // progress field when it runs, not when the message was posted.
        if(progress < UploadTask.PROGRESS_ZIPED){
            Message msg = new Message();
            msg.what = MSG_UPLOAD_PROGRESS;
            uploadHandler.sendMessage(msg);
        }

    }

    private void deleteHandler(){
        getProjectHandler = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Toggles the clicked project and keeps at most one selected: selecting clears every other
        // item, and deselecting disables upload. appkey is set to the clicked item in both cases.
        ProjectBean item = (ProjectBean) adapter.getItem(position);
        // The label goes back to plain "upload" on every click, even after a finished or failed
        // upload.
        uploadButton.setText(getString(R.string.unitytest_upload));
        appkey = item.getAppkey();
        if(item.isSelected()){
            item.setSelected(false);
            uploadButton.setEnabled(false);
            uploadButton.setTextColor(getResources().getColor(R.color.colorgrey));
        }else{
            if(!operating) {
                uploadButton.setEnabled(true);
                uploadButton.setTextColor(getResources().getColor(R.color.colorblue));
            }
            item.setSelected(true);
            // Walks projectList, which is the same list GetProjectHandler gave the adapter, so
            // grid positions and list indices match.
            for(int i=0;i<projectList.size();i++)
            {
                if(position != i)
                    projectList.get(i).setSelected(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.upload_button) {
            // The upload button is enabled only after a selection sets appkey, so the task is
            // built with the chosen project, the report uuid, version and record type.
            ToolBaseInfo toolBaseInfo = new ToolBaseInfo(appkey, uuid, version, UploadActivity.this, recordType);
            UploadTask uploadTask = new UploadTask();
            uploadTask.setAppkey(appkey);
            uploadTask.setRecordType(recordType);
            uploadTask.setSnapshotPath(reportLocation);
            uploadTask.setUuid(uuid);
            uploadTask.setToolBaseInfo(toolBaseInfo);
            uploadTask.setTaskListener(UploadActivity.this);
            // The task name is the report path, which onTaskStop later uses as the preference key.
            uploadTask.setTaskName(reportLocation);
            uploadTask.setTaskType(Myconfig.TASK_TYPE_UPLOAD);
            UnitytestTaskPool.Instance().addTask(uploadTask);

            // Buttons are locked right away; later labels come from uploadHandler as progress
            // arrives.
            uploadButton.setText(getString(R.string.unitytest_compressing));
            uploadButton.setEnabled(false);
            deleteButton.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(R.color.colorgrey));

            // Marks this report as not yet uploaded under its path; onTaskStop changes it to true
            // when the task ends at PROGRESS_MAX.
            SharedPreferences sp = getSharedPreferences("UPLOAD_RECORD", MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putBoolean(reportLocation,false);
            ed.commit();

        } else if (id == R.id.backButton) {
            //返回按钮弹回逻辑
            finish();
            //android 跳转动画：从左至右
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        } else if (id == R.id.delete_button) {
            // The delete task is queued and the screen closes at once, without waiting for the
            // result.
            DeleteFileTask deleteFileTask = new DeleteFileTask();
            deleteFileTask.setTaskName(reportLocation);
            deleteFileTask.setTaskType(Myconfig.TASK_TYPE_DELETE);
            deleteFileTask.setTaskListener(UploadActivity.this);
            UnitytestTaskPool.Instance().addTask(deleteFileTask);
            finish();
            //android 跳转动画：从左至右
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        } else if (id == R.id.refresh_button) {
            refreshProjects();
        } else if (id == R.id.create_project_button) {
            onCreateProjectBtnClicked();
        } else if (id == R.id.btn_confirm) {
            onConfirmChooseCategoryBtnClicked();
        } else if (id == R.id.btn_cancel) {
            onCancelChooseCategoryBtnClicked();
        }

    }

    /**
     * Called from IsFinishReceiver on a compression-success broadcast. It puts every .zip in the
     * report folder under a key built from appkey, uuid and the record type. For example, appkey
     * A, uuid U and file r1.zip in mono mode give collect/A/U/mono/r1/r1.zip.
     */
    private void upload(){
        ClientManager manager = ClientManager.getManager(this);
        final Ks3Client client = manager.getClient();
        File reportFloder = new File(reportLocation);
        //是否存在同名文件夹
        if(reportFloder.exists() && reportFloder.isDirectory()){
            //读取文件夹下报告列表
            final String[] reportNames = reportFloder.list();
            // File.list returns null when the directory cannot be read, which is a different case
            // from an empty folder.
            if(reportNames==null) {
                Toast.makeText(UploadActivity.this, getString(R.string.unitytest_report_list_failed_tip), Toast.LENGTH_SHORT).show();
                uploadButton.setEnabled(false);
                uploadButton.setText(getString(R.string.unitytest_upload_failed));
                uploadButton.setTextColor(getResources().getColor(R.color.colorgrey));
            }
            else if (reportNames.length == 0) {
                Toast.makeText(UploadActivity.this, getString(R.string.unitytest_report_list_empy_tip), Toast.LENGTH_SHORT).show();
                uploadButton.setEnabled(false);
                uploadButton.setText(getString(R.string.unitytest_upload_failed));
                uploadButton.setTextColor(getResources().getColor(R.color.colorgrey));
            }
            else {
                // Counters are reset for each batch. Only .zip names count toward zipNum, so other
                // files do not hold back completion; if there are no zip files, no put is made and
                // no base info is sent.
                uploadNum = 0;
                zipNum = 0;
                for(int i = 0 ; i<reportNames.length; i++){
                    String reportName = reportNames[i];
                    if(reportName.endsWith(".zip")){ //是否报告zip文件
                        zipNum++;
                        File reportFile = new File(reportLocation + reportName);
                        String uplocation;
                        // The folder name is the part before the first dot, so "r1.part.zip" is
                        // stored under "r1".
                        if(recordType == ToolBaseInfo.TYPE_MONO)
                            uplocation = "collect/"+appkey+"/" + uuid + "/mono/" + reportName.split("\\.")[0] + "/" + reportName;//上传位置
                        else
                            uplocation = "collect/"+appkey+"/" + uuid + "/base_performance/" + reportName.split("\\.")[0] + "/" + reportName;//上传位置
                        //启用ks3client上传报告
                        client.putObject("cpt", uplocation, reportFile, new PutObjectResponseHandler() {
                            @Override
                            public void onTaskFailure(int i, Ks3Error ks3Error, Header[] headers, String s, Throwable throwable) {
                                // A failure only updates the button; uploadNum does not advance,
                                // so the base info for this batch is not sent.
                                Log.d("putObject", "onTaskFailure");
                                uploadButton.setEnabled(false);
                                uploadButton.setText(getString(R.string.unitytest_upload_failed));
                                uploadButton.setTextColor(getResources().getColor(R.color.colorgrey));
                            }

                            @Override
                            public void onTaskFinish() {

                            }

                            @Override
                            public void onTaskSuccess(int i, Header[] headers) {
                                Log.d("putObject", "onTaskSuccess");
                                uploadNum++;
                                // The base info is uploaded once, when the success count equals
                                // the zip count; myBinder must be connected by then.
                                if(uploadNum==zipNum){//全部上传完毕
                                    myBinder.uploadBaseinfo(appkey, uuid, version, UploadActivity.this,recordType);
                                }
                            }

                            @Override
                            public void onTaskStart() {

                            }

                            @Override
                            public void onTaskProgress(double v) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                sdf.format(new Date());
                                Log.d("onTaskProgress", v+"+"+getRequestURI().toString());

                            }

                            @Override
                            public void onTaskCancel() {

                            }
                        });
                    }
                }
            }
        }else{
            // Shown when the path is missing or is not a directory; the path is appended to the
            // tip.
            Toast.makeText(this, getString(R.string.unitytest_report_location_failed_tip)+reportLocation, Toast.LENGTH_SHORT).show();
            uploadButton.setEnabled(false);
            uploadButton.setText(getString(R.string.unitytest_upload_failed));
            uploadButton.setTextColor(getResources().getColor(R.color.colorgrey));
        }
    }

    private BottomPopupView mChooseCategoryPopupView = null;
    private TextView mChooseCategoryConfirmBtn = null;
    private TextView mChooseCategoryCancelBtn = null;
    private WheelView mAppTypeWheelView = null;
    private MyWheelViewAdapter mAppTypeAdapter = null;
    private WheelView mCategoryWheelView = null;
    private MyWheelViewAdapter mCategoryAdapter = null;
    private View createProjectButton = null;

    /**
     * Wires up the category popup. Only the category adapter receives the confirm button, so only
     * that wheel enables or disables confirm; both wheels show five rows.
     */
    private void initChooseCategory() {
        mChooseCategoryPopupView = (BottomPopupView) findViewById(R.id.chooseCategoryPopupView);

        mChooseCategoryConfirmBtn = (TextView) findViewById(R.id.btn_confirm);
        mChooseCategoryConfirmBtn.setOnClickListener(this);

        mChooseCategoryCancelBtn = (TextView) findViewById(R.id.btn_cancel);
        mChooseCategoryCancelBtn.setOnClickListener(this);

        mAppTypeWheelView = (WheelView)findViewById(R.id.wheelView1);
        mAppTypeAdapter = new MyWheelViewAdapter(UploadActivity.this, mAppTypeWheelView, null, CreateProjectRequest.APP_TYPE);
        mAppTypeWheelView.setViewAdapter(mAppTypeAdapter);
        mAppTypeWheelView.setVisibleItems(5);

        mCategoryWheelView = (WheelView)findViewById(R.id.wheelView2);
        mCategoryAdapter = new MyWheelViewAdapter(UploadActivity.this, mCategoryWheelView, mChooseCategoryConfirmBtn, CreateProjectRequest.CATEGORIES);
        mCategoryWheelView.setViewAdapter(mCategoryAdapter);
        mCategoryWheelView.setVisibleItems(5);
    }

    private void onCreateProjectBtnClicked() {
        mChooseCategoryPopupView.show();
    }

    private void onConfirmChooseCategoryBtnClicked() {
        // getValue returns 0 for an index outside the list. A value of 0 from either wheel, from
        // an entry or from an out-of-range index, stops confirmation with a toast and leaves the
        // popup open.
        final int appType = mAppTypeAdapter.getValue(mAppTypeWheelView.getCurrentItem());
        final int category = mCategoryAdapter.getValue(mCategoryWheelView.getCurrentItem());
        if (appType == 0) {
            Toast.makeText(getApplicationContext(), R.string.ubox_please_choose_app_type, Toast.LENGTH_SHORT).show();
            return;
        }
        if (category == 0) {
            Toast.makeText(getApplicationContext(), R.string.ubox_please_choose_app_category, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mChooseCategoryPopupView.isShow()) {
            mChooseCategoryPopupView.hide();
        }

        // The name and icon path come from the intent extras read in onCreate.
        startCreateProjectTask(app_name, appType, category, app_icon_file);
    }

    private void onCancelChooseCategoryBtnClicked() {
        if (mChooseCategoryPopupView.isShow()) {
            mChooseCategoryPopupView.hide();
        }

        // Both wheels go back to the first entry, so the next opening starts from the top.
        mAppTypeWheelView.setCurrentItem(0);
        mCategoryWheelView.setCurrentItem(0);
    }

    private CreateProjectTask mCreateProjectTask = null;
    /**
     * Only one creation runs at a time: a running task is cancelled with interruption, and a
     * cancelled AsyncTask gets onCancelled instead of onPostExecute, so its result is dropped.
     */
    private void startCreateProjectTask(String appName, int appType, int category, String iconFile) {
        if (mCreateProjectTask != null) {
            mCreateProjectTask.cancel(true);
            mCreateProjectTask = null;
        }

        CreateProjectParams params = new CreateProjectParams();
        params.appName = appName;
        // The platform is always the Android constant; only the name, type, category and icon
        // vary.
        params.platfrom = CreateProjectRequest.PLATFROM_ANDROID;
        params.apptype = appType;
        params.category = category;
        params.iconFile = iconFile;

        mCreateProjectTask = new CreateProjectTask();
        mCreateProjectTask.execute(params);
    }

    /**
     * Argument bundle for CreateProjectTask; the field names are kept as they stand.
     */
    private static class CreateProjectParams {
        String appName;
        int platfrom;
        int apptype;
        int category;
        String iconFile;
    }

    /**
     * doInBackground stores the icon path in a field for onPostExecute and returns the new app
     * key, or null on failure. On success it either uploads the icon or, without an icon,
     * refreshes the list with the new key preselected.
     */
    private class CreateProjectTask extends AsyncTask<CreateProjectParams, Integer, String> {

        private String iconFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(CreateProjectParams... params) {
            CreateProjectParams p = params[0];
            iconFile = p.iconFile;
            return CreateProjectRequest.createProject(p.appName, p.platfrom, p.apptype, p.category);
        }

        @Override
        protected void onPostExecute(String appKey) {
            if (appKey != null) {
                // The success toast is shown here and shown again after a successful icon upload.
                Toast.makeText(getApplicationContext(), R.string.ubox_create_project_success, Toast.LENGTH_SHORT).show();
                if (iconFile != null) {
                    startUploadProjectIconTask(appKey, iconFile);
                } else {
                    Log.e("UBOX", "icon file is null, can not upload it");
                    refreshProjects(appKey);
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.ubox_create_project_fail, Toast.LENGTH_SHORT).show();
            }
        }

    }

    private UploadProjectIconTask mUploadProjectIconTask = null;
    /**
     * Same cancel-then-restart pattern as startCreateProjectTask, with the app key and icon path
     * passed in that order.
     */
    private void startUploadProjectIconTask(String appKey, String iconFile) {
        if (mUploadProjectIconTask != null) {
            mUploadProjectIconTask.cancel(true);
            mUploadProjectIconTask = null;
        }

        mUploadProjectIconTask = new UploadProjectIconTask();
        mUploadProjectIconTask.execute(appKey, iconFile);
    }

    /**
     * Takes the app key in params[0] and the icon path in params[1] and returns the key only if
     * the icon update succeeds. A null result shows the same fail toast as a failed creation and
     * skips the refresh.
     */
    private class UploadProjectIconTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String appKey = params[0];
            String iconFile = params[1];
            if (!UploadProjectIconRequest.updateProjectIcon(appKey, iconFile)) {
                appKey = null;
            }
            return appKey;
        }

        @Override
        protected void onPostExecute(String appKey) {
            if (appKey != null) {
                Toast.makeText(getApplicationContext(), R.string.ubox_create_project_success, Toast.LENGTH_SHORT).show();
                refreshProjects(appKey);
            } else {
                Toast.makeText(getApplicationContext(), R.string.ubox_create_project_fail, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Feeds a list of key/value pairs to a wheel: each row shows the key, the current row is drawn
     * in the active color, and getValue maps a row index to its value. Because it listens to its
     * own wheel, a scroll redraws the rows and, when a confirm button was supplied, sets that
     * button's state.
     */
    public static class MyWheelViewAdapter extends AbstractWheelAdapter implements OnWheelChangedListener {

        private static final int ITEM_LAYOUT_ID = R.layout.ads_address_picker_view_item;
        private static final int EMPTY_LAYOUT_ID = R.layout.ads_address_picker_view_empty;
        /**
         * Text colors for rows other than the current one and for the current one.
         */
        private static int TEXT_COLOR = Color.parseColor("#b7b7b7");
        private static int TEXT_COLOR_ACTIVE = Color.parseColor("#020202");

        private LayoutInflater mInflater = null;

        @Nullable
        private TextView mConfirmBtn = null;

        private WheelView mWheelView = null;

        private List<CreateProjectRequest.KeyValuePair> mData = null;

        private Context mContext = null;

        public MyWheelViewAdapter(Context context, WheelView wheelView, @Nullable TextView confirmBtn, List<CreateProjectRequest.KeyValuePair> data) {
            this.mContext = context;
            this.mData = data;
            this.mConfirmBtn = confirmBtn;
            this.mWheelView = wheelView;
            // The adapter registers itself with the wheel, so every change of the current item
            // calls onChanged.
            wheelView.addChangingListener(this);
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private void setConfirmBtnEnable(TextView btn, boolean enable) {
            btn.setTextColor(enable ? mContext.getResources().getColor(R.color.colorblue) :
                mContext.getResources().getColor(R.color.colorgrey));
            btn.setEnabled(enable);
        }

        @Override
        public int getItemsCount() {
            // A null list shows as an empty wheel rather than failing.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // Recycles convertView; a ViewHolder is created and tagged only when a new row is
            // inflated.
            View view = convertView;
            if (view == null) {
                view = this.mInflater.inflate(ITEM_LAYOUT_ID, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.text1);
                view.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            CreateProjectRequest.KeyValuePair item = mData.get(index);
            if (holder != null && item != null) {
                holder.textView.setText(item.key);
                // The highlight depends on the wheel's current item, so rows have to be redrawn
                // when it changes, which onChanged triggers.
                holder.textView.setTextColor(index == mWheelView.getCurrentItem() ? TEXT_COLOR_ACTIVE: TEXT_COLOR);
            }

            return view;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = this.mInflater.inflate(EMPTY_LAYOUT_ID, parent, false);
            }
            return view;
        }

        /**
         * Returns 0 for a null list or an index out of range; for example, index 5 on a three-item
         * list gives 0, which the confirm handler treats as nothing chosen.
         */
        public int getValue(int position) {
            if (mData != null && position >= 0 && position < mData.size()) {
                return mData.get(position).value;
            }
            return 0;
        }

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Redraws the rows so the active color follows the new current item. Confirm is
            // enabled for any row index except 0, judged by index rather than by the row's value.
            notifyDataChangedEvent();
            if (mConfirmBtn != null) {
                setConfirmBtnEnable(mConfirmBtn, newValue != 0);
            }
        }

        private static class ViewHolder {
            TextView textView;
        }

    }

    /**
     * Runs on the main thread with a fetched list. It hides the spinner, selects the project whose
     * app key matches the payload, enables upload unless a task is running, swaps the adapter
     * data, and shows the refresh button in place of an empty grid.
     */
    private class GetProjectHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG){
                listProgressBar.setVisibility(View.GONE);
                String selectedAppKey = (String)msg.obj;
                // The payload is null on a plain refresh, so nothing is preselected.
                if (projectList != null && selectedAppKey != null) {
                    for (ProjectBean item : projectList) {
                        if (selectedAppKey.equals(item.getAppkey())) {
                            item.setSelected(true);
                            appkey = item.getAppkey();
                            if(!operating) {
                                uploadButton.setEnabled(true);
                                uploadButton.setTextColor(getResources().getColor(R.color.colorblue));
                            }
                        }
                    }
                }
                adapter.setData(projectList);
                adapter.notifyDataSetChanged();

                // An empty result hides the grid and offers the refresh button; a non-empty one
                // does the reverse.
                if(projectList.size()==0){
                    refreshButton.setVisibility(View.VISIBLE);
                    projectGridView.setVisibility(View.GONE);
                }else {
                    refreshButton.setVisibility(View.GONE);
                    projectGridView.setVisibility(View.VISIBLE);
                }
                // Clears the field reference after the list has been delivered.
                deleteHandler();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Reads the status with ZIP_FAILED as the default, so a broadcast without a status is shown as
     * a compression failure. ZIP_SUCCESS starts upload(), UPLOAD_BASEINFO_FAILED shows failure,
     * and any other value, including UPLOAD_BASEINFO_SUCCESS, marks the upload as done and
     * disables the button.
     */
    private class IsFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status",ZIP_FAILED);
            if(status == ZIP_FAILED){
                Toast.makeText(UploadActivity.this,intent.getStringExtra("msg"),Toast.LENGTH_SHORT).show();
                uploadButton.setText(getString(R.string.unitytest_compress_failed));
            }else if(status == ZIP_SUCCESS){
                uploadButton.setText(getString(R.string.unitytest_uploading));
                upload();
            }else if(status == UPLOAD_BASEINFO_FAILED){
                uploadButton.setText(getString(R.string.unitytest_upload_failed));
                Toast.makeText(UploadActivity.this,intent.getStringExtra("msg"),Toast.LENGTH_SHORT).show();
            }else {
                uploadButton.setText(getString(R.string.unitytest_upload_succeed));
                uploadButton.setEnabled(false);
                uploadButton.setTextColor(getResources().getColor(R.color.colorgrey));
            }

        }
    }

    /**
     * Stores the binder when InjectService connects; a disconnect leaves myBinder as it was.
     */
    private class MyConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            myBinder = (InjectService.IMyBinder) iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

}
