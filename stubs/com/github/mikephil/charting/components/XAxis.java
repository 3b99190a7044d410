package com.github.mikephil.charting.components;

/** Stand-in (MPAndroidChart 2.x): the x axis; labels are drawn below the data. */
public class XAxis extends YAxis {
    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {
    }

    public void setLabelsToSkip(int count) {
    }
}
