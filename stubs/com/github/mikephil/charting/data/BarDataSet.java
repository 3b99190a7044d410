package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in (MPAndroidChart 2.x): the bars of a bar chart. */
public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }
}
