package cn.albenia.assistant.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the plugin box update server (NetwrokTools.UPDATE_SERVICE):
 * serves /apk/data/plugins.data and the apk it names from the files under a folder it is given.
 */
public class UpdateServer extends StubServer {
    private final File root;

    public UpdateServer(File root) {
        this.root = root;
    }

    @Override
    protected void handle(HttpExchange exchange, String path, byte[] body) throws IOException {
        File file = new File(root, path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        FileInputStream is = new FileInputStream(file);
        byte[] data = read(is);
        is.close();
        send(exchange, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/json", data);
    }
}
