/*
 * Fetches the user's project list from the reports service and turns it into ProjectBean objects.
 * getProjects sends an authenticated GET through HttpClient and parses the reply. For each project
 * it downloads the logo with getDrawable before deciding whether to keep the project. All network
 * work runs synchronously on the calling thread, so on Android it must run off the main thread.
 */
package cn.albenia.assistant.plugins.unitytest.Tool;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cn.albenia.assistant.plugins.unitytest.data.ProjectBean;
import cn.albenia.assistant.plugins.unitytest.data.UserMassage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器获取项目列表
 */
public class ToolProjectRequest {


    //请求项目列表地址
    public static String url = "https://reports.platform.example/api/projects";

    /**
     * Always returns a list, never null. An empty reply, a zero ret or a parse error gives an
     * empty or partial list.
     */
    public static List<ProjectBean> getProjects() {
        String json = getProjectJson2();
        List<ProjectBean> projectList = new ArrayList<ProjectBean>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jo = new JSONObject(json);
                System.out.println(jo);
                int ret = jo.getInt("ret");
                System.out.println(ret);
                // A nonzero ret is treated as success here, as in the other requests of this
                // package.
                if (ret != 0) {
                    JSONArray result = jo.getJSONArray("result");
                    System.out.println(result);

                    // A missing or mistyped field makes getString or getInt throw. The
                    // JSONException ends the loop, so projects parsed before that point are kept
                    // and the rest are dropped.
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject projectObj = result.getJSONObject(i);
                        ProjectBean projectBean = new ProjectBean();
                        projectBean.setActive(projectObj.getInt("active"));
                        projectBean.setAppkey(projectObj.getString("appKey"));
                        projectBean.setCreateTime(projectObj.getString("createTime"));
                        projectBean.setCreateUser(projectObj.getString("createUser"));
                        // Downloads each project's logo in turn, so listing time grows with the
                        // number of projects. A failed download stores a null logo.
                        projectBean.setLogo(getDrawable(projectObj.getString("logourl")));
                        projectBean.setName(projectObj.getString("name"));
                        projectBean.setRole(projectObj.getInt("role"));
                        projectBean.setType(projectObj.getInt("type"));
                        // Only type 2, the value of CreateProjectRequest.APP_TYPE_SOFTWARE, is
                        // kept. Other projects are dropped after their logo has already been
                        // fetched.
                        if (projectBean.getType() == 2) {
                            projectList.add(projectBean);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return projectList;
    }

    private static String getProjectJson2() {
        Map<String, String> headers = new HashMap<String, String>();
        // The header is built on each call, so it carries whatever UserMassage returns at that
        // moment.
        headers.put("Authorization", "Bearer " + UserMassage.getToken());

        return HttpClient.request(url, "GET", null, headers);
    }

    private static String getProjectJson() {
        String result = "";
        BufferedReader in = null;
        System.out.println("token:" + UserMassage.getToken());

        try {
            // 定义URL，要访问的资源位置
            String urlNameString = url;
            // 创建URL对象
            URL realUrl = new URL(urlNameString);
            // 打开连接
            URLConnection connection = realUrl.openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + UserMassage.getToken());
            // 连接到资源
            connection.connect();
            // 使用BufferedReader读取流
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // 定义变量
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (MalformedURLException e) {
            System.out.println(e.getMessage());
        } catch (IOException e) {
            System.out.println(e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 从网络中获取图片Drawable数据
     *
     * @param urlpath 所需请求的网络图片url地址
     * @return 成功返回Drawable,失败返回null
     */

    public static Drawable getDrawable(String urlpath) {
        // Returns null on any IOException, including a malformed URL. It also returns null when
        // Drawable.createFromStream cannot decode the data.
        Drawable d = null;
        try {
            URL url = new URL(urlpath);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            // The second argument is only a source name; the stream's data, not this name, decides
            // what gets decoded.
            d = Drawable.createFromStream(is, "background.jpg");     //把InputStream流中的数据转换为Drawable对象
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;
    }
}
