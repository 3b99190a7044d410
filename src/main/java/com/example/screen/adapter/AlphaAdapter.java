package com.example.screen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.screen.R;
import com.example.screen.data.Alpha;

import java.util.List;

/**
 * 透明度列表
 */
public class AlphaAdapter extends BaseAdapter {
    private List<Alpha> alphaList;

    public AlphaAdapter(List<Alpha> alphaList) {
        this.alphaList = alphaList;
    }

    @Override
    public int getCount() {
        return alphaList.size();
    }

    @Override
    public Object getItem(int position) {
        return alphaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.screenhot_edit_alpha_item, parent, false);
        }
        Alpha alpha = alphaList.get(position);
        TextView text = (TextView) convertView.findViewById(R.id.alpha);
        text.setText(alpha.getPercent() + "%");
        text.setTextColor(parent.getResources().getColor(alpha.isSelected() ? R.color.screenhot_selected : R.color.screenhot_white));
        return convertView;
    }
}
