package cn.albenia.assistant.plugins.gmCommand.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * GameHandler
 * 从GM服务器拉取游戏列表：GET GM_SERVICE/api/games，回复 [{"id","name"}]
 * 回调在调用线程的Looper上执行
 */
public class GameHandler {
    /** GM服务器地址，命令列表的地址（gm_getCommand_*）也以它开头 */
    public static String GM_SERVICE = "http://gm.example";
    private static final String GAMES_URI = "/api/games";

    private List<Game> mGames = new ArrayList<>();

    public List<Game> getmGames() {
        return mGames;
    }

    public void getGames(@NonNull Context context, final OnGameResult result) {
        new AsyncHttpClient().get(GM_SERVICE + GAMES_URI, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    List<Game> games = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = response.getJSONObject(i);
                        games.add(new Game(obj.getString("id"), obj.getString("name")));
                    }
                    mGames = games;
                    result.onGetGamesSuccess(mGames);
                } catch (JSONException e) {
                    result.onGetGamesFail();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                result.onGetGamesFail();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                result.onGetGamesFail();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                result.onGetGamesFail();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                result.onGetGamesFail();
            }
        });
    }

    public interface OnGameResult {
        void onGetGamesFail();

        void onGetGamesSuccess(List<Game> games);
    }
}
