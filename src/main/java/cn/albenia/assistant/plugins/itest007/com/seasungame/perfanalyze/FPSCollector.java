/*
 * Pairs performance samples with frame rates reported by a local client over a loopback TCP socket
 * on port 7564. add() parks each sample in a pending queue stamped with its insert time and sends
 * "check,<time>" to the connected client. The reader thread parses "fps,time" replies and moves
 * every pending sample up to that time into the shared output queue, setting fps on the exact
 * match. A timer flushes samples pending over three seconds without fps, and close() or
 * cleanAllData() drain the rest. The server thread, reader thread, timer and callers all share the
 * two queues and the socket fields, which stop() resets.
 */
package cn.albenia.assistant.plugins.itest007.com.seasungame.perfanalyze;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 以socket通信的方式收集FPS，使用完毕后需调用close方法关闭
 */
class FPSCollector {
    /**
     * Pending samples older than 3000 ms are released without fps; TIME is the timer period in ms.
     */
    private static final long TIMER_OUT = 3000;
    private static final long TIME = 1000;
    private static String command = "check";

    private Socket socket;
    private DataInputStream dataInputStream;
    private DataOutputStream dataOutputStream;

    ServerSocket serverSocket;
    /**
     * Caller-owned output queue; samples reach it with or without an fps value.
     */
    ConcurrentLinkedQueue<PerfData> perfDataQueue;
    /**
     * Filled in insertion order, so insertTimer never decreases and scans can stop at the first
     * newer entry.
     */
    ConcurrentLinkedQueue<PerDataHolder> perfDataQueue_noFps;
    private Timer checkTimeOutTimer;

    private Thread ServerThread;
    public boolean isRun = true;

    /**
     * Runs every second; at now=10000 a holder stamped 6500 is moved out, one stamped 7500 stays.
     */
    private TimerTask checkTimerOutTask = new TimerTask() {
        @Override
        public void run() {
            PerDataHolder perDataHolder = perfDataQueue_noFps.peek();
            long checkTimer = System.currentTimeMillis() - TIMER_OUT;
            while (perDataHolder != null && perDataHolder.insertTimer <= checkTimer) {
                perfDataQueue.add(perfDataQueue_noFps.poll().perfData);
                perDataHolder = perfDataQueue_noFps.peek();
            }
        }
    };

    public FPSCollector(@NonNull ConcurrentLinkedQueue<PerfData> performQueue) {
        super();
        perfDataQueue = performQueue;
        perfDataQueue_noFps = new ConcurrentLinkedQueue<PerDataHolder>();

        checkTimeOutTimer = new Timer();
        checkTimeOutTimer.schedule(checkTimerOutTask, TIMER_OUT, TIME);
        ServerThread = new Thread(new CSocketServer(), "serverThread");
        ServerThread.start();
    }

    private class SocketRead implements Runnable {
        @Override
        public void run() {
            // The loop ends when stop() sets the stream to null.
            while (dataInputStream != null) {
                try {
                    String line = dataInputStream.readLine();
                    if (line == null) { // 客户端已断开
                        stop();
                        break;
                    }
                    line = line.trim();
                    if (line.equals("-1")) {
                        continue;
                    }

                    String[] args = line.split(",");
                    if (args.length != 2) {
                        continue;
                    }

                    // A malformed number throws and ends the connection through stop().
                    int fps = Integer.parseInt(args[0]);
                    long timer = Long.parseLong(args[1]);

                    PerDataHolder perDataHolder = perfDataQueue_noFps.peek();
                    // With pending stamps 100, 200, 300 and reply "58,200", 100 moves without fps,
                    // 200 moves with fps 58, and 300 stays.
                    while (perDataHolder != null && perDataHolder.insertTimer <= timer) {
                        PerfData df = perfDataQueue_noFps.poll().perfData;
                        if (perDataHolder.insertTimer == timer) {
                            df.fps = fps;
                        }
                        //contains与add需作为整体加锁，避免重复添加
                        synchronized (perfDataQueue){
                            if (!perfDataQueue.contains(df)){
                                perfDataQueue.add(df);
                            }
                        }

                        perDataHolder = perfDataQueue_noFps.peek();
                    }
                } catch (Exception e) {
                    stop();
                }
            }
        }
    }

    private class CSocketServer implements Runnable {
        private static final int phone_port = 7564;

        @Override
        public void run() {
            try {
                // Backlog of 50, bound to loopback so only processes on the device can connect.
                serverSocket = new ServerSocket(phone_port, 50, InetAddress.getLoopbackAddress());
                while (isRun) {
                    // Each accepted connection replaces the socket and stream fields and gets its
                    // own reader thread.
                    Socket clientConn = serverSocket.accept();
                    clientConn.setKeepAlive(true);
                    clientConn.setSendBufferSize(500);
                    if (clientConn != null) {
                        socket = clientConn;
                        dataInputStream = new DataInputStream(socket.getInputStream());
                        dataOutputStream = new DataOutputStream(socket.getOutputStream());

                        Thread socketThread = new Thread(new SocketRead(), "socketRead");
                        socketThread.start();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private class PerDataHolder {
        public PerfData perfData;
        public long insertTimer;

        public PerDataHolder(PerfData data) {
            this.perfData = data;
            // This stamp is both the key sent to the client and the value matched against its
            // reply.
            insertTimer = System.currentTimeMillis();
        }
    }

    /**
     * 向已连接的客户端发送查询FPS的命令
     */
    private void Connander(Socket socket, PerDataHolder handler) {
        if (socket == null || handler == null) {
            return;
        }

        // A disconnected socket is torn down instead of written to.
        if (!socket.isConnected()) {
            stop();
            return;
        }

        if(dataOutputStream ==null){
            Log.e("chen","outputStream = null");
            return;
        }
        // For a holder stamped 123456 the client receives "check,123456\r\n".
        String comm = command + "," + handler.insertTimer + "\r\n";
        try {
            Log.e("chen","send one line");
            if (socket.isConnected()){
                Log.e("chen","socket 连接着");
            }
            dataOutputStream.writeBytes(comm);
            dataOutputStream.flush();
        } catch (Exception e) {
            //socket可能断开了
            stop();
        }
    }

    //结束通信
    private synchronized void stop() {
        try {
            // Stream fields are nulled after closing so the reader loop exits and Connander stops
            // sending.
            if (socket != null) {
                socket.shutdownInput();
                socket.shutdownOutput();
                socket.close();
            }

            dataInputStream = null;
            dataOutputStream = null;
            socket = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

/********************************************************************************************
 *                                          interface                                       *
 ********************************************************************************************/

    /**
     * 添加一条待补充FPS的性能数据
     */
    protected void add(PerfData perfData) {
        PerDataHolder perDataHolder = new PerDataHolder(perfData);
        // Queued before sending, so a quick reply can already find the holder.
        perfDataQueue_noFps.add(perDataHolder);
        Connander(socket, perDataHolder);
    }

    /**
     * 关闭服务
     */
    protected void close() {
        if (ServerThread != null) {
            // Closing serverSocket makes a blocked accept() throw, which ends the server thread's
            // loop.
            isRun = false;
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
                stop();
                closeTimer();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭超时检查定时器，并将剩余数据移入perfDataQueue
     */
    private void closeTimer(){
        // The timer is cancelled before draining so no scheduled run moves samples during the
        // final flush.
        checkTimeOutTimer.cancel();
        checkTimerOutTask.cancel();
        checkTimeOutTimer = null;
        checkTimerOutTask = null;

        PerDataHolder perDataHolder = perfDataQueue_noFps.poll();
        while (perDataHolder != null) {
            perfDataQueue.add(perDataHolder.perfData);
            perDataHolder = perfDataQueue_noFps.poll();
        }
    }

    /**
     * 将尚未补充FPS的数据全部移入perfDataQueue
     */
    protected void cleanAllData() {
        // Drains like closeTimer but leaves the timer and socket running.
        PerDataHolder perDataHolder = perfDataQueue_noFps.poll();
        while (perDataHolder != null) {
            perfDataQueue.add(perDataHolder.perfData);
            perDataHolder = perfDataQueue_noFps.poll();
        }
    }
}
