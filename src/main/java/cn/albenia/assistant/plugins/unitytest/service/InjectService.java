package cn.albenia.assistant.plugins.unitytest.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.albenia.assistant.plugins.unitytest.UploadActivity;
import cn.albenia.assistant.plugins.unitytest.TaskManager.UploadTask;
import cn.albenia.assistant.plugins.unitytest.Tool.ToolBaseInfo;

/**
 * 本地服务：上传报告的基础信息，结果以广播告诉 UploadActivity
 */
public class InjectService extends Service {
    public static final String RECEIVER = "cn.albenia.assistant.plugins.unitytest.UploadActivity.RECEIVER";

    @Override
    public IBinder onBind(Intent intent) {
        return new IMyBinder();
    }

    public class IMyBinder extends Binder {
        public void uploadBaseinfo(String appkey, String uuid, String version, Activity activity, int recordType) {
            final ToolBaseInfo toolBaseInfo = new ToolBaseInfo(appkey, uuid, version, activity, recordType);
            final UploadTask uploadTask = new UploadTask();
            new Thread() {
                @Override
                public void run() {
                    String result = uploadTask.submitPostData(UploadTask.REPORT_URL + toolBaseInfo.getAppkey(),
                            UploadTask.getBaseinfoMap(toolBaseInfo), "utf-8");
                    boolean failed = result.startsWith("err:") || result.equals("-1");
                    Intent intent = new Intent(RECEIVER);
                    intent.setPackage(getPackageName());
                    intent.putExtra("status", failed ? UploadActivity.UPLOAD_BASEINFO_FAILED : UploadActivity.UPLOAD_BASEINFO_SUCCESS);
                    intent.putExtra("msg", result);
                    sendBroadcast(intent);
                }
            }.start();
        }
    }
}
