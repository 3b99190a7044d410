/*
 * Shows the device's images newest first in a grid, opens a tapped image in the editor, and
 * switches the screen capture service on or off. onCreate loads the MyConfig singleton and makes
 * sure the save folder exists. onStart builds the list on a worker thread and passes it to the UI
 * thread through a Handler, with a mask and progress bar shown until it arrives. openserver takes
 * a Handler, and onActivityResult later uses it to report the outcome of a screen capture
 * permission request.
 */
package com.example.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.screen.adapter.SelectPictureAdapter;
import com.example.screen.customView.CustomPropressBar;
import com.example.screen.data.Picture;
import com.example.screen.frament.MoreOptFragment;
import com.example.screen.service.ScreenService;
import com.example.screen.tool.EditConfig;
import com.example.screen.tool.MyConfig;
import com.example.screen.tool.ScreenTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPictureActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private SelectPictureAdapter adapter;
    private RelativeLayout backBtn;
    private GridView gridView;
    private MediaProjectionManager mMediaProjectionManager;
    private ImageView moreBtn;
    private Handler openServerHandler;
    private RelativeLayout pic_select_mask;
    private CustomPropressBar propressBar;
    /**
     * Written by the loader thread and read on the UI thread once the ready message arrives;
     * onStart and onPause set it back to null.
     */
    List<Picture> picList = null;
    /**
     * Message code the loader thread sends to say the list is ready; the handler ignores any other
     * code.
     */
    private int MSG = 22088;
    private int result = 0;
    private Intent intent = null;
    /**
     * Request code sent with the screen capture intent and checked in onActivityResult.
     */
    private int REQUEST_MEDIA_PROJECTION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status bar is set only above API 18, since FLAG_TRANSLUCENT_STATUS needs
        // API 19.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Window window = getWindow();
            // translucent status bar
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // requestWindowFeature must run before setContentView; Android throws if a feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenhot_select_pic_frament);
        this.gridView = (GridView) findViewById(R.id.pic_select_gallery);
        this.gridView.setOnItemClickListener(this);
        this.pic_select_mask = (RelativeLayout) findViewById(R.id.pic_select_mask);
        this.propressBar = (CustomPropressBar) findViewById(R.id.propressBar);
        this.moreBtn = (ImageView) findViewById(R.id.more_btn);
        this.backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        this.backBtn.setOnClickListener(this);
        this.moreBtn.setOnClickListener(this);
        // The command string is only built and stored in config.RootComment below; it is not run
        // here.
        String RootComment = "chmod 777 " + getPackageCodePath();
        MyConfig config = MyConfig.GetInstance();
        config.LoadSetting(this);
        // PicturePath is set to the app's private files folder on every create, whatever
        // LoadSetting read.
        config.PicturePath = getFilesDir() + "/Picture";
        // An empty saved path falls back to the Pictures folder on external storage; the createDir
        // result is ignored, so a folder that already exists is fine.
        if (config.SavePicturePath.equals("")) {
            config.SavePicturePath = Environment.getExternalStorageDirectory().getPath() + "/Pictures/";
        }
        createDir(config.SavePicturePath);
        config.RootComment = RootComment;
        // Root status and SDK level are cached here so openserver can pick a capture route without
        // checking again.
        config.IsRoot = ScreenTool.isRoot();
        config.SDK_INT = Build.VERSION.SDK_INT;
    }

    /**
     * Returns true only when the folder is newly made; it returns false both when the folder
     * exists and when mkdirs fails, so false alone is not an error. For example, "/x/Pictures" is
     * logged as "/x/Pictures/".
     */
    public static boolean createDir(String destDirName) {
        File dir = new File(destDirName);
        if (!dir.exists()) {
            String destDirPath = !destDirName.endsWith(File.separator) ? destDirName + File.separator : destDirName;
            if (dir.mkdirs()) {
                System.out.println("创建目录" + destDirPath + "成功！");
                return true;
            }
            System.out.println("创建目录" + destDirPath + "失败！");
            return false;
        }
        System.out.println("创建目录" + destDirName + "失败，目标目录已经存在");
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list and adapter are rebuilt on every start, so coming back from the editor scans
        // the images again.
        this.picList = null;
        this.adapter = new SelectPictureAdapter(this);
        this.gridView.setAdapter(this.adapter);
        // A Handler made here is tied to the main looper, so handleMessage runs on the UI thread,
        // where views may be changed.
        final Handler hander = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SelectPictureActivity.this.MSG) {
                    // Setting the adapter on the grid again after setData makes the grid redraw
                    // with the new list.
                    SelectPictureActivity.this.adapter.setData(SelectPictureActivity.this.picList);
                    SelectPictureActivity.this.gridView.setAdapter(SelectPictureActivity.this.adapter);
                    SelectPictureActivity.this.propressBar.stop();
                    SelectPictureActivity.this.pic_select_mask.setVisibility(View.GONE);
                }
            }
        };
        // load the picture list off the UI thread
        Thread thread = new Thread() {
            @Override
            public void run() {
                // picList is set before the message is sent, so the handler sees the full list.
                SelectPictureActivity.this.picList = SelectPictureActivity.this.getPicList();
                Message msg = new Message();
                msg.what = SelectPictureActivity.this.MSG;
                hander.sendMessage(msg);
            }
        };
        thread.start();
        // The mask and spinner stay until the handler hides them when loading ends.
        this.pic_select_mask.setVisibility(View.VISIBLE);
        this.propressBar.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The list is dropped while paused; onStart loads it again.
        this.picList = null;
    }

    private List<Picture> getPicList() {
        List<Picture> result = new ArrayList<>();
        ContentResolver cr = getContentResolver();
        // Queries every external image with all columns, ordered by DATE_ADDED descending so the
        // newest comes first; a null cursor gives an empty list.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Log.d("SelectPictureActivity", "start " + System.currentTimeMillis());
                // The DATA column holds the file path; getColumnIndexOrThrow throws
                // IllegalArgumentException if the column is absent.
                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                Picture picture = new Picture(imagePath);
                // Images whose Picture has a null name are left out of the grid.
                if (picture.getName() != null) {
                    result.add(picture);
                }
                Log.d("SelectPictureActivity", "end " + System.currentTimeMillis());
            }
            cursor.close();
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("Pic_select", "item 被点击了");
        Picture picture = (Picture) this.adapter.getItem(position);
        EditConfig config = EditConfig.GetInstance();
        // The editor gets the path through the EditConfig singleton, not intent extras, so it must
        // be set before EditPicActivity starts.
        config.Pic_path = picture.getPath();
        toEditActivity();
    }

    private void toEditActivity() {
        Intent intent = new Intent(this, EditPicActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_btn) {
            FragmentManager fragmentManager = getFragmentManager();
            // Popping first closes any open MoreOptFragment, so repeated taps do not stack copies;
            // the new one goes on the back stack so removeMoreMask or Back can close it.
            fragmentManager.popBackStack();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            MoreOptFragment moreOptFragment = new MoreOptFragment();
            transaction.replace(R.id.more_mask, moreOptFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else if (v.getId() == R.id.back_btn) {
            finish();
        }
    }

    /**
     * Pops the back stack entry that onClick adds for the more menu.
     */
    public void removeMoreMask() {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();
    }

    /**
     * Returns true when the state changed now and false when it waits on a permission reply or is
     * refused. If already open, it stops ScreenService and marks it closed. On Lollipop and later,
     * a stored RESULT_OK starts capture through startIntent; otherwise the permission screen is
     * launched and the flag stays unset. For example, closed on API 28 with no stored OK gives a
     * permission request and false. Before Lollipop, root is required, or a dialog explains why.
     */
    public boolean openserver(Handler handler) {
        this.openServerHandler = handler;
        boolean toggled = true;
        MyConfig inst = MyConfig.GetInstance();
        if (!inst.isScreenServerOpen) {
            if (inst.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (ShotApplication.getInstance().getResult() == RESULT_OK) {
                    startIntent();
                    inst.isScreenServerOpen = true;
                } else {
                    // The manager is kept here for startIntent and also handed to ShotApplication.
                    this.mMediaProjectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    startActivityForResult(this.mMediaProjectionManager.createScreenCaptureIntent(), this.REQUEST_MEDIA_PROJECTION);
                    ShotApplication.getInstance().setmMediaProjectionManager(this.mMediaProjectionManager);
                    toggled = false;
                }
            } else if (inst.IsRoot) {
                Intent it = new Intent(this, ScreenService.class);
                startService(it);
                inst.isScreenServerOpen = true;
            } else {
                DiagLogBox(getString(R.string.screenhot_no_root_tip));
                toggled = false;
            }
        } else {
            Intent it = new Intent(this, ScreenService.class);
            stopService(it);
            inst.isScreenServerOpen = false;
        }
        return toggled;
    }

    private void DiagLogBox(String BoxMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(BoxMsg);
        // The dialog's only button has an empty handler and just closes it.
        builder.setTitle(getString(R.string.screenhot_dialog_title)).setPositiveButton(getString(R.string.screenhot_dialog_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    @SuppressLint({"NewApi"})
    public void startIntent() {
        // Asks for permission again if ShotApplication holds no intent or a RESULT_CANCELED
        // result; otherwise it starts ScreenService with the application context.
        if (ShotApplication.getInstance().getIntent() == null || ShotApplication.getInstance().getResult() == RESULT_CANCELED) {
            startActivityForResult(this.mMediaProjectionManager.createScreenCaptureIntent(), this.REQUEST_MEDIA_PROJECTION);
            ShotApplication.getInstance().setmMediaProjectionManager(this.mMediaProjectionManager);
            return;
        }
        Intent intent = new Intent(getApplicationContext(), ScreenService.class);
        startService(intent);
        Log.i("action", "start service");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs openServerHandler to be set, so openserver must run first. Any non-OK result is
        // stored and reported as OPEN_FAILED with a dialog; OK with data stores the result and
        // intent here and in ShotApplication and sends OPEN_SUCCESS. OK with null data sends
        // nothing, and isScreenServerOpen is not changed here.
        if (requestCode == this.REQUEST_MEDIA_PROJECTION) {
            if (resultCode != RESULT_OK) {
                ShotApplication.getInstance().setResult(resultCode);
                Message msg = new Message();
                msg.what = MoreOptFragment.OPEN_FAILED;
                this.openServerHandler.sendMessage(msg);
                DiagLogBox(getString(R.string.screenhot_no_permission_tip));
            } else if (data != null && resultCode != RESULT_CANCELED) {
                Log.i("action", "user agree the application to capture screen");
                this.result = resultCode;
                this.intent = data;
                ShotApplication.getInstance().setResult(resultCode);
                ShotApplication.getInstance().setIntent(data);
                Message msg = new Message();
                msg.what = MoreOptFragment.OPEN_SUCCESS;
                this.openServerHandler.sendMessage(msg);
            }
        }
    }
}
