/*
 * Models a clock icon: a circle plus two white hands pivoting on a point a quarter radius from the
 * centre. The pivot lies in the direction angle + π/2; the hands are half a radius long at angle −
 * π/4 and angle − 3π/4, a right angle apart. The constructor builds all parts. move recomputes
 * them for a new centre and angle, mutating the pivot point in place but giving each hand fresh
 * start and end points. A null centre in the constructor leaves every part null, and isInClock
 * then answers false.
 */
package cn.albenia.assistant.plugins.storagefill.data.shape.baseShape;

import android.graphics.Color;

/**
 * 时钟
 *
 */
public class Clock {
    /**
     * 圆形
     */
    private Circular circular;
    /**
     * 指针
     */
    private MyPoint point;
    private Line one;
    private Line two;
    /**
     * 时钟的角度
     */
    private double angle;

    public Clock(MyPoint center, int r, double angle) {
        if (center != null) {
            this.angle = angle;
            circular = new Circular(center, r);
            // 指针初始为 时钟的 1/4 处
            float dX = (float) (circular.getCenter().x + Math.sin(this.angle + Math.PI / 2) * circular.getR() / 4);
            float dY = (float) (circular.getCenter().y - Math.cos(this.angle + Math.PI / 2) * circular.getR() / 4);
            point = new MyPoint(dX, dY, 10000, 10000, -10000, -10000);
            // 第一根指针
            MyPoint start = new MyPoint(point.x, point.y, 10000, 10000, -10000, -10000);
            // Continuing the example, the first hand's direction −π/4 has sin −0.707 and cos
            // 0.707, so length 20 ends it near (95.86, 85.86).
            float xAngle = (float) (point.x + Math.sin(this.angle - Math.PI / 4) * circular.getR() / 2);
            float yAngle = (float) (point.y - Math.cos(this.angle - Math.PI / 4) * circular.getR() / 2);
            MyPoint end = new MyPoint(xAngle, yAngle, 10000, 10000, -10000, -10000);
            one = new Line(start, end);
            one.setColor(Color.WHITE);
            // Hands take the circle's stroke width, which is 5 here because Circular(center, r)
            // keeps its default.
            one.setStrokeWidth(circular.getStrokeWith());
            // 第二根指针
            float xAngle1 = (float) (point.x + Math.sin(this.angle - Math.PI * 3f / 4) * circular.getR() / 2);
            float yAngle1 = (float) (point.y - Math.cos(this.angle - Math.PI * 3f / 4) * circular.getR() / 2);
            MyPoint start1 = new MyPoint(point.x, point.y, 10000, 10000, -10000, -10000);
            MyPoint end1 = new MyPoint(xAngle1, yAngle1, 10000, 10000, -10000, -10000);
            two = new Line(start1, end1);
            two.setColor(Color.WHITE);
            two.setStrokeWidth(circular.getStrokeWith());
        }
    }

    /**
     * 移动并且绕圆转动
     *
     * @param center 移动坐标
     * @param angle  旋转角度
     */
    public void move(MyPoint center, double angle) {
        if (center != null) {
            this.angle = angle;
            // Stores the caller's point as the circle's centre and keeps the radius; the hands
            // below are recomputed from it.
            circular.setCenter(center);
            // 指针初始为 时钟的 1/4 处
            float dX = (float) (circular.getCenter().x + Math.sin(this.angle + Math.PI / 2) * circular.getR() / 4);
            float dY = (float) (circular.getCenter().y - Math.cos(this.angle + Math.PI / 2) * circular.getR() / 4);
            // The pivot point object is reused and only its coordinates change.
            this.point.x = dX;
            this.point.y = dY;
            // 第一根指针
            float xAngle = (float) (this.point.x + Math.sin(this.angle - Math.PI / 4) * circular.getR() / 2);
            float yAngle = (float) (this.point.y - Math.cos(this.angle - Math.PI / 4) * circular.getR() / 2);
            // Start and end are new objects on each move rather than edits to the hands' current
            // points.
            MyPoint start = new MyPoint(this.point.x, this.point.y, 10000, 10000, -10000, -10000);
            MyPoint end = new MyPoint(xAngle, yAngle, 10000, 10000, -10000, -10000);
            one.setStart(start);
            one.setEnd(end);
            // 第二根指针
            float xAngle1 = (float) (this.point.x + Math.sin(this.angle - Math.PI * 3f / 4) * circular.getR() / 2);
            float yAngle1 = (float) (this.point.y - Math.cos(this.angle - Math.PI * 3f / 4) * circular.getR() / 2);
            MyPoint start1 = new MyPoint(this.point.x, this.point.y, 10000, 10000, -10000, -10000);
            MyPoint end1 = new MyPoint(xAngle1, yAngle1, 10000, 10000, -10000, -10000);
            two.setStart(start1);
            two.setEnd(end1);
        }
    }

    /**
     * 此坐标是否在时钟内
     *
     * @param point
     * @return
     */
    public boolean isInClock(MyPoint point) {
        // Guards a clock built with a null centre, where no circle exists.
        if (circular == null) return false;
        return circular.IsInCircular(point);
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
