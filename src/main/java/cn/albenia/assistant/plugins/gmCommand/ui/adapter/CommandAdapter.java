/*
 * RecyclerView adapter that shows a list of commands followed by one footer row, and copies a
 * command's text to the clipboard when its row is tapped. setCommands replaces the list wholesale,
 * and the item count, view types and binding all read that one list. A tap shows a toast with 3000
 * and vibrates for 50 ms; both objects are created from the context of the first clicked view.
 */
package cn.albenia.assistant.plugins.gmCommand.ui.adapter;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.albenia.assistant.plugins.gmCommand.R;
import cn.albenia.assistant.plugins.gmCommand.data.GameCommand;
import cn.albenia.assistant.plugins.gmCommand.ui.cView.Gm_Toast;

import java.util.ArrayList;
import java.util.List;

public class CommandAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * View types: positions inside the list use NONAL, and the single extra position after it uses
     * FOOT.
     */
    private static final int NONAL = 0;
    private static final int FOOT = 1;
    private List<GameCommand> commands = new ArrayList<>();
    private Gm_Toast toast;
    private Vibrator mVibrator;
    /**
     * Caller-supplied layout for command rows; it must contain the four ids looked up in
     * CommandHandler.
     */
    private int layoutId;


    public CommandAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    public List<GameCommand> getCommands() {
        return commands;
    }

    /**
     * Keeps the given reference, so later changes to that list appear after the next notify call.
     */
    public void setCommands(List<GameCommand> commands) {
        this.commands = commands;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        // The footer uses a fixed layout, while command rows use the caller's layoutId.
        if (viewType == FOOT) {
            View v = inflater.inflate(R.layout.gm_last_item, parent, false);
            holder = new FootHandler(v);
        } else if (viewType == NONAL) {
            View v = inflater.inflate(layoutId, parent, false);
            holder = new CommandHandler(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommandHandler) {
            // Every row shares this adapter as its click listener; onClick reads the command from
            // the clicked view, not from a position.
            GameCommand command = commands.get(position);
            ((CommandHandler) holder).name.setText(command.getName());
            ((CommandHandler) holder).command.setText(command.getCommand());
            ((CommandHandler) holder).tall.setText(command.getExplant());
            ((CommandHandler) holder).root.setOnClickListener(this);
        }
        if (holder instanceof FootHandler) {

        }
    }

    @Override
    public int getItemCount() {
        // One extra slot is added for the footer, but none when the list is null or empty. So 5
        // commands give 6 items and 0 commands give 0, meaning an empty list shows no footer
        // either.
        return commands == null || commands.size() == 0 ? 0 : commands.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to the list size is the footer: with 5 commands, positions 0 to 4 are
        // rows and 5 is the footer.
        return position < commands.size() ? NONAL : FOOT;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is the row root, so the command TextView is found under it, and its
        // displayed text is what gets copied.
        TextView textView = (TextView) view.findViewById(R.id.gm_command_command);
        String str_command = textView.getText().toString();
        ClipboardManager cm = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(str_command);
        // Toast and vibrator are created together on the first click and reused afterwards.
        if (toast == null) {
            toast = new Gm_Toast(view.getContext());
            mVibrator = (Vibrator) view.getContext().getSystemService(Service.VIBRATOR_SERVICE);
        }
        toast.show(3000);
        mVibrator.vibrate(50);
    }

    class CommandHandler extends RecyclerView.ViewHolder {
        FrameLayout root;
        TextView name;
        TextView command;
        TextView tall;

        public CommandHandler(View itemView) {
            super(itemView);
            root = (FrameLayout) itemView.findViewById(R.id.gm_command_root_view);
            name = (TextView) itemView.findViewById(R.id.gm_command_name);
            command = (TextView) itemView.findViewById(R.id.gm_command_command);
            tall = (TextView) itemView.findViewById(R.id.gm_command_tall);
        }

    }

    class FootHandler extends RecyclerView.ViewHolder {

        public FootHandler(View itemView) {
            super(itemView);
        }
    }

}
