/*
 * Fetches a game's command list over HTTP and parses it into the shared commands vector. Each
 * public entry point formats a URI from a string resource and the game id, may clear the vector,
 * and then calls getCommandsByUri. That method records the caller's tag in mTag and starts an
 * asynchronous GET against GameHandler.GM_SERVICE. The getCommandsResponse handler compares its
 * own tag with mTag, so only the latest request's results are appended and reported; responses to
 * earlier requests are dropped without any callback. A JSON object reply with ret 1 is unwrapped:
 * its total goes onto the game and its data array goes to the array parser.
 */
package cn.albenia.assistant.plugins.gmCommand.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import cn.albenia.assistant.plugins.gmCommand.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Vector;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GameCommandHandler
 * 拉取游戏的命令列表
 * <p/>
 * 请求是异步的，调用层要在相应的回调函数中进行数据的获取操作
 * getCommands方法可能会得到脏数据
 * <p/>
 * getCommandsResponse 此类为回调类
 * 回调数据已经放在Vector<GameCommand>  commands中
 * <p/>
 * private Vector<GameCommand> commands;
 * 此对象中保存着所有的命令
 */

public class GameCommandHandler {
    /**
     * Every accepted response appends to this vector, and only the entry points clear it, so
     * successive paged calls accumulate their pages here.
     */
    private Vector<GameCommand> commands = new Vector<>();
    /**
     * Tag of the latest request issued. A response carrying a different tag is ignored: with tags
     * 100 then 200, only the response tagged 200 is parsed and reported.
     */
    private long mTag;

    public Vector<GameCommand> getCommands() {
        return commands;
    }

    /**
     * Clears the previous list before fetching the full command list; the resource string is a
     * format pattern whose only argument is the game id.
     */
    public void getCommandsByGame(@NonNull Context context, CHttpResponse cResponse, @NonNull Game game, long tag) {
        String str_uri = context.getString(R.string.gm_getCommand_uri);
        String uri = String.format(str_uri, game.getId());
        commands.clear();
        getCommandsByUri(uri, cResponse, game, tag);
    }

    /**
     * Pages other than 1 append to what earlier pages loaded, so pages 1, 2 and 3 with pageSize 20
     * can build up to 60 commands. Format arguments are the game id, the page index and the page
     * size.
     */
    public void getCommandsByGameAndpage(@NonNull Context context, CHttpResponse cResponse, @NonNull Game game, int pageindex, int pageSize, long tag) {
           //说明是第一页的数据 可以对数据进行清除处理
        if(pageindex==1){
            commands.clear();
        }
        String str_uri = context.getString(R.string.gm_getCommand_game_page_uri);
        String uri = String.format(str_uri, game.getId(), pageindex,pageSize);
        getCommandsByUri(uri, cResponse, game, tag);
    }
    /**
     * 按照游戏和搜索条件获取命令
     */
    public void getCommandByGameAndKey(@NonNull Context context, CHttpResponse cResponse, @NonNull Game game, String key, long tag){
        // A null or empty key sends no request. When a callback is given, it clears the list and
        // reports OnFalse; with a null callback, the list is left untouched.
        if(key==null||key.equals("")) {
            if (cResponse != null) {
                commands.clear();
                cResponse.OnFalse();
            }
        }else{
            commands.clear();
            String str_uri =  context.getString(R.string.gm_getCommand_game_key);
            // The key goes into the URI as given, after the game id.
            String uri = String.format(str_uri, game.getId(),key);
            getCommandsByUri(uri, cResponse, game, tag);
        }
    }

    /**
     * A new client is created for each call. Setting mTag before the GET is sent is what makes any
     * still-pending earlier request stale.
     */
    private synchronized void getCommandsByUri(String uri, CHttpResponse cResponse, Game game, long tag) {
        AsyncHttpClient client = new AsyncHttpClient();
        Log.e("gm_command",uri);
        mTag = tag;
        client.get(GameHandler.GM_SERVICE + uri, new getCommandsResponse(cResponse,game,tag));
    }

    /**
     * Holds the tag and callback of one request; each callback method checks tag against mTag
     * before touching commands or notifying the caller.
     */
    private class getCommandsResponse extends JsonHttpResponseHandler {
        private CHttpResponse cResponse;
        private Game game;
        private long tag;

        public getCommandsResponse(CHttpResponse cResponse,Game game,long tag) {
            this.cResponse = cResponse;
            this.game=game;
            this.tag  = tag;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            super.onSuccess(statusCode, headers, response);
            // Each element maps to a command by one of three layouts. Type GMC takes Command, Name
            // and Description. Type GM takes the command from Name, the display name from
            // Description and the text from Remark. With no Type at all, key and gm are required
            // and etc is optional. Elements with any other Type value are skipped.
            if (tag == mTag) {
                for (int j = 0; j < response.length(); j++) {
                    try {
                        // A JSONException from one element is printed and the loop moves on, so a
                        // malformed entry drops only itself.
                        JSONObject obj = response.getJSONObject(j);
                        if (obj.has("Type")) {
                            if ("GMC".equals(obj.getString("Type"))) {
                                GameCommand command = new GameCommand();
                                command.setCommand(obj.getString("Command"));
                                String name = obj.getString("Name");
                                if (name != null) {
                                    name = name.trim();
                                }
                                command.setName(name);
                                if (obj.has("Description")) {
                                    command.setExplant(obj.getString("Description"));
                                } else {

                                    // A missing Description is stored as the placeholder non, so
                                    // the explanation is never left unset for GMC entries.
                                    command.setExplant("non");
                                }
                                commands.add(command);
                            } else if ("GM".equals(obj.getString("Type"))) {
                                GameCommand command = new GameCommand();
                                command.setCommand(obj.getString("Name"));
                                String name = obj.getString("Description");
                                if (name != null) {
                                    name = name.trim();
                                }
                                command.setName(name);
                                if (obj.has("Remark")) {
                                    command.setExplant(obj.getString("Remark"));
                                } else {

                                    command.setExplant("non");
                                }
                                commands.add(command);
                            }
                        } else {
                            // Without Type, a command is added only when both key and gm exist. An
                            // absent etc leaves the explanation unset, while an empty etc becomes
                            // non.
                            GameCommand command = new GameCommand();
                            if (obj.has("key")) {
                                command.setName(obj.getString("key"));
                                if (obj.has("gm")) {
                                    command.setCommand(obj.getString("gm"));
                                    if (obj.has("etc")) {
                                        String etc = obj.getString("etc");
                                        if (TextUtils.isEmpty(etc)) {
                                            etc = "non";
                                        }
                                        command.setExplant(etc);
                                    }
                                    commands.add(command);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.e("gm_command", "获取command 成功");
                // OnSuccess fires after the whole array is walked, even when every element was
                // skipped.
                if (cResponse != null) {
                    cResponse.OnSuccess();
                }
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // The object layout wraps the array. ret must be 1, total is copied to a non-null game
            // first, and data is handed to the array overload, which checks the same tag again.
            // Any other ret, or a missing ret, total or data field, ends in OnFalse.
            if (tag == mTag) {
                try {
                    if (response.getInt("ret") == 1) {
                        if(this.game!=null){
                            game.setTotal(response.getInt("total"));
                        }
                        this.onSuccess(statusCode, headers, response.getJSONArray("data"));
                    } else {
                        if (cResponse != null) {
                            cResponse.OnFalse();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (cResponse != null) {
                        cResponse.OnFalse();
                    }
                }
            }
        }

        /**
         * All three failure overloads behave alike: for the current tag they log and call OnFalse.
         * The commands vector stays as the entry point left it, either cleared or still holding
         * earlier pages.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            if (tag == mTag) {
                Log.e("gm_command", "获取command 失败");
                if (cResponse != null) {
                    cResponse.OnFalse();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            if (tag == mTag) {
                Log.e("gm_command", "获取command 失败");
                if (cResponse != null) {
                    cResponse.OnFalse();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            if (tag == mTag) {
                Log.e("gm_command", "获取command 失败");
                if (cResponse != null) {
                    cResponse.OnFalse();
                }
            }
        }
    }

}
