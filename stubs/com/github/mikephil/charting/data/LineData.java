package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in (MPAndroidChart 2.x): a line chart's labels and lines. */
public class LineData extends ChartData<LineDataSet> {
    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
