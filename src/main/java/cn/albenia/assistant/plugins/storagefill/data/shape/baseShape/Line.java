package cn.albenia.assistant.plugins.storagefill.data.shape.baseShape;

import android.graphics.Color;


/**
 * 线段
 * 
 * 
 */
public class Line {

	private MyPoint start;

	private MyPoint end;

	private int color = Color.WHITE;

	private int strokeWidth = 1;

	public Line(MyPoint start, MyPoint end) {
		this.start = start;
		this.end = end;
	}

	public Line(MyPoint start, MyPoint end, int color) {
		this(start, end);
		this.color = color;
	}

	public MyPoint getStart() {
		return start;
	}

	public void setStart(MyPoint start) {
		this.start = start;
	}

	public MyPoint getEnd() {
		return end;
	}

	public void setEnd(MyPoint end) {
		this.end = end;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

}
