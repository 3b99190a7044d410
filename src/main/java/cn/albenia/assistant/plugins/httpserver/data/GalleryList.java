package cn.albenia.assistant.plugins.httpserver.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册：名字、图片数，以及作封面的第一张图片
 */
public class GalleryList {
    private String name;
    private int count;
    private Image cover;

    public GalleryList(String name, Image cover) {
        this.name = name;
        this.cover = cover;
    }

    public void addImage() {
        count++;
    }

    public String toV1JsonObject() {
        try {
            return new JSONObject().put("name", name).put("count", count)
                    .put("cover", new JSONObject(cover.toV1JsonObject())).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
