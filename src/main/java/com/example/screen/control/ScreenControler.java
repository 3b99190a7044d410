package com.example.screen.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.example.screen.ShotApplication;
import com.example.screen.service.ScreenService;
import com.example.screen.tool.MyConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 全屏截图：5.0及以上用MediaProjection，以下用root的screencap。
 * 截好后存到MyConfig.saved_pic，并发FINISHHANDLER给调用者
 */
public class ScreenControler {
    private static ScreenControler controler;
    private ScreenService service;
    private MediaProjection projection;

    public static ScreenControler GetInstance() {
        if (controler == null) {
            controler = new ScreenControler();
        }
        return controler;
    }

    public void setService(ScreenService service) {
        this.service = service;
    }

    public void FullScreenshots(final Handler handler) {
        MyConfig config = MyConfig.GetInstance();
        new File(config.PicturePath).mkdirs();
        final File file = new File(config.PicturePath, "screenhot_" + System.currentTimeMillis() + ".png");
        if (config.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            rootScreenshots(file, handler);
            return;
        }
        if (projection == null) {
            ShotApplication shot = ShotApplication.getInstance();
            projection = shot.getmMediaProjectionManager().getMediaProjection(shot.getResult(), shot.getIntent());
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    projection = null;
                }
            }, null);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        final VirtualDisplay[] display = new VirtualDisplay[1];
        //镜像屏幕的第一帧即截图
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Image image = imageReader.acquireNextImage();
                if (image == null) {
                    return;
                }
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                Bitmap bitmap = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                image.close();
                imageReader.setOnImageAvailableListener(null, null);
                display[0].release();
                imageReader.close();
                save(Bitmap.createBitmap(bitmap, 0, 0, width, height), file, handler);
            }
        }, handler);
        display[0] = projection.createVirtualDisplay("screenshot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
    }

    private void save(Bitmap bitmap, File file, Handler handler) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        MyConfig.GetInstance().saved_pic = file.getPath();
        handler.sendEmptyMessage(ScreenService.FINISHHANDLER);
    }

    private void rootScreenshots(final File file, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (Runtime.getRuntime().exec(new String[]{"su", "-c", "screencap -p " + file.getPath()}).waitFor() != 0) {
                        return;
                    }
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                MyConfig.GetInstance().saved_pic = file.getPath();
                handler.sendEmptyMessage(ScreenService.FINISHHANDLER);
            }
        }.start();
    }
}
