package com.example.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.screen.control.ScreenControler;
import com.example.screen.data.Picture;
import com.example.screen.service.ScreenService;
import com.example.screen.tool.EditConfig;
import com.example.screen.tool.MyConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.albenia.assistant.AppHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(MyConfig.class, "config", null);
        ReflectionHelpers.setStaticField(ShotApplication.class, "instance", null);
        ReflectionHelpers.setStaticField(ScreenControler.class, "controler", null);
    }

    private File picture(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        File file = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void gridShowsPicturesNewestFirstAndOpensTheTappedOne() throws Exception {
        ScreenDevice.mediaStore(null);
        File old = picture("old.png");
        File newest = picture("new.png");
        File middle = picture("middle.png");
        ScreenDevice.addPicture(old, 100);
        ScreenDevice.addPicture(newest, 300);
        ScreenDevice.addPicture(new File(app.getFilesDir(), "deleted.png"), 400);
        ScreenDevice.addPicture(middle, 200);
        SelectPictureActivity activity = Robolectric.buildActivity(SelectPictureActivity.class).setup().get();
        AppHost.idle(300);
        assertEquals(View.GONE, activity.findViewById(R.id.pic_select_mask).getVisibility());
        GridView grid = (GridView) activity.findViewById(R.id.pic_select_gallery);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(newest.getPath(), ((Picture) grid.getAdapter().getItem(0)).getPath());
        assertEquals(middle.getPath(), ((Picture) grid.getAdapter().getItem(1)).getPath());
        assertEquals(old.getPath(), ((Picture) grid.getAdapter().getItem(2)).getPath());

        grid.performItemClick(null, 1, 1);
        assertEquals(middle.getPath(), EditConfig.GetInstance().Pic_path);
        assertEquals(EditPicActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private EditPicActivity editor() throws Exception {
        EditConfig.GetInstance().Pic_path = picture("shot.png").getPath();
        MyConfig.GetInstance().SavePicturePath = app.getFilesDir().getPath();
        EditPicActivity activity = Robolectric.buildActivity(EditPicActivity.class).setup().get();
        AppHost.idle(0);
        return activity;
    }

    //a horizontal line through the picture's centre, in picture coordinates
    private void drawLine(EditPicActivity activity) throws Exception {
        ImageView image = (ImageView) activity.findViewById(R.id.edit_pic);
        float[] line = {50, 100, 100, 100, 150, 100};
        image.getImageMatrix().mapPoints(line);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], line[2 * i], line[2 * i + 1], 0));
        }
        AppHost.idle(0);
    }

    @Test
    public void editorDrawsWithThePickedStrokeAndAlphaThenSavesAndShares() throws Exception {
        EditPicActivity activity = editor();
        TextView save = (TextView) activity.findViewById(R.id.save);
        assertFalse(save.isEnabled());
        activity.findViewById(R.id.draw_tv).performClick();
        AppHost.idle(0);
        ((ListView) activity.findViewById(R.id.stoke_list)).performItemClick(null, 4, 4);
        ((ListView) activity.findViewById(R.id.alpha_list)).performItemClick(null, 0, 0);
        drawLine(activity);

        Bitmap edited = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.edit_pic)).getDrawable()).getBitmap();
        //red at 20% over white, 10 px thick
        int centre = edited.getPixel(100, 100);
        assertEquals(255, Color.red(centre));
        assertEquals(204, Color.green(centre), 2);
        assertEquals(Color.WHITE, edited.getPixel(100, 112));

        save = (TextView) activity.findViewById(R.id.save);
        assertTrue(save.isEnabled());
        save.performClick();
        AppHost.idle(300);
        String toast = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(toast, toast.startsWith("图片已保存到："));
        File saved = new File(toast.substring("图片已保存到：".length()));
        assertEquals(centre, BitmapFactory.decodeFile(saved.getPath()).getPixel(100, 100));
        assertFalse(activity.hadEdit());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_text).getVisibility());

        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void leavingWithUnsavedEditsAsksThroughTheCancelDialog() throws Exception {
        EditPicActivity activity = editor();
        drawLine(activity);
        activity.findViewById(R.id.give_up).performClick();
        AppHost.idle(0);
        activity.findViewById(R.id.net_btn).performClick();
        AppHost.idle(0);
        assertNull(activity.findViewById(R.id.net_btn));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        AppHost.idle(0);
        activity.findViewById(R.id.pos_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    private CheckBox serverCheckBox(SelectPictureActivity activity) throws Exception {
        activity.findViewById(R.id.more_btn).performClick();
        AppHost.idle(0);
        return (CheckBox) activity.findViewById(R.id.server_check_box);
    }

    @Test
    public void serviceScreenshotOpensTheEditorAndUncheckingStopsIt() throws Exception {
        SelectPictureActivity activity = Robolectric.buildActivity(SelectPictureActivity.class).setup().get();
        AppHost.idle(100);
        ScreenDevice.mirror(activity.getWindow().getDecorView());
        CheckBox box = serverCheckBox(activity);
        box.performClick();
        AppHost.idle(0);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, ScreenDevice.allowCapture());
        AppHost.idle(0);
        assertTrue(box.isChecked());

        Intent start = shadowOf(app).getNextStartedService();
        ScreenService service = Robolectric.buildService(ScreenService.class, start).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        notification.contentIntent.send();
        AppHost.idle(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("截图完成", ShadowToast.getTextOfLatestToast());
        //the capture shows the picker's blue title bar
        Bitmap shot = BitmapFactory.decodeFile(MyConfig.GetInstance().saved_pic);
        assertEquals(0xff2d8cf0, shot.getPixel(shot.getWidth() / 2, 5));

        View floatWindow = null;
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.getId() == R.id.floatLayout) {
                floatWindow = view;
            }
        }
        floatWindow.performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(EditPicActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(MyConfig.GetInstance().saved_pic, EditConfig.GetInstance().Pic_path);

        box.performClick();
        AppHost.idle(0);
        assertEquals(ScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void refusedCaptureOrNoRootLeavesTheServiceOffAndSaysWhy() throws Exception {
        SelectPictureActivity activity = Robolectric.buildActivity(SelectPictureActivity.class).setup().get();
        CheckBox box = serverCheckBox(activity);
        box.performClick();
        AppHost.idle(0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        AppHost.idle(0);
        assertEquals("未获得截屏权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        MyConfig.GetInstance().SDK_INT = 19;
        MyConfig.GetInstance().IsRoot = false;
        box.performClick();
        AppHost.idle(0);
        assertEquals("需要root权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
        assertFalse(box.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void serviceStartedTwiceListensOnceAndStopsListeningAtDestroy() throws Exception {
        ServiceController<ScreenService> controller = Robolectric.buildService(ScreenService.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        PendingIntent tap = shadowOf(controller.get()).getLastForegroundNotification().contentIntent;
        Intent broadcast = shadowOf(tap).getSavedIntent();
        assertEquals(1, shadowOf(app).getReceiversForIntent(broadcast).size());
        controller.destroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(broadcast).size());
    }

    @Test
    public void failedRootCaptureIsNotTakenForAScreenshot() throws Exception {
        MyConfig config = MyConfig.GetInstance();
        config.SDK_INT = 19;
        config.PicturePath = app.getFilesDir().getPath();
        ScreenService service = Robolectric.buildService(ScreenService.class).create().startCommand(0, 1).get();
        //the device's su runs no screencap here
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        AppHost.idle(2000);
        assertNull(config.saved_pic);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
