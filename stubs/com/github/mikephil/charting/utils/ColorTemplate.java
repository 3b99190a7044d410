package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Stand-in (MPAndroidChart 2.x): colour lists for data sets. */
public class ColorTemplate {
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(120, 190, 120), Color.rgb(240, 200, 100), Color.rgb(240, 130, 110),
            Color.rgb(110, 160, 220), Color.rgb(180, 130, 200)};
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 40, 60), Color.rgb(250, 150, 0), Color.rgb(40, 160, 80),
            Color.rgb(30, 110, 200), Color.rgb(140, 60, 160)};
}
