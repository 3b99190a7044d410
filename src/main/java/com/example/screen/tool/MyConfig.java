package com.example.screen.tool;

import android.content.Context;

public class MyConfig {
    //用于保持共享信息用
    private final String SHARE_NANE = "config_share";
    //截图存放位置
    public String PicturePath;
    //编辑后图片的保存位置
    public String SavePicturePath = "";
    public String RootComment;
    public boolean IsRoot;
    public int SDK_INT;
    public boolean isScreenServerOpen;
    //最近一张截图
    public String saved_pic;

    private static MyConfig config;

    public static MyConfig GetInstance() {
        if (config == null) {
            config = new MyConfig();
        }
        return config;
    }

    public void LoadSetting(Context context) {
        SavePicturePath = context.getSharedPreferences(SHARE_NANE, Context.MODE_PRIVATE).getString("SavePicturePath", "");
    }
}
