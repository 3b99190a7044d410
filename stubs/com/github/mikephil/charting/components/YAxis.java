package com.github.mikephil.charting.components;

/** Stand-in (MPAndroidChart 2.x): an axis; the plain charts draw no grid. */
public class YAxis {
    public void setDrawGridLines(boolean enabled) {
    }
}
