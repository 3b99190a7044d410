/*
 * Holds a rounded rectangle's centre, size, corner radius and paint settings, and derives its
 * top-left corner postion from them. Both constructors compute postion only when a centre is
 * given. update recomputes it in place, creating it if needed, and runs from setCenter, setWidth
 * and setHeight. The colour, fill, stroke and corner setters do not touch postion.
 */
package cn.albenia.assistant.plugins.memoryfill.m.shape;

import android.graphics.Color;

import cn.albenia.assistant.plugins.memoryfill.m.MyPoint;

/**
 * 圆角矩形
 * 
 * 
 */
public class RoundedRect {

	/**
	 * 圆角
	 */
	private int corners = 0;

	/**
	 * 填充颜色
	 */
	private int color = Color.WHITE;

	/**
	 * 是否填充
	 */
	private boolean fill = true;

	/**
	 * 填充线宽
	 */
	private int strokeWidth = 1;

	/**
	 * 中心点
	 */
	private MyPoint center;

	/**
	 * 宽度
	 */
	private int width;

	/**
	 * 高度
	 */
	private int Height;

	/**
	 * 位置（左上角坐标）
	 */
	private MyPoint postion;

	public RoundedRect(MyPoint center, int width, int height) {
		this.center = center;
		this.width = width;
		this.Height = height;

		if (this.center != null) {
			// width / 2 is int division: width 101 at center.x 50 gives x = 0. postion is a
			// separate MyPoint, not the centre.
			this.postion = new MyPoint(center.x - (width / 2),
					center.y - (height / 2), 100000, 100000, -10000, -10000);
		}
	}

	public RoundedRect(MyPoint center, int width, int height, int corner) {
		this.center = center;
		this.width = width;
		this.Height = height;
		this.corners = corner;
		if (this.center != null) {
			this.postion = new MyPoint(center.x - (width / 2),
					center.y - (height / 2), 100000, 100000, -10000, -10000);
		}

	}

	private void update() {

		if (center != null) {
			if (this.postion == null) { //构造时没有中心点
				this.postion = new MyPoint(0, 0, 100000, 100000, -10000, -10000);
			}
			// postion is mutated in place, so anyone holding the result of getPostion sees the new
			// corner. A null centre leaves it unchanged.
			this.postion.x = this.center.x - (this.width / 2);
			this.postion.y = this.center.y - (this.Height / 2);
		}
	}

	public int getCorners() {
		return corners;
	}

	public void setCorners(int corners) {
		this.corners = corners;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isFill() {
		return fill;
	}

	public void setFill(boolean fill) {
		this.fill = fill;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public MyPoint getCenter() {
		return center;
	}

	public void setCenter(MyPoint center) {
		this.center = center;
		update();
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
		update();
	}

	public int getHeight() {
		return Height;
	}

	public void setHeight(int height) {
		Height = height;
		update();
	}

	public MyPoint getPostion() {
		return postion;
	}

	public void setPostion(MyPoint postion) {
		// A value set here is overwritten by the next update whenever the centre is non-null.
		this.postion = postion;
	}

}
