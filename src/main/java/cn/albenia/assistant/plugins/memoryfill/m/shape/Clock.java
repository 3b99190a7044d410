/*
 * Models a round control that holds a circle and two white segments meeting at an inner vertex.
 * The vertex sits R/4 from the circle's centre in the direction angle + 90°. Each segment runs R/2
 * from the vertex, one toward angle − 45° and one toward angle − 135°, with angles measured
 * clockwise from straight up. The constructor builds this geometry once, move recomputes it for a
 * new centre and angle, and isInClock hit-tests the circle.
 */
package cn.albenia.assistant.plugins.memoryfill.m.shape;

import android.graphics.Color;

import cn.albenia.assistant.plugins.memoryfill.m.MyPoint;

public class Clock {

	/**
	 * 圆形
	 */
	private Circular circular;

	/**
	 * 线
	 */
	private Line one;
	private Line two;

	/**
	 * 弧度
	 */
	private double angle;

	/**
	 * 中心点坐标
	 */
	private MyPoint point;

	public Clock(MyPoint center, int radius, double angle) {
		// With a null center nothing is built and every field stays null.
		if (center != null) {
			
			this.angle = angle;
			// This Circular constructor keeps the default stroke width of 5, which both segments
			// copy.
			circular = new Circular(center, radius);

			// Example: angle 0, R 100 and centre (0,0) put the vertex at (25, 0).
			float xx = (float) (circular.getCenter().x + Math.sin(angle
					+ (Math.PI / 2f))
					* circular.getR() / 4.0f);
			float yy = (float) (circular.getCenter().y - Math.cos(angle
					+ (Math.PI / 2f))
					* circular.getR() / 4.0f);
			point = new MyPoint(xx, yy, 10000f, 10000f, -10000f, -10000f);

			// “1”
			MyPoint oneStrart = new MyPoint(point.x, point.y, 10000f, 10000f,
					-10000f, -10000f);

			// Continuing the example, segment one ends at (25 − 35.36, −35.36), that is (−10.36,
			// −35.36).
			float x1 = (float) (point.x
					+ Math.sin(angle - 45 * (Math.PI / 180f))
							* circular.getR() / 2f);
			float y1 = (float) (point.y
					- Math.cos(angle - 45 * (Math.PI / 180f))
							* circular.getR() / 2f);

			MyPoint oneEnd = new MyPoint(x1, y1, 10000f, 10000f, -10000f,
					-10000f);

			one = new Line(oneStrart, oneEnd);
			one.setColor(Color.WHITE);
			one.setStrokeWidth(circular.getStrokeWith());

			// “2”

			float x2 = (float) (point.x
					+ Math.sin(angle - 135 * (Math.PI / 180f))
							* circular.getR() / 2f);
			// Continuing the example, segment two ends at (−10.36, 35.36).
			float y2 = (float) (point.y
					- Math.cos(angle - 135 * (Math.PI / 180f))
							* circular.getR() / 2f);

			MyPoint twoStrart = new MyPoint(point.x, point.y, 10000f, 10000f,
					-10000f, -10000f);
			MyPoint twoEnd = new MyPoint(x2, y2, 10000f, 10000f, -10000f,
					-10000f);

			two = new Line(twoStrart, twoEnd);
			two.setColor(Color.WHITE);
			two.setStrokeWidth(circular.getStrokeWith());

		}

	}

	/**
	 * 进度滚动
	 * 
	 * @param point
	 *            中心点
	 * @param angle
	 *            弧度
	 */
	public void move(MyPoint point, double angle) {

		if (point != null) {
			this.angle = angle;
			
			
			// The circle keeps the caller's MyPoint itself, so later changes to that object move
			// the circle.
			this.circular.setCenter(point);
			
			int R=this.circular.getR();

			float xx = (float) (this.circular.getCenter().x + Math.sin(angle
					+ (Math.PI / 2f))
					* this.circular.getR() / 4.0f);
			float yy = (float) (this.circular.getCenter().y - Math.cos(angle
					+ (Math.PI / 2f))
					* this.circular.getR() / 4.0f);

			// The vertex object is reused and mutated, while the segment endpoints are new objects
			// on each call, so the lines never share the vertex object.
			this.point.x = xx;
			this.point.y = yy;

			// “1”
			float x1 = (float) (this.point.x
					+ Math.sin(angle - 45 * (Math.PI / 180f)) * R / 2f);
			float y1 = (float) (this.point.y
					- Math.cos(angle - 45 * (Math.PI / 180f)) * R / 2f);

			MyPoint oneStrart = new MyPoint(this.point.x, this.point.y, 10000f,
					10000f, -10000f, -10000f);
			MyPoint oneEnd = new MyPoint(x1, y1, 10000f, 10000f, -10000f,
					-10000f);

			one.setStart(oneStrart);
			one.setEnd(oneEnd);

			// “2”

			float x2 = (float) (this.point.x
					+ Math.sin(angle - 135 * (Math.PI / 180f)) * R / 2f);
			float y2 = (float) (this.point.y
					- Math.cos(angle - 135 * (Math.PI / 180f)) * R / 2f);

			MyPoint twoStrart = new MyPoint(this.point.x, this.point.y, 10000f,
					10000f, -10000f, -10000f);
			MyPoint twoEnd = new MyPoint(x2, y2, 10000f, 10000f, -10000f,
					-10000f);

			two.setStart(twoStrart);
			two.setEnd(twoEnd);
		}
	}

	/**
	 * 点是否在钟表中心
	 * 
	 * @param p
	 * @return
	 */
	public boolean isInClock(MyPoint p) {

		if (circular == null) {
			return false;
		} else {

			// A point counts as inside when its distance to the centre is at most R, so the edge
			// is included.
			return circular.IsInCircular(p);
		}

	}

	public Circular getCircular() {
		return circular;
	}

	public void setCircular(Circular circular) {
		this.circular = circular;
	}

	public Line getOne() {
		return one;
	}

	public void setOne(Line one) {
		this.one = one;
	}

	public Line getTwo() {
		return two;
	}

	public void setTwo(Line two) {
		this.two = two;
	}

}
