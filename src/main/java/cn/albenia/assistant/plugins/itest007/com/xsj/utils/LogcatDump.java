/*
 * Copies this process's logcat lines into a timestamped text file under a klog folder on external
 * storage, on a background thread. SaveLog starts that thread only when AppConfigure.isDebug is
 * true and clears the stop flag. The thread runs logcat, keeps lines containing the PID and writes
 * them to the shared static writer. Stop sets the volatile flag, which ends the read loop at the
 * next line, and flushes the writer; the thread then destroys the logcat process and closes the
 * writer.
 */
package cn.albenia.assistant.plugins.itest007.com.xsj.utils;

import android.os.Environment;

import cn.albenia.assistant.plugins.itest007.perf.AppConfigure;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogcatDump {
    private static volatile boolean bStop = false;
    private static Thread mThread = null;
    private static BufferedWriter buf = null;

    public static void Stop()
    {
        // The logging thread reads this flag between lines, so while readLine is blocked the stop
        // waits until logcat emits another line.
        bStop = true;
        if(buf!=null)
        {
            try {
                buf.flush();
            }catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static String getCurTime()
    {
        // Year to second with no separators, so file names sort in time order.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }
    public static String getCurTimeFmt(String szFmt)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(szFmt);
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);

    }
    public static String getSDPath(){
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if(sdCardExist)
        {
            return Environment.getExternalStorageDirectory().toString();
        }
        else return null;
    }
    private static String getLogPath()
    {
        String szLogPath = getSDPath();
        // Null here, as from a failed mkdirs below, means no log can be written; WriteLog then
        // returns without starting logcat.
        if(szLogPath==null) return null;
        szLogPath += File.separator+"klog";
        File f = new File(szLogPath);
        if(f.exists()==false)
        {
            if(f.mkdirs()==false) return null;
        }
        return szLogPath;
    }

    private static void WriteLog()
    {
        Process process = null;
        try {
            int pid = android.os.Process.myPid();   // 得到当前进程的PID
            String strPID = Integer.toString(pid);
            String strFile = getLogPath();
            if(strFile==null) return;
            strFile +=File.separator +getCurTime()+".txt";
            Runtime run = Runtime.getRuntime();
            try {
                File f = new File(strFile);
                if(f.exists()==false)
                {
                    f.createNewFile();
                }
                // Passing false truncates an existing file of the same name rather than appending
                // to it.
                buf = new BufferedWriter(new FileWriter(f, false));
                process = run.exec("logcat -v process");   //其中logcat 后面接着的命令参数，这是获取所有的log。
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String strLine = "";
                // 只保留包含当前进程PID的行
                while ((strLine = in.readLine()) != null && bStop==false) {
                    // The PID is matched as plain text within the line.
                    if(strLine.indexOf(strPID)>0)
                    {
                        buf.write(strLine + "\n");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();

            }
        }finally {
            // Destroying the process ends logcat, which would otherwise keep streaming after the
            // loop stops reading.
            if(process!=null) process.destroy();
            if(buf!=null)
            {
                try {
                    buf.close();
                }catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    public static void SaveLog()
    {
        if(AppConfigure.isDebug==false) return;
        bStop = false;
        mThread = new Thread(){
            public void run(){
                WriteLog();
            }
        };
        mThread.start();
    }
}
