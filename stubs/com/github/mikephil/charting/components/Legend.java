package com.github.mikephil.charting.components;

/** Stand-in (MPAndroidChart 2.x): whether the chart draws the labels of its sets. */
public class Legend {
    public enum LegendPosition { RIGHT_OF_CHART }

    private boolean mEnabled = true;

    public void setPosition(LegendPosition position) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setYOffset(float offset) {
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
