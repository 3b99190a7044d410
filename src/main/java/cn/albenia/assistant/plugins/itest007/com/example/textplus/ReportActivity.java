/*
 * Shows the current user's report log files from PublicData.m_strSampleFilePath, sorted by name in
 * descending order, and opens ReportDetailActivity when a row is tapped. Each time the activity
 * starts, a background thread reloads the files into m_fileList, hands them to the adapter and
 * posts message 272. The handler then shows either the list or the no-data view and hides the
 * progress bar. Delete, remark and detail listeners are attached to the adapter in init, and other
 * classes can reach the instance through the static mreportActivity.
 */
package cn.albenia.assistant.plugins.itest007.com.example.textplus;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.Item.RequestItem;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.adapter.RequestAdapter;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.base.BaseActivity;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.customView.ReportListView;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.User_message;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.listener.ReportDeleteListener;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.listener.ReportDetailListener;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.listener.ReportRemarkListener;
import cn.albenia.assistant.plugins.itest007.perf.PublicData;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReportActivity extends BaseActivity{

    private List<RequestItem> m_fileList;
    RequestAdapter adapter;
    Handler handler;
    private ReportListView listView;
    private TextView title;
    /**
     * Set in init; also used as the Intent context when a row is tapped.
     */
    public static ReportActivity mreportActivity;
    RelativeLayout progressbar;
    RelativeLayout nodata;
    public final String TEST_RESULT_DETAIL = "备注";
    
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.itest007_reports);
    }

    @Override
    protected void init() {
        mreportActivity = this;
        title = (TextView) findViewById(R.id.title);
        listView = (ReportListView) findViewById(R.id.listView);
        progressbar = (RelativeLayout) findViewById(R.id.progressbar);        
        nodata = (RelativeLayout)findViewById(R.id.nodata);
        
        title.setText(getResources().getString(R.string.itest007_report));
        adapter = new RequestAdapter();
        m_fileList = new ArrayList<RequestItem>();
        
        adapter.setContext(this);
        
        // All three listeners get the same list view, and only the detail listener also gets this
        // activity.
        ReportDeleteListener deleteListener = new ReportDeleteListener();
        ReportRemarkListener remarkListener = new ReportRemarkListener();
        ReportDetailListener detailListener = new ReportDetailListener();
        deleteListener.setListView(listView);
        remarkListener.setListView(listView);
        detailListener.setListView(listView);
        detailListener.setActivity(this);
                
        adapter.setDeleteListener(deleteListener);
        adapter.setRemarksListener(remarkListener);
        adapter.setDetailListener(detailListener);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                System.out.println("listview 被点击了");
                if (position != -1) {
                    // Path, time and date come from the adapter's data; the date goes under the
                    // extra key "data".
                    String strLogFilename = adapter.getDataItems().get(position).getStrFullPathname();
                    String time = adapter.getDataItems().get(position).getTime();
                    String date = adapter.getDataItems().get(position).getDate();
                    Intent intent = new Intent(mreportActivity, ReportDetailActivity.class);
                    intent.putExtra("LogFilename", strLogFilename);
                    intent.putExtra("time", time);
                    intent.putExtra("data", date);
                    startActivity(intent);
                    // Reaches the main screen through its static field, so it depends on
                    // MainActivity having set m_mainActivity.
                    MainActivity.m_mainActivity.UploadHotsData();
                }
            }
        });
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // 272 is the only code handled; it is the value the onStart thread posts after
                    // loading.
                    case 272:
                        int count = adapter.getCount();
                        // With no rows the adapter is never attached and the no-data view is shown
                        // instead.
                        if(count == 0){
                            nodata.setVisibility(View.VISIBLE);
                        }else{
                            listView.setAdapter(adapter);
                        }
                        progressbar.setVisibility(View.GONE);
                        break;
                }
            }
        };
    }
    
    
    
    public static void seeDetail(RequestAdapter adapter,int position){
        
    }
    
    
    
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible, so the list is reloaded after
        // returning from the detail screen.
        Thread thread = new Thread(){
            @Override
            public void run() {
                LoadFileList(PublicData.m_strSampleFilePath);
                try {
                    // If setData throws, the error is logged and message 272 is still sent, so the
                    // progress bar is hidden either way.
                    adapter.setData(m_fileList);
                } catch (Exception e) {
                    Log.e("PLUGINBOX_SERVER", e.toString());
                }
                Message msg = new Message();
                msg.what = 272;
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }



    /**
     * Unlike onStart, this reloads on the calling thread and attaches the adapter even when the
     * list is empty.
     */
    public void UpdateListView() {

        LoadFileList(PublicData.m_strSampleFilePath);
        adapter.setContext(this);
        adapter.setData(m_fileList);
        listView.setAdapter(adapter);

    }

    public void Back(View v) {
        finish();
    }

    private void LoadFileList(String strFolder) {
        try {
            // Cleared first so that repeated loads do not add duplicate rows.
            m_fileList.clear();
            // listFiles() returns null when the folder does not exist; the length check then
            // throws, the catch below handles it, and the list stays empty.
            File[] files = new File(strFolder).listFiles();
            for (int nIdx = 0; nIdx < files.length; nIdx++) {
                if (files[nIdx].isFile()) {
                    String strFFile = files[nIdx].getAbsoluteFile()
                            .getAbsolutePath();
                    String strFile = files[nIdx].getAbsoluteFile().getName();
                    //文件以.log的格式结尾并且文件名包括UID开通的文件
                    if ((strFile.lastIndexOf(".log") != -1)&&(strFile.lastIndexOf(User_message.getUid() + "-") != -1)) {
                        Log.i("lbg", "logfile:" + strFile);

                        // A positive number from the name yields an item with that id and flags
                        // false, true; zero yields id 0 and flags true, false.
                        int nID = getUID(strFile);
                        if (nID > 0) {
                            m_fileList.add(new RequestItem(strFFile, strFile,
                                    nID, false, true, this, files[nIdx]));
                        } else {
                            m_fileList.add(new RequestItem(strFFile, strFile,
                                    0, true, false, this, files[nIdx]));
                        }
                    }
                }
            }
            SortComparator comp = new SortComparator();
            Collections.sort(m_fileList, comp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders by file name in reverse string order, not numeric order, e.g. "9.log" comes before
     * "10.log" because '9' > '1'.
     */
    public class SortComparator implements Comparator<RequestItem> {

        @Override
        public int compare(RequestItem lhs, RequestItem rhs) {
            return rhs.strFilename.compareTo(lhs.strFilename);
        }
    }

    /**
     * Parses the digits between the first underscore and the next dot, e.g. "7-a_15.log" gives
     * rest "15.log", dot at 2, result 15; with no underscore, or one at index 0, it returns 0.
     */
    public static int getUID(String str) {
        int i = 0, nPos;
        nPos = str.indexOf("_");
        if (nPos > 0) {
            String retStr = str.subSequence(nPos + 1, str.length()).toString();
            nPos = retStr.indexOf(".");
            i = Integer.parseInt(retStr.subSequence(0, nPos).toString());
        }
        return i;
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    /**
     * Closes the analytics session that onResume opened.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
