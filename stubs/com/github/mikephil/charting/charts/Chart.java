package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;

/**
 * Stand-in for MPAndroidChart 2.x (not served by any registry): a View that keeps its
 * data and draws it plainly; the chart kinds draw their sets in {@link #drawData}.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected String mDescription = "";
    protected final Legend mLegend = new Legend();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(20f);
    }

    public void setDescription(String desc) {
        mDescription = desc;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            return;
        }
        float legend = mLegend.isEnabled() ? 30f : 0f;
        drawData(canvas, getWidth(), getHeight() - legend);
        if (legend > 0) {
            float x = 0;
            for (DataSet<?> set : mData.getDataSets()) {
                mPaint.setColor(set.getColor(0));
                canvas.drawText(set.getLabel(), x, getHeight() - 8f, mPaint);
                x += mPaint.measureText(set.getLabel()) + 16f;
            }
        }
        mPaint.setColor(Color.GRAY);
        canvas.drawText(mDescription, 0, 20f, mPaint);
    }

    protected abstract void drawData(Canvas canvas, float width, float height);
}
