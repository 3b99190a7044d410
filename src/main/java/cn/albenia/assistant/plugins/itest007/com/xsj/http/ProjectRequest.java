/*
 * Fetches the project list from a fixed HTTP endpoint using the user's bearer token and turns it
 * into ProjectBean2 objects. getProjects calls getProjectJson for the raw text, parses it,
 * downloads each logo with getDrawable, and keeps only projects of type 2. Every call does
 * blocking network I/O, so callers must stay off the Android main thread.
 */
package cn.albenia.assistant.plugins.itest007.com.xsj.http;

import android.graphics.drawable.Drawable;

import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.ProjectBean2;
import cn.albenia.assistant.plugins.itest007.com.example.textplus.data.User_message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建HTTP GET请求
 */
public class ProjectRequest {
    /**
     * This field is public and non-final, so any code can point the request elsewhere; the local
     * url in getDrawable shadows it.
     */
    public static  String url="https://projects-api.example/api/projects";

    public static List<ProjectBean2> getProjects() {
        String json=getProjectJson();
        List<ProjectBean2> list=new ArrayList<ProjectBean2>();

        try {
            JSONObject job=new JSONObject(json);
            System.out.println(job);
            // The result array is read only when "ret" is non-zero; a zero ret returns an empty
            // list.
            int ret=job.getInt("ret");
            System.out.println(ret);
            if(ret!=0){
                JSONArray res=job.getJSONArray("result");
                System.out.println(res);
                for (int i = 0; i < res.length(); i++) {
                    JSONObject jobr=res.getJSONObject(i);
                    ProjectBean2 pb=new ProjectBean2();
                    pb.setActive(jobr.getInt("active"));
                    pb.setAppkey(jobr.getString("appKey"));
                    pb.setCreateTime(jobr.getString("createTime"));
                    pb.setCreateUser(jobr.getString("createUser"));
                    // The logo is downloaded before the type test, so items that are later dropped
                    // are still fetched.
                    pb.setLogo(getDrawable(jobr.getString("logourl")));
                    pb.setName(jobr.getString("name"));
                    pb.setRole(jobr.getInt("role"));
                    pb.setType(jobr.getInt("type"));
                    if(pb.getType()==2){

                        list.add(pb);
                    }


                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }



    /**
     * Joins lines without separators. On an I/O error it returns the text read so far, or "",
     * instead of throwing.
     */
    private  static String getProjectJson() {
        String result = "";
        BufferedReader in = null;
        System.out.println("token:"+User_message.getToken());

        String urlNameString = url;
        try {
            URL realUrl = new URL(urlNameString);
            URLConnection connection = realUrl.openConnection();
            connection.setRequestProperty("Authorization", "Bearer "+ User_message.getToken());
            connection.connect();
            in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }

        } catch (MalformedURLException e) {
            System.out.println(e.getMessage());
        } catch (IOException e) {
            System.out.println(e.getMessage());
        } finally {
            // Closing in finally releases the reader whether the read succeeded or failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 从网络将图片下载
     * @param urlpath 图片网络地址
     * @return 图片
     */
    public static Drawable getDrawable(String urlpath) {
        Drawable d = null;
        try {
            URL url = new URL(urlpath);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            d = Drawable.createFromStream(is, "background.jpg");//d是得到的图片，这个可以直接设置给ImageView就行了
            is.close();


        } catch (IOException e) {
            e.printStackTrace();
        }



        return d;
    }

}
