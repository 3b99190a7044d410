package cn.albenia.assistant.plugins.storagefill.data.tool;

import android.os.Environment;

import java.io.File;

/**
 * 存储填充工具
 */
public class Tool {

    /**
     * 外部存储上的填充文件
     */
    public static File getStorageFile() {
        return new File(Environment.getExternalStorageDirectory(), "storagefill.data");
    }
}
