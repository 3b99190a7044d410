package cn.albenia.assistant.plugins.unitytest.Tool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP请求：表单参数、请求头，带文件时用multipart上传；返回响应内容，失败返回空串
 */
public class HttpClient {

    public static class FilePart {
        public File file;
        public String filename;
        public String name;
        public String mediaType;
    }

    public static String request(String url, String method, Map<String, String> params, Map<String, String> headers) {
        return request(url, method, params, headers, null);
    }

    public static String request(String url, String method, Map<String, String> params, Map<String, String> headers, List<FilePart> files) {
        try {
            String query = encode(params);
            boolean get = "GET".equals(method);
            HttpURLConnection conn = (HttpURLConnection) new URL(get && query.length() > 0 ? url + "?" + query : url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (!get) {
                conn.setDoOutput(true);
                if (files == null) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream os = conn.getOutputStream();
                    os.write(query.getBytes("UTF-8"));
                    os.close();
                } else {
                    String boundary = UUID.randomUUID().toString();
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    try (OutputStream os = conn.getOutputStream()) {
                        writeMultipart(os, boundary, params, files);
                    }
                }
            }
            InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            return is == null ? "" : new String(read(is), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
        }
        return sb.toString();
    }

    private static void writeMultipart(OutputStream os, String boundary, Map<String, String> params, List<FilePart> files) throws IOException {
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
            }
        }
        for (FilePart part : files) {
            os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.name + "\"; filename=\""
                    + part.filename + "\"\r\nContent-Type: " + part.mediaType + "\r\n\r\n").getBytes("UTF-8"));
            try (InputStream is = new FileInputStream(part.file)) {
                os.write(read(is));
            }
            os.write("\r\n".getBytes("UTF-8"));
        }
        os.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        os.close();
    }

    private static byte[] read(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int len;
        while ((len = is.read(b)) != -1) {
            bos.write(b, 0, len);
        }
        is.close();
        return bos.toByteArray();
    }
}
