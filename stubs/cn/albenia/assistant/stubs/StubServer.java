package cn.albenia.assistant.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the HTTP stand-ins for outside servers: listens on 127.0.0.1
 * (port 0 = any free port) and hands each request to {@link #handle}.
 */
public abstract class StubServer implements HttpHandler {
    private HttpServer server;

    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    protected abstract void handle(HttpExchange exchange, String path, byte[] body) throws IOException;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            handle(exchange, exchange.getRequestURI().getPath(), read(exchange.getRequestBody()));
        } finally {
            exchange.close();
        }
    }

    protected static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream os = exchange.getResponseBody();
        os.write(data);
        os.close();
    }

    protected static byte[] read(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int len;
        while ((len = is.read(b)) != -1) {
            bos.write(b, 0, len);
        }
        return bos.toByteArray();
    }

    //a=1&b=2 of a query or a form body
    protected static Map<String, String> form(String s) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }
}
