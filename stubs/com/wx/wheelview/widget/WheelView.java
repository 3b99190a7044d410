package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

/**
 * Stand-in for wheelview's WheelView (com.wx.wheelview, not served): a list of items of which
 * one is selected, by setSelection or by tapping it.
 */
public class WheelView<T> extends ListView implements AdapterView.OnItemClickListener {
    public enum Skin { Common, Holo, None }

    private ArrayWheelAdapter<T> mAdapter;
    private List<T> mList;
    private int mPosition;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        mAdapter = adapter;
        setAdapter(adapter);
    }

    public void setWheelData(List<T> list) {
        mList = list;
        mAdapter.setData(list);
    }

    public void setLoop(boolean loop) {
    }

    public void setWheelSize(int size) {
    }

    public void setSkin(Skin skin) {
    }

    @Override
    public void setSelection(int position) {
        mPosition = Math.max(0, Math.min(position, mList.size() - 1));
        mAdapter.setSelection(mPosition);
        super.setSelection(mPosition);
    }

    public T getSelectionItem() {
        return mList.get(mPosition);
    }

    public int getCurrentPosition() {
        return mPosition;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setSelection(position);
    }
}
