/*
 * Packs a snapshot folder into zip archives, uploads each archive to object storage, then posts
 * base info as a form, reporting progress to both the task listener and the pool listener. Start
 * launches RunThread, which runs Zip and then posts a message so uploadReport runs on
 * uploadHandler's Looper thread. uploadReport starts one asynchronous upload per .zip and sets
 * reportNum, and each success callback raises uploadNum. The worker polls until the two match,
 * then calls uploadBaseinfo, which ends the task through Stop.
 */
package cn.albenia.assistant.plugins.unitytest.TaskManager;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.albenia.assistant.TaskManager.Task;
import cn.albenia.assistant.plugins.itest007.perf.iTest007App;
import cn.albenia.assistant.plugins.unitytest.Tool.ToolBaseInfo;
import cn.albenia.assistant.plugins.unitytest.cline.ClientManager;
import cn.albenia.assistant.plugins.unitytest.data.UserMassage;

import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.services.Ks3Client;
import com.ksyun.ks3.services.handler.PutObjectResponseHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.Header;

public class UploadTask extends Task {
    private String uuid, snapshotPath, appkey;
    private int recordType;
    private ToolBaseInfo toolBaseInfo;
    /**
     * Message code taken from this instance's hash code, so uploadHandler reacts only to the
     * message this task's worker posts.
     */
    public int MSG = this.hashCode();

    /**
     * uploadNum counts finished uploads and reportNum the archives to upload; they start at 0 and
     * 100 so the worker keeps waiting until uploadReport sets the real count.
     */
    private int uploadNum = 0;
    private int reportNum = 100;

    private boolean isZiped = false;
    private boolean isReportUploaded = false;
    private boolean isBaseInfoUploaded = false;
    private boolean isZiping = false;
    private boolean isReportUploading = false;
    private boolean isBaseInfoUploading = false;

    private PutObjectResponseHandler jsuHandler = null;

    /**
     * Progress milestones on a 0 to 100 scale: 90 once zipping is done, 98 once every archive is
     * uploaded and 100 after the base info post succeeds; PROGRESS_ERROR is sent instead on each
     * failure path, followed by Stop.
     */
    public static int PROGRESS_ZIPED = 90;
    public static int PROGRESS_REPORT_UPLOADED = 98;
    public static int PROGRESS_UPLOADED = 100;
    public static int PROGRESS_ERROR = 4003;
    public static final int PROGRESS_MAX = PROGRESS_UPLOADED;
    //基础信息上报地址
    public static String REPORT_URL = "https://reports.example/api/createreport/project/";

    public String getSnapshotPath() {
        return snapshotPath;
    }

    /**
     * Adds a trailing separator because Zip and uploadReport build child paths by plain
     * concatenation; for example "/sdcard/snap" becomes "/sdcard/snap/", and "/sdcard/snap/" is
     * kept as it is.
     */
    public void setSnapshotPath(String snapshotPath) {
        if (!snapshotPath.endsWith(File.separator)) {
            this.snapshotPath = snapshotPath + File.separator;
        } else {
            this.snapshotPath = snapshotPath;
        }
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public ToolBaseInfo getToolBaseInfo() {
        return toolBaseInfo;
    }

    public void setToolBaseInfo(ToolBaseInfo toolBaseInfo) {
        this.toolBaseInfo = toolBaseInfo;
    }

    public UploadTask(){

    }

    @Override
    public boolean Start() {
        super.Start();
        new RunThread().start();
        return true;
    }

    /**
     * The success path and every error path finish here, so onTaskStop tells listeners the task
     * has ended either way.
     */
    @Override
    public void Stop() {
        super.Stop();
        getTaskListener().onTaskStop(UploadTask.this);
        getTaskPoolListener().onTaskStop(UploadTask.this);
    }

    private class RunThread extends Thread{
        @Override
        public void run(){
            super.run();
            getTaskListener().onTaskStart(UploadTask.this);
            getTaskPoolListener().onTaskStart(UploadTask.this);
            // Zip runs synchronously, so the upload message is posted only after it returns,
            // whether it wrote archives, only logged a missing folder, or failed.
            Zip(snapshotPath);
            Message msg = new Message();
            msg.what = MSG;
            // The upload is handed to uploadHandler instead of being called here, so uploadReport
            // and its putObject calls run on the Looper thread that created this task.
            uploadHandler.sendMessage(msg);

            // Polls every 100 ms, re-reporting PROGRESS_ZIPED, until the success callbacks bring
            // uploadNum up to reportNum; with three archives the loop exits after the third
            // onTaskSuccess. If stopFlag becomes set first, the loop ends without posting base
            // info.
            while (!stopFlag) {
                if (uploadNum != reportNum) {
                    getTaskListener().onTaskPogress(UploadTask.this, PROGRESS_ZIPED);
                    getTaskPoolListener().onTaskPogress(UploadTask.this, PROGRESS_ZIPED);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    getTaskListener().onTaskPogress(UploadTask.this, PROGRESS_REPORT_UPLOADED);
                    getTaskPoolListener().onTaskPogress(UploadTask.this, PROGRESS_REPORT_UPLOADED);
                    uploadBaseinfo(toolBaseInfo);
                    break;
                }
            }

        }
    }





    /**
     * Adds the sizes of the folder's entries to size. Then, unless the folder already holds a .zip
     * file, it writes name.zip next to every entry, so a later run over the same folder uploads
     * the existing archives without zipping again. A missing folder is only logged; I/O errors
     * report PROGRESS_ERROR and stop the task.
     */
    private void Zip(String fileToZip) {

        Log.d("UploadThread", "run");
        File snapshot = new File(fileToZip);
        Intent zipIntent = new Intent("cn.albenia.assistant.plugins.unitytest.UploadActivity.RECEIVER");
        try {
            File[] snapshotFiles = snapshot.listFiles();
            if (snapshotFiles != null) {
                for(File f : snapshotFiles) {
                    size += f.length();
                }
            }
            if (snapshot.exists() && snapshot.isDirectory()) {
                String[] file = snapshot.list();
                if (file != null) {
                    boolean haveZip = false;
                    for (String s : file) {
                        if (s.endsWith(".zip")) {
                            haveZip = true;
                            break;
                        }
                    }
                    if (!haveZip) {
                        for (String fileName : file) {
                            // This concatenation relies on the trailing separator from
                            // setSnapshotPath; with "/s/" and the entry "log", the archive is
                            // "/s/log.zip".
                            File inFile = new File(fileToZip + fileName);
                            ZipOutputStream zos = new ZipOutputStream(
                                    new FileOutputStream(fileToZip + fileName
                                            + ".zip"));
                            zipFile(inFile, zos, "");
                            zos.close();
                        }
                    }
                }
                getTaskListener().onTaskPogress(UploadTask.this, PROGRESS_ZIPED);
                getTaskPoolListener().onTaskPogress(UploadTask.this, PROGRESS_ZIPED);
            } else {
                Log.d("UploadThread", "noExixts");

            }
        } catch (FileNotFoundException e) {
            Log.d("UploadTask zip", e.getMessage());
            getTaskListener().onTaskPogress(UploadTask.this, PROGRESS_ERROR);
            getTaskPoolListener().onTaskPogress(UploadTask.this, PROGRESS_ERROR);
            Stop();

        } catch (IOException e) {
            Log.d("UploadTask zip", e.getMessage());
            getTaskListener().onTaskPogress(UploadTask.this, PROGRESS_ERROR);
            getTaskPoolListener().onTaskPogress(UploadTask.this, PROGRESS_ERROR);
            Stop();
        }
    }

    /**
     * size is the byte total used as the progress denominator and readed the running count of
     * bytes read; both persist across Zip and zipFile calls on this task.
     */
    long size=0;
    long readed=0;

    private void zipFile(File inFile, ZipOutputStream zos, String dir)
            throws IOException {

        // A directory adds its children's sizes to size and recurses with its name appended to the
        // prefix, so a folder "logs" holding "a.txt" becomes the entry "logs/a.txt".
        if (inFile.isDirectory()) {
            File[] files = inFile.listFiles();
            for (File file : files)
                size += file.length();
            for (File file : files) {
                zipFile(file, zos, dir + inFile.getName() + "/");
            }
        } else {
            String entryName = null;
            if (!"".equals(dir))
                entryName = dir + inFile.getName();
            else
                entryName = inFile.getName();
            ZipEntry entry = new ZipEntry(entryName);
            zos.putNextEntry(entry);

            BufferedInputStream is = new BufferedInputStream(new FileInputStream(
                    inFile));
            byte[] datas = new byte[2048];
            int count = 0;
            int len = 0;
            while ((len = is.read(datas)) != -1) {
                // readed grows by the full buffer size on each read, whatever len was, and
                // progress is reported only while it stays within size.
                readed+=2048;
                zos.write(datas, 0, len);
                if (readed <= size) {
                    // Scales bytes read onto 0 to 90; with size 20480 and readed 10240 this gives
                    // 10240 * 90 / 20480 = 45.
                    long progress = (readed  * PROGRESS_ZIPED) / size;
                    count ++;
                    // Only every tenth qualifying 2048-byte chunk, about 20 KB, sends a progress
                    // update.
                    if (count % 10 == 0) {
                        getTaskListener().onTaskPogress(UploadTask.this, progress);
                        getTaskPoolListener().onTaskPogress(UploadTask.this, progress);
                        Log.d("UploadTask zip", "" + progress);
                        count = 0;
                    }
                }
            }

            is.close();
        }
    }

    //基础信息的表单参数
    public static Map<String, String> getBaseinfoMap(ToolBaseInfo toolBaseInfo){
        Map<String, String> baseinfoMap = new HashMap<String, String>();
        baseinfoMap.put("appkey", toolBaseInfo.getAppkey());
        baseinfoMap.put("phone_type", toolBaseInfo.getPhone_type());
        baseinfoMap.put("data_id", toolBaseInfo.getData_id());
        baseinfoMap.put("uuid", toolBaseInfo.getUuid());
        baseinfoMap.put("scene_list", toolBaseInfo.getScene_list());
        baseinfoMap.put("endframe", toolBaseInfo.getEndframe());
        baseinfoMap.put("device_info", toolBaseInfo.getDevice_info());
        baseinfoMap.put("record_type", toolBaseInfo.getRecord_type());
        baseinfoMap.put("sdk_version", toolBaseInfo.getSdk_version());
        baseinfoMap.put("version", toolBaseInfo.getVersion());
        // game_id is filled from the appkey, so both keys carry the same value.
        baseinfoMap.put("game_id", toolBaseInfo.getAppkey());
        baseinfoMap.put("time", toolBaseInfo.getTime());
        baseinfoMap.put("imei", toolBaseInfo.getImei());
        baseinfoMap.put("startframe", toolBaseInfo.getStartframe());
        baseinfoMap.put("os_type", toolBaseInfo.getOs_type());
        baseinfoMap.put("unity_version", toolBaseInfo.getUnity_version());
        baseinfoMap.put("upload_type", toolBaseInfo.getUpload_type());
        return baseinfoMap;
    }

    /**
     * Posts to REPORT_URL with the appkey appended, then reports PROGRESS_UPLOADED or
     * PROGRESS_ERROR and ends the task through Stop either way.
     */
    private void uploadBaseinfo(ToolBaseInfo toolBaseInfo){
        String result = submitPostData(REPORT_URL + toolBaseInfo.getAppkey(), getBaseinfoMap(toolBaseInfo), "utf-8");
        // submitPostData signals failure in its return value: "-1" for a non-200 status and an
        // "err: " prefix for an I/O error, so any other text counts as success.
        if(result.startsWith("err:") || result.equals("-1")){
            Log.d("UploadTask BaseInfo", result);
            getTaskListener().onTaskPogress(UploadTask.this, PROGRESS_ERROR);
            getTaskPoolListener().onTaskPogress(UploadTask.this, PROGRESS_ERROR);
            Stop();
            return;
        }
        getTaskListener().onTaskPogress(UploadTask.this, PROGRESS_UPLOADED);
        getTaskPoolListener().onTaskPogress(UploadTask.this, PROGRESS_UPLOADED);
        Stop();

    }

    /**
     * Sends params as a URL-encoded form with a bearer token from UserMassage, and returns the
     * response body on HTTP 200, "-1" for any other status, or "err: " plus the exception message
     * on an I/O failure.
     */
    public String submitPostData(String strUrlPath, Map<String, String> params, String encode) {
        // URLEncoder output is plain ASCII, so this byte count matches the Content-Length header
        // set below.
        byte[] data = getRequestData(params, encode).toString().getBytes();//获得请求体
        String responseStr;
        try {
            URL url = new URL(strUrlPath);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestProperty("Authorization", "Bearer " + UserMassage.getToken());
            httpURLConnection.setConnectTimeout(3000);     //设置连接超时时间
            httpURLConnection.setDoInput(true);                  //打开输入流，以便从服务器获取数据
            httpURLConnection.setDoOutput(true);                 //打开输出流，以便向服务器提交数据
            httpURLConnection.setRequestMethod("POST");     //设置以Post方式提交数据
            httpURLConnection.setUseCaches(false);               //使用Post方式不能使用缓存
            //设置请求体的类型是文本类型
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            //设置请求体的长度
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
            //获得输出流，向服务器写入数据
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(data);
            int response = httpURLConnection.getResponseCode();            //获得服务器的响应码
            Log.i("responseCode2:",response+"");
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream inptStream = httpURLConnection.getInputStream();
                responseStr = dealResponseResult(inptStream);                     //处理服务器的响应结果
            } else {
                responseStr = "-1";
            }
        } catch (IOException e) {
            e.printStackTrace();
            responseStr = "err: " + e.getMessage().toString();
        }
        return responseStr;
    }

    /**
     * Joins the entries as key=value pairs separated by &, URL-encoding each value in the given
     * charset; {a=1 2, b=x} gives "a=1+2&b=x" or "b=x&a=1+2", since HashMap order is not fixed.
     * With an empty map, deleteCharAt(-1) throws, the catch prints it, and an empty buffer is
     * returned.
     */
    public StringBuffer getRequestData(Map<String, String> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();        //存储封装好的请求体信息
        try {
            for(Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  stringBuffer;
    }

    /**
     * Reads to the end of the stream in 1 KB chunks and decodes all the bytes at once with the
     * platform default charset, so characters split across chunks still decode; a read error keeps
     * the bytes that arrived before it.
     */
    public String dealResponseResult(InputStream inputStream) {
        String resultData = null;      //存储处理结果
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }

    /**
     * The no-argument constructor binds this handler to the Looper of the thread that constructs
     * the UploadTask, so that thread must have one.
     */
    private Handler uploadHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg){
            if (msg.what == MSG) {
                uploadReport(snapshotPath, recordType);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Counts the folder's .zip files into reportNum and starts one asynchronous putObject per
     * archive into bucket "cpt", returning without waiting. A folder that is missing, not a
     * folder, unreadable or empty reports PROGRESS_ERROR and stops the task.
     */
    private void uploadReport(String reportLocation, int recordType){
        ClientManager clientManager = ClientManager.getManager(iTest007App.getInstance());
        Ks3Client client = clientManager.getClient();
        File reportFloder = new File(reportLocation);
        if (reportFloder.exists() && reportFloder.isDirectory()) {
            String[] reportNames = reportFloder.list();
            if (reportNames == null) {
                Log.d("UploadTask uploadReport", "Get reportNames error");
                getTaskListener().onTaskPogress(UploadTask.this, PROGRESS_ERROR);
                getTaskPoolListener().onTaskPogress(UploadTask.this, PROGRESS_ERROR);
                Stop();
                return;
            } else if (reportNames.length == 0) {
                Log.d("UploadTask uploadReport", "No report file!");
                getTaskListener().onTaskPogress(UploadTask.this, PROGRESS_ERROR);
                getTaskPoolListener().onTaskPogress(UploadTask.this, PROGRESS_ERROR);
                Stop();
                return;
            }
            uploadNum = 0;
            // each zip in the folder gets uploaded
            int zipNum = 0;
            for (String reportName : reportNames) {
                if (reportName.endsWith(".zip")) {
                    zipNum++;
                }
            }
            // If the folder holds files but no .zip, reportNum becomes 0, equal to uploadNum, and
            // the worker moves straight to the base info post.
            reportNum = zipNum;
            for (int i = 0; i < reportNames.length; i++) {
                String reportName = reportNames[i];
                if (reportName.endsWith(".zip")) {
                    File reportFile = new File(reportLocation + reportName);
                    String uplocation;
                    // Each archive goes under a folder named by its text before the first dot;
                    // with appkey A, uuid U and "r1.zip", a mono record goes to
                    // "collect/A/U/mono/r1/r1.zip" and any other type to
                    // "collect/A/U/base_performance/r1/r1.zip".
                    if (recordType == ToolBaseInfo.TYPE_MONO) {
                        uplocation = "collect/" + appkey + "/" + uuid + "/mono/" + reportName.split("\\.")[0] + "/" + reportName;
                    } else {
                        uplocation = "collect/" + appkey + "/" + uuid + "/base_performance/" + reportName.split("\\.")[0] + "/" + reportName;
                    }
                    client.putObject("cpt", uplocation, reportFile, new PutObjectResponseHandler() {

                        @Override
                        public void onTaskStart() {

                        }

                        @Override
                        public void onTaskFailure(int statusCode, Ks3Error error, Header[] headers, String response, Throwable throwable) {
                            Log.d("UploadTask uploadReport", "onTaskFailure!");
                            // Once stopFlag is set, a failure is only logged, so late callbacks do
                            // not report another error.
                            if (!stopFlag) {
                                getTaskListener().onTaskPogress(UploadTask.this, PROGRESS_ERROR);
                                getTaskPoolListener().onTaskPogress(UploadTask.this, PROGRESS_ERROR);
                                Stop();
                            }
                        }

                        @Override
                        public void onTaskCancel() {

                        }

                        @Override
                        public void onTaskProgress(double v) {

                        }

                        @Override
                        public void onTaskSuccess(int statusCode, Header[] headers) {
                            Log.d("UploadTask uploadReport", "onTaskSuccess!");
                            uploadNum++;
                        }

                        @Override
                        public void onTaskFinish() {

                        }
                    });
                }
            }
        }

        else {
            // Also reached after Zip only logged that the snapshot folder did not exist.
            Log.d("UploadTask uploadReport", "Floder err!");
            getTaskListener().onTaskPogress(UploadTask.this, PROGRESS_ERROR);
            getTaskPoolListener().onTaskPogress(UploadTask.this, PROGRESS_ERROR);
            Stop();
        }

    }

}
