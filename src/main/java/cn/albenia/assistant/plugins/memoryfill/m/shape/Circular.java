package cn.albenia.assistant.plugins.memoryfill.m.shape;

import android.graphics.Color;

import cn.albenia.assistant.plugins.memoryfill.m.MyPoint;

/**
 * A circle described by its center, radius, fill flag and stroke width, also used for hit testing.
 */
public class Circular {

	/**
	 * 中心点
	 */
	private MyPoint center;

	/**
	 * 圆形半径
	 */
	private int R;

	/**
	 * 是否填充
	 */
	private boolean fill = false;

	/**
	 * 填充颜色
	 */
	private int color = Color.WHITE;

	/**
	 * 透明度
	 */
	private int alpha = 255;

	/**
	 * Constructors that take no stroke width keep 5, and those without a fill flag keep false.
	 */
	private int strokeWith = 5;

	/**
	 * @param x
	 *            中心点坐标x
	 * @param y
	 *            中心点坐标y
	 * @param r
	 *            圆形半径
	 * @param fill
	 *            是否填充
	 * @param strokeWith
	 *            线条宽度
	 */
	public Circular(float x, float y, int r, boolean fill, int strokeWith) {
		center = new MyPoint(x, y, 10000, 10000, -10000, -10000);
		this.R = r;
		this.fill = fill;
		this.strokeWith = strokeWith;
	}

	/**
	 * @param center
	 *            中心点
	 * @param R
	 *            半径
	 *
	 */
	public Circular(MyPoint center, int R) {
		super();
		// Stores the caller's point itself, so moving that point moves the circle.
		this.center = center;
		this.R = R;
	}

	/**
	 * @param center
	 *            中心点
	 * @param R
	 *            半径
	 * @param strokeWith
	 *            画笔宽度
	 */
	public Circular(MyPoint center, int R, int strokeWith) {
		super();
		this.center = center;
		this.R = R;
		this.strokeWith = strokeWith;
	}

	/**
	 * @param center
	 *            中心点
	 * @param R
	 *            半径
	 * @param fill
	 *            是否充填
	 */
	public Circular(MyPoint center, int R, boolean fill) {
		super();
		this.center = center;
		this.R = R;
		this.fill = fill;
	}

	/**
	 * @param center
	 *            中心点
	 * @param R
	 *            半径
	 * @param fill
	 *            是否填充
	 * @param strokeWith
	 *            画笔宽度
	 */
	public Circular(MyPoint center, int R, boolean fill, int strokeWith) {
		super();
		this.center = center;
		this.R = R;
		this.fill = fill;
		this.strokeWith = strokeWith;
	}

	/**
	 * 点是否在圆形内
	 * 
	 * @param point
	 * @return
	 */
	public boolean IsInCircular(MyPoint point) {
		// A null point or a null center is never inside.
		if (point == null || center == null)
			return false;

		float distance = point.getDistance(center);
		// A point exactly at distance R counts as inside.
		if (distance <= R) {
			return true;
		} else {
			return false;
		}
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public MyPoint getCenter() {
		return center;
	}

	public void setCenter(MyPoint center) {
		this.center = center;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public int getR() {
		return R;
	}

	public void setR(int r) {
		R = r;
	}

	public boolean isFill() {
		return fill;
	}

	public void setFill(boolean fill) {
		this.fill = fill;
	}

	public int getStrokeWith() {
		return strokeWith;
	}

	public void setStrokeWith(int strokeWith) {
		this.strokeWith = strokeWith;
	}

}
