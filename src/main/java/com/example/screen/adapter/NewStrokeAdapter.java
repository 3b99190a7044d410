package com.example.screen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.screen.R;
import com.example.screen.data.Stroke;

import java.util.List;

/**
 * 画笔粗细列表：每项是一条与粗细成比例的线
 */
public class NewStrokeAdapter extends BaseAdapter {
    private Context context;
    private List<Stroke> strokeList;

    public NewStrokeAdapter(Context context, List<Stroke> strokeList) {
        this.context = context;
        this.strokeList = strokeList;
    }

    @Override
    public int getCount() {
        return strokeList.size();
    }

    @Override
    public Object getItem(int position) {
        return strokeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.screenhot_edit_stroke_item, parent, false);
        }
        Stroke stroke = strokeList.get(position);
        View line = convertView.findViewById(R.id.stroke);
        line.getLayoutParams().height = stroke.getHeight() / 2;
        line.setBackgroundColor(context.getResources().getColor(stroke.isSelected() ? R.color.screenhot_selected : R.color.screenhot_white));
        line.requestLayout();
        return convertView;
    }
}
