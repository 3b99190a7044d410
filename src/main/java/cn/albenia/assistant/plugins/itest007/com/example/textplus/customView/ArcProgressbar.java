package cn.albenia.assistant.plugins.itest007.com.example.textplus.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 圆弧进度条（0~100），进度同时显示在关联的TextView上
 */
public class ArcProgressbar extends View {
	private static final float START_ANGLE = 135;
	private static final float SWEEP_ANGLE = 270;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress = 0;
	private TextView textView;

	public ArcProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
		setProgress(progress);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		if (textView != null) {
			textView.setText(String.valueOf(this.progress));
		}
		invalidate();
	}

	public void addProgress(int value) {
		setProgress(progress + value);
	}

	public void subtractProgress(int value) {
		setProgress(progress - value);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) / 12f;
		paint.setStrokeWidth(stroke);
		RectF oval = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, paint);
		paint.setColor(Color.rgb(45, 140, 240));
		canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * progress / 100f, false, paint);
	}
}
