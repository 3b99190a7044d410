/*
 * Lists the .log files in the sample folder and lets the user select them, edit a note for each,
 * delete them, open a report, and upload the selected ones that have not been uploaded yet. A file
 * whose name carries a number after '_' counts as already uploaded. Notes live in
 * SharedPreferences keyed by file name, and an edited note is also sent to the server once the
 * file has a uid. The upload runs on a background thread. Progress and list refreshes are posted
 * to the UI thread through public methods that other code reaches via the static instance field.
 */
package cn.albenia.assistant.plugins.itest007.perf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.albenia.assistant.R;
import cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze.DataProcessingCenter;
import cn.albenia.assistant.plugins.itest007.com.xsj.http.KHttp;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FrmUploadActivity extends Activity
{
    /**
     * Default note text. InitDetail also compares against it to detect that no note was stored.
     */
    private static final String TEST_RESULT_DETAIL = "\u5907\u6ce8";

    /**
     * Set at the end of onCreate, so it points at the most recently created instance. This gives
     * outside code access to UpdateProgress, updateProgressBySize and UpdateListView.
     */
    public static FrmUploadActivity m_FrmUploadActivity;

    private ImageButton m_btnReturnMainFrame;

    private ListView m_lvFileList;
    private Button m_btnUpload;
    private CheckBox m_ckSelectBtn;
    private CheckBox m_ckUpMask;
    private Button m_btnDel;
    /**
     * Rebuilt by LoadFileList. The adapter reads it directly, and a row's position in it is also
     * the index encoded in that row's view ids.
     */
    private List<FILE_ITEM> m_fileList;
    /**
     * Non-null while an upload is running. OnClickUpload starts a thread only when it is null, and
     * the thread clears it as its last step.
     */
    private Thread m_uploadThread = null;
    /**
     * The background and the list each get their own TouchMgr, so each keeps its own touch-down
     * point.
     */
    private TouchMgr m_backgroundToutchMgr = new TouchMgr();
    private TouchMgr m_listViewToutchMgr = new TouchMgr();
    private ProgressBar m_pbarUpload;

    // Row view ids are position * ID_COUNT + offset, so listeners can recover the row index from the id
    private static final int ID_LAYOUT_ITEM = 0;
    private static final int ID_CHECKBOX = 1;
    private static final int ID_DISP_RESULT = 2;
    private static final int ID_DETAIL = 3;
    private static final int ID_MODIFY = 4;
    /**
     * Must stay larger than the biggest offset so that id / ID_COUNT gives back the row. Example:
     * the detail view of row 3 has id 3*5+3 = 18, and 18/5 = 3.
     */
    private static final int ID_COUNT = 5;

    /**
     * Cached in a row view's tag so that getView looks up the child views only once per inflated
     * row.
     */
    static class Viewholder
    {
        CheckBox ckbUpload;
        TextView tvDisplayResult;
        TextView tvDetail;
        TextView tvModify;
    }

    /**
     * Extracts the numeric uid between the first '_' and the following '.' of a log file name.
     * @param strFilename log file name
     * @return the uid, or 0 if the name has no '_'
     */
    public static int getUID(String strFilename)
    {
        int uid = 0;
        int end = 0;


        // The check is nPos > 0, so a name that starts with '_' also returns 0.
        int nPos = strFilename.indexOf("_");
        if(nPos > 0)
        {
            // Example "run_123.log": nPos is 3, tmp is "123.log", end is 3, and the uid is 123.
            String tmp = strFilename.subSequence(nPos + 1, strFilename.length()).toString();
            end = tmp.indexOf(".");
            // parseInt throws NumberFormatException when the text before the '.' is not a number,
            // for example "a_b.log". In LoadFileList that exception ends the scan in its catch
            // block.
            uid = Integer.parseInt(tmp.subSequence(0, end).toString());
        }
        return uid;
    }

    // Sorts file items by file name in descending order
    public class SortComparator implements Comparator<FILE_ITEM>
    {
        @Override
        public int compare(FILE_ITEM lhs, FILE_ITEM rhs)
        {
            // The arguments are swapped compared with the usual lhs.compareTo(rhs), which is what
            // reverses the order.
            return rhs.strFilename.compareTo(lhs.strFilename);
        }
    }

    /**
     * One row of the list. bUpload is the checkbox selection, used by both upload and delete.
     * bUploaded and nUID come from the uid in the file name. The constructor loads the stored
     * note.
     */
    public class FILE_ITEM
    {
        private String strDetail;
        private String strFullPathname;
        private String strFilename;
        private int nUID;
        private boolean bUpload;
        private boolean bUploaded;

        private static final String LOG_DETAIL = "LogDetail";

        /**
         * Acts only for uploaded files, because the server identifies the log by nUID. It sends
         * {"UID", "Note"} to UPDATE_NOTE_URL on a new thread so the request does not run on the
         * caller's thread.
         */
        private void UpdateNote()
        {
            if(bUploaded)
            {
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        String strResult = null;
                        try
                        {
                            JSONObject json = new JSONObject();
                            json.put("UID", nUID);
                            json.put("Note", strDetail);
                            Log.i("lbg", json.toString());
                            strResult = KHttp.SendRequest(PublicData.UPDATE_NOTE_URL, json.toString());
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            return;
                        }

                        try
                        {
                            // If the reply is not JSON or has no UID field, the JSONException is
                            // logged and no toast is shown. Only a reply whose UID differs
                            // produces the toast.
                            JSONObject json = new JSONObject(strResult);
                            if(nUID != json.getInt("UID"))
                            {
                                // A Toast must be shown from the UI thread, so it is posted there
                                // from this worker thread.
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(getApplicationContext(),
                                                "\u540c\u6b65\u5230\u670d\u52a1\u5668\u5931\u8d25",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                        catch (JSONException e)
                        {
                            Log.e("lbg", strResult);
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }

        /**
         * Looks the note up by the full file name first, then by the name before the first '_'
         * plus ".log". For "run_123.log" the fallback key is "run.log", so a note stored under
         * "run.log" is shown for "run_123.log".
         */
        private void InitDetail()
        {
            strDetail = TEST_RESULT_DETAIL;
            SharedPreferences preferences = FrmUploadActivity.this.getApplicationContext().getSharedPreferences(LOG_DETAIL, MODE_PRIVATE);

            strDetail = preferences.getString(strFilename, TEST_RESULT_DETAIL);
            if(strDetail.equals(TEST_RESULT_DETAIL))
            {
                // Fall back to the note stored under the name before the '_uid' suffix
                String[] strLogNames = strFilename.split("_", 2);
                // A length of 1 means the name has no '_', so there is no fallback key.
                if(strLogNames.length != 1)
                {
                    strDetail = preferences.getString(strLogNames[0] + ".log", TEST_RESULT_DETAIL);
                }
            }
        }

        public FILE_ITEM(String strFName, String strShortName, int id, boolean bUp, boolean bUped)
        {
            strFullPathname = strFName;
            strFilename = strShortName;
            nUID = id;
            bUpload = bUp;
            bUploaded = bUped;
            InitDetail();
        }

        public String getDetail()
        {
            return strDetail;
        }

        /**
         * Stores the note only under the current file name, not the fallback key. It then updates
         * the in-memory copy and pushes it to the server if the file is uploaded.
         */
        public void setDetail(String msg)
        {
            Context ctx = getApplicationContext();
            SharedPreferences mSharedPreferences = ctx.getApplicationContext().getSharedPreferences(LOG_DETAIL,
                                                                    MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(strFilename, msg);
            // commit writes synchronously, so the note is on disk before the list is reloaded and
            // InitDetail reads it again.
            editor.commit();
            strDetail = msg;
            UpdateNote();
        }

        /**
         * Deletes the log file and its stored note.
         */
        public void Remove()
        {
            File file = new File(strFullPathname);
            file.delete();
            Context ctx = getApplicationContext();
            SharedPreferences mSharedPreferences = ctx.getApplicationContext().getSharedPreferences(LOG_DETAIL, MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.remove(strFilename);
            // Also clears the fallback key. Removing "run_123.log" therefore clears the "run.log"
            // key as well.
            String[] strLogNames = strFilename.split("_", 2);
            if(strLogNames.length != 1)
            {
                editor.remove(strLogNames[0] + ".log");
            }
            editor.commit();
        }
    }

    /**
     * Loads the .log files of a folder into the file list.
     *
     * @param strFolder folder to scan
     */
    private void LoadFileList(String strFolder)
    {
        try
        {
            // Cleared first so that rows from an earlier scan do not remain.
            m_fileList.clear();
            File file = new File(strFolder);

            // listFiles returns null when the folder is missing or unreadable. The loop then
            // throws, the catch logs it, and the list stays empty.
            File[] filelist = file.listFiles();
            for (int nIdx = 0; nIdx < filelist.length; nIdx++)
            {
                if (filelist[nIdx].isFile())
                {
                    String strFFile = filelist[nIdx].getAbsoluteFile().getAbsolutePath();
                    String strFile = filelist[nIdx].getAbsoluteFile().getName();

                    // Matches ".log" anywhere in the name, not only at the end, so "a.log.bak" is
                    // also listed.
                    if(strFile.lastIndexOf(".log") != -1)
                    {
                        Log.i("lbg", "logfile:" + strFile);
                        int nID = getUID(strFile);
                        // A file with a uid in its name has already been uploaded
                        if(nID > 0)
                        {
                            // Uploaded files start unselected and new ones start selected, so a
                            // plain Upload click sends every new file.
                            m_fileList.add(new FILE_ITEM(strFFile, strFile, nID, false, true));
                        }
                        else
                        {
                            m_fileList.add(new FILE_ITEM(strFFile, strFile, 0, true, false));
                        }
                    }
                }
            }

            SortComparator comp = new SortComparator();
            Collections.sort(m_fileList, comp);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Enables or disables the controls depending on whether an upload is running.
     */
    private void SetCtrlState(boolean bUploading)
    {
        // When idle, the bar is reset and hidden and the adapter is rebuilt so that rows show the
        // current flags and notes.
        if(!bUploading)
        {
            m_pbarUpload.setMax(100);
            m_pbarUpload.setProgress(0);
            m_pbarUpload.setVisibility(View.INVISIBLE);
            m_lvFileList.setAdapter(new FileListAdapter());
        }

        m_lvFileList.setEnabled(!bUploading);
        m_btnUpload.setEnabled(!bUploading);
        m_ckSelectBtn.setEnabled(!bUploading);
        m_btnDel.setEnabled(!bUploading);
    }

    /**
     * Must run after setContentView because it looks up views from the layout. It loads the list
     * and wires every listener.
     */
    public void Init()
    {
        m_fileList = new ArrayList<FILE_ITEM>();

        m_lvFileList = (ListView) findViewById(R.id.listViewLogFileList);
        m_btnUpload = (Button) findViewById(R.id.btnUploadLogFiles);
        m_ckSelectBtn = (CheckBox)findViewById(R.id.checkBoxSelectAll);
        m_ckUpMask = (CheckBox)findViewById(R.id.checkBoxUpMask);

        m_btnDel = (Button)findViewById(R.id.btnDel);
        m_btnReturnMainFrame = (ImageButton) findViewById(R.id.imageButtonReturnMainFrame);
        m_pbarUpload = (ProgressBar) findViewById(R.id.progressBarUpload);

        SetCtrlState(m_uploadThread != null);

        LoadFileList(PublicData.m_strSampleFilePath);
        // SetCtrlState may already have set an adapter while the list was still empty, so it is
        // set again after loading.
        m_lvFileList.setAdapter(new FileListAdapter());
        // Called before the select-all listener is attached, so it does not trigger that
        // listener's loop.
        m_ckSelectBtn.setChecked(false);

        m_btnUpload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                OnClickUpload();
            }
        });

        // Deletes all selected files
        m_btnDel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Removes every selected file, including uploaded ones the user checked. It then
                // rescans the folder instead of editing the list while looping over it.
                for(int nIdx = 0;nIdx < m_fileList.size();nIdx ++)
                {
                    if(m_fileList.get(nIdx).bUpload)
                    {
                        m_fileList.get(nIdx).Remove();
                    }
                }
                LoadFileList(PublicData.m_strSampleFilePath);
                m_lvFileList.setAdapter(new FileListAdapter());
            }
        });

        // Selects or deselects all files
        m_ckSelectBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Overwrites the flag on every item. A new adapter is needed because the row
                // checkboxes do not observe the model.
                for(int nIdx = 0;nIdx < m_fileList.size();nIdx ++)
                {
                    m_fileList.get(nIdx).bUpload = isChecked;
                }
                m_lvFileList.setAdapter(new FileListAdapter());
            }
        });

        m_ckUpMask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // A checked box means isWWW is false. The upload URL is switched and the setting
                // is saved at once.
                PublicData.isWWW = !isChecked;
                PublicData.OnChangeUploadURL();
                PublicData.SaveSettings(FrmUploadActivity.this);
            }
        });
        // Runs after the listener is attached. If it changes the box's state, the listener fires
        // and saves the same value again.
        m_ckUpMask.setChecked(!PublicData.isWWW);

        m_btnReturnMainFrame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ReturnMainActivity();
            }
        });
    }

    private void ReturnMainActivity() {
        this.finish();
        if (SMainActivity.m_mainActivity != null) { // 不是从旧主界面打开时直接返回
            startActivity(SMainActivity.m_mainActivity.getIntent());
        }
        // Called after finish and startActivity so that the slide animation applies to this
        // transition.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Posts a progress update to the UI thread; 100 ends the upload state.
     */
    private class SetProgress
    {
        /**
         * Read later on the UI thread by the posted Runnable.
         */
        int nPos;

        public SetProgress(int pos)
        {
            nPos = pos;
            // Posting through the bar's view runs the update on the UI thread, so the upload
            // thread can call this safely. The value 0 shows the bar, and 100 resets all controls
            // through SetCtrlState(false).
            m_pbarUpload.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if(100 == nPos)
                    {
                        SetCtrlState(false);
                    }
                    else
                    {
                        if(nPos ==  0)
                        {
                            m_pbarUpload.setVisibility(View.VISIBLE);
                        }
                        m_pbarUpload.setProgress(nPos);
                    }
                }
            });
        }
    }
    public void UpdateProgress(int nPos)
    {
        new SetProgress(nPos);
    }

    public void UpdateListView()
    {
        // Runs on the UI thread because it rebuilds the adapter. The upload thread calls it after
        // finishing.
        m_lvFileList.post(new Runnable()
        {
            @Override
            public void run()
            {
                LoadFileList(PublicData.m_strSampleFilePath);
                m_lvFileList.setAdapter(new FileListAdapter());
            }
        });
    }

    /**
     * Shared between the upload thread, which resets both counters before uploading, and
     * updateProgressBySize, which adds to them.
     */
    private long totalFileSize = 0;
    private long totalUploadedSize = 0;

    /**
     * Adds each reported chunk to the running total and turns it into a percentage. A result of
     * exactly 100 makes SetProgress end the upload state.
     */
    public void updateProgressBySize(long uploadedBytes) {
        totalUploadedSize += uploadedBytes;

        // If the total is still 0, it is computed lazily from every selected file. This filter,
        // unlike the one in OnClickUpload, does not skip uploaded files.
        if (0 == totalFileSize) {
            List<String> fileNames = new LinkedList<String>();
            for (FILE_ITEM file : m_fileList) {
                if (file.bUpload) {
                    fileNames.add(file.strFullPathname);
                }
            }
            totalFileSize = this.getTotalFileSize(fileNames);
        }

        if (0 != totalFileSize) {
            // Example: 250 of 1000 bytes gives 25. The int cast drops the fraction, so 999 of 1000
            // gives 99.
            int pos = (int) (totalUploadedSize / (double) totalFileSize * 100);
            this.UpdateProgress(pos);
        }
    }

    /**
     * Sums the lengths of the listed paths that exist and are regular files. An empty list gives
     * 0, which makes updateProgressBySize skip its update.
     */
    private long getTotalFileSize(List<String> fileNames) {
        long totalFileSizeBytes = 0;
        for (String fileName : fileNames) {
            File file = new File(fileName);
            if (!file.exists()) {
                continue;
            }
            if (file.isFile()) {
                totalFileSizeBytes += file.length();
            }
        }
        return totalFileSizeBytes;
    }

    /**
     * Uploads the selected, not yet uploaded files on a background thread.
     */
    private void OnClickUpload()
    {
        // Controls are disabled even when a thread is already running. In that case no new thread
        // starts, and the running one re-enables them at the end.
        SetCtrlState(true);
        if(m_uploadThread == null)
        {
            final List<FILE_ITEM> files = new ArrayList<FILE_ITEM>(m_fileList); // 上传时列表可能被重新加载
            m_uploadThread = new Thread()
            {
                @Override
                public void run()
                {
                    for(int nIdx = 0;nIdx < files.size();nIdx ++)
                    {
                         Log.i("lbg", Boolean.toString(files.get(nIdx).bUpload) +
                                    "," + files.get(nIdx).strFilename);
                    }

                    List<String> fileNames = new LinkedList<String>();
                    for (FILE_ITEM file : files) {
                        // Uses the same filter as the upload loop below, so the byte total matches
                        // exactly the files that get uploaded.
                        if (file.bUpload && !file.bUploaded) {
                            fileNames.add(file.strFullPathname);
                        }
                    }
                    // Both counters are set before progress 0 is posted, so updateProgressBySize
                    // starts from a fresh total.
                    totalFileSize = getTotalFileSize(fileNames);
                    totalUploadedSize = 0;

                    new SetProgress(0);

                    for (FILE_ITEM fileItem : files) {

                        if(fileItem.bUpload && !fileItem.bUploaded)
                        {
                            // Files are uploaded one at a time in list order, which is descending
                            // by name.
                            DataProcessingCenter.uploadPerfDataFromFile(fileItem.strFullPathname, true);
                        }
                    }
                    // Posting 100 hides the bar and re-enables the controls. UpdateListView then
                    // rescans the folder.
                    new SetProgress(100);
                    UpdateListView();

                    // Clearing the field lets the next Upload click start a new thread.
                    m_uploadThread = null;
                }
            };

            // The adapter is rebuilt on the UI thread before the thread starts, showing the
            // current selection.
            m_lvFileList.setAdapter(new FileListAdapter());
            m_uploadThread.start();
        }

        Log.i("lbg", "exit OnClickUpload()");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.itest007_frm_upload_log);

        Init();

        // Lets a swipe over the list also return to the main screen
        m_lvFileList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(m_listViewToutchMgr.onTouchEvent(event))
                {
                    return true;
                }
                else
                {
                    // Touches the list does not consume are passed to the activity's handler, so
                    // the background TouchMgr sees them too.
                    return onTouchEvent(event);
                }
            }
        });

        m_FrmUploadActivity = this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(m_backgroundToutchMgr.onTouchEvent(event))
            return true;
        return super.onTouchEvent(event);
    }

    // Detects a left-to-right swipe and returns to the main screen
    private class TouchMgr
    {
        /**
         * Threshold in pixels, because MotionEvent coordinates are pixels.
         */
        private static final int MIN_DIS = 100;
        private float x1 = 0;
        private float x2 = 0;
        private float y1 = 0;
        private float y2 = 0;

        /**
         * Remembers the touch-down point. On release, a rightward move of more than 100 with at
         * most 100 vertical drift returns to the main screen. Example: down (50,200), up (200,260)
         * gives dx 150 and dy 60, so it returns.
         */
        public boolean onTouchEvent(MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                x1 = event.getX();
                y1 = event.getY();
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                if (x1 - x2 > MIN_DIS) {
                }
                else if (x2 - x1 > MIN_DIS && Math.abs(y2 - y1) <= MIN_DIS) {
                    ReturnMainActivity();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Reads m_fileList directly. The activity builds a new adapter after every change to the list.
     */
    private class FileListAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return m_fileList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return m_fileList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        // Opens a dialog to edit the note of a file
        View.OnClickListener onClickModifyDetail = new View.OnClickListener()
        {
            // Shared by all rows. They hold the row and editor of the dialog opened last, which
            // the OK handler then reads.
            private EditText inputServer = null;
            private int nPos;
            private DialogInterface.OnClickListener mOnclickOK = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    String inputName = inputServer.getText().toString();
                    // Saves the note, which may push it to the server. The list is then reloaded
                    // so the row shows the stored text.
                    m_fileList.get(nPos).setDetail(inputName);
                    LoadFileList(PublicData.m_strSampleFilePath);
                    m_lvFileList.setAdapter(new FileListAdapter());
                }
            };

            public void onClick(View v)
            {
                // The row index is recovered from the view id set in getView.
                nPos = v.getId() / ID_COUNT;
                inputServer = new EditText(FrmUploadActivity.this);
                inputServer.setFocusable(true);
                inputServer.setText(m_fileList.get(nPos).getDetail());
                // Notes are limited to 10 characters.
                inputServer.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                AlertDialog.Builder builder = new AlertDialog.Builder(FrmUploadActivity.this);
                builder.setTitle("\u4fee\u6539\u5907\u6ce8");
                builder.setView(inputServer);
                // A null listener just dismisses the dialog without saving.
                builder.setNegativeButton("\u53d6\u6d88", null);
                builder.setPositiveButton("\u786e\u5b9a", mOnclickOK);
                builder.show();
            }
        };

        // Opens the report of a file
        View.OnClickListener onClickDisplayResult = new View.OnClickListener()
        {
            public void onClick(View v) {
                DisplayLocalData(v);
            }

            private void DisplayLocalData(View v)
            {
                int nPos = v.getId() / ID_COUNT;
                Intent intent = new Intent(FrmUploadActivity.this, DisplayReport.class);
                // The report screen receives the full path under the key "LogFilename".
                intent.putExtra("LogFilename", m_fileList.get(nPos).strFullPathname);
                startActivity(intent);
                if (SMainActivity.m_mainActivity != null) {
                    SMainActivity.m_mainActivity.UploadHotsData();
                }
            }
        };

        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only the model flag changes here. The adapter is not rebuilt, because the
                // checkbox already shows the new state.
                int nPos = buttonView.getId()/ID_COUNT;
                m_fileList.get(nPos).bUpload = isChecked;
                Log.i("lbg", "uid:" + Integer.toString(m_fileList.get(nPos).nUID));
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            int nStart;

            FILE_ITEM logFile = m_fileList.get(position);
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.itest007_log_item, parent, false);
            }

            // A freshly inflated view has no tag, so the holder is created below. A recycled view
            // reuses its holder.
            FrmUploadActivity.Viewholder holder = (Viewholder) convertView.getTag();

            nStart = position * ID_COUNT;
            convertView.setId(nStart + ID_LAYOUT_ITEM);

            if (holder == null)
            {
                holder = new FrmUploadActivity.Viewholder();
                convertView.setTag(holder);

                holder.ckbUpload = (CheckBox)convertView.findViewById(R.id.checkBoxLogFile);

                holder.tvDisplayResult = (TextView)convertView.findViewById(R.id.textViewDisplayResult);

                holder.tvDetail = (TextView)convertView.findViewById(R.id.textViewDetail);
                holder.tvModify = (TextView) convertView.findViewById(R.id.textViewModify);
            }

            // The id is set before setChecked, which runs after the listener is attached. On a
            // recycled view the callback that setChecked fires then resolves to this row and
            // writes back this row's own flag.
            holder.ckbUpload.setOnCheckedChangeListener(checkedChangeListener);
            holder.ckbUpload.setText(logFile.strFilename);
            holder.ckbUpload.setId(nStart + ID_CHECKBOX);
            holder.ckbUpload.setChecked(logFile.bUpload);

            holder.tvDisplayResult.setId(nStart + ID_DISP_RESULT);
            holder.tvDisplayResult.setOnClickListener(onClickDisplayResult);
            holder.tvDisplayResult.setText(Html.fromHtml("<u>\u67e5\u770b\u7ed3\u679c</u>"));

            holder.tvDetail.setId(nStart + ID_DETAIL);
            holder.tvDetail.setText(logFile.getDetail());

            holder.tvModify.setId(nStart + ID_MODIFY);
            holder.tvModify.setText(Html.fromHtml("<u>\u4fee\u6539\u5907\u6ce8</u>"));
            holder.tvModify.setOnClickListener(onClickModifyDetail);

            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the activity's resume and pause to MobclickAgent, paired with the call in
        // onPause.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
