package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in (MPAndroidChart 2.x): the slices of a pie. */
public class PieDataSet extends DataSet<Entry> {
    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }
}
