package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

/** Stand-in (MPAndroidChart 2.x): a bar chart's labels and its data set. */
public class BarData extends ChartData<BarDataSet> {
    public BarData(List<String> xVals, BarDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }

    public BarDataSet getDataSet() {
        return getDataSets().get(0);
    }
}
