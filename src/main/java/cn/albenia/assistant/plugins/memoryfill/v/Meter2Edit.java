/*
 * Renders the memory meter model held by a Meter2 onto a canvas and forwards touches to it. The
 * constructor reads the system low-memory threshold and a figure from Tool, scales both by one
 * million, builds the Meter2, attaches a listener and calls Loop. Meter2 owns all geometry: each
 * draw pulls every shape from it and paints them back to front onto a reused offscreen bitmap,
 * which is then copied to the view canvas. The listener asks the inherited view to redraw whenever
 * the model or the memory value changes.
 */
package cn.albenia.assistant.plugins.memoryfill.v;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import cn.albenia.assistant.plugins.memoryfill.m.DateEdit;
import cn.albenia.assistant.plugins.memoryfill.m.Meter2;
import cn.albenia.assistant.plugins.memoryfill.m.MeterModel;
import cn.albenia.assistant.plugins.memoryfill.m.MeterValue;
import cn.albenia.assistant.plugins.memoryfill.m.MyPoint;
import cn.albenia.assistant.plugins.memoryfill.m.MySwitch;
import cn.albenia.assistant.plugins.memoryfill.m.OnMeterChang;
import cn.albenia.assistant.plugins.memoryfill.m.shape.Circular;
import cn.albenia.assistant.plugins.memoryfill.m.shape.CircularBar;
import cn.albenia.assistant.plugins.memoryfill.m.shape.Clock;
import cn.albenia.assistant.plugins.memoryfill.m.shape.Line;
import cn.albenia.assistant.plugins.memoryfill.m.shape.RoundedRect;
import cn.albenia.assistant.plugins.memoryfill.m.shape.Text;
import cn.albenia.assistant.plugins.memoryfill.m.shape.Wave;
import cn.albenia.assistant.plugins.memoryfill.m.shape.arc;
import cn.albenia.assistant.plugins.memoryfill.m.thumb;
import cn.albenia.assistant.plugins.memoryfill.m.track;
import cn.albenia.assistant.plugins.memoryfill.tool.Tool;

public class Meter2Edit extends Edit {
	protected Meter2 dateEdit;
	private MeterModel model = MeterModel.size;
	/**
	 * System low-memory threshold divided by one million and passed to Meter2 at construction.
	 */
	private float mThreshold;
	private Context mContext;

	public Meter2Edit(int width, int heigth, Context context) {
		this.width = width;
		this.height = heigth;
		mContext=context;
		// MemoryInfo.threshold is in bytes, so dividing by 1,000,000 gives decimal megabytes as a
		// float: 157,286,400 bytes becomes about 157.29.
		ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(outInfo);
		mThreshold = outInfo.threshold / 1000000.0f;
		// The float division keeps a fraction and the int cast then truncates it: 1,234,567,890
		// becomes 1234.
		int totalMemory = (int)(Tool.getFreeMemory(context)/1000000.0f);
		dateEdit = new Meter2(width, heigth, totalMemory, mContext, mThreshold);
		dateEdit.setListener(listener);
		dateEdit.Loop();
	}

	@Override
	public void OnTouch(MyPoint point, int action, boolean onMoveable) {
		if (dateEdit != null)
			dateEdit.OnTouch(point, action, onMoveable);
	}

	/**
	 * Both callbacks check view, which is null until a view is attached, so changes reported
	 * before that only update state.
	 */
	private OnMeterChang listener = new OnMeterChang() {
		@Override
		public void onModelChange(MeterModel model) {
			Meter2Edit.this.model = model;
			if (view != null)
				view.invalidate();
		}

		@Override
		public void onMemoryChange() {
			if (view != null) {
				// postInvalidate may be called from any thread and queues the redraw on the UI
				// thread, whereas the invalidate in onModelChange must run on the UI thread.
				view.postInvalidate();
			}
		}
	};
	/**
	 * Offscreen layer created on the first draw at the width and height current then, and reused
	 * for every later frame.
	 */
	Bitmap bit;

	@Override
	public void draw(Canvas canvas) {
		if (dateEdit == null)
			return;
		if (bit == null) {
			bit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		// Drawing into a separate transparent layer lets the DST_OUT eraser below cut a hole
		// through the waves and arcs without removing anything already on the view canvas.
		Canvas _canvas = new Canvas();
		_canvas.setBitmap(bit);
		// The bitmap still holds the previous frame, so a CLEAR paint wipes it to fully
		// transparent before anything is drawn.
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		_canvas.drawPaint(p);
		Paint paint = new Paint();
		// 1.绘制背景园
		Circular wb = dateEdit.getWaveBack();
		drawCirular(wb, paint, _canvas);
		Circular wf = dateEdit.getWaveBorder();
		drawCirular(wf, paint, _canvas);
		Wave w1 = dateEdit.getWave1();
		Wave w2 = dateEdit.getWave2();
		// w2 is drawn first so that w1 overlaps it.
		drawWave(w2, paint, _canvas);
		drawWave(w1, paint, _canvas);
		// The three border arcs come after the waves so they sit on top of them; a null arc is
		// skipped.
		arc a = dateEdit.getSafeBorder();
		drawArc(a, paint, _canvas);
		arc a1 = dateEdit.getWarnBorder();
		drawArc(a1, paint, _canvas);
		arc a2 = dateEdit.getDangerousBorder();
		drawArc(a2, paint, _canvas);
		Circular eraser = dateEdit.getEraser();
		// Must follow the waves and arcs because it removes whatever already lies under its
		// circle; shapes drawn after it stay visible.
		drawEraser(eraser, _canvas, paint);
		// drawEraser left a DST_OUT xfermode on the shared paint and neither drawCirular nor
		// drawText clears it; without this reset the clock and texts would erase pixels instead of
		// painting them.
		paint.reset();
		Clock c = dateEdit.getClock();
		drawClock(c, paint, _canvas);
		MeterValue meterValue = dateEdit.getMeterValue();
		Text value = meterValue.getValue();
		drawText(value, paint, _canvas);
		Text company = meterValue.getCompany();
		drawText(company, paint, _canvas);
		MySwitch mSwitch = dateEdit.getTheSwitch();
		drawSwitch(mSwitch, _canvas, paint);
		// A null paint copies the layer with default settings, anchored at the top-left corner.
		canvas.drawBitmap(bit, 0, 0, null);
	}

	/**
	 * Does nothing for a null switch but expects its track, thumb and their rectangles to exist;
	 * draws the track box and its two labels first, then the thumb box and its label on top.
	 */
	private void drawSwitch(MySwitch mSwitch, Canvas canvas, Paint paint) {
		if (mSwitch != null) {
			track tr = mSwitch.getTr();
			RoundedRect r = tr.getRect();
			drawRoundedRect(r, paint, canvas);
			Text proText = tr.getProText();
			Text sizeText = tr.getSizeText();
			drawText(proText, paint, canvas);
			drawText(sizeText, paint, canvas);
			thumb th = mSwitch.getTh();
			RoundedRect thumbRect = th.getRect();
			drawRoundedRect(thumbRect, paint, canvas);
			Text text = th.getText();
			drawText(text, paint, canvas);
		}
	}

	/**
	 * DST_OUT ignores the source colour and keeps destination times one minus source alpha, so
	 * alpha 255 removes the destination completely inside the circle. Unlike the other helpers it
	 * does not check for null.
	 */
	private void drawEraser(Circular circular, Canvas canvas, Paint paint) {
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(255);
		paint.setColor(Color.WHITE);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		MyPoint p = circular.getCenter();
		canvas.drawCircle(p.x, p.y, circular.getR(), paint);
	}

	private void drawClock(Clock clock, Paint paint, Canvas canvas) {
		if (clock != null) {
			Circular c = clock.getCircular();
			drawCirular(c, paint, canvas);
			Line one = clock.getOne();
			drawLine(one, paint, canvas);
			Line two = clock.getTwo();
			drawLine(two, paint, canvas);
		}
	}

	private void drawText(Text text, Paint paint, Canvas canvas) {
		if (text != null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(text.getColor());
			paint.setTextSize(text.getSize());
			paint.setAntiAlias(true);
			MyPoint p = text.getPosition();
			canvas.drawText(text.getText(), p.x, p.y, paint);
		}
	}

	private void drawBar(CircularBar bar, Paint paint, Canvas canvas) {
		if (bar != null) {
			Line[] lines = bar.getLines();
			for (Line l : lines) {
				drawLine(l, paint, canvas);
			}
		}
	}

	/**
	 * 绘制圆
	 * 
	 * @param circular
	 * @param paint
	 * @param canvas
	 */
	private void drawCirular(Circular circular, Paint paint, Canvas canvas) {
		if (circular != null) {
			if (circular.isFill()) {
				paint.setStyle(Paint.Style.FILL);
			} else {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(circular.getStrokeWith());
			}
			// setColor also sets alpha, so the shape's own alpha is applied afterwards to override
			// the colour's alpha.
			paint.setColor(circular.getColor());
			paint.setAlpha(circular.getAlpha());
			paint.setAntiAlias(true);
			MyPoint p = circular.getCenter();
			canvas.drawCircle(p.x, p.y, circular.getR(), paint);
		}
	}

	/**
	 * 绘制弧线
	 * 
	 * @param a
	 * @param paint
	 * @param canvas
	 */
	public void drawArc(arc a, Paint paint, Canvas canvas) {
		if (a != null && paint != null && canvas != null) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(a.getStrokeWidth());
			paint.setColor(a.getColor());
			RectF oval = new RectF();
			oval.left = a.getLeft();
			oval.top = a.getTop();
			oval.right = a.getRight();
			oval.bottom = a.getBottom();
			float startAngle = a.getStartAngle();
			float endAngle = a.getEndAngle();
			// Canvas.drawArc reads its third argument as a sweep, so the getEndAngle value is the
			// angle swept clockwise from startAngle; useCenter false draws only the curve, without
			// radii.
			canvas.drawArc(oval, startAngle, endAngle, false, paint); // 绘制圆弧
		}
	}

	@SuppressLint("NewApi")
	private void drawRoundedRect(RoundedRect r, Paint paint, Canvas canvas) {
		if (r != null) {
			// reset clears what the previous helper left on the shared paint, including any
			// xfermode, style or alpha.
			paint.reset();
			paint.setColor(r.getColor());
			if (r.isFill()) {
				paint.setStyle(Paint.Style.FILL);
			} else {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(r.getStrokeWidth());
			}
			paint.setAntiAlias(true);
			RectF re = new RectF();
			// Position is the top-left corner and size extends right and down: position (10, 20),
			// width 100, height 40 gives the box from (10, 20) to (110, 60).
			re.left = r.getPostion().x;
			re.top = r.getPostion().y;
			re.bottom = r.getPostion().y + r.getHeight();
			re.right = r.getPostion().x + r.getWidth();
			canvas.drawRoundRect(re, r.getCorners(), r.getCorners(), paint);

		}
	}

	private void drawLine(Line line, Paint paint, Canvas canvas) {
		if (line != null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getStrokeWidth());
			paint.setAntiAlias(true);
			MyPoint start = line.getStart();
			MyPoint end = line.getEnd();
			canvas.drawLine(start.x, start.y, end.x, end.y, paint);
		}
	}

	private void drawWave(Wave wave, Paint paint, Canvas canvas) {
		if (wave != null) {
			// Resetting drops the stroke style an earlier circle may have set, so the path is
			// filled with the default FILL style.
			paint.reset();
			paint.setColor(wave.getColor());
			paint.setAntiAlias(true);
			paint.setAlpha(wave.getAlpha());
			Path path = wave.getPath();
			if (path != null) {
				canvas.drawPath(path, paint);
			}
		}
	}

	@Override
	public DateEdit getDateEdit() {
		return dateEdit;
	}

}
