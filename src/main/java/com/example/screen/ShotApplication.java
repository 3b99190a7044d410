package com.example.screen;

import android.content.Intent;
import android.media.projection.MediaProjectionManager;

/**
 * 保存截屏授权的结果（单例）
 */
public class ShotApplication {
    private static ShotApplication instance;
    private int result;
    private Intent intent;
    private MediaProjectionManager mMediaProjectionManager;

    public static ShotApplication getInstance() {
        if (instance == null) {
            instance = new ShotApplication();
        }
        return instance;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public MediaProjectionManager getmMediaProjectionManager() {
        return mMediaProjectionManager;
    }

    public void setmMediaProjectionManager(MediaProjectionManager mMediaProjectionManager) {
        this.mMediaProjectionManager = mMediaProjectionManager;
    }
}
