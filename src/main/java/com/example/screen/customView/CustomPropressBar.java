package com.example.screen.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.example.screen.R;

/**
 * 加载中：一圈圆点，亮点依次转动
 */
public class CustomPropressBar extends View {
    private static final int COUNT = 8;
    private int activityColor;
    private int defaultColor;
    private int index;
    private boolean running;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Runnable turn = new Runnable() {
        @Override
        public void run() {
            index = (index + 1) % COUNT;
            invalidate();
            postDelayed(this, 100);
        }
    };

    public CustomPropressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
        activityColor = a.getColor(R.styleable.CustomProgressBar_activitycolor, 0xff2d8cf0);
        defaultColor = a.getColor(R.styleable.CustomProgressBar_defaultcolor, 0xffcccccc);
        a.recycle();
    }

    public void start() {
        if (!running) {
            running = true;
            post(turn);
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(turn);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float dot = r / 6;
        for (int i = 0; i < COUNT; i++) {
            double angle = 2 * Math.PI * i / COUNT;
            paint.setColor(i == index ? activityColor : defaultColor);
            canvas.drawCircle(getWidth() / 2f + (float) Math.cos(angle) * (r - dot),
                    getHeight() / 2f + (float) Math.sin(angle) * (r - dot), dot, paint);
        }
    }
}
