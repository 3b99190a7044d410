package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;

/** Stand-in bar chart: one bar per entry, scaled to the largest, its x label below. */
public class BarChart extends Chart<BarData> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas, float width, float height) {
        BarDataSet set = mData.getDataSet();
        float max = 1;
        for (Entry e : set.getYVals()) {
            max = Math.max(max, e.getVal());
        }
        int count = Math.max(1, mData.getXVals().size());
        float slot = width / count;
        for (Entry e : set.getYVals()) {
            float left = e.getXIndex() * slot + slot / 4;
            mPaint.setColor(set.getColor(e.getXIndex()));
            canvas.drawRect(left, height - 24 - (height - 48) * e.getVal() / max, left + slot / 2, height - 24, mPaint);
            canvas.drawText(mData.getXVals().get(e.getXIndex()), left, height - 4, mPaint);
        }
    }
}
