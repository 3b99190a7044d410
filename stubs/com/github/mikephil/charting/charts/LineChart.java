package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/** Stand-in line chart: each set as a polyline over the x values, all scaled to one range. */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    @Override
    protected void drawData(Canvas canvas, float width, float height) {
        float min = 0, max = 1;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        float step = width / Math.max(1, mData.getXVals().size() - 1);
        for (LineDataSet set : mData.getDataSets()) {
            mPaint.setColor(set.getColor(0));
            mPaint.setStrokeWidth(set.getLineWidth());
            Entry last = null;
            for (Entry e : set.getYVals()) {
                float x = e.getXIndex() * step;
                float y = height - (e.getVal() - min) / (max - min) * height;
                canvas.drawCircle(x, y, set.getCircleSize(), mPaint);
                if (last != null) {
                    canvas.drawLine(last.getXIndex() * step, height - (last.getVal() - min) / (max - min) * height, x, y, mPaint);
                }
                last = e;
            }
        }
    }
}
