package cn.albenia.assistant.plugins.httpserver.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体库中的一张图片，id和path用于取缩略图、原图和下载
 */
public class Image {
    private int id;
    private String path;
    private String name;
    private long date;

    public Image(int id, String path, String name, long date) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.date = date;
    }

    public String toV1JsonObject() {
        try {
            return new JSONObject().put("id", id).put("path", path).put("name", name).put("date", date).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
