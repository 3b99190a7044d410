/*
 * Renders the memory meter model held by a Meter directly onto the view canvas and forwards
 * touches to it. The constructor scales a figure from Tool by one million, builds the Meter with
 * the given size and attaches a listener that redraws the inherited view whenever the mode or
 * memory value changes. Each draw pulls the tick bar, circles, clock and texts from the Meter and
 * paints them back to front with a single shared paint, which each helper reconfigures before use.
 */
package cn.albenia.assistant.plugins.memoryfill.v;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import cn.albenia.assistant.plugins.memoryfill.m.DateEdit;
import cn.albenia.assistant.plugins.memoryfill.m.Meter;
import cn.albenia.assistant.plugins.memoryfill.m.MeterModel;
import cn.albenia.assistant.plugins.memoryfill.m.MeterValue;
import cn.albenia.assistant.plugins.memoryfill.m.MyPoint;
import cn.albenia.assistant.plugins.memoryfill.m.OnMeterChang;
import cn.albenia.assistant.plugins.memoryfill.m.shape.Circular;
import cn.albenia.assistant.plugins.memoryfill.m.shape.CircularBar;
import cn.albenia.assistant.plugins.memoryfill.m.shape.Clock;
import cn.albenia.assistant.plugins.memoryfill.m.shape.Line;
import cn.albenia.assistant.plugins.memoryfill.m.shape.Text;
import cn.albenia.assistant.plugins.memoryfill.tool.Tool;

public class MeterEdit extends Edit {
	protected Meter dateEdit;
	private MeterModel model = MeterModel.size;

	public MeterEdit(int width, int heigth, Context context) {
		this.width = width;
		this.height = heigth;
		// Float division followed by an int cast truncates: 2,500,000,000 becomes 2500.
		int totalMemory = (int)(Tool.getFreeMemory(context)/1000000.0f);
		dateEdit = new Meter(width, heigth, totalMemory);
		dateEdit.setListener(listener);
	}
	@Override
	public void OnTouch(MyPoint point, int action, boolean onMoveable) {
		if (dateEdit != null)
			dateEdit.OnTouch(point, action, onMoveable);
	}
	
	/**
	 * Both callbacks use invalidate, which must run on the UI thread; view is null until a view is
	 * attached, so earlier changes only update state.
	 */
	private OnMeterChang listener = new OnMeterChang() {
		@Override
		public void onModelChange(MeterModel model) {
			MeterEdit.this.model = model;
			if (view != null)
				view.invalidate();
		}
		@Override
		public void onMemoryChange() {
			if (view != null) {
				view.invalidate();
			}
		}
	};
	@Override
	public void draw(Canvas canvas) {
		if (dateEdit == null)
			return;
		// One paint serves every helper; each sets the style, colour and width it needs, but none
		// resets it, so values such as text size carry over between shapes.
		Paint paint = new Paint();
		// 1.绘制背景园
		CircularBar bar = dateEdit.getBar();
		drawBar(bar, paint, canvas);
		Circular size = dateEdit.getSizeCircular();
		drawCirular(size, paint, canvas);
		Circular proportion = dateEdit.getProportionCircular();
		drawCirular(proportion, paint, canvas);
		Circular border = dateEdit.getBarBorder();
		drawCirular(border, paint, canvas);
		// Here the eraser is painted as an ordinary circle in its own colour over the bar and
		// circles; no xfermode is involved.
		Circular eraser = dateEdit.getEraser();
		drawCirular(eraser, paint, canvas);
		Clock c = dateEdit.getClock();
		drawClock(c, paint, canvas);
		Text text_size = dateEdit.getText_size();
		drawText(text_size, paint, canvas);
		Text text_proportion = dateEdit.getText_proportion();
		drawText(text_proportion, paint, canvas);
		// Assumes getMeterValue never returns null; only its two texts are null-checked.
		MeterValue meterValue = dateEdit.getMeterValue();
		Text value = meterValue.getValue();
		drawText(value, paint, canvas);
		Text company = meterValue.getCompany();
		drawText(company, paint, canvas);
	}

	private void drawEraser(Circular circular, Canvas canvas, Paint paint) {
		paint.setAlpha(255);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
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

	/**
	 * Draws each tick line of the bar in array order; the array itself must be non-null, while
	 * null entries are skipped by drawLine.
	 */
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
			paint.setAlpha(255);
			paint.setColor(circular.getColor());
			paint.setAntiAlias(true);
			MyPoint p = circular.getCenter();
			canvas.drawCircle(p.x, p.y, circular.getR(), paint);
		}
	}

	/**
	 * Canvas.drawLine ignores the paint style and always strokes, so getStrokeWidth sets the
	 * thickness and the FILL style has no effect.
	 */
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
	@Override
	public DateEdit getDateEdit() {
		return dateEdit;
	}
}
