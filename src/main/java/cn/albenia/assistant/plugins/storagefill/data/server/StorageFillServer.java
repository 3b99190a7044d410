/*
 * Runs storage filling or clearing on a background thread when the service is started, and reports
 * back through a Handler. onStartCommand reads the intent's boolean flag to choose between two
 * operations: fillMemory2 grows the file from Tool.getStorageFile to the requested megabytes, and
 * clear deletes that file. Workers never call the callback directly. They post message codes to
 * myHandler, which looks up the current StorageCallBack from StorageFillActivity on each message
 * and forwards the result. Each run of fillMemory2 and clear ends by posting STOP, so the service
 * stops only after the earlier messages have been handled in order.
 */
package cn.albenia.assistant.plugins.storagefill.data.server;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.albenia.assistant.plugins.storagefill.data.tool.Tool;
import cn.albenia.assistant.plugins.storagefill.ui.activity.StorageFillActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Executors;

public class StorageFillServer extends Service {
    /**
     * Message codes posted from worker threads to myHandler; each maps to one callback method or
     * to stopping the service.
     */
    private static final int FILL_SUCCESS=1;
    private static final int FILL_FAIL=2;
    private static final int CLEAR_SUCCESS=3;
    private static final int CLEAR_FAIL=4;
    private static final int STOP = 5;
    private static final int PRO = 6;

    /**
     * Intent extra keys: EXTRAN_NUM carries the fill size in MB, and EXTRA_NAME selects fill
     * (true) or clear (false).
     */
    public static final String EXTRAN_NUM="stroage_num";
    public static final String EXTRA_NAME="stroage_fill";
    public static final String EXTRAN_PAR = "stroage_pra";

    /**
     * Megabytes requested by the latest fill, reset to 0 by clear; public and static, so it is
     * shared process-wide rather than held per service instance.
     */
    public static int Filling=0 ;
    private  StorageCallBack callBack;
    /**
     * Created with the default Handler constructor, so it binds to the looper of the thread that
     * constructs the service, and handleMessage runs there rather than on the worker threads.
     */
    private final myHandler handler=new myHandler();


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients must use startService with the extras above.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent==null){ //进程被杀后系统重启服务：没有要做的事
            stopSelf();
            return START_NOT_STICKY;
        }
        // A missing flag defaults to false, so an intent without EXTRA_NAME clears instead of
        // filling.
        boolean isStorage=intent.getBooleanExtra(EXTRA_NAME,false);
        if(isStorage){
            // A missing size defaults to 0 MB; fillMemory2 then truncates the file to zero length
            // and still reports success.
            final int  num=intent.getIntExtra(EXTRAN_NUM,0);
            // Each start creates its own single-thread executor, so two starts close together run
            // in parallel against the same file.
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    fillMemory2(num);
                }
            });
        }else{
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    clear();
                }
            });
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 使用 RandomAccessFile 设置文件长度来填充存储
     * @param totalSizeInMB 总文件大小 (单位：MB)
     */
    private void fillMemory2(int totalSizeInMB) {
        // Recorded before any I/O, so it holds the requested size even if the fill later fails.
        Filling=totalSizeInMB;
        // 获取存储文件的句柄
        File file = Tool.getStorageFile();
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        RandomAccessFile raf = null;

        // 计算总共写入的字节(bytes)数量: 转换单位 MB (megabytes) -> bytes
        final long totalSize = totalSizeInMB * 1024L * 1024L;
        // totalSize above uses long literals to keep the multiplication in 64 bits: 4096 MB gives
        // 4294967296 bytes, which would overflow an int.
        try {
            // 获取随机文件读写器
            raf = new RandomAccessFile(file, "rw");
            // 只设长度得到的是稀疏文件，不占空间：逐 MB 写入
            byte[] buffer = new byte[1024 * 1024];
            // Writes totalSizeInMB blocks of 1 MiB from offset 0, overwriting any existing
            // content; 3 MB gives three writes and 3145728 bytes.
            for (int i = 0; i < totalSizeInMB; i++) {
                raf.write(buffer);
            }
            // Mode "rw" does not truncate, so when the old file was longer this cuts it to exactly
            // totalSize; otherwise the loop has already reached that length.
            raf.setLength(totalSize);
            // Progress is reported once, only after the whole fill, and is immediately followed by
            // the success result.
            handler.sendEmptyMessage(PRO);
            handler.sendEmptyMessage(FILL_SUCCESS);
        } catch (IOException e) {
            e.printStackTrace();
            // On any I/O error, including running out of space mid-write, the failure result is
            // posted and the partly written file stays in place.
            handler.sendEmptyMessage(FILL_FAIL);
        }finally {
            // 关闭相关的读写器
            if(raf != null) try { raf.close(); } catch (IOException e) {}
            // STOP follows the result message on both paths, so the callback sees the result
            // before the service stops.
            handler.sendEmptyMessage(STOP);
        }
    }

    /**
     * 将 totalSizeInMB 批次写入文件中
     * @param totalSizeInMB 写入文件的总大小(单位：MB)
     */
    @Deprecated
    private void fillMemory(int totalSizeInMB){
        // 获取存储文件的句柄
        File file = Tool.getStorageFile();
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 计算总共写入的字节(bytes)数量: 转换单位 MB (megabytes) -> bytes
        final long totalSize = totalSizeInMB * 1024L * 1024L;
        // 用以记录剩余写入的大小
        long remain = totalSize;
        // 每批次写入的大小 (10 mb)
        int bufferSize = 1024*10*1024;
        // One 10 MiB buffer is reused for every batch, and the last batch writes only its first
        // curSize bytes: 25 MB goes out as 10, 10 and 5 MiB, with a PRO message after each.
        byte buffer[] = new byte[bufferSize];

        System.out.println("totalSize: " + totalSize + ", bufferSize: " + bufferSize);

        FileOutputStream out = null;
        try {
            // FileOutputStream without append truncates an existing file first, so the result is
            // exactly totalSize bytes.
            out = new FileOutputStream(file);
            while(remain > 0){
                // 定义当前要写入的大小
                int curSize = remain > bufferSize ? bufferSize : (int)remain;
                System.out.println("remain: " + remain + ", curSize: " + curSize);
                out.write(buffer, 0, curSize);
                // 更新剩余大小
                remain -= curSize;
                handler.sendEmptyMessage(PRO);
            }
            handler.sendEmptyMessage(FILL_SUCCESS);
        } catch (IOException e) {
            e.printStackTrace();
            // 针对异常的处理
            handler.sendEmptyMessage(FILL_FAIL);
        }finally {
            if(out!=null) try { out.close(); } catch (IOException e) {}
            handler.sendEmptyMessage(STOP);
        }
    }


    /**
     * 以 1KB 为单位逐块写入数据填充存储
     * @param  num 填充内存的大小
     */
    @Deprecated
    private void Fill_d(int num) {
        Filling=num;
        File file= Tool.getStorageFile();
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileWriter fw = null;
        try {
            fw = new FileWriter(file);

            byte[] bytes=new byte[1024];

            for (byte b : bytes) {
            }

            String s=new String(bytes);
            // Writes the 1024-character string num*1024 times, flushing every 1024 writes and
            // posting PRO every 5120 writes; num*1024L keeps the bound in long range.
            for (long i=1;i<=num*1024L;i++){
                fw.write(s);
                if(i%1024==0)
                    fw.flush();

                if(i%(512*10)==0){
                    handler.sendEmptyMessage(PRO);
                }
            }
            Log.e("fill_tag","ok");
            handler.sendEmptyMessage(FILL_SUCCESS);
        }catch (IOException e){
            handler.sendEmptyMessage(FILL_FAIL);
        }finally {
            handler.sendEmptyMessage(STOP);
        }
    }

    /**
     * 清除存储文件
     */
    private void clear(){
        // Reset before deletion is attempted, so it reads 0 even if the delete fails.
        Filling=0;
        File file= Tool.getStorageFile();
        if(file.exists()){
            try {
                boolean res=file.delete();
                // Waits one second after deleting before reporting; an interrupt during this wait
                // lands in the catch and is reported as a clear failure, even though the file may
                // already be gone.
                Thread.sleep(1000);
                if(res)
                    handler.sendEmptyMessage(CLEAR_SUCCESS);
                else
                    handler.sendEmptyMessage(CLEAR_FAIL);
            }catch (Exception e){
                handler.sendEmptyMessage(CLEAR_FAIL);
            }finally {
                handler.sendEmptyMessage(STOP);
            }
        } else {
            // 文件已不在：已是清除状态
            handler.sendEmptyMessage(CLEAR_SUCCESS);
            handler.sendEmptyMessage(STOP);
        }
    }

    /**
     * Translates message codes into StorageCallBack calls on the handler's looper thread.
     */
    private class myHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            //处理消息
            if(StorageFillActivity.storageFillActivity!=null){
                // The callback is fetched again on every message, so a recreated activity receives
                // later results; if the activity reference is null, the last fetched callback
                // keeps being used.
                callBack=StorageFillActivity.storageFillActivity.callBack;
            }

            switch (msg.what){
                case FILL_SUCCESS:
                    if(callBack!=null){
                        callBack.FillResult(true);
                    }
                    break;
                case FILL_FAIL:
                    if(callBack!=null){
                        callBack.FillResult(false);
                    }
                    break;
                case  CLEAR_SUCCESS:
                    if(callBack!=null){
                        callBack.ClearResult(true);
                    }
                    break;
                case  CLEAR_FAIL:
                    if(callBack!=null){
                        callBack.ClearResult(false);
                    }
                    break;
                case STOP:
                    // Stops the service whichever operation posted STOP.
                    StorageFillServer.this.stopSelf();
                    break;
                case PRO:
                    if(callBack!=null){
                        callBack.Progress();
                    }
                    break;
            }
        }
    }
}
