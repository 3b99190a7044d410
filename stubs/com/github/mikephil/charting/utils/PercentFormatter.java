package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

/** Stand-in (MPAndroidChart 2.x): a value as a percentage with one decimal. */
public class PercentFormatter implements ValueFormatter {
    private final DecimalFormat mFormat = new DecimalFormat("0.0");

    public String getFormattedValue(float value) {
        return mFormat.format(value) + " %";
    }
}
