package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Highlight;

/** Stand-in pie chart: one slice per entry, the hole and the centre text. */
public class PieChart extends Chart<PieData> {
    private boolean mUsePercent;
    private boolean mDrawHole = true;
    private float mHoleRadius = 50f;
    private String mCenterText = "";

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercent = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColorTransparent(boolean enabled) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setRotationAngle(float angle) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setCenterText(String text) {
        mCenterText = text;
    }

    public String getCenterText() {
        return mCenterText;
    }

    public void setDrawSliceText(boolean enabled) {
    }

    public void highlightValues(Highlight[] highs) {
    }

    @Override
    protected void drawData(Canvas canvas, float width, float height) {
        PieDataSet set = mData.getDataSet();
        float total = 0;
        for (Entry e : set.getYVals()) {
            total += e.getVal();
        }
        float size = Math.min(width, height);
        canvas.translate((width - size) / 2, 0);
        RectF oval = new RectF(0, 0, size, size);
        float angle = 0;
        for (int i = 0; i < set.getEntryCount() && total > 0; i++) {
            float sweep = set.getYVals().get(i).getVal() / total * 360f;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, mPaint);
            angle += sweep;
        }
        if (mDrawHole) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(size / 2, size / 2, size / 2 * mHoleRadius / 100f, mPaint);
        }
        mPaint.setColor(Color.BLACK);
        String text = mCenterText;
        if (mUsePercent && total > 0 && set.getEntryCount() > 0) {
            text += " " + mData.getValueFormatter().getFormattedValue(set.getYVals().get(0).getVal() / total * 100f);
        }
        canvas.drawText(text, size / 2 - mPaint.measureText(text) / 2, size / 2, mPaint);
    }
}
