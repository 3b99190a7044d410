package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

/** Stand-in (MPAndroidChart 2.x): a pie's labels and its one data set. */
public class PieData extends ChartData<PieDataSet> {
    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }

    public PieDataSet getDataSet() {
        return getDataSets().get(0);
    }
}
