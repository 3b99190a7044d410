/*
 * Spinner adapter over a list of games that shows each game's name in black, both in the closed
 * spinner and in the drop-down. The closed view uses the layout id passed to the constructor. The
 * drop-down uses the layout set through setDropDownViewResource, which has to be set before the
 * drop-down opens.
 */
package cn.albenia.assistant.plugins.gmCommand.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import cn.albenia.assistant.plugins.gmCommand.data.Game;

import java.util.List;

public class GameAdapter extends BaseAdapter implements SpinnerAdapter {

    private Context context;
    private int id;
    private List<Game> datas;
    /**
     * Drop-down layout, expected to inflate to a CheckedTextView; it stays zero until
     * setDropDownViewResource is called.
     */
    private int dowId;

    public GameAdapter(Context context, int id, List<Game> datas) {
        this.context = context;
        this.id = id;
        this.datas = datas;
    }

    public void setDropDownViewResource(int dowID) {
        this.dowId = dowID;
    }

    @Override
    public View getDropDownView(int i, View convertView, ViewGroup viewGroup) {
        // A new view is inflated on every call; convertView is not reused.
        CheckedTextView vew = (CheckedTextView) LayoutInflater.from(context).inflate(dowId, viewGroup, false);
        vew.setTextColor(Color.BLACK);
        vew.setText(datas.get(i).getName());
        return vew;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return null == datas ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Item ids are simply positions.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        TextView vew = (TextView) LayoutInflater.from(context).inflate(id, null);
        vew.setTextColor(Color.BLACK);
        vew.setText(datas.get(i).getName());
        return vew;
    }
}
