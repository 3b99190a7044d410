package com.github.mikephil.charting.utils;

/** Stand-in (MPAndroidChart 2.x): turns a value into the text drawn for it. */
public interface ValueFormatter {
    String getFormattedValue(float value);
}
