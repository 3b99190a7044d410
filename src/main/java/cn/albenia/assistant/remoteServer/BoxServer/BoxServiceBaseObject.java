package cn.albenia.assistant.remoteServer.BoxServer;

import com.google.gson.Gson;

/**
 * 盒子服务中传递的对象，以json字符串传递
 */
public class BoxServiceBaseObject {

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    public static <T> T parseJsonWithGson(String jsonData, Class<T> type) {
        return new Gson().fromJson(jsonData, type);
    }
}
