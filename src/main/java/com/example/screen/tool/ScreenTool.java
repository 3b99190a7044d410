package com.example.screen.tool;

import java.io.File;

public class ScreenTool {
    //有su即视为已root
    public static boolean isRoot() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
