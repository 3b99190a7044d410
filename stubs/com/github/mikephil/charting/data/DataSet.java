package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** Stand-in (MPAndroidChart 2.x): the entries of one series, its label and colours. */
public class DataSet<T extends Entry> {
    private final List<T> mYVals;
    private String mLabel;
    private List<Integer> mColors = new ArrayList<Integer>();

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public List<T> getYVals() {
        return mYVals;
    }

    public int getEntryCount() {
        return mYVals.size();
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setColors(int[] colors) {
        mColors = new ArrayList<Integer>();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    public void setColor(int color) {
        mColors = new ArrayList<Integer>();
        mColors.add(color);
    }

    public int getColor(int index) {
        return mColors.isEmpty() ? Color.BLUE : mColors.get(index % mColors.size());
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setVisible(boolean visible) {
    }

    public void setValueTextSize(float size) {
    }
}
