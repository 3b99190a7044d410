package com.github.mikephil.charting.data;

/** Stand-in (MPAndroidChart 2.x): a bar value at an x index. */
public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
