/*
 * Draws a ring-shaped progress bar as 360 radial segments, one per degree, around a Circular.
 * Update creates missing Line objects lazily and runs each segment from radius r inward by
 * barWdith. It colours white the segments that the angle (in radians) covers, and light grey the
 * rest. setAngle and setCircular recompute the ring; setBarWdith does not.
 */
package cn.albenia.assistant.plugins.memoryfill.m.shape;

import android.graphics.Color;

import cn.albenia.assistant.plugins.memoryfill.m.MyPoint;

public class CircularBar {

	/**
	 * 进度条线段集合
	 */
	private Line[] lines = new Line[360];

	/**
	 * 当前进度
	 */
	private double angle = 0.0f;

	/**
	 * 圆形占位条
	 */
	private Circular circular;

	/**
	 * 进度条宽度
	 */
	private int barWdith = 30;

	/**
	 * 一弧度对应的角度
	 */
	private final double Proportion = 57.2957795;

	/**
	 * 进度条
	 * 
	 * @param circular
	 */
	public CircularBar(Circular circular) {

		this.circular = circular;
		// With a null circular, Update does nothing and the lines array stays all null.
		this.Update();
	}

	/**
	 * 刷新显示条
	 */
	private void Update() {

		if (circular != null) {
			int r = circular.getR();
			MyPoint center = circular.getCenter();

			for (int i = 0; i < lines.length; i++) {

				if (lines[i] == null) {
					MyPoint start = new MyPoint(0, 0, 10000, 10000, -10000, -10000);
					MyPoint end = new MyPoint(0, 0, 10000, 10000, -10000, -10000);

					int color = Color.argb(255, 200, 200, 200);

					lines[i] = new Line(start, end, color);

				}

				MyPoint start = lines[i].getStart();
				MyPoint end = lines[i].getEnd();

				// Segment i sits i degrees clockwise from the top: sin gives the x offset and
				// minus cos the y offset, because screen y grows downward. Dividing by Proportion
				// converts degrees to radians.
				start.x = (float) (center.x + Math.sin(i / Proportion) * r);
				start.y = (float) (center.y - Math.cos(i / Proportion) * r);

				end.x = (float) (center.x + Math.sin(i / Proportion)
						* (r - barWdith));
				end.y = (float) (center.y - Math.cos(i / Proportion)
						* (r - barWdith));
				// The angle is converted to whole degrees and truncated. For π/2 this gives 90, so
				// segments 0 to 89 pass (i + 1) <= 90 and turn white.
				int ang = (int) (angle * Proportion);

				if ((i + 1) <= ang) {
					lines[i].setColor(Color.WHITE);

				} else {
					lines[i].setColor(Color.argb(255, 200, 200, 200));
				}
			}
		}
	}

	public Line[] getLines() {
		return lines;
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;

		// 刷新
		this.Update();
	}

	public Circular getCircular() {
		return circular;
	}

	public void setCircular(Circular circular) {
		this.circular = circular;

		// 刷新
		this.Update();
	}

	public int getBarWdith() {
		return barWdith;
	}

	public void setBarWdith(int barWdith) {
		this.barWdith = barWdith;
	}

}
