/*
 * Uploads an image file as a project's logo. sendRequest puts the app key into the URL path and
 * sends the file, with a bearer token, as a multipart part named "file". updateProjectIcon reports
 * success when the JSON reply's ret is nonzero.
 */
package cn.albenia.assistant.plugins.unitytest.Tool;

import cn.albenia.assistant.plugins.unitytest.data.UserMassage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UploadProjectIconRequest {

    public static String url = "https://www.platform.example/api/project/logo/%s";

    /**
     * Any exception, including one from an unparsable or null reply, gives false.
     */
    public static boolean updateProjectIcon(String appKey, String fileName) {
        String json = sendRequest(appKey, fileName);

        try {
            JSONObject jo = new JSONObject(json);
            System.out.println(jo);
            int ret = jo.getInt("ret");
            System.out.println(ret);
            if (ret != 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String sendRequest(String appKey, String fileName) {

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + UserMassage.getToken());

        List<HttpClient.FilePart> fileParams = new ArrayList<HttpClient.FilePart>();
        HttpClient.FilePart fp = new HttpClient.FilePart();
        fp.file = new File(fileName);
        fp.filename = fp.file.getName();
        fp.name = "file";
        // Declared as PNG whatever the file's actual type or extension.
        fp.mediaType = "image/png";
        fileParams.add(fp);

        return HttpClient.request(String.format(url, appKey), "POST", null, headers, fileParams);
    }
}
