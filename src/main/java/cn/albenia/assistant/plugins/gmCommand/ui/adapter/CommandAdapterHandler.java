/*
 * Connects a RecyclerView to a GameCommandHandler. It builds the CommandAdapter and the list
 * decoration, forwards load requests with a fresh tag, and pushes the handler's loaded commands
 * into the adapter. Callers issue one of the Request overloads and, once the callback reports
 * success, call flash or notifyDataSetChanged so the view shows the handler's vector. After that
 * the adapter is bound to that vector itself, not to a snapshot of it.
 */
package cn.albenia.assistant.plugins.gmCommand.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.albenia.assistant.plugins.gmCommand.R;
import cn.albenia.assistant.plugins.gmCommand.data.CHttpResponse;
import cn.albenia.assistant.plugins.gmCommand.data.Game;
import cn.albenia.assistant.plugins.gmCommand.data.GameCommand;
import cn.albenia.assistant.plugins.gmCommand.data.GameCommandHandler;
import cn.albenia.assistant.plugins.gmCommand.ui.cView.RecycleViewDivider;

import java.util.List;
import java.util.Vector;

public class CommandAdapterHandler {
    private RecyclerView recyclerView;
    private int layoutId;
    private CommandAdapter adapter;
    private GameCommandHandler handler;
    private long tag;


    /**
     * Sets up the list at once. With the other constructor and initList false, init must run
     * before flash or notifyDataSetChanged, because adapter stays null until then.
     */
    public CommandAdapterHandler(RecyclerView view, int layoutId) {
        this.recyclerView = view;
        this.layoutId = layoutId;
        handler = new GameCommandHandler();
        init();

    }


    public CommandAdapterHandler(RecyclerView view,boolean initList, int layoutId) {
        this.recyclerView = view;
        this.layoutId = layoutId;
        handler = new GameCommandHandler();
        if(initList)
            init();
    }

    public void init() {
        // Starts with an empty vector, so the adapter shows nothing, not even a footer, until data
        // is loaded.
        Vector<GameCommand> commands = new Vector<>();
        adapter = new CommandAdapter(layoutId);
        adapter.setCommands(commands);

        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // Divider is 2 thick in the title background colour; each call to init adds a further
        // decoration.
        recyclerView.addItemDecoration(new RecycleViewDivider(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, 2, recyclerView.getContext().getResources().getColor(R.color.gm_find_title_background)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    public void setAdapter() {
        recyclerView.setAdapter(adapter);
    }

    public void Request(@NonNull Context context, @NonNull Game game, CHttpResponse callback) {
        handler.getCommandsByGame(context, callback, game, getTag());
    }
    public void Request(@NonNull Context context, @NonNull Game game,int page, int pagesize, CHttpResponse callback) {
        handler.getCommandsByGameAndpage(context, callback, game, page, pagesize, getTag());
    }
    public void Request(@NonNull Context context, @NonNull Game game,String key,CHttpResponse callback){
        handler.getCommandByGameAndKey(context,callback,game,key,getTag());
    }



    /**
     * The current time serves as the request tag, so each Request marks all earlier ones on the
     * same handler as stale. Two calls within the same millisecond share a tag.
     */
    private long getTag() {
        return System.currentTimeMillis();
    }

    /**
     * Sets the handler's vector on the adapter, then notifyDataSetChanged sets it again and
     * refreshes the view.
     */
    public void flash() {
        List<GameCommand> commands = handler.getCommands();
        adapter.setCommands(commands);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        Vector<GameCommand> commands = handler.getCommands();
        if (commands != null) {
            adapter.setCommands(commands);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With an empty or null search, commands missing from target are inserted at their own index
     * in commands. Otherwise target is rebuilt with only the commands whose name contains search,
     * matched case-sensitively.
     */
    private void SearchFileter(String search, List<GameCommand> commands, List<GameCommand> target) {

        if (search == null || search.equals("")) {
            for (int i = 0; i < commands.size(); i++) {
                GameCommand command = commands.get(i);
                if (!target.contains(command)) {
                    target.add(i, command);
                }
            }
        } else {
            target.clear();
            for (int i = 0; i < commands.size(); i++) {
                GameCommand command = commands.get(i);
                if (command.name.indexOf(search) != -1) {
                    target.add(command);
                }
            }
        }
    }
}
