/*
 * Reads log lines from a local log server socket and appends the ones belonging to the selected
 * app to logcat.txt on external storage. A reader thread takes lines from the socket and posts
 * each one to WriteFileHandler, which runs on its own HandlerThread, so all file writes happen on
 * that single thread. A repeating GetPidThread timer task resolves the selected app's process id
 * from ps output into pid. Until that id is known, lines are buffered and then flushed in order.
 * startSocketConnected must come first; disconnectSocket stops the reader and the timer.
 */
package cn.albenia.assistant.plugins.kglogd.logServer;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.albenia.assistant.plugins.kglogd.App;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Kglogd {
    private Socket socket;
    /**
     * Set by the reader thread and read by callers on other threads, hence volatile. isrun is the
     * loop flag that disconnectSocket clears.
     */
    private volatile boolean IsSocketConnected = false;
    private volatile boolean isrun = false;
    private Timer timer;
    private TimerTask task;

    private static Kglogd kglogd;
    private FileWriter fileWriter;
    private File logFile;


    private WriteFileHandler writeFileHandler;
    private final int HASLOG = 111;

    // -2: pid not resolved yet, -1: no app selected (write every line)
    private int pid = -2;
    /**
     * Opens the writer without clearing, then starts the write thread. getLooper waits until that
     * thread's Looper is ready, so the handler can be built straight after.
     */
    private Kglogd(){
        checkFileAndCreate(false);
        HandlerThread handlerThread = new HandlerThread("writeFileThread");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        writeFileHandler = new WriteFileHandler(looper);
    }
    class WriteFileHandler extends Handler{
        /**
         * Lines received while pid is still -2. The list is used only on the write thread, so it
         * needs no locking.
         */
        List<String> logs = new LinkedList<>();
        public WriteFileHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HASLOG){

                String log = (String) msg.obj;

                // Until the timer task resolves pid, lines are held so that none are lost. The
                // first line after resolution flushes the backlog before itself, which keeps file
                // order the same as arrival order.
                if (pid == -2){
                    logs.add(log);
                }
                else {
                     if (!logs.isEmpty()){
                         clearList();
                     }
                     writeLog(log);
                 }
            }
        }

        private void clearList(){
            for (String log : logs){
                writeLog(log);
            }
            logs.clear();
        }

        private void writeLog(String log){
            if (fileWriter != null){
                // With no app selected, every line is written as it is.
                if (pid == -1){
                    try {
                        fileWriter.write(log+"\r\n");
                        fileWriter.flush();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // the process id is the text inside the first parentheses of the line
                Pattern pattern = Pattern.compile("(?<=\\()[^\\)]+");
                // For a line such as "I/Tag( 1234): text", the lookbehind match gives " 1234",
                // which is trimmed to 1234 and then compared with the resolved pid.
                Matcher matcher = pattern.matcher(log);
                String pidText = null;
                if (matcher.find()){
                    pidText = matcher.group();
                    pidText = pidText.trim();
                }
                if (pidText != null){
                    int linePid =0;
                    try{
                       linePid = Integer.parseInt(pidText);
                    }
                    catch (Exception e){
                        // A non-numeric match means the line cannot be tied to a process, so it is
                        // dropped.
                        return;
                    }
                    if (linePid == pid){
                        try {
                            fileWriter.write(log+"\r\n");
                            fileWriter.flush();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Lazily created singleton; the first call also opens the log file and starts the write
     * thread.
     */
    public static Kglogd GetInstance(){
        if (kglogd == null){
            kglogd = new Kglogd();
        }
        return kglogd;
    }



    private void checkFileAndCreate(boolean clear){
        // The file sits at the root of external storage under the fixed name logcat.txt.
        String path = Environment.getExternalStorageDirectory().getPath()+ File.separator +"logcat.txt";
        logFile = new File(path);
        if (!logFile.exists()){
            try {
                logFile.createNewFile();
                fileWriter = new FileWriter(logFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                if (fileWriter == null) {fileWriter = new FileWriter(logFile);}
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Clearing closes the writer and reopens it. A FileWriter opened without append starts the
        // file empty, so each connect begins with no earlier lines.
        if (fileWriter!=null&&clear){
            try {
                fileWriter.close();
                fileWriter = new FileWriter(logFile);
                fileWriter.write("");
                fileWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void startSocketConnected(final Handler handler,final int msg_connect_success,final int msg_connect_failed){
        // Empties the log file at the start of every connect request, even when a connection is
        // already open.
        checkFileAndCreate(true);

          final Message msg = new Message();
        // When already connected, this only restarts the pid lookup for the app now chosen and
        // reports success at once.
        if (IsSocketConnected){
            isChangeApp();
            msg.what = msg_connect_success;
            handler.sendMessage(msg);
        }
        else {
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        // Connects to a log server on this device at port 3490. Success is
                        // reported before the flags are set and before the pid lookup starts.
                        socket = new Socket("127.0.0.1",3490);
                        msg.what = msg_connect_success;
                        handler.sendMessage(msg);
                        IsSocketConnected = true;
                        isrun = true;
                        isChangeApp();
                        DataInputStream dataInputStream = new DataInputStream(socket.getInputStream());
                        String line;
                        // Runs until the server closes the stream, disconnectSocket clears isrun,
                        // or a read fails.
                        while (isrun){
                            line = dataInputStream.readLine();
                            if (line == null){
                                // the log server closed the connection
                                IsSocketConnected = false;
                                break;
                            }
                            Log.e("this is log",line);
                            Message message = new Message();
                            message.what = HASLOG;
                            message.obj = line;
                            // Filtering and file writing are handed off, so this loop only reads.
                            writeFileHandler.sendMessage(message);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        msg.what = msg_connect_failed;
                        // A failure before connecting is reported to the caller. A failure after
                        // connecting, such as disconnectSocket closing the socket under a blocked
                        // read, only marks the connection as down.
                        if (!IsSocketConnected) {
                            handler.sendEmptyMessage(msg_connect_failed);
                        }
                        else {
                            IsSocketConnected = false;
                        }
                    }

                }
            }.start();
        }
    }

    public void isChangeApp(){
        // Resetting to -2 makes the write thread buffer lines until the new process id is found.
        // The task runs at once and then every 5000 ms, so a changed process id is picked up on a
        // later run.
        pid = -2;
        timer = new Timer();
        task = new GetPidThread();
        timer.schedule(task,0,5000);
    }

     public void disconnectSocket(){
        // Clearing isrun first ends the reader loop. Closing the socket wakes a blocked read,
        // which then throws and marks the connection down.
        if (IsSocketConnected && socket != null){
            try {
                isrun = false;
                socket.close();
                socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
         // Cancelling the timer stops further pid lookups; the pid value itself is left as it is.
         if (timer != null){
             timer.cancel();
             timer = null;
         }
         if (task != null){
             task.cancel();
             task = null;
         }
    }


    /**
     * Resolves pid for the app stored in Logfilter. It sets -1 when no app is selected; otherwise
     * the first ps line that contains the package name supplies the id.
     */
    class GetPidThread extends TimerTask{
        @Override
        public void run() {
            Runtime rt = Runtime.getRuntime();
            App app = Logfilter.GetInstance().getLogApp();
            if (app == null) pid = -1;
            else {
                 String packName = app.packageName;
                 // Rescans ps about every 100 ms until the process appears, the reader stops, or
                 // the selected app changes.
                 while (isrun) {
                     try {
                         Process process = rt.exec("ps");
                         DataInputStream in = new DataInputStream(process.getInputStream());
                         String out = in.readLine();
                         while (out != null) {
                             if (out.indexOf(packName)!=-1) {
                                 // the pid is the first non-empty column after the user column
                                 String[] psout = out.split(" ");
                                 String pid_s = psout[1];
                                 int i = 1;
                                 // Splitting on single spaces leaves empty strings for the
                                 // padding. So "u0_a12   1234 ..." gives ["u0_a12", "", "",
                                 // "1234", ...], and the loop moves to index 3 and reads 1234.
                                 while (pid_s.equals("")&&i < psout.length-1) {i++;pid_s = psout[i];}
                                 if (!pid_s.equals("")) {
                                     pid = Integer.parseInt(pid_s);
                                     return;
                                 }
                             }
                             out = in.readLine();
                         }
                         Thread.sleep(100);
                         App currentApp = Logfilter.GetInstance().getLogApp();
                         if (currentApp == null) {
                             break;
                         }
                         else{
                             // The lookup stops when the selection has been cleared or switched to
                             // another package, leaving pid unchanged.
                             if (!currentApp.packageName.equals(packName))
                             break;
                         }
                     } catch (IOException e) {
                         e.printStackTrace();
                         break;
                     }
                     catch (InterruptedException e) {
                         e.printStackTrace();
                         break;
                     }
                 }
            }
        }
    }
    public boolean isSocketConnected() {
        return IsSocketConnected;
    }
}
