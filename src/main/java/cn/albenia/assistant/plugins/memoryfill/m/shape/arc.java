package cn.albenia.assistant.plugins.memoryfill.m.shape;

import android.graphics.Color;

/**
 * 圆弧：外接矩形、起始角度与扫过的角度（endAngle）
 * 
 * 
 */
public class arc {

	public float left;
	public float top;
	public float right;
	public float bottom;
	public float startAngle;
	public float endAngle;

	private int color = Color.WHITE;

	private int strokeWidth = 5;

	public arc() {
	}

	public arc(float left, float top, float right, float bottom, float startAngle, float sweepAngle, int color) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.startAngle = startAngle;
		this.endAngle = sweepAngle;
		this.color = color;
	}

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	public float getRight() {
		return right;
	}

	public float getBottom() {
		return bottom;
	}

	public float getStartAngle() {
		return startAngle;
	}

	public float getEndAngle() {
		return endAngle;
	}

	public int getColor() {
		return color;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

}
