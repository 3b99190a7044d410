package com.wx.wheelview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for wheelview's ArrayWheelAdapter (com.wx.wheelview, not served): one text row
 * per item, the selected one in black and bold.
 */
public class ArrayWheelAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private List<T> mList = new ArrayList<T>();
    private int mSelection;

    public ArrayWheelAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setSelection(int position) {
        mSelection = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView == null ? new TextView(mContext) : (TextView) convertView;
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 8, 0, 8);
        text.setText(String.valueOf(mList.get(position)));
        text.setTextColor(position == mSelection ? Color.BLACK : Color.GRAY);
        text.getPaint().setFakeBoldText(position == mSelection);
        return text;
    }
}
