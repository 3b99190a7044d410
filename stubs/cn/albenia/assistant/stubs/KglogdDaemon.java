package cn.albenia.assistant.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the kglogd daemon, the device-side native service that serves the system log:
 * listens on 127.0.0.1:3490 and writes each client the logcat "brief" lines of its source
 * ("I/Tag( 1234): msg"), first those already there, then each line as it is appended.
 */
public class KglogdDaemon {
    public static final int PORT = 3490;
    private final File source;
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
    private ServerSocket server;
    private Thread acceptor;

    public KglogdDaemon(File source) {
        this.source = source;
    }

    public void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", PORT));
        acceptor = daemon(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket client = server.accept();
                        clients.add(client);
                        daemon(new Runnable() {
                            public void run() {
                                serve(client);
                            }
                        });
                    }
                } catch (IOException e) {
                    //stopped
                }
            }
        });
    }

    public void stop() {
        try {
            server.close();
            for (Socket client : clients) {
                client.close();
            }
            //the port is free only once the accepting thread has left accept()
            acceptor.join(2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "kglogd");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    //follows the source like logcat does the log buffer, one whole line at a time
    private void serve(Socket client) {
        StringBuilder line = new StringBuilder();
        try {
            Reader in = new InputStreamReader(new FileInputStream(source), "UTF-8");
            try {
                Writer out = new OutputStreamWriter(client.getOutputStream(), "UTF-8");
                while (!client.isClosed()) {
                    int c = in.read();
                    if (c == -1) {
                        Thread.sleep(50);
                    } else if (c == '\n') {
                        out.write(line.append('\n').toString());
                        out.flush();
                        line.setLength(0);
                    } else if (c != '\r') {
                        line.append((char) c);
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            //the client left or the daemon stopped
        } finally {
            clients.remove(client);
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
