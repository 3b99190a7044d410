package com.example.screen.tool;

/**
 * 编辑界面的配置：要编辑的图片
 */
public class EditConfig {
    private static EditConfig config;
    public String Pic_path;

    public static EditConfig GetInstance() {
        if (config == null) {
            config = new EditConfig();
        }
        return config;
    }
}
