/*
 * Holds one lazily created MyConfig whose SavePicturePath starts as the external storage root
 * path; GetInstance builds it on first call and then returns that same object.
 */
package cn.albenia.assistant.plugins.ftpserver.config;

import android.os.Environment;

public class MyConfig {
    //用于保持共享信息用
    private final String SHARE_NANE ="config_share";
    public String Location ;
    //存放截图位置
    public String SavePicturePath ;

    private static MyConfig config;
    private MyConfig()
    {
        SavePicturePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    public static MyConfig GetInstance()
    {
        if (config==null)
        {
            config = new MyConfig();
        }
        return config;
    }
}
