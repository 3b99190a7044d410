package cn.albenia.assistant.plugins.httpserver.tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamUtils {
    //读出全部内容，按UTF-8转成字符串
    public static String InputStreamTOString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public static InputStream StringTOInputStream(String in) throws IOException {
        return new ByteArrayInputStream(in.getBytes("UTF-8"));
    }
}
