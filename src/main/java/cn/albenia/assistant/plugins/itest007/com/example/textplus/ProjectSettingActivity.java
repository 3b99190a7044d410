/*
 * Lets the user pick one project from a grid loaded over the network, then either saves it in
 * preferences under keys built from the user id and package name, or makes it the current project
 * in the static Project fields. init and refresh both start a background thread that stores
 * ProjectRequest.getProjects() in projectList and posts a message tagged with MSG. A handler on
 * the thread that created it then fills the grid. Tapping an item makes it the only selected one
 * and swaps the visible button layout. select() acts on that item and closes the screen, and
 * bind() switches which of the two actions select() takes.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.adapter.ProjectAdapter;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.base.BaseActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.Project;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.ProjectBean2;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.User_message;
import cn.albenia.assistant.plugins.itest007.com.xsj.http.ProjectRequest;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ProjectSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{

    private GridView projectGridView;
    private LinearLayout set_project_layout,select_project_layout;
    private RelativeLayout upload_finish;
    private Handler handler;
    /**
     * Message id is this instance's hash code, so each handler only acts on messages carrying this
     * activity's id.
     */
    private int MSG = this.hashCode();
    private List<ProjectBean2> projectList;
    private Button select_btn;
    private LinearLayout bind_btn;
    private TextView refresh;
    private ImageView bind_image;
    /**
     * Starts true, so select() saves to preferences until the user taps the bind control once.
     */
    private boolean binded = true;
    /**
     * Becomes part of each preference key; if the extra is absent, the text "null" is concatenated
     * instead.
     */
    private String packageName;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.itest007_project_setting);
    }

    @Override
    protected void init() {
        super.init();
        packageName = getIntent().getStringExtra("packageName");
        projectGridView = (GridView) findViewById(R.id.project_gridview);
        set_project_layout = (LinearLayout) findViewById(R.id.set_project_layout);
        select_project_layout = (LinearLayout) findViewById(R.id.select_project_layout);
        upload_finish = (RelativeLayout)findViewById(R.id.upload_finish);
        select_btn = (Button)findViewById(R.id.select_btn);
        bind_btn = (LinearLayout)findViewById(R.id.bind_project);
        refresh = (TextView)findViewById(R.id.refresh);
        bind_image = (ImageView)findViewById(R.id.bind_image);
        refresh.setOnClickListener(this);
        upload_finish.setOnClickListener(this);
        select_btn.setOnClickListener(this);
        bind_btn.setOnClickListener(this);
        // A Handler built with no Looper is bound to the thread running init, so handleMessage
        // runs there and not on the loader thread.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                if(msg.what == MSG){
                    ProjectAdapter projectAdapter = new ProjectAdapter(projectList);
                    projectGridView.setAdapter(projectAdapter);
                    projectGridView.setOnItemClickListener(ProjectSettingActivity.this);
                    // Clears the field only; the loader thread already holds its own reference, so
                    // delivery of this message is unaffected.
                    deleteHandler();
                }
                super.handleMessage(msg);
            }
            
        };
        // The thread sends through this local copy because deleteHandler() may null the field
        // before or after the send.
        final Handler projectsHandler = handler; // 处理完的消息会清空handler
        Thread getProjectsThread = new Thread(){
            @Override
            public void run() {
                // Written on the loader thread and read by handleMessage; sendMessage is called
                // only after the assignment, so the handler sees the new list.
                projectList = ProjectRequest.getProjects();
                System.out.println("list:" + projectList);
                Message msg = new Message();
                msg.what = MSG;
                projectsHandler.sendMessage(msg);
            };
        };
        getProjectsThread.start();
    }

    public void deleteHandler() {
        handler = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Works on the adapter's own item list, which refresh() keeps in step through setData.
        ProjectAdapter adapter = (ProjectAdapter) projectGridView.getAdapter();
        List<ProjectBean2> projectList = adapter.getItems();
        // Tapping the selected item clears it and restores the set layout; tapping any other item
        // selects it alone, e.g. with item 1 selected, tapping 2 leaves 0 and 1 false and 2 true.
        if(projectList.get(position).isSelected()){
            projectList.get(position).setSelected(false);
            System.out.println("cancel");
            set_project_layout.setVisibility(View.VISIBLE);
            select_project_layout.setVisibility(View.INVISIBLE);
        }else{
            System.out.println("select");
            set_project_layout.setVisibility(View.INVISIBLE);
            select_project_layout.setVisibility(View.VISIBLE);
        
            for (int i = 0; i < projectList.size(); i++) {
                if(position == i){
                    projectList.get(i).setSelected(true);
                }else{
                    projectList.get(i).setSelected(false);            
                }
            }
            
        }
        adapter.notifyDataSetChanged();
        System.out.println(projectList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.upload_finish:
            finish();
            break;
        case R.id.select_btn:
            select();
            break;
        case R.id.bind_project:
            bind();
            break;
        case R.id.refresh:
            refresh();
            break;
        default:
            break;
        }
    }

    public void select(){
        SharedPreferences sharedPreferences = getSharedPreferences("projects",MODE_PRIVATE);   
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the first selected project is used; if none is selected nothing is written, yet the
        // screen still closes.
        for (ProjectBean2 project : projectList) {
            if(project.isSelected()){
                if(binded){//绑定
                    System.out.println("bind");
                    // Key is uid, then package name, then suffix; for uid "42" and package "a.b"
                    // this gives "42a.b_appkey" and "42a.b_name".
                    editor.putString(User_message.getUid() + packageName + "_appkey", project.getAppkey());
                    editor.putString(User_message.getUid() + packageName + "_name", project.getName());
                }else{//不绑定设置为当前项目
                    System.out.println("unbind");
                    // In the unbound case nothing is put into the editor, so the commit below
                    // writes no changes.
                    Project.projectName = project.getName();
                    Project.appKey = project.getAppkey();
                }
                editor.commit();
                break;
            }
        }
        finish();
    }
    
    /**
     * Both branches invert binded, and each sets the icon for the new state: unselect when binding
     * is now off, itest007_select when it is on.
     */
    public void bind(){
        if(binded){
            bind_image.setImageResource(R.drawable.unselect);
            binded = binded ? false : true;
        }else{
            bind_image.setImageResource(R.drawable.itest007_select);
            binded = binded ? false : true;
        }
    }
    
    public void refresh(){
        // Replaces the handler field; a handler from an earlier load that has not yet run still
        // acts on its own message.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                if(msg.what == MSG){
                    ProjectAdapter projectAdapter = (ProjectAdapter) projectGridView.getAdapter();
                    if (projectAdapter == null) { // 首次加载尚未完成
                        projectGridView.setAdapter(projectAdapter = new ProjectAdapter(projectList));
                        projectGridView.setOnItemClickListener(ProjectSettingActivity.this);
                    }
                    // The adapter takes the newly fetched list, so onItemClick then reads the same
                    // items that select() iterates.
                    projectAdapter.setData(projectList);
                    projectAdapter.notifyDataSetChanged();
                    deleteHandler();
                }
                super.handleMessage(msg);
            }
            
        };
        final Handler projectsHandler = handler; // 处理完的消息会清空handler
        Thread getProjectsThread = new Thread(){
            @Override
            public void run() {
                projectList = ProjectRequest.getProjects();
                System.out.println("list:" + projectList);
                Message msg = new Message();
                msg.what = MSG;
                projectsHandler.sendMessage(msg);
            };
        };
        getProjectsThread.start();
    }

    public void onResume() {
        super.onResume();
        // Umeng analytics needs onResume and onPause called in pairs to time each visit to this
        // screen.
        MobclickAgent.onResume(this);
    }
    
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
